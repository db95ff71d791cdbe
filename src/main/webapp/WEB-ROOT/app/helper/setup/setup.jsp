<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.springframework.web.util.HtmlUtils"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>安装说明</title></head>
<body>
<h1>安装说明</h1>
<%@ include file="/WEB-ROOT/app/helper/db/tables.jspf" %>
</body>
</html>
