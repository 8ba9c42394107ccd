/*
 * Maps the same rcremote table as RcRemoteBean, but lets the database generate the id, and its
 * field names equal the column names. Every column is declared not null, so remote_name and
 * remote_value must be set before the row is saved.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable(tableName = "rcremote")
public class Rcremote extends BaseBean {
	
	/**
	 * ORMLite fills this id from the database when the row is created, so a new bean does not need
	 * one.
	 */
	@DatabaseField(canBeNull = false, generatedId = true)
	int id;
	
	/**
	 * canBeNull = false only rules out SQL NULL on the int columns. An unset int is still stored
	 * as 0.
	 */
	@DatabaseField(canBeNull = false)
	int remote_type;
	@DatabaseField(canBeNull = false)
	String remote_name;
	@DatabaseField(canBeNull = false)
	int remote_index;
	@DatabaseField(canBeNull = false)
	String remote_value;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getRemote_type() {
		return remote_type;
	}
	public void setRemote_type(int remote_type) {
		this.remote_type = remote_type;
	}
	public String getRemote_name() {
		return remote_name;
	}
	public void setRemote_name(String remote_name) {
		this.remote_name = remote_name;
	}
	public int getRemote_index() {
		return remote_index;
	}
	public void setRemote_index(int remote_index) {
		this.remote_index = remote_index;
	}
	public String getRemote_value() {
		return remote_value;
	}
	public void setRemote_value(String remote_value) {
		this.remote_value = remote_value;
	}
	
	
}
