/*
 * Puts SsoWrapRequestFilter, SsoRequestDealFilter and AutoToLoginFilter in front of a servlet that
 * only records the request it gets, and then drives Tools from that recorded request, as a page
 * would. All requests share one mock session and a Spring context whose issologinAttributeName
 * bean names the request attribute. One test follows a request sent to login and back with its
 * first parameters; the other logs in, shows the user and logs out.
 */
package cn.com.ralvazo.sso.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.ralvazo.sso.test.CookiesSso;
import cn.com.ralvazo.sso.util.CookiesSsoUserUtil;
import cn.com.ralvazo.sso.util.SimpleCheckLoginFilterUtil;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * The filters as the example's web.xml and applicationContext.xml join them, and Tools in the pages.
 */
public class ToolsTest {

	private final SsoWrapRequestFilter wrap = new SsoWrapRequestFilter();
	private final AutoToLoginFilter autoToLogin = new AutoToLoginFilter();
	private final MockServletContext context = new MockServletContext();
	/**
	 * One session for every request, so the jump id and the session's login key carry from one
	 * request to the next.
	 */
	private final MockHttpSession session = new MockHttpSession(context);
	private HttpServletRequest page; // the request that the page behind the filters sees

	@Before
	public void setUp() throws Exception {
		// The filters and Tools must agree on this name: the filters store the ISsoLogin under it,
		// and Tools finds it through the Spring bean.
		String attributeName = SimpleCheckLoginFilterUtil.issologinAttributeName;
		// An absolute login URL; the way back is added to it as Base64 in a url parameter.
		wrap.setLoginUrl("http://localhost:8080/wrap/login.jsp");
		wrap.setLogoutUrl("/wrap/logout.jsp");
		wrap.setCscv(CookiesSsoUserUtil.loadCookieSsoConfigVo("cookie_sso.xml"));
		wrap.setUserClass(CookiesSso.class.getName());
		wrap.setIssologinAttributeName(attributeName);
		autoToLogin.setIssologinAttributeName(attributeName);
		StaticWebApplicationContext wac = new StaticWebApplicationContext();
		wac.getBeanFactory().registerSingleton("issologinAttributeName", attributeName);
		context.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
	}

	private MockHttpServletRequest request(Cookie... cookies) {
		// MockHttpServletRequest defaults to server localhost on port 80, which is why the
		// expected way back has no port.
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/wrap/private/index.jsp");
		request.setSession(session);
		request.setCookies(cookies);
		return request;
	}

	private MockHttpServletResponse get(MockHttpServletRequest request, Filter... filters) throws Exception {
		// Cleared first, so a null afterwards means the filters stopped the request before it
		// reached the servlet.
		page = null;
		MockHttpServletResponse response = new MockHttpServletResponse();
		HttpServlet servlet = new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				page = req;
			}
		};
		// Runs the filters in the given order and then the servlet.
		new MockFilterChain(servlet, filters).doFilter(request, response);
		return response;
	}

	private SsoUserVo user(String username) {
		SsoUserVo user = new SsoUserVo();
		user.setUsername(username);
		user.setPassword("pw");
		return user;
	}

	/** The way back as the login page reads its url parameter. */
	private String back(String loginUrl) throws Exception {
		// Takes everything after ?url=, URL-decodes it and then decodes the Base64. The URL
		// decoding must come first, since the Base64 may hold + or /, which the query escapes.
		String url = URLDecoder.decode(loginUrl.substring(loginUrl.indexOf("?url=") + 5), "UTF-8");
		return new String(Base64.getDecoder().decode(url));
	}

	@Test
	public void sendsToTheLoginPageAndBackWithTheFirstRequestsParameters() throws Exception {
		MockHttpServletRequest first = request();
		first.setParameter("a", "1");
		first.setQueryString("a=1");
		// With AutoToLoginFilter and no cookies, the request is redirected to login and the page
		// is never reached.
		String loginUrl = get(first, wrap, new SsoRequestDealFilter(), autoToLogin).getRedirectedUrl();
		assertNull(page);
		String prefix = "http://localhost:8080/wrap/login.jsp?url=";
		assertTrue(loginUrl, loginUrl.startsWith(prefix));
		String back = back(loginUrl);
		// The way back keeps the session id in the path and puts a ralvazoSsoJumpId ahead of the
		// first request's query; the group captures that id for the return trip.
		Matcher matcher = Pattern.compile("http://localhost/wrap/private/index\\.jsp;jsessionid=" + session.getId()
				+ "\\?ralvazoSsoJumpId=([^&]+)&a=1").matcher(back);
		assertTrue(back, matcher.matches());

		// Without AutoToLoginFilter the page is reached with no login yet, and Tools.login writes
		// its cookies into this response.
		MockHttpServletResponse login = get(request(), wrap, new SsoRequestDealFilter());
		// 600 is used as this login's cookie time in place of the configured one, as the max age
		// below shows.
		assertTrue(Tools.login(user("bob"), page, 600));
		assertEquals(600, login.getCookie("ralvazo_cookies_sso_u0").getMaxAge());

		MockHttpServletRequest again = request(login.getCookies());
		// Coming back with the jump id makes the filters restore the first request's parameters,
		// so the page sees a=1 although this request did not send it.
		again.setParameter("ralvazoSsoJumpId", matcher.group(1));
		get(again, wrap, new SsoRequestDealFilter(), autoToLogin);
		assertEquals("1", page.getParameter("a"));
		assertEquals("bob", Tools.getCurUserVo(page).getUsername());
		// the Base64 of an address with "~" there has a "+"
		assertEquals("http://localhost/~a;jsessionid=" + session.getId(), back(Tools.getLoginUrl(page, "http://localhost/~a")));
	}

	@Test
	public void logsInShowsTheUserAndLogsOut() throws Exception {
		// Only the wrap filter, which puts the ISsoLogin into the request that Tools needs in
		// order to log in.
		MockHttpServletResponse login = get(request(), wrap);
		assertTrue(Tools.login(user("grace"), page));

		// The next request brings the login's cookies, and Tools.logout writes its deleting
		// cookies into this response.
		MockHttpServletResponse logout = get(request(login.getCookies()), wrap);
		assertEquals("grace", Tools.getCurUserVo(page).getUsername());
		assertTrue(Tools.getISsoLogin(page).isLogin());
		Tools.logout(page);
		assertEquals(0, logout.getCookie("ralvazo_cookies_sso_u2").getMaxAge());

		get(request(), wrap);
		// After logout, a cookieless request in the same session gives no current user at all,
		// rather than a refusal.
		assertNull(Tools.getCurUserVo(page));
	}
}
