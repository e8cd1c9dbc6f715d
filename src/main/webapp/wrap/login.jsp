<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.tool.Tools, cn.com.ralvazo.sso.vo.SsoUserVo, java.util.Base64" %><%
// The SSO login page that SsoWrapRequestFilter's loginUrl names: it logs in, then goes back to the
// address in "url", Base64 as RalvazoSSORequestWrap.getSsoLoginUrl writes it.
if (request.getParameter("username") == null) {
	out.println("log in with ?username=...&password=...[&cookieTime=seconds][&url=...]");
	return;
}
SsoUserVo user = new SsoUserVo();
user.setUsername(request.getParameter("username"));
user.setPassword(request.getParameter("password"));
String cookieTime = request.getParameter("cookieTime");
boolean ok = cookieTime == null ? Tools.login(user, request) : Tools.login(user, request, Integer.parseInt(cookieTime));
String url = request.getParameter("url");
if (ok && url != null) {
	response.sendRedirect(new String(Base64.getDecoder().decode(url)));
	return;
}
out.println(ok ? "logged in as " + user.getUsername() : "login refused: " + user.getMsg());
%>
