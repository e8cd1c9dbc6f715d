package cn.com.ralvazo.sso.common;

public enum LoginStateEnum {
	//登录状态
	
	
	login    //成功
	,usernamePasswordError //用户名或密码错误
	,otherPlaceLogin //在其他地方已经登录
	//异地登录
}
