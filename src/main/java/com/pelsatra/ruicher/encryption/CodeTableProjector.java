/*
 * Linear scan over id pairs: 603 gives 2, an absent id gives 0, and a null bean throws
 * NullPointerException.
 */
package com.pelsatra.ruicher.encryption;

import com.pelsatra.ruicher.database.model.RcRemoteBean;

/**
 * 码库品牌记录（rcremote.id）对应的 CodeProjectorTable 行号
 */
public class CodeTableProjector {
	private static int[][] ids = {{601, 0}, {602, 1}, {603, 2}};

	public static int getCodeId(RcRemoteBean bean) {
		for (int[] id : ids) {
			if (id[0] == bean.getId()) {
				return id[1];
			}
		}
		return 0;
	}
}
