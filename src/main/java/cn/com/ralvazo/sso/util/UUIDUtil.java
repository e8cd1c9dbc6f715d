/*
 * Hands out random UUIDs as 36-character strings with hyphens.
 */
package cn.com.ralvazo.sso.util;

import java.util.UUID;

public class UUIDUtil {

	public String getUUID() {
		return UUID.randomUUID().toString();
	}
}
