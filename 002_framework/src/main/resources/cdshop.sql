-- CD ショップのスキーマとサンプルデータ（ConnectionHelper が最初の接続で読み込む）
CREATE TABLE artist (artist_id INT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE category (category_id INT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE cd (cd_id INT PRIMARY KEY, title VARCHAR(100), image VARCHAR(100),
  artist_id INT, category_id INT, list_price DOUBLE, price DOUBLE, year VARCHAR(4));
CREATE TABLE cart_items (cart_id INT, cd_id INT, qty INT, PRIMARY KEY (cart_id, cd_id));
CREATE TABLE customer (customer_id VARCHAR(20) PRIMARY KEY, password VARCHAR(20));

INSERT INTO artist VALUES (1, 'Miles Davis'), (2, 'Bill Evans'), (3, '美空ひばり');
INSERT INTO category VALUES (1, 'Jazz'), (2, '歌謡曲');
INSERT INTO cd VALUES
  (1, 'Kind of Blue', 'kob.jpg', 1, 1, 2500, 2000, '1959'),
  (2, 'Milestones', 'ms.jpg', 1, 1, 2500, 2100, '1958'),
  (3, 'Bitches Brew', 'bb.jpg', 1, 1, 3000, 2600, '1970'),
  (4, 'Sketches of Spain', 'sos.jpg', 1, 1, 2500, 2200, '1960'),
  (5, 'Waltz for Debby', 'wfd.jpg', 2, 1, 2500, 1900, '1961'),
  (6, 'Portrait in Jazz', 'pij.jpg', 2, 1, 2500, 2000, '1960'),
  (7, 'Sunday at the Village Vanguard', 'svv.jpg', 2, 1, 2500, 2000, '1961'),
  (8, '川の流れのように', 'kawa.jpg', 3, 2, 1200, 1000, '1989');
INSERT INTO customer VALUES ('guest', 'guest'), ('taro', 'secret');
INSERT INTO cart_items VALUES (1, 1, 2), (1, 5, 1);
