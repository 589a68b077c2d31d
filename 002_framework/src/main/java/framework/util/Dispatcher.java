/*
 * Forwards a request to a server path through the container's RequestDispatcher, rejecting a null
 * path.
 */
package framework.util;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 転送先のページへ要求を転送する
 */
public class Dispatcher {

    /**
     * A null path, such as getForward returns for an unknown name, becomes a ServletException
     * before any dispatch.
     */
    public static void forward(HttpServletRequest request, HttpServletResponse response,
                               String path) throws ServletException, IOException {
        // 転送先が設定ファイルに記述されていない
        if (path == null) {
            throw new ServletException("転送先が定義されていません");
        }
        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
        dispatcher.forward(request, response);
    }
}
