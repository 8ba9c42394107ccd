/*
 * Stores named camera directories for each camera uuid, one row per pair of uuid and index. add
 * looks the pair up with findByUidAndIndex, fills either the row it found or a new one, and saves
 * it with the dao's createOrUpdate, so a call for a pair that already exists overwrites that row's
 * name. delCameraDir removes every directory stored for a uuid.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.CameraDir;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摄像头目录保存
 * 
 *
 */
public class CameraDirManager extends BaseManager<CameraDir> {

	public CameraDirManager(Context context, Class<CameraDir> beanClass) {
		super(context, beanClass);
	}

	/**
	 * 根据用户UID查找摄像头目录
	 * 
	 * @param uuid
	 * @return
	 */
	public List<CameraDir> findListCameraDir(String uuid) {
		// Passes on the result of getListByParams for the uuid unchanged, without any filtering or
		// ordering of its own.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		List<CameraDir> list = getListByParams(map);
		return list;
	}

	/**
	 * 添加摄像头目录
	 * 
	 * @param uuid
	 * @param index
	 * @param name
	 * @return rows changed, -1 when the save failed
	 */
	public int add(String uuid, int index, String name) {
		// Reusing the stored row keeps its identity, so the save updates that row. A new CameraDir
		// is created only when no row with this uuid and index is found.
		CameraDir cameraDir = findByUidAndIndex(uuid, index);
		if (cameraDir == null) {
			cameraDir = new CameraDir();
		}
		cameraDir.setUuid(uuid);
		cameraDir.setIndex(index);
		cameraDir.setName(name);
        try {
            // Returns the changed-row count from the create-or-update status. A SQLException is
            // printed and turned into -1.
            return dao.createOrUpdate(cameraDir).getNumLinesChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

	/**
	 * 目录查询
	 * 
	 * @param uuid
	 * @param index
	 * @return
	 */
	public CameraDir findByUidAndIndex(String uuid, int index) {
		CameraDir cameraDir = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uuid", uuid);
		map.put("index", index);
		List<CameraDir> list = getListByParams(map);
		// When several rows share the uuid and index, only the first match is returned.
		if (list != null && list.size() > 0) {
			cameraDir = list.get(0);
		}
		return cameraDir;
	}

	public void delCameraDir(String uuid) {
		delByParams("uuid", uuid);
	}
}
