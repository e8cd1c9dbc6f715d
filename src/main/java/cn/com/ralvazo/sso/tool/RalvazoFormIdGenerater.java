/*
 * Hands out sequential ids per instance, for example ralvazo-sso-ids-form0 and then
 * ralvazo-sso-ids-form1.
 */
package cn.com.ralvazo.sso.tool;

/**
 * 生成ID的工具类
 * @Title: RalvazoFormIdGenerater.java
 **/

public class RalvazoFormIdGenerater {
	
	private long id = 0;
	
	public synchronized String getId(){
		return new StringBuilder("ralvazo-sso-ids-form").append(id++).toString();
	}

}
