package com.ixrelix.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's ORMLite database. Each BaseManager registers its bean class here, which creates the
 * bean's table when it is missing.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "core.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper helper;
	private static final Set<Class<?>> tables = new LinkedHashSet<Class<?>>();

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getHelper(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		synchronized (tables) {
			for (Class<?> clazz : tables) {
				try {
					TableUtils.createTableIfNotExists(connectionSource, clazz);
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only one schema version exists so far.
	}

	/** Creates the bean's table if it doesn't exist yet. */
	public void createTable(Class<?> clazz) throws SQLException {
		synchronized (tables) {
			TableUtils.createTableIfNotExists(getConnectionSource(), clazz);
			tables.add(clazz);
		}
	}

	/** Empties the bean's table; errors are only printed. */
	public void deleteData(Class<?> clazz) {
		try {
			createTable(clazz);
			TableUtils.clearTable(getConnectionSource(), clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Empties each bean's table. */
	public void deleteData(List<Class<?>> list) throws SQLException {
		for (Class<?> clazz : list) {
			createTable(clazz);
			TableUtils.clearTable(getConnectionSource(), clazz);
		}
	}
}
