/*
 * Looks up set-top-box code lines in the stbCodeFile.txt asset and picks the stored learned remote
 * that best matches captured bytes. decodeData loads candidate Rcstb rows through the OrmLite Dao
 * and scores each one by how many bytes lie within 20 of the captured ones. It then maps the
 * winner's remote index through CodeLibiraryStb to a line key, and getCodeResultByRow fetches that
 * line via getCodesByIndex and turns its first 51 numbers into bytes. Field 51 of each line is the
 * key every lookup matches on.
 */
package com.pelsatra.ruicher.encryption;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.Rcstb;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.StringUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

public class CodeResultStb {
	/**
	 * Reads the asset line by line until a line's field 51 equals index or the file ends, logging
	 * each field 51. Nothing found is kept or returned, and an IOException only prints a stack
	 * trace.
	 */
	public class MyThread extends Thread {
		Context context;
		boolean isRun;
		int index;

		public MyThread( Context context,int index) {
			super();
			this.context = context;
			this.isRun = true;
			this.index = index;
		}

		@Override
		public void run() {
			try (InputStream ins = context.getAssets().open("stbCodeFile.txt")) {
				DataInputStream d = new DataInputStream(ins);
				while (this.isRun) {
					String buffer = d.readLine();

					if (buffer == null)
						break;
					String[] ss = buffer.split(",");
					if (ss[51].equals("" + this.index)) {
						this.isRun = false;
					}
					Log.i("",ss[51]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getCodesByIndex(Context context, int index) {
		String matched = "";

		try (InputStream ins = context.getAssets().open("stbCodeFile.txt")) {
			DataInputStream d = new DataInputStream(ins);
			while (true) {
				String buffer = d.readLine();

				if (buffer == null)
					break;
				String[] ss = buffer.split(",");
				// There is no break here, so a later line with the same field 51 replaces an
				// earlier one. If no line matches, the result stays the empty string. Every line
				// needs at least 52 fields.
				if (ss[51].equals("" + index))
					matched = buffer;
				Log.i("",ss[51]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return matched;
	}

	// 通过文件中的行号获取此行对应的码库信息
	public int[] getCodeResultByRow(Context context, int rowIndex) {
		// Drops the last field, which is the match key, and keeps the rest. An unmatched index
		// gives an empty line, so sb stays empty and deleteCharAt(-1) throws
		// StringIndexOutOfBoundsException.
		String[] ss = getCodesByIndex(context, rowIndex).split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ss.length - 1; i++)
			sb.append(ss[i] + ",");

		sb.deleteCharAt(sb.length() - 1);
		ss = sb.toString().split(",");

		// Sized for 51 values: fewer fields leave trailing zeros, and more than 51 throw
		// ArrayIndexOutOfBoundsException.
		int[] values = new int[51];
		for (int i = 0; i < ss.length; i++) {
			values[i] = Integer.valueOf(ss[i]);
		}

		return values;
	}
	
	/**
	 * 根据电器类型和品牌名称匹配学习到的码值，获取相应的码库
	 * @param context
	 * @param dao
	 * @param type 电器类型
	 * @param name 品牌名称
	 * @param matchCodes 学习到的码值
	 * @return 包含 matchIndex 和 matchCode 的 Bundle
	 * @throws Exception
	 */
	public static Bundle decodeData(Context context, Dao<Rcstb, Integer> dao,
			int type, String name, byte[] matchCodes) throws Exception {
		Bundle bundle = new Bundle();
		try {
			List<Rcstb> list;
			// The config flag chooses between scoring every stored remote and scoring only those
			// of this type whose name contains name.
			if (RuicherConfig.REMOTE_LEARN_USE_ALL) {
				list = dao.queryForAll();
			} else {
				// 按电器类型和品牌名称过滤
				list = dao.queryBuilder().where().eq("remote_type", type)
						.and() // 电器类型
						.like("remote_name", "%" + name + '%').query();
			}
			int maxIndex = 0;
			int maxNum = 0;
			if (list.size() > 0) {
				int i;
				for (i = 0; i < list.size(); i++) {
					String ocode = list.get(i).getRemote_value();
					byte[] bs = StringUtil.hexStr2Bytes(ocode);

					int num = 0;
					for (int j = 0; j < bs.length; j++) {
						// 差值在 20 以内视为匹配
						if (Math.abs(matchCodes[j] - bs[j]) <= 20) {
							num++;
						}
					}
					// Strict greater-than keeps the earliest row on ties; if no byte matches
					// anywhere, row 0 wins.
					if (num > maxNum) {
						maxNum = num;
						maxIndex = i;
					}
				}
			} else {
				throw new Exception("数据库中无匹配数据");
			}

			int bindex = list.get(maxIndex).getRemote_index();
			// A negative remote index returns early with matchIndex -1 and a null matchCode.
			if (bindex < 0) {
				bundle.putInt("matchIndex", -1);
				bundle.putByteArray("matchCode", null);
				return bundle;
			}
			// 读取码库
			CodeLibiraryStb cl = new CodeLibiraryStb();
			// bindex selects a line key from the brand's row list, and that key is what
			// getCodeResultByRow matches against field 51.
			int[] rows = cl.getCodeLibByName(name);
			int[] codeValues = new CodeResultStb().getCodeResultByRow(
					context,
					rows[bindex]);
			bundle.putInt("matchIndex", rows[bindex]);
			int matchRow = rows[bindex];

			LogUtils.v("", " 索引" + matchRow);
			byte[] result = new byte[codeValues.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = (byte) (codeValues[i] & 0xFF);
			}
			bundle.putByteArray("matchCode", result);
			return bundle;

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
