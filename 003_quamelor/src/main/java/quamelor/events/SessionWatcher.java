/*
 * Keeps a running count of live sessions, and one SESSIONS row per session, in step with container
 * callbacks. sessionCreated increments the count, removes any row with the same id and inserts
 * (id, creation time, 1). attributeReplaced copies the session's quantity attribute into its row,
 * and sessionDestroyed decrements the count and deletes the row. Each database step looks up
 * "samples" through JNDI and opens and closes its own connection. Failures are printed, not
 * rethrown, so every callback returns normally.
 */
package quamelor.events;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;
import javax.sql.DataSource;

public final class SessionWatcher implements HttpSessionAttributeListener,
                                             HttpSessionActivationListener,
                                             HttpSessionListener {

    /**
     * These fields are shared by every callback: the count is read and rewritten holding sch's
     * lock, and each database call keeps its connection and statement in variables of its own.
     */
    SessionCountHelper   sch = new SessionCountHelper();
    /**
     * Holds the value last computed inside a synchronized block; both sessionCreated and
     * sessionDestroyed write it.
     */
    int cur_sessions;
    String dsName = "samples";

    
    public SessionWatcher() {
    }

    // ----------------- HttpSessionListenerメソッド ---------------------------

    /**
     * 新しいセッションが作成されたときに呼び出されます。
     */
    
    public void sessionCreated(HttpSessionEvent event) {
	
        // Set by WebAppWatcher.contextInitialized.
        String fullpath = (String)event.getSession().
                          getServletContext().getAttribute("fullpath");
        HttpSession session = event.getSession();
        String sid = session.getId();
	long time = session.getCreationTime();
        System.out.println("新しい sessionID: "  + sid);
        System.out.println("セッション作成時刻" + time);

	// ファイルからカウントを読み取り、1ずつインクリメント
        // インクリメントしたカウントをファイルに書き戻す
        try {
	  // Holding the lock on sch makes read, change and write one step for callbacks on this
	  // instance. Two creations at count 4 then give 6, not 5.
	  synchronized (sch) {
	    cur_sessions = sch.getCurSessions(fullpath);
	    cur_sessions ++;
	    sch.setCurSessions(cur_sessions, fullpath);
	  }
	} catch(Exception e) {
	    // A count failure is logged and the table row is still written.
	    System.out.println("インクリメントエラー: " + 
			 e.toString());
	}

	// 同じ sessionId のレコードが存在するか? ある場合は削除する
	deleteSessionFromTable(sid);

        // The values are the session id, the creation time in milliseconds since the epoch, and a
        // starting quantity.
        String sqlstmt = "INSERT INTO SESSIONS VALUES(?,?,?)";
        Connection conn = null;
        PreparedStatement ps = null;
       
	try {
	    // JNDI データソースの調達
	    InitialContext ctx = new InitialContext();
	    DataSource ds = (DataSource) ctx.lookup(dsName);
	    conn = ds.getConnection();
	    ps = conn.prepareStatement(sqlstmt);
	    ps.setString(1,sid);
	    ps.setLong(2,time);
	    // 1 matches the default quantity SessionTester stores for a new session.
	    ps.setInt(3,1);
	    ps.executeUpdate();
	} catch (java.sql.SQLException sqle) {
	    sqle.printStackTrace();
	} catch (javax.naming.NamingException ne) {
	    ne.printStackTrace();
	} finally {
	    try {
		if (ps != null) ps.close();
		if (conn != null) conn.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    } 
	}
       System.out.println("セッションが作成されました");
    }
    
    /**
     * セッションが無効にされたか、タイムアウトになったときに呼び出さ
     * れます。
     */
    public void sessionDestroyed(HttpSessionEvent event) {

	String fullpath = (String)event.getSession().
		        getServletContext().getAttribute("fullpath");
	
	// カウントを読み取り、1ずつデクリメントする
	try {
	  // Uses the same lock as sessionCreated, so a decrement cannot interleave with an increment.
	  synchronized (sch) {
	    cur_sessions = sch.getCurSessions(fullpath);
	    // カウントを1ずつデクリメントする
	    cur_sessions --;
	    sch.setCurSessions(cur_sessions, fullpath);
	  }
	} catch(Exception e) {
	    System.out.println("デクリメントエラー: " + e.toString());
	}
	
	HttpSession session = event.getSession();
	String sid = session.getId();
        System.out.println("sessionID の削除: " + sid);
	// Removing the row keeps SESSIONS limited to sessions the container still holds, which is what
	// SessionTester lists.
	deleteSessionFromTable(sid);
        
        System.out.println("セッションは破棄されました");
    }


    // ---------------- HttpSessionAttributeListener メソッド --------------------

    /**
     * セッションが属性で構成されたときに呼び出されます。
     */
    public void attributeAdded(HttpSessionBindingEvent event) {
      System.out.println("セッション属性が追加されました");
    }
    
    /**
     * セッション属性が削除されたときに呼び出されます。
     */
    public void attributeRemoved(HttpSessionBindingEvent event) {
      System.out.println("セッション属性が削除されました");
    }
    
    /**
     * セッション属性が置換されたときに呼び出されます。
     */
    public void attributeReplaced(HttpSessionBindingEvent event) {
        // Runs for a replacement of any attribute, but the UPDATE always writes the quantity
        // attribute.
        System.out.println("セッション属性が変更されました");
        HttpSession session = event.getSession();
        Enumeration attributeNames = session.getAttributeNames();
       
        while(attributeNames.hasMoreElements()) {
	    String attrname = (String) attributeNames.nextElement();
	    System.out.println(
	    attrname + "=" + session.getAttribute(attrname));
	}
        // テーブル内のこのセッションの数量を更新する
	String sqlstmt = "UPDATE SESSIONS SET quantity=? WHERE " + 
			 "session_id=?";
	Connection conn = null;
	PreparedStatement ps = null;

	try {
	    // JNDI データソースの調達
	    InitialContext ctx = new InitialContext();
	    System.out.println("attributeReplaced メソッドの SQL アップデート");
	    DataSource ds = (DataSource) ctx.lookup(dsName);
	    conn = ds.getConnection();
	    ps = conn.prepareStatement(sqlstmt);
	    // Passes the stored value as is; SessionTester stores a String such as "3".
	    ps.setObject(1,session.getAttribute("quantity"));
	    ps.setString(2,session.getId());
	    // If no row has this id, zero rows change and nothing reports it.
	    ps.executeUpdate();
	} catch (java.sql.SQLException sqle) {
	    sqle.printStackTrace();
	} catch (javax.naming.NamingException ne) {
	    ne.printStackTrace();
	} finally {
	    try {
		if (ps != null) ps.close();
		if (conn != null) conn.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    } 
	} 
    }


    // ---------------- HttpSessionActivationListener メソッド ---------------

    /**
     * セッションがパッシベートされるときに呼び出されます。
     */
    public void sessionWillPassivate(HttpSessionEvent event){
	    // Logging only; the count and the table are left as they are across passivation.
	    System.out.println("セッションはパッシベートされました");
    }

    /**
     * セッションがアクティブになるとき、いつでも呼び出されます。
     */
   public void sessionDidActivate(HttpSessionEvent event){
        System.out.println("セッションはアクティベートされました");
   }
    
  
    // ---------------- private メソッド ------------------------------------

    private void deleteSessionFromTable(String sid) {
       String sqlstmt = "DELETE FROM SESSIONS WHERE SESSION_ID=?";
       Connection conn = null;
       PreparedStatement ps = null;

       try {
	    // JNDI データソースの調達
	    InitialContext ctx = new InitialContext();
	    DataSource ds = (DataSource) ctx.lookup(dsName);
	    conn = ds.getConnection();
	    ps = conn.prepareStatement(sqlstmt);
	    ps.setString(1, sid);
	    ps.executeUpdate();
	} catch (java.sql.SQLException sqle) {
	    sqle.printStackTrace();
	} catch (javax.naming.NamingException ne) {
	    ne.printStackTrace();
	} finally {
	    try {
		if (ps != null) ps.close();
		if (conn != null) conn.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    } 
	}
    }
}
