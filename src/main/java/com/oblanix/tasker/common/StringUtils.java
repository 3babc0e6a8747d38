package com.oblanix.tasker.common;

import java.math.BigDecimal;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * True for null, "" and text made only of blanks.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Drops the zeros after the decimal point of a number: "12.0" gives "12" and "12.50" gives
	 * "12.5". Text that is not a number comes back as it is.
	 */
	public static String fomartDoubleZero(String number) {
		if (isEmpty(number)) {
			return number;
		}
		try {
			BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
			if (value.signum() == 0) {
				return "0";
			}
			return value.toPlainString();
		} catch (NumberFormatException e) {
			return number;
		}
	}
}
