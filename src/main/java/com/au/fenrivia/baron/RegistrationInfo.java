/*
 * The values a first start stores in the registration record: nobody has registered yet, so the
 * name is empty and only flagB is set.
 */
package com.au.fenrivia.baron;

public class RegistrationInfo {

	public String getName() {
		return "";
	}

	public boolean readFlagB() {
		return true;
	}

	public boolean readHasNewRecord() {
		return false;
	}

	public boolean readFlagDo() {
		return false;
	}

	public boolean readActivatedFlag() {
		return false;
	}
}
