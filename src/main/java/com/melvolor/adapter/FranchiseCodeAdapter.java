/*
 * Pairs a franchise code with a full name; toString returns the name alone, so text built from the
 * object shows the name, not the code.
 */
package com.melvolor.adapter;

public class FranchiseCodeAdapter {
	private String _franchise_code;
	private String _full_name;

	public FranchiseCodeAdapter(String franchise_code, String full_name) {
		_franchise_code = franchise_code;
		_full_name = full_name;
	}

	public String getFullName() {

		return _full_name;
	}

	public String getFranchiseCode() {
		return _franchise_code;
	}

	@Override
	public String toString() {
		return _full_name;
	}

}
