/*
 * At startup, builds a sessions.txt path inside the container's temporary directory and publishes
 * it as the context attribute "fullpath", which SessionWatcher and SessionTester read. If no file
 * exists there yet, it has SessionCountHelper record a count of 0. The other callbacks only log,
 * except attributeAdded, which prints every context attribute.
 */
package quamelor.events;

import java.io.File;
import java.util.Enumeration;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public final class WebAppWatcher implements ServletContextListener, ServletContextAttributeListener {


  /**
   * The platform's separator, '/' or '\', joins the directory and the file name.
   */
  private static final char separator = File.separatorChar;
  private SessionCountHelper  sch = new SessionCountHelper();


  public WebAppWatcher() {
  }

  
  /**       
   * ServletContext の初期化ライフサイクル
   * (ウェブアプリケーションの起動ごと)で呼び出されます。
   */
   public void contextInitialized(ServletContextEvent event) { 
      try{
         System.out.println("ServletContext が初期化されました");


	// コンテナの一時ディレクトリ内にセッションカウントファイルのパスを決定します。
	 File baseDir = (File)event.getServletContext().getAttribute("javax.servlet."+
						   "context.tempdir");
	 // For example, a temp dir of /tmp/work/app gives /tmp/work/app/sessions.txt.
	 String fullpath = baseDir.getAbsolutePath 
	                    () + separator +"sessions.txt";

      // パスをコンテキスト属性として保存し、ファイルがなければカウント 0 で作成します。
	 event.getServletContext().setAttribute("fullpath", fullpath);
	 File f = new File(fullpath);
	 // An existing file is left untouched, so whatever count it holds carries over.
	 if(!f.exists()) {
	     sch.setCurSessions(0, fullpath);
	 }
      }catch(Exception e) {
	e.printStackTrace();
      }
   }

   /**
    * ウェブアプリケーションの再配備または関係するアプリケー
    * ションサーバの停止ごとに呼び出されます。
    */
   public void contextDestroyed(ServletContextEvent event) {
    System.out.println("ServletContext は破棄されました");
   }


   // ------------------ ServletContextAttributeListener ------------------

   /**
    * ServletContext に属性が追加されたとき、いつでも
    * 呼び出されます。
    */
   public void attributeAdded(ServletContextAttributeEvent event) {
      
      System.out.println("ServletContext 属性が追加されました");
      // Every attribute is printed, including the fullpath set above.
      Enumeration attributeNames = event.getServletContext().getAttributeNames();
      while(attributeNames.hasMoreElements()) {
	   String attrname = (String) attributeNames.nextElement();
	   System.out.println(attrname + "=" + event.getServletContext().getAttribute(attrname));
	}
    }

    /**
     * ServletContext 属性が変更されたとき、いつでも
     * 呼び出されます。
     */
    public void attributeReplaced(ServletContextAttributeEvent event) {
	// Setting "fullpath" again on the context would be reported here.
	System.out.println("ServletContext 属性が置換されました");
    }

    /**
     * ServletContext から属性が削除されたとき、いつでも
     * 呼び出されます。
    */
    public void attributeRemoved(ServletContextAttributeEvent event) {
      
      System.out.println("ServletContext 属性が削除されました");
    }
}
