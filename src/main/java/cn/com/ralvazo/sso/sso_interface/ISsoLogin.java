package cn.com.ralvazo.sso.sso_interface;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登陆的接口
 * @Title: ISsoLogin.java
 **/

public interface ISsoLogin {
		
	/**
	 * 提供密码用户名，调用登陆接口
	 * @param vo 用户
	 * @return 返回userVo 带上是否能登陆的参数
	 * @exception cn.com.ralvazo.sso.common.exception.SsoException 抛出异常
	**/
	public SsoUserVo login(SsoUserVo vo)throws UnsupportedEncodingException, SsoException; 
	/**
	 * 退出登陆
	 * @exception cn.com.ralvazo.sso.common.exception.SsoException 抛出异常
	**/
	public void logout()throws UnsupportedEncodingException, SsoException;
	
	/**
	 * 访问后台 验证ticket 用户是否登陆
	 * @return boolean true 该ticket 已经登陆
	 * @exception cn.com.ralvazo.sso.common.exception.SsoException 抛出异常
	**/
	public boolean isLogin()throws UnsupportedEncodingException, SsoException;

	/**
	 * 从访问后台拿取登陆的用户的信息
	 * {username 用户的登陆名 ; userDomainList 用户的相关域结点的信息 userNodeList 用户的相关结点信息}
	 * @return SsoUserVo 封装的用户对象
	 * @exception cn.com.ralvazo.sso.common.exception.SsoException 抛出异常
	**/
	public SsoUserVo getUserInfo() throws UnsupportedEncodingException, SsoException;
	
	/**
	 * 登陆后的操作 
	**/
	public void onLogin(SsoUserVo user,HttpServletRequest request,HttpServletResponse response);
	
	/**
	 * 退出后的操作 
	**/
	public void onLogout(SsoUserVo user,HttpServletRequest request,HttpServletResponse response);
	
}
