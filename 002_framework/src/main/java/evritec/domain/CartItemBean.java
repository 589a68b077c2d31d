/*
 * Holds one cart line, identified by the pair of cart id and CD id, and copies it to and from the
 * cart_items table over JDBC. Callers set cartId and cdId before any of the four operations.
 * Retrieve fills qty, while insert and update write the current qty. Each operation gets its own
 * connection from ConnectionHelper, runs one parameterized statement, closes the connection in
 * finally and rethrows any failure.
 */
package evritec.domain;

import framework.domain.DataBean;
import framework.util.ConnectionHelper;
import framework.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CartItemBean implements DataBean {
	// プロパティ
	int cartId;
	int cdId;
	/**
	 * Starts at 1, so an item inserted without calling setQty is stored with a quantity of one.
	 */
	int qty=1;

	// アクセッサ
	public void setCartId(int cartId) {
		this.cartId = cartId;
	}
	public int getCartId() {
		return this.cartId;
	}
	public void setCdId(int cdId) {
		this.cdId = cdId;
	}
	public int getCdId() {
		return this.cdId;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	public int getQty() {
		return this.qty;
	}
	
	// DataBean
	// 以下はJDBCを使ってcart_itemsデータベース表から、 
	//	 現在のcart_item情報を得る
	public void retrieve() throws Exception {
		String sql = "SELECT qty FROM cart_items WHERE cart_id=? AND cd_id=?";
		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setInt(1, cartId);
			ps.setInt(2, cdId);
			ResultSet rs = ps.executeQuery();
			// The pair (cart_id, cd_id) acts as the key and only the first matching row is read;
			// no row at all is reported as an exception instead of leaving qty unchanged.
			if(rs.next()) {
				qty = rs.getInt("qty");
			} else {
				throw new Exception("見つかりません");
			}
		} catch(Exception e) {
			throw e;
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
	// JDBCを使用してcart_itemsデータベース表を更新する
	public void update() throws Exception {
		String sql =
			"UPDATE cart_items SET qty=? WHERE cart_id=? AND cd_id=?";
		Connection connection = null;
		try {
			Log.write("CDの更新中" + cdId + "カート内" + cartId +
				"qty の設定値" + qty);
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setInt(1, qty);
			ps.setInt(2, cartId);
			ps.setInt(3, cdId);
			// If no row matches the two ids, the statement changes zero rows and no error is
			// raised.
			ps.executeUpdate();
			Log.write("CD" + cdId + "カートの更新に成功しました " + cartId
				+ ": qty の設定値" + qty);
		} catch(Exception e) {
			throw e;
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
	// JDBCを使用してcart_itemsデータベース表にcart_item情報を挿入する
	public void insert() throws Exception {
		String sql =
			"INSERT INTO cart_items (cart_id, cd_id, qty) VALUES (?, ?, ?)";
		Connection connection = null;
		try {
			Log.write("CDの挿入中" + cdId + "カートへ" + cartId);
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setInt(1, cartId);
			ps.setInt(2, cdId);
			ps.setInt(3, qty);
			ps.executeUpdate();
			Log.write("CD" + cdId + "カートへの挿入に成功しました" + cartId);
		} catch(Exception e) {
			// Only insert logs the failure here before passing it on to the caller.
			Log.write(e);
			throw e;
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
	// JDBCを使用してcart_itemsデータベース表からcart_item情報を削除する
	public void delete() throws Exception {
		String sql = "DELETE FROM cart_items WHERE cart_id=? AND cd_id=?";
		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setInt(1, cartId);
			ps.setInt(2, cdId);
			ps.executeUpdate();
		} catch(Exception e) {
			throw e;
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
}
