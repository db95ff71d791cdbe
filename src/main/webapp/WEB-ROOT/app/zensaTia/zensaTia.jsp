<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.springframework.web.util.HtmlUtils"%>
<%
	String artId = request.getAttribute("artId") == null ? "" : HtmlUtils.htmlEscape((String) request.getAttribute("artId"));
	String artContent = HtmlUtils.htmlEscape(String.valueOf(request.getAttribute("artContent")));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文章编辑</title></head>
<body>
<h1>文章编辑：文章 <%= artId %></h1>
<form method="post" action="/zensaTia.do">
	<input type="hidden" name="flag" value="updateArtSubmit">
	<input type="hidden" name="artId" value="<%= artId %>">
	<p><textarea name="content" rows="15" cols="80"><%= artContent %></textarea></p>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
