/*
 * Maps an rcremote id to a built-in table row by linear scan; for example, 302 gives 1. An id
 * absent from the table gives 0.
 */
package com.pelsatra.ruicher.encryption;

import com.pelsatra.ruicher.database.model.RcRemoteBean;

/**
 * 码库品牌记录（rcremote.id）对应的内置码表行号：
 * 机顶盒（类型 3）为 CodeBoxTable 行号，网络机顶盒（类型 4）为 CodeBoxIpTvTable 行号
 */
public class CodeTableIpTv {
	private static int[][] ids = {{201, 0}, {202, 1}, {203, 2}, {301, 0}, {302, 1}, {303, 2}};

	public static int getCodeId(RcRemoteBean bean) {
		for (int[] id : ids) {
			if (id[0] == bean.getId()) {
				return id[1];
			}
		}
		return 0;
	}
}
