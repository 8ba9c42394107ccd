/*
 * A row of the bundled area table, filled by RcAssetsAreaDBHelper and read only through its
 * getters; the cities of a province are the rows whose parentno equals that province's areano.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 省市区域，arealevel 1 为省，parentno 为上级 areano（省为 "0"）
 */
@DatabaseTable(tableName = "area")
public class Area extends BaseBean {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String areano;
	@DatabaseField
	private String areaname;
	@DatabaseField
	private String parentno;
	@DatabaseField
	private String arealevel;

	public String getAreano() {
		return areano;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getParentno() {
		return parentno;
	}
}
