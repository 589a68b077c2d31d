/*
 * Lets a request through only when its session already carries a customerId, and otherwise tries
 * to log the customer in from the request's customerId and password parameters. Missing or wrong
 * credentials forward to the logon page and stop the chain. Correct ones move the session
 * attributes into a newly created session, store customerId there and continue the chain with the
 * original request. Servlet and I/O failures are logged and rethrown.
 */
package evritec.util;

import framework.util.Dispatcher;
import framework.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import evritec.domain.CustomerBean;

public class AuthenticationFilter	implements Filter{
		// フィルター初期化時にServletContextから取得したフィルター設定が
		// 保存されているFilterConfigオブジェクト
	FilterConfig config;

		// フィルターのインスタンスを初期化する
	public void init(FilterConfig config) {
		this.config = config;
	}

		// 仕事をするフィルターメソッド
	public void doFilter(ServletRequest req, ServletResponse res,
		FilterChain chain) throws IOException, ServletException {
		Log.write("AuthenticationFilter ...");
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		HttpSession session = request.getSession();
		try {
			if(session.getAttribute("customerId") == null) {
					// カスタマはまだ認証されていない
				Log.write("カスタマはまだ認証されていません");
				// このリクエストがカスタマからのものかどうかを決定する
				String customerId = req.getParameter("customerId");
				String password = req.getParameter("password");
				Log.write("customerId: " + customerId);
				// カスタマが最初にログオンしたら、ログインパスを表示する
				if (customerId == null || password == null) {
					Dispatcher.forward(request, response, "/view/logon.jsp");
					return;
				}
				// カスタマ名とパスワード妥当性を検証する
				if(!authenticate(customerId, password)) {
					Dispatcher.forward(request, response, "/view/logon.jsp");
					return;
				} else {
				// どちらもセッションを設定する
					session = renewSession(request, session);
					session.setAttribute("customerId", customerId);
				}
				// カスタマが正しいパスワードを入力するまで同じリクエストを
				// 繰り返す
			}
			// チェインを続ける
			// フィルターがあるならば次のフィルター
			// 要求されたリソースに対してならば鎖に要素がない。
			// そのリソースはチェインの終りだ。リクエストを送る
			chain.doFilter(req, res);
		} catch (ServletException e) {
			Log.write(e);
			throw e;
		} catch (IOException f) {
			Log.write(f);
			throw f;
		}
	}

		// フィルターを終了させる
	public void destroy() {
	}

	/**
	 * Copies every attribute out before invalidate, because an invalidated session's attributes
	 * can no longer be read, then writes them into the new session from getSession(true).
	 */
	private HttpSession renewSession(HttpServletRequest request,
		HttpSession session) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		Enumeration<?> names = session.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			attributes.put(name, session.getAttribute(name));
		}
		session.invalidate();
		HttpSession renewed = request.getSession(true);
		for (Map.Entry<String, Object> entry : attributes.entrySet())
			renewed.setAttribute(entry.getKey(), entry.getValue());
		return renewed;
	}

	private boolean authenticate(String customerId, String password)
		throws ServletException {
		CustomerBean customer = new CustomerBean();
		customer.setCustomerId(customerId);
		try {
			customer.retrieve();
			// password is non-null here because doFilter checks it first; any exception from
			// retrieve becomes a ServletException instead of a false result.
			if (password.equals(customer.getPassword()))
				return true;
			else
				return false;
		} catch (Exception e) {
			Log.write(e);
			throw new ServletException(e);
		}
	}
}
