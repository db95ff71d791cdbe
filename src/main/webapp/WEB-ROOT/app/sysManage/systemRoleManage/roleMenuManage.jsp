<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.springframework.web.util.HtmlUtils"%>
<%
	String roleID = request.getAttribute("roleID") == null ? "" : HtmlUtils.htmlEscape((String) request.getAttribute("roleID"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色菜单授权</title></head>
<body>
<h1>角色菜单授权：角色 <%= roleID %></h1>
<form method="post" action="/roleMenuManage.do">
	<input type="hidden" name="flag" value="getRoleMenu">
	<input type="hidden" name="roleID" value="<%= roleID %>">
	<p>菜单节点（0为根） <input type="text" name="node" value="0"> <input type="submit" value="查看子菜单"></p>
</form>
<form method="post" action="/roleMenuManage.do">
	<input type="hidden" name="flag" value="doUpdate">
	<input type="hidden" name="roleID" value="<%= roleID %>">
	<p>授权的菜单ID（逗号分隔） <input type="text" name="userMenuAl"> <input type="submit" value="授权"></p>
</form>
</body>
</html>
