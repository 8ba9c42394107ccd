/*
 * Maps one row of the rcremote table with explicit snake_case column names and an int id that the
 * caller assigns. Rcremote maps the same table name with the same column names, taken from its
 * field names, but with a database-generated id. Both classes therefore read and write the same
 * columns.
 */
package com.pelsatra.ruicher.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.ruicher.database.BaseBean;

@DatabaseTable(tableName = "rcremote")
public class RcRemoteBean extends BaseBean
{
	/**
	 * The id is marked id = true rather than generatedId, so ORMLite does not assign it and it
	 * must be set before the row is created.
	 */
	@DatabaseField(id = true)
	private int id;

	@DatabaseField(columnName = "remote_name")
	private String remoteName;

	@DatabaseField(columnName = "remote_type")
	private int remoteType;

	@DatabaseField(columnName = "remote_index")
	private int remoteIndex;

	@DatabaseField(columnName = "remote_value")
	private String remoteValue;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getRemoteType()
	{
		return remoteType;
	}

	public void setRemoteType(int remoteType)
	{
		this.remoteType = remoteType;
	}

	public String getRemoteName()
	{
		return remoteName;
	}

	public void setRemoteName(String remoteName)
	{
		this.remoteName = remoteName;
	}

	public int getRemoteIndex()
	{
		return remoteIndex;
	}

	public void setRemoteIndex(int remoteIndex)
	{
		this.remoteIndex = remoteIndex;
	}

	public String getRemoteValue()
	{
		return remoteValue;
	}

	public void setRemoteValue(String remoteValue)
	{
		this.remoteValue = remoteValue;
	}

}
