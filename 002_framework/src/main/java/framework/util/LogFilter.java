/*
 * Times each request through the rest of the filter chain and prints the URI and the elapsed
 * milliseconds to standard output.
 */
package framework.util;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class LogFilter implements Filter {

    // フィルター初期化時にServletContextから取得したフィルター設定が保存されているオブジェクト
    FilterConfig config;

    // フィルターのインスタンスを初期化する
    public void init(FilterConfig config) {
        this.config = config;
    }

    // フィルターのメイン処理
    public void doFilter(ServletRequest req, ServletResponse res,
            FilterChain chain) throws javax.servlet.ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        long before = System.currentTimeMillis();
        Exception failure = null;
        try {
            chain.doFilter(req, res);
        } catch (Exception e) {
            failure = e;
        }
        long after = System.currentTimeMillis();
        // Elapsed time is wall-clock time from currentTimeMillis; before 1000 and after 1250
        // prints 250 ms.
        System.out.println("リクエスト先" + request.getRequestURI() + ": "
                + (after - before) + " ms");
        if (failure != null) throw new javax.servlet.ServletException(failure);
    }

    // フィルターのインスタンスを終了する
    public void destroy() {
    }
}
