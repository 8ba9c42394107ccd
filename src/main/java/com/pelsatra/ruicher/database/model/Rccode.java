/*
 * Holds one rccode row: the id key, and the whole key-code list in one text column, which ORMLite
 * names code after the field.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 码库中电视的按键码，id 同 rcremote.id；code 为逗号分隔的 0xNN 列表
 */
@DatabaseTable(tableName = "rccode")
public class Rccode extends BaseBean {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String code;

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
