package cn.com.ralvazo.sso.tool;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.sso_implement.ACookiesSso;
import cn.com.ralvazo.sso.sso_interface.ISsoLogin;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class Tools {
	
	/**
	 * 从request中获取ISsoLogin接口实现类（需要<br/>
	 * 配置bean.id ="issologinAttributeName"，<br/>
	 * 与SsoWrapRequestFilter的"issologinAttributeName"一致）
	 * @param request
	 * @return ISsoLogin
	**/
	public static ISsoLogin getISsoLogin(HttpServletRequest request){
		  WebApplicationContext wac = WebApplicationContextUtils.
		                              getRequiredWebApplicationContext(
		                              request.getSession().getServletContext());
		  String an = (String)wac.getBean("issologinAttributeName");
		  ISsoLogin isl = (ISsoLogin)request.getAttribute(an);
		  return isl;
	}
	/**
	 * 从request中取用户信息返回SsoUserVo或者是null<br/>
	 * 应该在创建拦截器ISsoLogin并存放到request之后调用
	 * @param request
	 * @return SsoUserVo
	 * @throws SsoException 
	 * @throws UnsupportedEncodingException 
	**/
	public static SsoUserVo getCurUserVo(HttpServletRequest request) throws UnsupportedEncodingException, SsoException{
		SsoUserVo su = getISsoLogin(request).getUserInfo();
		if(su.isCanLogin()){
			return su;
		}
		return null;
	}
	/**
	 * 取得登陆页面地址
	 * @param request
	 * @return String
	**/
	public static String getLoginUrl(HttpServletRequest request){
		ACookiesSso acs = (ACookiesSso)getISsoLogin(request);
		RalvazoSSORequestWrap requestWrap = (RalvazoSSORequestWrap)acs.getRequest();
		return requestWrap.getSsoLoginUrl();
	}
	/**
	 * 取得登陆页面地址
	 * @param request
	 * @param gotoUrl
	 * @return String
	**/
	public static String getLoginUrl(HttpServletRequest request,String gotoUrl){
		ACookiesSso acs = (ACookiesSso)getISsoLogin(request);
		RalvazoSSORequestWrap requestWrap = (RalvazoSSORequestWrap)acs.getRequest();
		return requestWrap.getSsoLoginUrl(gotoUrl);
	}
	/**
	 * 通过HttpServletRequest取得登陆页面，并跳转
	 * @param request
	 * @param response void
	 * @throws IOException 
	**/
	public static void redirectLogin(HttpServletRequest request,HttpServletResponse response) throws IOException{
		String url = getLoginUrl(request);
		response.sendRedirect(url);
	}
	/**
	 * 通过HttpServletRequest取得登陆页面，并跳转
	 * @param request
	 * @param response
	 * @param gotoUrl void
	 * @throws IOException 
	**/
	public static void redirectLogin(HttpServletRequest request,HttpServletResponse response,String gotoUrl) throws IOException{
		String url = getLoginUrl(request,gotoUrl);
		response.sendRedirect(url);		
	}
	/**
	 * 登陆
	 * @param userVo 用户
	 * @param request
	 * @return boolean true--成功
	 * @throws SsoException 
	 * @throws UnsupportedEncodingException 
	**/
	public static boolean login(SsoUserVo userVo,HttpServletRequest request) throws UnsupportedEncodingException, SsoException{
		ISsoLogin issologin = getISsoLogin(request);
		userVo = issologin.login(userVo);
		return userVo.isCanLogin();
	}
	/**
	 * 登陆，可以自己修改cookietime
	 * @param userVo 用户
	 * @param request
	 * @param cookieTime
	 * @return boolean true--成功
	 * @throws SsoException 
	 * @throws UnsupportedEncodingException
	**/
	public static boolean login(SsoUserVo userVo,HttpServletRequest request,int cookieTime) throws UnsupportedEncodingException, SsoException{
		ACookiesSso aci = (ACookiesSso)getISsoLogin(request);
		aci.getCcvo().setCookieTime(cookieTime);
		userVo = aci.login(userVo);
		return userVo.isCanLogin();		
	}
	/**
	 * 注销
	 * @param request
	 * @throws SsoException 
	 * @throws UnsupportedEncodingException 
	**/
	public static void logout(HttpServletRequest request) throws UnsupportedEncodingException, SsoException{
		ISsoLogin issologin = getISsoLogin(request);
		issologin.logout();
	}
}
