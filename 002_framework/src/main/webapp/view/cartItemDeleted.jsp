<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="evritec.domain.CartItemBean" %>
<% CartItemBean item = (CartItemBean) request.getAttribute("theCartItem"); %>
<html>
<head><title>カートの明細</title></head>
<body>
<h1>カートの明細（<%= request.getAttribute("mode") %>）</h1>
<p class="message"><%= request.getAttribute("message") %>: カート <%= item.getCartId() %> の CD <%= item.getCdId() %></p>
<a href="<%= request.getContextPath() %>/action/cartItem">カートの明細</a>
</body>
</html>
