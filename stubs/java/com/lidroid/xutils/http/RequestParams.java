// Stands in for xUtils 2 (com.lidroid.xutils.http.RequestParams): a small stand-in, not the library.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	/** A null value is left out of the form body. */
	public void addBodyParameter(String name, String value) {
		if (value != null) bodyParams.add(new String[] { name, value });
	}

	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
