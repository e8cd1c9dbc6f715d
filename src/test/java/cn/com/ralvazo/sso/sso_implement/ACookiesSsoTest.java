/*
 * Tests the cookie login through the test CookiesSso: loading the settings, logging in, reading
 * the user back from the cookies in a new request, logging out, refusing a tampered cookie and the
 * one-place-login rule. The uuid map in CookiesSsoUserUtil is static and keeps its entries across
 * tests; each test here logs in a different username.
 */
package cn.com.ralvazo.sso.sso_implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.ralvazo.sso.common.LoginStateEnum;
import cn.com.ralvazo.sso.test.CookiesSso;
import cn.com.ralvazo.sso.util.CookiesSsoUserUtil;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import org.jdom.JDOMException;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ACookiesSsoTest {

	private CookieSsoConfigVo ccvo;

	@Before
	public void load() throws Exception {
		ccvo = CookiesSsoUserUtil.loadCookieSsoConfigVo("cookie_sso.xml");
	}

	/**
	 * Logs in on a fresh request and returns the response that holds the three cookies: the
	 * encrypted name, the encrypted password and the uuid.
	 */
	private MockHttpServletResponse login(String username) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		SsoUserVo user = new SsoUserVo();
		user.setUsername(username);
		user.setPassword("pw");
		new CookiesSso(ccvo, new MockHttpServletRequest(), response).login(user);
		return response;
	}

	/** A new session that brings the cookies of a login. */
	private CookiesSso next(Cookie... cookies) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(cookies);
		return new CookiesSso(ccvo, request, new MockHttpServletResponse());
	}

	@Test(expected = JDOMException.class)
	public void refusesSettingsThatAreNotXml() throws Exception {
		File file = File.createTempFile("cookie_sso", ".xml");
		file.deleteOnExit();
		// An unclosed root element, so parsing fails with JDOMException before any setting is
		// read.
		Files.write(file.toPath(), "<cookieSsoConfigVo>".getBytes());
		CookiesSsoUserUtil.loadCookieSsoConfigVo(file.getPath());
	}

	@Test
	public void logsInAgainFromTheCookiesAndLogsOut() throws Exception {
		// Turned off so the check rests only on the cookies and the user cache, not on the static
		// uuid map.
		ccvo.setUseOnlyOnePlaceLogin(false);
		MockHttpServletResponse login = login("carol");
		// 3600 is the cookie time of the test cookie_sso.xml, set as the max age in seconds.
		assertEquals(3600, login.getCookie("ralvazo_cookies_sso_u0").getMaxAge());

		CookiesSso sso = next(login.getCookies());
		SsoUserVo user = sso.getUserInfo();
		assertEquals("carol", user.getUsername());
		assertEquals("pw", user.getPassword());
		// isLogin also needs the username in the user cache, so this holds only if the new
		// CookiesSso sees the cache that the login filled.
		assertTrue(sso.isLogin());

		MockHttpServletResponse logout = new MockHttpServletResponse();
		sso.setResponse(logout);
		sso.logout();
		for (String name : new String[] {"ralvazo_cookies_sso_u0", "ralvazo_cookies_sso_u1", "ralvazo_cookies_sso_u2"}) {
			// Each of the three cookies is sent back with max age 0, which tells the browser to
			// delete it.
			assertEquals(0, logout.getCookie(name).getMaxAge());
		}
		// A request without cookies has nothing to decrypt, so its user is a refusal.
		assertFalse(next().getUserInfo().isCanLogin());
	}

	@Test
	public void refusesACookieChangedByHand() throws Exception {
		MockHttpServletResponse login = login("frank");
		// the password's value, itself a good cookie, in place of the username's
		login.getCookie("ralvazo_cookies_sso_u0").setValue(login.getCookie("ralvazo_cookies_sso_u1").getValue());
		SsoUserVo user = next(login.getCookies()).getUserInfo();
		// Under GCM the cookie's name is authenticated with its value, so the password's
		// ciphertext fails to verify under the username's name. The refusal then carries no
		// username.
		assertFalse(user.isCanLogin());
		assertNull(user.getUsername());
	}

	@Test
	public void onlyTheLastLoginOfAUserStandsWithUseOnlyOnePlaceLogin() throws Exception {
		// The second login of the same user replaces the stored uuid, so the first cookies' uuid
		// no longer matches and the refusal's msg is otherPlaceLogin, while the second login still
		// stands.
		ccvo.setUseOnlyOnePlaceLogin(true);
		Cookie[] first = login("dave").getCookies();
		Cookie[] second = login("dave").getCookies();
		SsoUserVo user = next(first).getUserInfo();
		assertFalse(user.isCanLogin());
		assertEquals(LoginStateEnum.otherPlaceLogin.toString(), user.getMsg());
		assertTrue(next(second).getUserInfo().isCanLogin());
	}
}
