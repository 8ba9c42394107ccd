/*
 * Lists remote-control brands for one action type from the air-conditioner database. Rows are
 * grouped by remote_name so that each brand appears once, and ordered by ascending id.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.db.AirCondManager;
import com.pelsatra.ruicher.database.model.RcRemoteBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RcRemoteManager extends AirCondManager<RcRemoteBean> {
    public RcRemoteManager(Context context, Class<RcRemoteBean> clazz) {
        super(context, clazz);
    }

    public List<RcRemoteBean> getListBarnd(int actionType) {
        String sql = "select * from rcremote where remote_type = " + actionType + " group by remote_name order by id asc";
        LogUtils.e("RcRemoteManager", "选择品牌：" + sql);
        // On an SQL failure this empty list is returned instead of throwing.
        List<RcRemoteBean> listRcRemote = new ArrayList<RcRemoteBean>();
        QueryBuilder<RcRemoteBean, Object> qb = getDao().queryBuilder();
        try {
            // The query builder runs the query; the SQL string above only goes to the log.
            qb.where().eq("remote_type", actionType);
            qb.groupBy("remote_name");
            qb.orderBy("id", true);
            listRcRemote = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return listRcRemote;
    }
}
