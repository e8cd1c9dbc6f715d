package cn.com.ralvazo.sso.util;

import cn.com.ralvazo.sso.sso_interface.ISsoLogin;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;

import javax.servlet.http.HttpServletRequest;

public class SimpleCheckLoginFilterUtil {

	/**
	 * The request attribute that holds the ISsoLogin; the Spring bean "issologinAttributeName" that
	 * Tools reads must hold the same name.
	 */
	public static final String issologinAttributeName = "cn.com.ralvazo.sso.issologin";

	public static void putCookiesSsoLoginToRequest(HttpServletRequest request, ISsoLogin csso) {
		request.setAttribute(issologinAttributeName, csso);
	}

	/**
	 * @param uri the request's URL, "?" and its query
	 * @return false when the uri matches one of filterConfig's open URL patterns
	 */
	public static boolean needCheckLogin(String uri, CookieSsoConfigVo ccvo) {
		for (String openUrl : ccvo.getFilterConfig().getOpenUrls()) {
			if (uri.matches(openUrl)) {
				return false;
			}
		}
		return true;
	}
}
