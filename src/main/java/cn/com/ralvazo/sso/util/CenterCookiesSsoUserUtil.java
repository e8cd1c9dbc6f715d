/*
 * Writes, reads and expires two per-application SSO cookies, a refresh token and a random
 * identifier, and loads the cookie settings from an XML file. Each cookie name joins the
 * configured progName, a fixed key and the appId, so saving, reading and removing reach the same
 * cookies only when given the same config and appId. saveSsoCookies sets both cookies for a user
 * who may log in and otherwise hands off to removeSsoCookies. getSsoCookies reports a usable login
 * only when both values come back non-empty. loadCookieSsoConfigVo builds the config whose
 * progName, domain and cookieTime these cookie methods read.
 */
package cn.com.ralvazo.sso.util;

import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.OtherPlaceLoginRecordVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CenterCookiesSsoUserUtil {

	private static Logger logger = Logger.getLogger(CenterCookiesSsoUserUtil.class);

	private static Map<String,String> onlyLoginOnePlace = new HashMap<String, String>();

	private static Map<String,OtherPlaceLoginRecordVo> offlineRecord = new HashMap<String,OtherPlaceLoginRecordVo>();

	private static final String refreshTokenKey = "cookies_sso_uc0";
	
	private static final String uuidKey = "cookies_sso_uc1";
	
	/**
	 * Example: progName "app" and appId "42" give "app_cookies_sso_uc0_42"; getUUIDKey gives
	 * "app_cookies_sso_uc1_42" for the same input.
	 */
	private static String getRefreshTokenKey(CookieSsoConfigVo ccvo, String appId) {
			return ccvo.getProgName()+"_"+refreshTokenKey+"_"+appId;
	}

	private static String getUUIDKey(CookieSsoConfigVo ccvo, String appId) {
		return ccvo.getProgName()+"_"+uuidKey+"_"+appId;
	}
	
	/**
	 * When several cookies share a name, the one later in the array wins; a request without
	 * cookies yields an empty map rather than null.
	 */
	static Map<String,String> cookiesToMap(HttpServletRequest request){
		Cookie[] cookies = request.getCookies();
		Map<String,String> result = new HashMap<String, String>();
		if(cookies != null){
			for(int i=0;i<cookies.length;i++){									
				String name = cookies[i].getName();
				String value = cookies[i].getValue();
				result.put(name, value);
			}
		}else{
			return result;
		}
		return result;
	}

	/**
	 * The headers sent with every change of the SSO cookies; CookiesSsoUserUtil sends them too.
	 */
	static void addSsoHeaders(HttpServletResponse response){
		// addHeader appends instead of replacing, so each call adds another copy of both headers
		// to the response.
		response.addHeader("P3P", "CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
		response.addHeader("Set-Cookie", "name=value; HttpOnly" );//設置HTTPOnly屬性
	}

	/**
	 * 將Sso中的refreshToken存入cookies中
	 * @param user 独立用户模型
	 * @param ccvo 
	 * @param request 
	 * @param response
	 * @param appId 應用程序唯一標識Id
	 */
	public static void saveSsoCookies(SsoUserVo user,CookieSsoConfigVo ccvo,HttpServletRequest request,HttpServletResponse response,String appId){
		// The scheme is compared case-insensitively, so "HTTPS" marks the cookies Secure, while
		// "http" or a null scheme leaves them sendable over plain HTTP.
		String scheme = request.getScheme();
		boolean secure = false;
		if (scheme != null) {
			if ("https".equals(scheme.toLowerCase())) {
				//使用SSL協議
				secure = true;
			}
		}
		addSsoHeaders(response);

		// A user who may not log in gets any existing SSO cookies expired, so no earlier token
		// stays in the browser.
		if(user.isCanLogin()){
			Cookie _cookie = new Cookie(getRefreshTokenKey(ccvo,appId), user.getRefreshToken());
			// In the Servlet Cookie API the max age is in seconds; a negative value makes a
			// session cookie and zero deletes it.
			_cookie.setMaxAge(ccvo.getCookieTime());
			_cookie.setPath("/");//可以訪問該路徑下所有頁面
			_cookie.setDomain(ccvo.getDomain());
			_cookie.setSecure(secure);
			_cookie.setHttpOnly(true);
			response.addCookie(_cookie);
			
			// A new identifier is generated on every save, so each successful save replaces the
			// previous uuid cookie.
			_cookie = new Cookie(getUUIDKey(ccvo,appId), new UUIDUtil().getUUID());
			_cookie.setMaxAge(ccvo.getCookieTime());
			_cookie.setPath("/");
			_cookie.setDomain(ccvo.getDomain());
			_cookie.setSecure(secure);
			_cookie.setHttpOnly(true);
			response.addCookie(_cookie);
		}else{
			removeSsoCookies(user, ccvo,request,response,appId);
		}
	}
	
	/**
	 * 根據request獲取refreshToken,uuid
	 * @param ccvo 
	 * @param request
	 * @param b
	 * @param appId　應用程序唯一標識Id
	 * @return
	 */
	public static SsoUserVo getSsoCookies(CookieSsoConfigVo ccvo,HttpServletRequest request,boolean b,String appId){		
		Cookie[] cookies = request.getCookies();
		SsoUserVo result = new SsoUserVo();
		if(cookies == null){
			result.setCanLogin(false);
			result.setMsg("登录信息为空");
			return result;
		}
		// If a name occurs more than once, the last matching cookie supplies the value.
		for(int i=0;i<cookies.length;i++){									
			String name = cookies[i].getName();
			String value = cookies[i].getValue();
			if(name.equals(getRefreshTokenKey(ccvo,appId))){
				result.setRefreshToken(value);
			}
			if(name.equals(getUUIDKey(ccvo,appId))){
				result.setUuid(value);
			}
		}
		//檢測refreshToken與uuid
		if(result.getRefreshToken()==null || result.getRefreshToken().equals("")||result.getUuid()==null || result.getUuid().equals("")){
			// A fresh object is returned so a caller never receives just one of the two values
			// alongside canLogin false.
			result = new SsoUserVo();
			result.setCanLogin(false);
			result.setMsg("登录信息为空");
			return result;
		}
		result.setCanLogin(true);
		return result;
	}

	/**
	 * 根據response移除cookies中緩存信息
	 * @param user 
	 * @param ccvo 
	 * @param request
	 * @param response 
	 * @param appId 應用程序唯一標識Id	 
	 */
	public static void removeSsoCookies(SsoUserVo user,CookieSsoConfigVo ccvo,HttpServletRequest request,HttpServletResponse response,String appId){
		addSsoHeaders(response);
		// Expiry works by resending the same name, path and domain with max age zero; the browser
		// matches on all three, so they must equal those set in saveSsoCookies.
		Cookie _cookie = new Cookie(getRefreshTokenKey(ccvo,appId), null);
		_cookie.setMaxAge(0);
		_cookie.setPath("/");//可以訪問該路徑下所有頁面
		_cookie.setDomain(ccvo.getDomain());
		response.addCookie(_cookie);
		
		_cookie = new Cookie(getUUIDKey(ccvo,appId), null);
		_cookie.setMaxAge(0);
		_cookie.setPath("/");
		_cookie.setDomain(ccvo.getDomain());
		response.addCookie(_cookie);		
	}

	/**
	 * 
	 * @param filename 
	 * @return configVo
	 * @throws JDOMException, FileNotFoundException, JAXBException */	
	public static CookieSsoConfigVo loadCookieSsoConfigVo(String filename) throws JDOMException, FileNotFoundException, JAXBException{
		// A filesystem path is tried first; only when no such file exists is the name looked up as
		// a classpath resource.
		String reallyFilename = filename;
		if(!new File(filename).exists()){
			URL url = CookieSsoConfigVo.class.getClassLoader().getResource(filename);
			if (url == null){
				throw new FileNotFoundException(filename+" not found.");
			}
			if (url.getFile() == null){
				throw new FileNotFoundException(filename+" not found.");
			}
			// URL.getFile keeps percent-encoding and only encoded spaces are restored, e.g.
			// "/my%20dir/sso.xml" becomes "/my dir/sso.xml".
			reallyFilename = url.getFile().replaceAll("%20", " ");
		}
		
		CookieSsoConfigVo configVo=new CookieSsoConfigVo();
		
		DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
		DocumentBuilder db=null;
		Document document=null;
		try {
			// 不解析外部實體
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			db=dbf.newDocumentBuilder();
		    document=db.parse(new File(reallyFilename));
			
		    // Every cookieSsoConfigVo element fills the same object, so when several exist, values
		    // in later elements overwrite earlier ones.
		    NodeList list=document.getElementsByTagName("cookieSsoConfigVo");
		    
		    for(int i=0;i<list.getLength();i++){
		    	Element element=(Element)list.item(i);
		    	NodeList nodeList=element.getChildNodes();
		    	for(int j=0;j<nodeList.getLength();j++){
		    		Node node=element.getChildNodes().item(j);
		    		if(node.getNodeType()==Node.ELEMENT_NODE){
		    			if(node.getNodeName().equals("charset")) {
		    				configVo.setCharset(node.getTextContent().trim());
		    			}
		    			if(node.getNodeName().equals("cookieTime")) {
		    				// Integer.valueOf throws NumberFormatException on non-numeric text; it
		    				// is unchecked, is not among the caught types below and reaches the
		    				// caller as is.
		    				configVo.setCookieTime(Integer.valueOf(node.getTextContent().trim()));
		    			}
		    			if(node.getNodeName().equals("domain")) {
		    				configVo.setDomain(node.getTextContent().trim());
		    			}
		    			if(node.getNodeName().equals("useOnlyOnePlaceLogin")) {
		    				// Any text other than "true" in any letter case, such as "yes" or an
		    				// empty element, sets false.
		    				if(node.getTextContent().trim().equalsIgnoreCase("true")){
		    					configVo.setUseOnlyOnePlaceLogin(true);
		    				}else{
		    					configVo.setUseOnlyOnePlaceLogin(false);
		    				}		    				
		    			}
		    			if(node.getNodeName().equals("userCacheSize")) {
		    				configVo.setUserCacheSize(Integer.valueOf(node.getTextContent().trim()));
		    			}
						if(node.getNodeName().equals("progName")) {
							configVo.setProgName(node.getTextContent().trim());
						}
		    			if(node.getNodeName().equals("password")) {
		    				configVo.setPassword(node.getTextContent().trim());
		    			}
		    			if(node.getNodeName().equals("filterConfig")) {
		    				// SimpleCheckLoginFilter's settings; each openUrl is a regular expression.
		    				Element filterConfig=(Element)node;
		    				// filterConfig must contain loginUrl and className elements, since
		    				// item(0) is null otherwise and the chained call throws
		    				// NullPointerException; loginUrl is kept untrimmed.
		    				configVo.getFilterConfig().setLoginUrl(filterConfig.getElementsByTagName("loginUrl").item(0).getTextContent());
		    				configVo.getFilterConfig().setClassName(filterConfig.getElementsByTagName("className").item(0).getTextContent().trim());
		    				// getElementsByTagName searches all descendants, and the urls are
		    				// appended to the existing list, so several filterConfig elements add
		    				// up.
		    				NodeList openUrls=filterConfig.getElementsByTagName("openUrl");
		    				for(int k=0;k<openUrls.getLength();k++){
		    					configVo.getFilterConfig().getOpenUrls().add(openUrls.item(k).getTextContent().trim());
		    				}
		    			}
		    		}
		    	}
		    }
		} catch (ParserConfigurationException e) {
			// Parser setup, malformed XML and read failures all reach the caller as JDOMException
			// carrying the filename and the original cause.
			throw new JDOMException(filename+" can't be read", e);
		} catch (SAXException e) {
			throw new JDOMException(filename+" can't be read", e);
		} catch (IOException e) {
			throw new JDOMException(filename+" can't be read", e);
		}
		
		document=null;
		db=null;
		dbf=null;

		// Settings with no matching element keep whatever a new CookieSsoConfigVo holds by
		// default.
		return configVo;
	}
}
