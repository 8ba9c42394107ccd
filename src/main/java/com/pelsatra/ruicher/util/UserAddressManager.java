/*
 * Chooses whether a user's city is stored as an area code or a name, and turns numeric area codes
 * into readable names. The names come from the ORMLite Area table through RcAssetsAreaDBHelper:
 * getAreaNameByid walks from an area up its parentno chain until it reaches "0", putting each
 * parent's name in front.
 */
package com.pelsatra.ruicher.util;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.pelsatra.ruicher.database.db.RcAssetsAreaDBHelper;
import com.pelsatra.ruicher.database.model.Area;
import com.pelsatra.ruicher.database.model.UserInfoBean;

import java.util.List;

public class UserAddressManager {
	/**
	 * A stored serverVersion of 10003 or more, or none at all, stores the code; a lower one stores
	 * cityName. A value that cannot be parsed throws, and the exception is swallowed, so the city
	 * is left unchanged.
	 */
	public void manager(Context mContext,UserInfoBean userBean,String code,String cityName){
		try {
			String serverCodeStr = SharedPreferencesUtil.getData(mContext, "serverVersion");
			if(!TextUtils.isEmpty(serverCodeStr)){
				if( Integer.parseInt(serverCodeStr) >= 10003 ){
					userBean.setCity(code);
				}else{
					userBean.setCity(cityName);
				}
			}else{
				userBean.setCity(code);
			}
		} catch (Exception e) {
		}
	}
	
	public String getAreaContext(Context mContext,String areaNo){
		try {
			// 非数字编号时直接原样返回
			Integer.parseInt(areaNo);
			StringBuffer strBuf = new StringBuffer();
			try {
				Dao<Area, Integer> areaDao = RcAssetsAreaDBHelper
						.getHelper(mContext).getDao(Area.class);
				 getAreaNameByid(strBuf, areaDao, areaNo);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A numeric code with no matching rows, or a query error, yields the empty buffer, so
			// "" is returned, not the code.
			areaNo = strBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return areaNo;
	}
	
	private String getAreaStr(Context mContext,String areaNo){
		StringBuffer strBuf = new StringBuffer();
		
		try {
			Dao<Area, Integer> areaDao = RcAssetsAreaDBHelper.getHelper(mContext)
					.getDao(Area.class);
			
			getAreaNameByid(strBuf, areaDao,areaNo);
		} catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
		
		return strBuf.toString();
		
	}
	
	/**
	 * 根据区域编号，逐级向上拼接区域名称;
	 */
	private void getAreaNameByid(StringBuffer strB, Dao<Area, Integer> areaDao,
			String areaNo) throws SQLException, java.sql.SQLException {
		// Each matching row is put in front with a leading space before its parent is visited. For
		// province, city and district the buffer goes " District", then " City District", then "
		// Province City District", so the result starts with a space.
		List<Area> areaList = areaDao.queryForEq("areano", areaNo);
		for (int i = 0; i < areaList.size(); i++) {
			Area area = areaList.get(i);

			StringBuffer strBuf = new StringBuffer();
			strBuf.append(area.getAreaname());
			strBuf.insert(0, " ");
			strB.insert(0, strBuf.toString());

			if (!area.getParentno().equals("0")) {
				getAreaNameByid(strB, areaDao, area.getParentno());
			}
		}

	}
}
