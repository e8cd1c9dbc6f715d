package cn.com.ralvazo.sso.util;

import cn.com.ralvazo.sso.common.LoginStateEnum;
import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.jdom.JDOMException;

/**
 * Cookie single sign-on: the user's name and password, encrypted with the key made from the
 * configured password, and a uuid per login, in cookies that every app of the domain with the same
 * cookie_sso.xml can read.
 */
public class CookiesSsoUserUtil {

	// username -> the uuid of the user's only valid login, with useOnlyOnePlaceLogin
	private static Map<String,String> onlyLoginOnePlace = new ConcurrentHashMap<String, String>();

	private static final String usernameKey = "cookies_sso_u0";

	private static final String passwordKey = "cookies_sso_u1";

	private static final String uuidKey = "cookies_sso_u2";

	private static final int ivLength = 12;

	private static final SecureRandom random = new SecureRandom();

	private static String getKey(CookieSsoConfigVo ccvo, String key) {
		return ccvo.getProgName()+"_"+key;
	}

	/**
	 * The name of the session attribute that marks the session as logged in.
	 */
	public static String getSsoSessionKey(CookieSsoConfigVo ccvo) {
		return ccvo.getProgName()+"_cookies_sso_session";
	}

	public static CookieSsoConfigVo loadCookieSsoConfigVo(String filename) throws JDOMException, FileNotFoundException, JAXBException{
		return CenterCookiesSsoUserUtil.loadCookieSsoConfigVo(filename);
	}

	public static void saveSsoCookies(SsoUserVo user,CookieSsoConfigVo ccvo,HttpServletRequest request,HttpServletResponse response,Map<String,SsoUserVo> userCache) throws UnsupportedEncodingException, SsoException{
		if(!user.isCanLogin()){
			removeSsoCookies(user, ccvo, request, response, userCache);
			return;
		}
		CenterCookiesSsoUserUtil.addSsoHeaders(response);
		// A new uuid for each login; the login again of a new session keeps its cookies' uuid, which
		// useOnlyOnePlaceLogin would refuse otherwise.
		if(user.getUuid()==null){
			user.setUuid(new UUIDUtil().getUUID());
		}
		addCookie(response, ccvo, usernameKey, encrypt(user.getUsername(), ccvo, usernameKey), ccvo.getCookieTime());
		addCookie(response, ccvo, passwordKey, encrypt(user.getPassword(), ccvo, passwordKey), ccvo.getCookieTime());
		addCookie(response, ccvo, uuidKey, user.getUuid(), ccvo.getCookieTime());
		userCache.put(user.getUsername(), user);
		if(ccvo.isUseOnlyOnePlaceLogin()){
			onlyLoginOnePlace.put(user.getUsername(), user.getUuid());
		}
		request.getSession().setAttribute(getSsoSessionKey(ccvo), Boolean.TRUE);
	}

	/**
	 * @return the cookies' user with canLogin true, or a user with canLogin false and the reason in msg
	 */
	public static SsoUserVo getLoginUser(CookieSsoConfigVo ccvo,HttpServletRequest request,boolean b){
		Map<String,String> cookiesMap = CenterCookiesSsoUserUtil.cookiesToMap(request);
		String username = cookiesMap.get(getKey(ccvo, usernameKey));
		String password = cookiesMap.get(getKey(ccvo, passwordKey));
		String uuid = cookiesMap.get(getKey(ccvo, uuidKey));
		if(username==null || password==null || uuid==null || uuid.equals("")){
			return refused("登录信息为空");
		}
		SsoUserVo result = new SsoUserVo();
		try{
			result.setUsername(decrypt(username, ccvo, usernameKey));
			result.setPassword(decrypt(password, ccvo, passwordKey));
		}catch(Exception e){
			return refused(LoginStateEnum.usernamePasswordError.toString());
		}
		String onlyUuid = onlyLoginOnePlace.get(result.getUsername());
		if(ccvo.isUseOnlyOnePlaceLogin() && onlyUuid!=null && !onlyUuid.equals(uuid)){
			return refused(LoginStateEnum.otherPlaceLogin.toString());
		}
		result.setUuid(uuid);
		result.setCanLogin(true);
		return result;
	}

	/**
	 * A user who can't log in, with no name or password, so that AutoToLoginFilter doesn't pass it.
	 */
	private static SsoUserVo refused(String msg){
		SsoUserVo result = new SsoUserVo();
		result.setMsg(msg);
		return result;
	}

	public static boolean isLogin(CookieSsoConfigVo ccvo,HttpServletRequest request,Map<String,SsoUserVo> userCache){
		SsoUserVo user = getLoginUser(ccvo, request, false);
		return user.isCanLogin() && userCache.containsKey(user.getUsername());
	}

	public static void removeSsoCookies(SsoUserVo user,CookieSsoConfigVo ccvo,HttpServletRequest request,HttpServletResponse response,Map<String,SsoUserVo> userCache){
		CenterCookiesSsoUserUtil.addSsoHeaders(response);
		addCookie(response, ccvo, usernameKey, null, 0);
		addCookie(response, ccvo, passwordKey, null, 0);
		addCookie(response, ccvo, uuidKey, null, 0);
		userCache.remove(user.getUsername());
		request.getSession().setAttribute(getSsoSessionKey(ccvo), Boolean.FALSE);
	}

	/**
	 * Path and domain are the same on saving and removing, or the browser keeps the cookie.
	 */
	private static void addCookie(HttpServletResponse response, CookieSsoConfigVo ccvo, String key, String value, int maxAge) {
		Cookie cookie = new Cookie(getKey(ccvo, key), value);
		cookie.setMaxAge(maxAge);
		cookie.setPath("/");
		cookie.setDomain(ccvo.getDomain());
		response.addCookie(cookie);
	}

	/**
	 * The cookie's key is authenticated with the value, so that one cookie's value can't pass for another's.
	 */
	private static Cipher getCipher(int mode, CookieSsoConfigVo ccvo, byte[] iv, String cookieKey) throws GeneralSecurityException, UnsupportedEncodingException {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(ccvo.getPassword().getBytes(ccvo.getCharset()));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv, 0, ivLength));
		cipher.updateAAD(cookieKey.getBytes(ccvo.getCharset()));
		return cipher;
	}

	private static String encrypt(String value, CookieSsoConfigVo ccvo, String cookieKey) throws UnsupportedEncodingException, SsoException {
		byte[] iv = new byte[ivLength];
		random.nextBytes(iv);
		try{
			byte[] data = getCipher(Cipher.ENCRYPT_MODE, ccvo, iv, cookieKey).doFinal(value.getBytes(ccvo.getCharset()));
			byte[] result = Arrays.copyOf(iv, ivLength + data.length);
			System.arraycopy(data, 0, result, ivLength, data.length);
			return URLEncoder.encode(Base64.getEncoder().encodeToString(result), ccvo.getCharset());
		}catch(GeneralSecurityException e){
			throw new SsoException(e);
		}
	}

	/**
	 * Throws on a value that is not what encrypt made with this key, a value changed by hand included.
	 */
	private static String decrypt(String value, CookieSsoConfigVo ccvo, String cookieKey) throws Exception {
		byte[] data = Base64.getDecoder().decode(URLDecoder.decode(value, ccvo.getCharset()));
		return new String(getCipher(Cipher.DECRYPT_MODE, ccvo, data, cookieKey).doFinal(data, ivLength, data.length - ivLength), ccvo.getCharset());
	}
}
