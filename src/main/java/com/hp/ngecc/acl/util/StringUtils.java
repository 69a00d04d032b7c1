/*
 * Tests whether a string holds any non-whitespace character; null counts as blank.
 */
package com.hp.ngecc.acl.util;

public class StringUtils {
	
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
