<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>ようこそ</title></head>
<body>
<h1>ようこそ <%= session.getAttribute("customerId") %> さん</h1>
<ul>
<li><a href="<%= request.getContextPath() %>/view/cdList.jsp">CD を探す</a></li>
<li><a href="<%= request.getContextPath() %>/action/cartItem">カートの明細</a></li>
</ul>
</body>
</html>
