/*
 * A String-to-String map that starts with the entry platform set to "1".
 */
package com.ixrelix.core.net;

import java.util.HashMap;

public class CoreRequestParams extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public CoreRequestParams() {
		put("platform", "1");
	}

}
