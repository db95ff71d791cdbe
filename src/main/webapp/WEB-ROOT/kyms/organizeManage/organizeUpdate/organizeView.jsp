<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,org.springframework.web.util.HtmlUtils"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查看组织</title></head>
<body>
<h1>查看组织</h1>
<table border="1">
	<tr><th>组织ID</th><th>组织名称</th><th>组织负责人</th><th>编制</th><th>上级组织</th><th>生效时间</th><th>失效时间</th><th>备注</th></tr>
<%
	List list = (List) request.getAttribute("list");
	for (int i = 0; list != null && i < list.size(); i++) {
		HashMap row = (HashMap) list.get(i);
%>
	<tr>
<%		String[] keys = { "id", "orgName", "orgManagerName", "authorizeNum", "fOrgName", "startTime", "endTime", "detail" };
		for (String key : keys) {
			Object value = row.get(key);
			if (value == null) {
				value = key.equals("fOrgName") ? "根节点" : "";
			}
%>		<td><%= HtmlUtils.htmlEscape(value.toString()) %></td>
<%		} %>
	</tr>
<% } %>
</table>
<p><a href="/orgManage.do">返回</a></p>
</body>
</html>
