package com.melvolor.adapter;

public class FranchiseCodeAdapter {
	private String _cat_code;
	private String _full_name;

	public FranchiseCodeAdapter(String cat_code, String full_nmae) {
		_cat_code = cat_code;
		_full_name = full_nmae;
	}

	public String getFullName() {

		return _full_name;
	}

	public String getSortName() {
		return _cat_code;
	}

	@Override
	public String toString() {
		return _full_name;
	}

}
