<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.springframework.web.util.HtmlUtils"%>
<%
	String userID = request.getAttribute("userID") == null ? "" : HtmlUtils.htmlEscape((String) request.getAttribute("userID"));
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户数据权限</title></head>
<body>
<h1>用户数据权限：用户 <%= userID %></h1>
<form method="post" action="/userDataManage.do">
	<input type="hidden" name="flag" value="getUserMenu">
	<input type="hidden" name="userID" value="<%= userID %>">
	<p><input type="submit" value="查看项目"></p>
</form>
<form method="post" action="/userDataManage.do">
	<input type="hidden" name="flag" value="doUpdate">
	<input type="hidden" name="userID" value="<%= userID %>">
	<p>授权的项目ID（逗号分隔） <input type="text" name="userDataAl"> <input type="submit" value="授权"></p>
</form>
</body>
</html>
