/*
 * Holds a phone string, a reworked form of it, a split array and mobile/fixed flags, and prints
 * them all for logging.
 */
package com.p7091583.android.bean;

import java.util.Arrays;

@SuppressWarnings("unused")
public class DisposePhoneBean {
	public String phone = "";
	public String newPhone = "";
	public String[] phones = new String[0];
	public int isMobile = 0;
	public int isFixed = 0;
	
	/**
	 * The default empty phones array prints as "[]" through Arrays.toString.
	 */
	@Override
	public String toString() {
		return "<DisposePhoneBean:phone=" + phone + ",newPhone=" + newPhone +  ",phones=" + Arrays.toString(phones) + ",isMobile=" + isMobile + ",isFixed=" + isFixed + ">";
	}
}
