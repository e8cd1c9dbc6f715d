<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools" %><%
if (request.getParameter("go") != null) {
	Tools.redirectLogin(request, response, request.getParameter("go"));
	return;
}
%>login page: <%= Tools.getLoginUrl(request) %>
