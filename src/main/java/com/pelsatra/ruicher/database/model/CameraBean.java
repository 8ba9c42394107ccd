/*
 * Extends BaseBean with one private mac string and no accessors.
 */
package com.pelsatra.ruicher.database.model;

import com.pelsatra.ruicher.database.BaseBean;

public class CameraBean extends BaseBean {

	private String mac;
}
