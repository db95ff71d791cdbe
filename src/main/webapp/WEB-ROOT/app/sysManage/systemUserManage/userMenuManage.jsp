<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.springframework.web.util.HtmlUtils"%>
<%
	String userID = request.getAttribute("userID") == null ? "" : HtmlUtils.htmlEscape((String) request.getAttribute("userID"));
	String from = request.getAttribute("from") == null ? "userManage" : HtmlUtils.htmlEscape((String) request.getAttribute("from"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户菜单授权</title></head>
<body>
<h1>用户菜单授权：用户 <%= userID %>（-1 为默认菜单）</h1>
<form method="post" action="/userMenuManage.do">
	<input type="hidden" name="flag" value="getUserMenu">
	<input type="hidden" name="userID" value="<%= userID %>">
	<p>来源（userManage 用户菜单，setting 前台显示菜单） <input type="text" name="from" value="<%= from %>">
		菜单节点（0为根） <input type="text" name="node" value="0"> <input type="submit" value="查看子菜单"></p>
</form>
<form method="post" action="/userMenuManage.do">
	<input type="hidden" name="flag" value="doUpdate">
	<input type="hidden" name="userID" value="<%= userID %>">
	<p>授权的菜单ID（逗号分隔） <input type="text" name="userMenuAl"> <input type="submit" value="授权"></p>
</form>
<form method="post" action="/userMenuManage.do">
	<input type="hidden" name="flag" value="doUpdateFontDisplayMenu">
	<p>前台显示的菜单ID（逗号分隔） <input type="text" name="userMenuAl"> <input type="submit" value="设置前台显示"></p>
</form>
</body>
</html>
