/*
 * Stand-in for the outside database server that the sample database service
 * (solberel.samples.PointBaseService) starts from pointbase/lib/pbserver42RE.jar. It hands the
 * named database on to H2 and serves it over TCP on the loopback address at the given port until
 * the process is stopped; clients reach it at jdbc:h2:tcp://localhost:<port>/<name> (user sa).
 */
package com.pointbase.net;

import java.io.File;
import java.sql.DriverManager;

import org.h2.tools.Server;

public class netServer
{
  public static void main(String[] args) throws Exception
  {
    String database = null;
    String port = null;
    for (int i = 0; i < args.length; i++) {
      if (args[i].startsWith("/database:")) {
        database = args[i].substring("/database:".length());
      } else if (args[i].startsWith("/port:")) {
        port = args[i].substring("/port:".length());
      }
    }
    File home = new File(System.getProperty("database.home", ".")).getAbsoluteFile();
    System.setProperty("h2.bindAddress", "127.0.0.1");
    // The database is made here: the TCP server makes none for its clients.
    DriverManager.getConnection("jdbc:h2:" + new File(home, database).getPath(), "sa", "").close();
    Server server = Server.createTcpServer(new String[] { "-tcpPort", port, "-baseDir", home.getPath() }).start();
    System.out.println(server.getStatus());
  }
}
