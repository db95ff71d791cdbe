<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>卸载</title></head>
<body>
<h1>卸载</h1>
<p>卸载后辅助工具菜单停用。</p>
<form method="post" action="/uninstall.do">
	<input type="hidden" name="flag" value="uninstall">
	<input type="submit" value="卸载">
</form>
</body>
</html>
