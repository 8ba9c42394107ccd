/*
 * Stores one learned key of a remote, with a display name, an image and the learned signal as hex
 * text. Rows get a generated id; cid and index are plain columns, so the order of keys on a remote
 * comes from sorting by index in a query, not from the key.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 红外自定义(学习)按键，cid 为 InfraredBean.controlId，按 index 排序
 */
@DatabaseTable(tableName = "rc_app_custom_key")
public class CustomKeyBean extends BaseBean {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private long cid;
	@DatabaseField
	private int index;
	@DatabaseField
	private String name;
	@DatabaseField
	private String code; // 学习到的码，十六进制
	@DatabaseField
	private String img;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
