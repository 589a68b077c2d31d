/*
 * Renders a page that echoes the rogueHTML form parameter with <, >, & and " turned into character
 * entities, followed by a form that posts new input back to the same servlet. doPost hands each
 * POST to doGet, so a submitted form and a plain GET build the same page. doGet passes every
 * request value it writes into the markup through htmlCodeFormat, including the referer header.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Title:        SafeHTML
 * Description:  This servlet shows how to neutralize rogue HTML
 *                 sent through form input.
 */

public class SafeHTML extends HttpServlet {

	/**
	 * These four constants are the case labels of the switch in htmlCodeFormat. A switch label
	 * needs a compile-time constant, which a static final char with a literal value is.
	 */
	public static final char lt = '<';
	public static final char gt = '>';
	public static final char amp = '&';
	public static final char quot = '"';

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {

		// set the content type first thing...
		resp.setContentType("text/html;charset=UTF-8");
		PrintWriter out = resp.getWriter();

		String filteredHTML = null;
		// get the rogueHTML parameter sent by the HTML form...
		String rogueHTML = req.getParameter("rogueHTML");

		// Beginning of HTML content...
		out.println("<html><head><title>ローグ HTML の中立化</title>");
		out.println("<link rel=\"stylesheet\" href=\"/techniques/samples.css\" type=\"text/css\">");
		out.println("</head><body>");
		out.println("<h1>安全な HTML</h1>");
		out.println("<p>フォーム入力を使用する場合、コードは '安全ではない' HTML を調べる必要があります。安全でない HTML ");
		out.println("には、フォームタグ、CGI スクリプト、" );
		out.println(" およびサーバーまたはブラウザのレンダラーで実行するその他のスクリプティングテキストが含まれます。よくあるハッキングに、CGI ファイルをポイントするアクション属性を持つフォームタグの入力があります。");
		out.println("CGI ファイルをポイントするアクション属性を持つフォームタグの入力があります。</p>");
		// When the parameter is missing, the conditional yields null and string concatenation
		// prints the text null in the cell.
		out.println("<TABLE><TR><TD>オリジナルコード値 (ほぼ常にブラウザで処理 (ソースの表示を使用して表示): <B>"+(rogueHTML == null ? null : htmlCodeFormat(rogueHTML)) +"</B></TD></TR>");
		if (rogueHTML != null) {
			// output the escaped HTML
			filteredHTML = this.htmlCodeFormat(rogueHTML);
			out.println("<TR><TD>新しいクエリ値 : <B>"+filteredHTML+"</B></TD></TR>");
		}

		out.println("</TABLE><HR>");
		out.println("<FORM METHOD=\"POST\" ACTION=\"SafeHTML\">");
		out.println("HTML フィルタに渡すデータの列を入力してください:<BR>");
		out.println("<INPUT NAME=rogueHTML TYPE=text SIZE=40>");
		out.println("<BR><BR><INPUT TYPE=\"Submit\" VALUE=\"送信\"></FORM>");

		out.println("<h2>メモ</h2>");

		out.println("<p>この単純なサンプルは、スクリプトのハッキングからの完全な保護を提供するものではありません。  ");
		out.println("このトピックについての詳細は、 ");
		out.println("'クロスサイトスクリプティング'という用語をインターネットでお探しください'。</p>");
		
		
		out.println("<p>このサンプルのソースコードを表示するには、techniques-war/WEB-INF/classes/SafeHTML.java を参照してください。</p>");


		// Get the REFERER header
		String referer = req.getHeader("referer");

		out.println("<BR><A HREF=\""+(referer == null ? null : htmlCodeFormat(referer))+"\">戻る</A>");
		out.println("</body></html>");
	}


    /**
     * Builds the escaped copy one char at a time. html must not be null, because length() is
     * called on it first, so both callers test for null before calling. Example: <a href="x">
     * becomes &lt;a href=&quot;x&quot;&gt;, and an empty string comes back empty.
     */
    public String htmlCodeFormat(String html ) {
        int thisHtmlLength = html.length();
        // Starts the buffer at one and a half times the input length, so 10 characters gives room
        // for 15, since each escape lengthens the text; the buffer still grows by itself if more
        // room is needed.
        StringBuffer thisText = new StringBuffer( Math.round( thisHtmlLength * 1.5f ) );

        for ( int count=0; count < thisHtmlLength; count++ ) {
            char thisChar  = html.charAt(count);

            switch( thisChar ) {
                case lt:
                    thisText.append("&lt;");
                    break;
                case gt:
                    thisText.append("&gt;");
                    break;
                case amp:
                    thisText.append("&amp;");
                    break;
                case quot:
                    thisText.append("&quot;");
                    break;
                default:
                    thisText.append( thisChar );
                    break;
            }
        }

        return thisText.toString();
    }

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doGet(request,response);
	}

}
