/*
 * SQLite calls onCreate only when the database file does not exist yet, so the import runs once
 * per install. For each bean class, onCreate creates the table and then inserts every non-empty
 * line of the matching asset file. Any failure is rethrown as a RuntimeException, which aborts
 * creation.
 */
package com.pelsatra.ruicher.database.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 只读数据库：首次打开时按 bean 建表，再从 assets/data/<表名>.txt 导入数据。
 * 文件为 UTF-8 制表符分隔，第一行是列名，其余每行一条记录。
 */
public class AssetsDBHelper extends OrmLiteSqliteOpenHelper {
	private Context context;
	private Class<?>[] classes;

	public AssetsDBHelper(Context context, String dbName, Class<?>... classes) {
		super(context, dbName, null, 1);
		this.context = context;
		this.classes = classes;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			for (Class<?> clazz : classes) {
				TableUtils.createTable(connectionSource, clazz);
				load(db, getDao(clazz).getTableName());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void load(SQLiteDatabase db, String table) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("data/" + table + ".txt"), "UTF-8"));
		try {
			// The header row gives both the column list and the number of placeholders; for
			// example, a header id, name, code gives: insert into t (id,name,code) values (?,?,?).
			String[] cols = in.readLine().split("\t");
			String[] marks = new String[cols.length];
			for (int i = 0; i < cols.length; i++) {
				marks[i] = "?";
			}
			String sql = "insert into " + table + " (" + TextUtils.join(",", cols) + ") values (" + TextUtils.join(",", marks) + ")";
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0) {
					db.execSQL(sql, line.split("\t"));
				}
			}
		} finally {
			in.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
}
