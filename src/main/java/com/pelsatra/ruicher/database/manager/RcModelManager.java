/*
 * Lists remote-control models from the air-conditioner database that match a brand name and an
 * action type, ordered by ascending id.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.pelsatra.ruicher.database.db.AirCondManager;
import com.pelsatra.ruicher.database.model.RcModelBean;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RcModelManager extends AirCondManager<RcModelBean> {
    public RcModelManager(Context context, Class<RcModelBean> clazz) {
        super(context, clazz);
    }


    public List<RcModelBean> getListModel(String barnd, int actionType) {
        // On an SQL failure this empty list is returned instead of throwing.
        List<RcModelBean> listRcModel = new ArrayList<RcModelBean>();
        QueryBuilder<RcModelBean, Object> qb = getDao().queryBuilder();
        try {
            // The brand goes to column model_name and the action type to model_type; both must
            // match.
            qb.where().eq("model_name", barnd).and().eq("model_type", actionType);
            qb.orderBy("id", true);
            listRcModel = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listRcModel;
    }
}
