/*
 * Builds one page of CD search results by joining cd, artist and category and filtering by
 * whichever criteria are set. The find method builds the SQL from the set properties, binds the
 * text criteria as parameters, then jumps to startRow and adds up to maxRows CDValue objects to
 * the list. The fields startRow, maxRows, hasMoreRows and sql, and the add method, come from
 * ListBean. After the page is filled, hasMoreRows stays true when rows remain past it.
 */
package evritec.list;

import framework.action.ListException;
import framework.list.ListBean;
import framework.util.ConnectionException;
import framework.util.ConnectionHelper;
import framework.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import evritec.domain.CDValue;

public class CDList extends ListBean {
	//プロパティ
	private String artistName;
	private int artistId;
	private String title;
	private int categoryId;
	
	//アクセッサ
	public String getArtistName() {
		return this.artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getArtistId() {
		return this.artistId;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	//ListBean の find()を実装する
	//JDBCを使用してデータベース表から一致するCDレコードを検索してCDリストに加える
	public void find() throws ListException {
		sql = "SELECT cd_id, title, image, cd.artist_id, artist.name as "+
			"artist_name, cd.category_id, category.name as category_name, "+
			"list_price, price, year, image FROM cd, artist, category "+
			"WHERE cd.artist_id=artist.artist_id AND cd.category_id="+
			"category.category_id";
			
		// Name and title filters match case-insensitively anywhere in the text: both sides are
		// upper-cased and the value is wrapped in %, so an empty string matches every row.
		if (artistName != null)
			sql += " AND UPPER(artist.name) LIKE ?";
			
		if (title != null)
			sql += " AND UPPER(cd.title) LIKE ?";
			
		// Zero means no filter for the numeric ids, so an id of 0 cannot be searched for.
		if (categoryId != 0)
			sql += " AND cd.category_id=" + categoryId;
			
		if (artistId != 0)
			sql += " AND cd.artist_id=" + artistId;
			
		sql += " ORDER BY title";

		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement stmt = connection.prepareStatement(sql,
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			// 検索文字列はパラメータとして渡す
			int index = 1;
			if (artistName != null)
				stmt.setString(index++, "%" + artistName.toUpperCase() + "%");
			if (title != null)
				stmt.setString(index++, "%" + title.toUpperCase() + "%");
			ResultSet rs = stmt.executeQuery();
			CDValue cd = null;
			// startRow(最初のWeb網 ページで表示されたCDレコード)
			//  が現在のCDレコードであることを確認する
			hasMoreRows = rs.absolute(startRow);
			// maxRows(一つのWeb網 ページで表示されると設定されたCDレコード数)
			// を越えるまでCDレコードを取得する
			for (int rows = 1; hasMoreRows && rows <= maxRows; rows++) {
				cd = new CDValue();
				cd.setCdId(rs.getInt("cd_id"));
				cd.setArtistId(rs.getInt("artist_id"));
				cd.setArtistName(rs.getString("artist_name"));
				cd.setCategoryId(rs.getInt("category_id"));
				cd.setCategoryName(rs.getString("category_name"));
				cd.setTitle(rs.getString("title"));
				cd.setListPrice(rs.getDouble("list_price"));
				cd.setPrice(rs.getDouble("price"));
				cd.setYear(rs.getString("year"));
				cd.setImage(rs.getString("image"));
				add(cd);
				hasMoreRows = rs.next();
			}
			Log.write("CDリストの取り出しに成功しました");
		} catch (ConnectionException e) {
			Log.write(e);
			throw new ListException(e);
		} catch (SQLException e) {
			Log.write(e);
			throw new ListException(e);
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (SQLException f) {
				Log.write(f);
			}
		}
	}
}
