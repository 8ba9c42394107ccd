/*
 * ORMLite maps each instance to one row of the rcmodel table. The pattern and the group number
 * have getters; every field, including those two, is filled by reflection when a row is queried.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 码库中品牌的型号列表；model_code 为码组号
 */
@DatabaseTable(tableName = "rcmodel")
public class RcModelBean extends BaseBean {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField(columnName = "model_name")
	private String modelName; // 空调为去掉括号部分的品牌名
	@DatabaseField(columnName = "model_type")
	private int modelType;
	@DatabaseField(columnName = "model_pattern")
	private String modelPattern;
	@DatabaseField(columnName = "model_code")
	private int modelCode;

	public String getModelPattern() {
		return modelPattern;
	}

	/**
	 * There is no setter, so the value can only come from the stored row.
	 */
	public int getModelCode() {
		return modelCode;
	}
}
