/*
 * Stores a display name for one numbered folder of a camera. The table's key is a generated id;
 * uuid and index are plain columns, so finding a name means querying on both. The class is listed
 * in RuicherConfig.listTable but not in listTableNotClear.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

/**
 * 摄像头目录名称，按 uuid + index 存取
 */
@DatabaseTable(tableName = "rc_camera_dir")
public class CameraDir extends BaseBean {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uuid;
	@DatabaseField
	private int index;
	@DatabaseField
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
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
}
