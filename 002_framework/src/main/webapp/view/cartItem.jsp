<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="evritec.domain.CartItemBean" %>
<%
    CartItemBean item = (CartItemBean) request.getAttribute("theCartItem");
    if (item == null)
        item = new CartItemBean();
    String message = (String) request.getAttribute("message");
%>
<html>
<head><title>カートの明細</title></head>
<body>
<h1>カートの明細（<%= request.getAttribute("mode") %>）</h1>
<% if (message != null && message.length() > 0) { %><p class="message"><%= message.replaceAll("<", "&lt;") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/action/cartItem">
カート ID <input type="text" name="cartId" value="<%= item.getCartId() %>"><br>
CD ID <input type="text" name="cdId" value="<%= item.getCdId() %>"><br>
数量 <input type="text" name="qty" value="<%= item.getQty() %>"><br>
<input type="submit" name="retrieve" value="取得">
<input type="submit" name="insert" value="挿入">
<input type="submit" name="update" value="更新">
<input type="submit" name="delete" value="削除">
</form>
<a href="<%= request.getContextPath() %>/view/cdList.jsp">CD を探す</a>
</body>
</html>
