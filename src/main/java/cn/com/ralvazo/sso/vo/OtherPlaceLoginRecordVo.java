package cn.com.ralvazo.sso.vo;

/**
 * A login that a later login of the same user in another place replaced (the value type of
 * CenterCookiesSsoUserUtil's offlineRecord, which nothing reads yet).
 */
public class OtherPlaceLoginRecordVo {

}
