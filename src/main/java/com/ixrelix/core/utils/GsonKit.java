/*
 * Wraps one shared Gson with default settings for turning JSON into a given class and objects back
 * into JSON.
 */
package com.ixrelix.core.utils;

import com.google.gson.Gson;

public class GsonKit {
	private static Gson gson = new Gson();

	public static <T> T parse(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
