/*
 * Sends text typed into an HTML form to a JMS queue as a text message. init looks up the
 * connection factory and the queue through JNDI and builds one connection, session, sender and
 * reusable message, all kept in fields for the servlet's life. doGet renders the form, which posts
 * back to this servlet. doPost copies the posted text into the shared message under a lock, sends
 * it, and echoes the escaped text. destroy closes the sender, session, connection and naming
 * context, in that order; doPost uses those fields without null checks, so it relies on init
 * having succeeded.
 */
package quamelor.ejbclients;

import java.io.IOException;
import java.io.PrintWriter;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MDBSender extends HttpServlet
{
    /**
     * Appended to the java:jms/queue/ prefix in init, so the queue is looked up as
     * java:jms/queue/mdbqueue.
     */
    private final String _queue = new String("mdbqueue");
    private Context _context = null;
    private QueueConnection _connection = null;
    /**
     * A JMS session is meant for one thread at a time, but a servlet instance serves many requests
     * at once, which is why doPost sends inside a lock.
     */
    private QueueSession _session = null;
    /**
     * Created once and reused for every post; its text is replaced before each send.
     */
    private TextMessage _message = null;
    private QueueSender _sender = null;

    /**
     * Initialize the serlvet
     */
    public void init(ServletConfig config) throws ServletException
    {
        // super.init stores the config that log() relies on; the log calls below would fail
        // without it.
        super.init(config);

        // Any failure is logged and thrown on, so the servlet is not put into service with
        // fields left null.
        try {
            _context = new InitialContext();
            log("QueueConnectionFactory context lookup \u306e\u524d");
            QueueConnectionFactory factory = (QueueConnectionFactory) _context.lookup("jms/jndi-QueueConnectionFactory");
            log("createQueueConnection \u306e\u524d");
            _connection = factory.createQueueConnection();
            log("createQueueSession \u306e\u524d");
            // false makes the session non-transacted, so each send goes out on its own without a
            // commit; AUTO_ACKNOWLEDGE only affects receiving.
            _session = _connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            log("createSender \u306e\u524d");
            // The cast turns a wrongly typed JNDI entry into a ClassCastException, which the last
            // catch below wraps.
            _sender = _session.createSender((Queue) _context.lookup("java:jms/queue/" + _queue));
            // Built from the session that owns it, because a message is tied to the session that
            // made it.
            _message = _session.createTextMessage();
        }
        catch (NamingException ex) {
            log("\u30cd\u30fc\u30df\u30f3\u30b0\u306e\u4f8b\u5916: " + ex.getMessage());
            throw new ServletException(ex);
        }
        catch (javax.jms.JMSException ex) {
            log("JMS \u306e\u4f8b\u5916: " + ex.getMessage());
            throw new ServletException(ex);
        }
        catch (java.lang.Exception ex) {
            log("\u305d\u306e\u4ed6\u306e\u4f8b\u5916: " + ex.getMessage());
            throw new ServletException(ex);
        }
    }

    /**
     * Display a form which lets the user send a message to the MDB to demonstrate
     * JMS and MDB usage.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
    {
        // Prepare the HTTP response: set headers first
        res.setContentType("text/html;charset=UTF-8");

        // Get an output stream from the response
        PrintWriter out = res.getWriter();


        System.out.println("doGet \u30e1\u30bd\u30c3\u30c9\u5185");

        out.println("<html><head><title>MDB \u30e1\u30c3\u30bb\u30fc\u30b8\u30bb\u30f3\u30c0\u30fc</title>");
        out.println("<link rel=\"stylesheet\" href=\"samples.css\" type=\"text/css\">");
        out.println("</head><body>");
        out.println("<h1>MDB \u30e1\u30c3\u30bb\u30fc\u30b8\u30bb\u30f3\u30c0\u30fc</h1>");
        out.println("<p>\u3053\u306e\u30b5\u30fc\u30d6\u30ec\u30c3\u30c8\u306f\u3001");
        out.println("mdbqueue \u30ad\u30e5\u30fc\u3092\u4f7f\u3063\u3066\u3001\u30e1\u30c3\u30bb\u30fc\u30b8\u306b\u3088\u308b bean (MDB) \u306b\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u9001\u4fe1\u3057\u307e\u3059\u3002\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u30b3\u30f3\u30bd\u30fc\u30eb\u3068 samples-event.log \u30d5\u30a1\u30a4\u30eb\u306b\u8868\u793a\u3055\u308c\u307e\u3059\u3002 </p><hr>");

        // Display a form to send a message to the MDB
        out.println("<p>\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u5165\u529b\u3057\u3066 [\u9001\u4fe1] \u3092\u62bc\u3057\u307e\u3059</p><hr>");
        // The form posts back to this servlet's mapped path, so changing the mapping means
        // changing this action and the one in doPost.
        out.println("<form action=\"/techniques/MDBSender\" method=\"post\">");

        out.println("<p>\u30e1\u30c3\u30bb\u30fc\u30b8:<p>");
        // The field name must match the parameter doPost reads.
        out.println("<TextArea name=\"thisMessage\"></textarea>");

        out.println("<p>");
        out.println("<input type=\"Submit\" value=\"\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u9001\u4fe1\">");

        out.println("</form>");

        // print where to find the source code of the MDB
        out.println("<h2>\u30e1\u30e2</h2>");
        out.println("<P>MDB \u30bd\u30fc\u30b9\u30b3\u30fc\u30c9\u3092\u8868\u793a\u3059\u308b\u306b\u306f\u3001");
        out.println("jrun_root/servers/samples/techniques-ear/ejb-mdb \u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u3092\u958b\u3044\u3066\u304f\u3060\u3055\u3044\u3002");
        out.println("</body></html>");
    }

    /**
     * Get the parameters entered for the message and send it
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
    {
        String[] values;

        // Prepare the HTTP response: Content-type header
        res.setContentType("text/html;charset=UTF-8");

        // Get an output stream from the response
        PrintWriter out = res.getWriter();

        // Used when the request carries no thisMessage parameter at all.
        String thisMessage = new String("\u7a7a\u767d\u30e1\u30c3\u30bb\u30fc\u30b8");

        // The encoding must be set before any parameter is read, or non-ASCII text would be
        // decoded with the default charset.
        req.setCharacterEncoding("UTF-8");
        // If the parameter repeats, only the first value is sent.
        values = req.getParameterValues("thisMessage");
        if (values != null)
            thisMessage = values[0];

        // The shared session and message are used by one request at a time.
        try {
          // Locking on the servlet instance serializes every post, so one request cannot overwrite
          // another's text between setText and send.
          synchronized (this) {
            System.out.println("setText \u306e\u524d");
            // clearBody drops the previous post's text and leaves the body writable for the new
            // setText.
            _message.clearBody();
            _message.setText(thisMessage);
            System.out.println("\u9001\u4fe1\u524d");

            //send message
            _sender.send(_message);

            System.out.println("\u9001\u4fe1\u5f8c ");
          }
        }
        catch (javax.jms.JMSException ex) {
            // A failed send becomes a ServletException, so no confirmation page is written.
            System.out.println("JMS \u306e\u4f8b\u5916: " + ex.getMessage());
            throw new ServletException(ex);
        }

        // generate confirmation page
        out.println("<html><head><title>\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u9001\u4fe1\u3055\u308c\u307e\u3057\u305f</title></head><body>");
        out.println("<h1>\u30e1\u30c3\u30bb\u30fc\u30b8\u306f\u9001\u4fe1\u3055\u308c\u307e\u3057\u305f</h1>");
        out.println("<p>\u6b21\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u9001\u4fe1\u3055\u308c\u307e\u3057\u305f</p><hr>");
        // Escaped because the text comes from the user; the raw text is what was sent.
        out.println("<p>" + escapeHtml(thisMessage));

        // The back button issues a GET, which shows the form again.
        out.println("<form action=\"/techniques/MDBSender\" method=\"get\">");

        out.println("<p>");
        out.println("<input type=\"Submit\" value=\"\u623b\u308b\">");

        out.println("</form>");
        out.println("<h2>\u30e1\u30e2</h2>");
        out.println("<P>EJB \u30bd\u30fc\u30b9\u30b3\u30fc\u30c9\u3092\u8868\u793a\u3059\u308b\u306b\u306f\u3001");
        out.println("jrun_root/servers/samples/techniques-ear/ejb-mdb \u30c7\u30a3\u30ec\u30af\u30c8\u30ea\u3092\u958b\u3044\u3066\u304f\u3060\u3055\u3044\u3002");

        out.println("<p>&nbsp;</p>");
        out.println("<p><a href=\"/techniques\">Techniques \u30db\u30fc\u30e0<a></p>");
        out.println("</body></html>");
    }

    /**
     * Escape user text so it is shown as text, not interpreted as markup
     */
    private static String escapeHtml(String s)
    {
        // null is returned as is; every other string gets the five HTML-special characters
        // replaced, e.g. a<b becomes a&lt;b.
        if (s == null)
            return s;
        // The starting capacity fits text with no special characters; each entity makes the result
        // longer and the buffer grows.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // For example Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get servlet information
     */
    public String getServletInfo()
    {
        return "Message Sender";
    }

    /**
     * Destroy the servlet
     */
    public void destroy()
    {
        // Close the JMS connection and context if necessary
        try {
            // Resources are closed from the sender outward to the connection, the reverse of the
            // order init created them in.
            if (_sender != null)
                _sender.close();
            if (_session != null)
                _session.close();
            if (_connection != null)
                _connection.close();
            // The naming context from init is kept open until now and released last.
            if (_context != null)
                _context.close();

        }
        catch (NamingException ex) {
            System.out.println("\u7834\u68c4\u3055\u308c\u305f\u30cd\u30fc\u30df\u30f3\u30b0\u306e\u4f8b\u5916: " + ex.getMessage());
        }
        catch (JMSException ex) {
            System.out.println("JMS \u306e\u4f8b\u5916: " + ex.getMessage());
        }
    }
}
