<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.Iterator,java.net.URLEncoder,evritec.domain.CDValue" %>
<% request.setCharacterEncoding("UTF-8"); %>
<jsp:useBean id="cdList" class="evritec.list.CDList" scope="request"/>
<jsp:setProperty name="cdList" property="*"/>
<%
    cdList.find();
    // ページ送りのリンクに検索条件を引き継ぐ
    String query = "maxRows=" + cdList.getMaxRows();
    if (cdList.getArtistName() != null)
        query += "&artistName=" + URLEncoder.encode(cdList.getArtistName(), "UTF-8");
    if (cdList.getTitle() != null)
        query += "&title=" + URLEncoder.encode(cdList.getTitle(), "UTF-8");
%>
<html>
<head><title>CD カタログ</title></head>
<body>
<h1>CD カタログ</h1>
<form method="get" action="<%= request.getContextPath() %>/view/cdList.jsp">
アーティスト <input type="text" name="artistName">
タイトル <input type="text" name="title">
<input type="submit" value="検索">
</form>
<table border="1">
<tr><th>ID</th><th>タイトル</th><th>アーティスト</th><th>カテゴリ</th><th>年</th><th>定価</th><th>価格</th></tr>
<%
    Iterator rows = cdList.iterator();
    while (rows.hasNext()) {
        CDValue cd = (CDValue) rows.next();
%>
<tr><td><%= cd.getCdId() %></td><td><%= cd.getTitle() %></td><td><%= cd.getArtistName() %></td><td><%= cd.getCategoryName() %></td><td><%= cd.getYear() %></td><td><%= cd.getListPrice() %></td><td><%= cd.getPrice() %></td></tr>
<%  } %>
</table>
<% if (cdList.getStartRow() > 1) { %>
<a href="<%= request.getContextPath() %>/view/cdList.jsp?<%= query %>&startRow=<%= Math.max(1, cdList.getStartRow() - cdList.getMaxRows()) %>">前のページ</a>
<% } %>
<% if (cdList.isHasMoreRows()) { %>
<a href="<%= request.getContextPath() %>/view/cdList.jsp?<%= query %>&startRow=<%= cdList.getStartRow() + cdList.getMaxRows() %>">次のページ</a>
<% } %>
</body>
</html>
