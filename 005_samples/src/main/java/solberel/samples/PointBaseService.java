/*
 * Starts one separate PointBase network server process for each configured database entry.
 * setDatabase collects "name:port" strings, which must be added before init runs. init splits each
 * entry at its first colon and starts a PointBaseThread for it. Each thread builds a java command
 * line from the server's jrun.rootdir property and this JVM's java.home, launches the process,
 * pumps its output streams, and waits for it to exit.
 */
package solberel.samples;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import solberel.kernel.ServiceAdapter;
import solberel.launcher.JRunPumpStreamHandler;

/**
 * 設定された複数の PointBase データベースを開始するサービスです。
 */
public class PointBaseService extends ServiceAdapter implements PointBaseServiceMBean {

   public static class PointBaseThread extends Thread {

      private String  dbname;
      private String  dbport;
      private final PointBaseService service;

      public PointBaseThread( PointBaseService service, String dbname, String dbport ) {
         super("JRun-PointbaseStarter");
         this.service = service;
         this.dbname = dbname;
         this.dbport = dbport;
      }

      /**
       * Fixes the jar, database directory and ini paths under jrun.rootdir; for dbname "sample"
       * and dbport "9092", the arguments end with "/database:sample" and "/port:9092".
       */
      private String[] getExecCommand() {
         String jrun_home = service.getServerProperties().getProperty("jrun.rootdir");
         String java_home = System.getProperty("java.home");
         ArrayList cmd = new ArrayList();

         cmd.add(java_home + "/bin/java");
         cmd.add("-classpath");
         cmd.add(jrun_home + "/pointbase/lib/pbserver42RE.jar");
         cmd.add("-Ddatabase.home=" + jrun_home + "/pointbase/databases");
         cmd.add("-Dpointbase.ini=" + jrun_home + "/pointbase/pointbase.ini");
         cmd.add("com.pointbase.net.netServer");
         cmd.add("/database:" + dbname);
         cmd.add("/port:" + dbport);
         return (String[])cmd.toArray(new String[0]);
      }

      public void run() {
         Process proc = null;
         try {
            proc = Runtime.getRuntime().exec(getExecCommand());
            JRunPumpStreamHandler streamHandler = new JRunPumpStreamHandler();
            streamHandler.setProcessOutputStream(proc.getInputStream());
            streamHandler.setProcessErrorStream(proc.getErrorStream());
            streamHandler.start();

            // Blocks until the server process exits, so the thread lives as long as the database
            // does; any failure is only printed to standard error.
            proc.waitFor();
         } catch ( Throwable t ) {
            t.printStackTrace();
         }
      }
   }
   private List databases = new ArrayList();

   public PointBaseService() {
   }

   public void init() throws Exception {
      Iterator iter = databases.iterator();
      while ( iter.hasNext() ) {
         String dbinfo = ( String ) iter.next();
         try {
            // For "sample:9092", n is 6, giving name "sample" and port "9092"; with no colon, n is
            // -1 and substring throws, so that entry is logged and skipped.
            int n = dbinfo.indexOf( ":" );
            String dbname = dbinfo.substring( 0, n );
            String dbport = dbinfo.substring( n+1, dbinfo.length() );
            Thread pbStarter = new PointBaseThread( this, dbname, dbport );
            pbStarter.start();
         } catch ( Exception e ) {
            StringBuffer errMsg = new StringBuffer( "次のデータから PointBase データベースを開始できませんでした:  \"" );
            errMsg.append( dbinfo );
            errMsg.append( "\"、jrun.xml の PointBase サービス構成を確認してください。" );
            getLogger().logError(
                errMsg.toString(),
                e
            );
         }
      }
   }

   /**
    * Duplicates are kept, and each starts its own process at init.
    */
   public void setDatabase( String dbinfo ) {
      databases.add( dbinfo );
   }
}
