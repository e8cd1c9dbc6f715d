/*
 * Runs BCookiesSso against a small HttpServer on the loopback that plays the authentication
 * centre. It covers a login with an auth code, reading the user and the refresh token back from
 * the cookie, a refused code, and logout. The server returns the user only when the posted form
 * carries the expected check_sum, so the test also checks the sum that BCookiesSso computes.
 */
package cn.com.ralvazo.sso.sso_implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.ralvazo.sso.vo.SsoUserVo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class BCookiesSsoTest {

	/**
	 * The result part of the centre's reply; the test reads back its userName and refreshToken.
	 */
	private static final String user = "\"result\":{\"userId\":7,\"userName\":\"heidi\",\"nickname\":\"Heidi\","
			+ "\"refreshToken\":\"t1\",\"initDate\":\"2026-01-05 09:30:00\",\"phoneNum\":\"123\"}";

	private HttpServer centre;

	/** Answers the user when the form carries this check_sum, MD5(appId + code or token + appSeed). */
	private void answer(HttpExchange exchange, String checkSum) throws IOException {
		// \A matches only at the start of the input, so the single token is the whole form body.
		String form = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
		// Code 1 with the user for the right sum, otherwise code 0 with a message that login
		// passes on as msg.
		byte[] body = (form.contains("check_sum=" + checkSum) ? "{\"code\":1,\"msg\":\"ok\"," + user + "}"
				: "{\"code\":0,\"msg\":\"unknown code\"}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@After
	public void stop() {
		centre.stop(0);
	}

	@Test
	public void logsInThroughTheCentreReadsTheUserAndLogsOut() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URLs.
		centre = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Each path expects its own sum, since one is sent the auth code and the other the refresh
		// token.
		centre.createContext("/auth", exchange -> answer(exchange, "41496225a8ff83cc9f7f6e25aec3c239"));
		centre.createContext("/login", exchange -> answer(exchange, "5e1a31ab9d9a0b72b0131220bcd1a487"));
		centre.start();
		String url = "http://localhost:" + centre.getAddress().getPort();
		// The login and logout hooks do nothing here.
		BCookiesSso sso = new BCookiesSso() {
			public void onLoginAfter(SsoUserVo su, HttpServletRequest request, HttpServletResponse response) {
			}

			public void onLogoutAfter(SsoUserVo su, HttpServletRequest request, HttpServletResponse response) {
			}
		};
		// app and seed are the appId and appSeed that go into each check_sum.
		sso.init("cookie_sso.xml", "app", "seed", url + "/auth", url + "/login");

		SsoUserVo code = new SsoUserVo();
		code.setAuthCode("good");
		MockHttpServletResponse login = new MockHttpServletResponse();
		MockHttpServletRequest https = new MockHttpServletRequest();
		// An https request, so the token cookie must be marked Secure as well as HttpOnly.
		https.setScheme("https");
		sso.login(code, https, login);
		// The cookie holds the centre's refresh token, under a name that ends with the appId.
		assertEquals("t1", login.getCookie("ralvazo_cookies_sso_uc0_app").getValue());
		assertTrue(login.getCookie("ralvazo_cookies_sso_uc0_app").isHttpOnly());
		assertTrue(login.getCookie("ralvazo_cookies_sso_uc0_app").getSecure());

		MockHttpServletRequest next = new MockHttpServletRequest();
		next.setCookies(login.getCookies());
		assertEquals("heidi", sso.getUserInfo(next).getUsername());
		assertEquals("t1", sso.getRefreshToken(next));

		// The centre refuses this code; login returns a refusal carrying the centre's msg instead
		// of throwing.
		code.setAuthCode("bad");
		SsoUserVo refused = sso.login(code, new MockHttpServletRequest(), new MockHttpServletResponse());
		assertFalse(refused.isCanLogin());
		assertEquals("unknown code", refused.getMsg());

		MockHttpServletResponse logout = new MockHttpServletResponse();
		sso.logout(next, logout);
		// Logout deletes the token cookie by sending it again with max age 0.
		assertEquals(0, logout.getCookie("ralvazo_cookies_sso_uc0_app").getMaxAge());
	}
}
