/*
 * Argument checks that throw IllegalArgumentException for disallowed values.
 */
package com.lge.cloudhub.util;

public class AssertUtil {

	public static void assertType(Object type, Object... typeArray) {
		boolean verified = false;

		for (Object verifiedType : typeArray) {
			// equals is called on type, so a null type throws NullPointerException instead.
			if (type.equals(verifiedType)) {
				verified = true;
				break;
			}
		}

		if (verified == false) {
			assertFail("Not allowed type (" + type + ")");
		}
	}

	public static void assertFail(String message) {
		throw new IllegalArgumentException(message);
	}
}
