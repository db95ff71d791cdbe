<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.springframework.web.util.HtmlUtils"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>功能代码对照</title></head>
<body>
<h1>功能代码对照</h1>
<table border="1">
	<tr><th>表名</th><th>菜单名称</th><th>控制器</th></tr>
<%
	List list = (List) request.getAttribute("tableList");
	for (int i = 0; list != null && i < list.size(); i++) {
		HashMap row = (HashMap) list.get(i);
%>
	<tr><% for (String key : new String[] { "table_name", "menu_name", "menu_todo" }) { %><td><%= HtmlUtils.htmlEscape(String.valueOf(row.get(key))) %></td><% } %></tr>
<% } %>
</table>
</body>
</html>
