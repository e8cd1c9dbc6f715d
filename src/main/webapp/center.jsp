<%@ page contentType="text/plain; charset=UTF-8" import="cn.com.ralvazo.sso.sso_implement.BCookiesSso, cn.com.ralvazo.sso.vo.SsoUserVo" %><%!
// Login through the authentication centre; the centre's settings are web.xml's context-params.
static class CenterSso extends BCookiesSso {
	public void onLoginAfter(SsoUserVo su, HttpServletRequest request, HttpServletResponse response) {
	}

	public void onLogoutAfter(SsoUserVo su, HttpServletRequest request, HttpServletResponse response) {
	}
}

private final CenterSso sso = new CenterSso();

public void jspInit() {
	ServletContext context = getServletConfig().getServletContext();
	try {
		sso.init("cookie_sso.xml", context.getInitParameter("centerAppId"), context.getInitParameter("centerAppSeed"),
				context.getInitParameter("centerAuthApiUrl"), context.getInitParameter("centerLoginApiUrl"));
	} catch (Exception e) {
		throw new IllegalStateException(e);
	}
}
%><%
SsoUserVo user;
if (request.getParameter("authCode") != null) {
	user = new SsoUserVo();
	user.setAuthCode(request.getParameter("authCode"));
	user = sso.login(user, request, response);
} else if (request.getParameter("logout") != null) {
	sso.logout(request, response);
	out.println("logged out");
	return;
} else {
	user = sso.getUserInfo(request);
	out.println("refresh token: " + sso.getRefreshToken(request));
}
if (user.isCanLogin()) {
	out.println("user: " + user.getUsername() + " (userId " + user.getUserId() + ", nickname " + user.getNickName()
			+ ", phone " + user.getPhoneNum() + ", since " + user.getInitDate() + ")");
} else {
	out.println("no user: " + user.getMsg());
}
%>
