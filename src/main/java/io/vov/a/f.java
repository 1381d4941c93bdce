/*
 * Strips leading and trailing non-digit characters and parses what remains, e.g. "ab42cd" gives
 * 42. Note that "-5" gives 5, and "v1.2x" leaves "1.2", which fails to parse.
 */
package io.vov.a;

public final class f {

	/** 取字符串中首尾非数字字符之间的部分并转为 int */
	public static int a(String str) throws NumberFormatException {
		int start = 0;
		int end = str.length();

		while (start < str.length() && !Character.isDigit(str.charAt(start))) {
			start++;
		}

		while (end > 0 && !Character.isDigit(str.charAt(end - 1))) {
			end--;
		}

		// A string with no digits crosses the bounds, e.g. "abc" gives start 3 and end 0.
		if (end <= start) {
			throw new NumberFormatException();
		}

		try {
			return Integer.parseInt(str.substring(start, end));
		} catch (NumberFormatException ex) {
			e.a("convertToInt", ex);
			throw new NumberFormatException();
		}
	}

}
