<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true" %>
<html>
<head><title>エラー</title></head>
<body>
<h1>エラー</h1>
<p><%= String.valueOf(request.getAttribute("javax.servlet.error.message")).replaceAll("<", "&lt;") %></p>
</body>
</html>
