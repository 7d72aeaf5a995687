// Stands in for xUtils 2 (com.lidroid.xutils.http.client.HttpRequest): a small stand-in, not the library.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
