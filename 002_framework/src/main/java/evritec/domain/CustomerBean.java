/*
 * Maps one row of the customer table, keyed by customer_id, onto the customerId and password
 * fields. Each DataBean method opens its own connection from ConnectionHelper, runs one
 * parameterized statement built from the fields, and closes the connection in finally. Callers
 * therefore set customerId, and password for writes, before calling.
 */
package evritec.domain;

import framework.domain.DataBean;
import framework.util.ConnectionHelper;
import framework.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CustomerBean implements DataBean {
	// プロパティ
	String customerId;
	String password;

	// アクセッサ
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerId() {
		return this.customerId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return this.password;
	}

	// DataBean
	// JDBCを使ってcustomerデータベース表から現在のカスタマ情報を得る
	public void retrieve() throws Exception {
		String sql = "SELECT password FROM customer WHERE customer_id=?";
		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, customerId);
			ResultSet rs = ps.executeQuery();
			// A missing customer is an error here, and password keeps its previous value.
			if(rs.next()) {
				password = rs.getString("password");
			} else {
				throw new Exception("見つかりません");
			}
		} finally {
			// If getConnection failed, connection is still null; the exception from close is
			// swallowed so the original one propagates.
			try {connection.close();}
			catch (Exception f) {};
		}
	}
	// JDBCを使用してcustomerデータベース表を更新する
	public void update() throws Exception {
		String sql = "UPDATE customer SET password=? WHERE customer_id=?";
		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, password);
			ps.setString(2, customerId);
			// The affected row count is not checked, so an unknown customerId changes nothing and
			// raises nothing.
			ps.executeUpdate();
			Log.write("カスタマの更新に成功しました " + customerId);
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
	// JDBCを使用してcustomerデータベース表にカスタマ情報を挿入する
	public void insert() throws Exception {
		String sql = "INSERT INTO customer (customer_id, password) VALUES (?, ?)";
		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, customerId);
			ps.setString(2, password);
			ps.executeUpdate();
			Log.write("カスタマの挿入に成功しました " + customerId);
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
	// JDBCを使用してcustomerデータベース表からカスタマ情報を削除する
	public void delete() throws Exception {
		String sql = "DELETE FROM customer WHERE customer_id=?";
		Connection connection = null;
		try {
			connection = ConnectionHelper.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			ps.setString(1, customerId);
			// As in update, no row count is checked, and unlike update and insert nothing is
			// logged.
			ps.executeUpdate();
		} finally {
			try {connection.close();}
			catch (Exception f) {};
		}
	}
}
