/*
 * Runs SimpleCheckLoginFilter on mock GET requests. A protected page without cookies is redirected
 * to the login page, the login page itself passes, and after a login through the test CookiesSso
 * the protected page passes with that login's cookies.
 */
package cn.com.ralvazo.sso.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.com.ralvazo.sso.test.CookiesSso;
import cn.com.ralvazo.sso.util.CookiesSsoUserUtil;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SimpleCheckLoginFilterTest {

	private final SimpleCheckLoginFilter filter = new SimpleCheckLoginFilter();

	/**
	 * MockFilterChain records the request only if the filter calls doFilter on it, so a null
	 * getRequest means the filter stopped the request.
	 */
	private MockFilterChain get(String uri, MockHttpServletResponse response, Cookie... cookies) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setCookies(cookies);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}

	@Test
	public void redirectsToLoginUnlessOpenOrLoggedIn() throws Exception {
		filter.init(new MockFilterConfig());
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertNull(get("/simple/index.jsp", response).getRequest());
		assertEquals("/simple/login.jsp", response.getRedirectedUrl());

		// The login page must pass without cookies, or no one could reach the page that logs in.
		assertNotNull(get("/simple/login.jsp", new MockHttpServletResponse()).getRequest());

		MockHttpServletResponse login = new MockHttpServletResponse();
		SsoUserVo user = new SsoUserVo();
		user.setUsername("erin");
		user.setPassword("pw");
		// The login writes its cookies into the login response; the next request carries them and
		// must be seen as logged in.
		new CookiesSso(CookiesSsoUserUtil.loadCookieSsoConfigVo("cookie_sso.xml"), new MockHttpServletRequest(), login).login(user);
		assertNotNull(get("/simple/index.jsp", new MockHttpServletResponse(), login.getCookies()).getRequest());
	}
}
