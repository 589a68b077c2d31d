<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Enumeration" %>
<%!
    // HTML の属性値に書けるようにする
    String escape(String s) {
        return s.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;");
    }
%>
<%
    // フィルターから転送されたときは元の要求先へ、そうでなければログオンアクションへ送る
    String action = (String) request.getAttribute("javax.servlet.forward.request_uri");
    if (action == null || action.endsWith("/view/logon.jsp"))
        action = request.getContextPath() + "/action/logon";
    String message = (String) request.getAttribute("message");
%>
<html>
<head><title>ログオン</title></head>
<body>
<h1>ログオン</h1>
<% if (message != null) { %><p class="message"><%= escape(message) %></p><% } %>
<form method="post" action="<%= escape(action) %>">
<%
    // 元の要求のパラメータを引き継ぐ
    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        if (name.equals("customerId") || name.equals("password"))
            continue;
%><input type="hidden" name="<%= escape(name) %>" value="<%= escape(request.getParameter(name)) %>">
<%  } %>
カスタマ ID <input type="text" name="customerId"><br>
パスワード <input type="password" name="password"><br>
<input type="submit" value="ログオン">
</form>
</body>
</html>
