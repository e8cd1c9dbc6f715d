<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools, cn.com.ralvazo.sso.vo.SsoUserVo" %><%
if (request.getParameter("username") == null) {
	out.println("log in with ?username=...&password=...");
	return;
}
SsoUserVo user = new SsoUserVo();
user.setUsername(request.getParameter("username"));
user.setPassword(request.getParameter("password"));
out.println(Tools.login(user, request) ? "logged in as " + user.getUsername() : "login refused: " + user.getMsg());
%>
