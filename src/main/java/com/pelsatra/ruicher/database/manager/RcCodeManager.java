/*
 * Reads rows of the Rccode table through the air-conditioner database's DAO. findById returns the
 * row for an id or null. A miss, or a caught query failure, loads the whole table only to log its
 * row count.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.utils.LogUtils;
import com.pelsatra.ruicher.database.db.AirCondManager;
import com.pelsatra.ruicher.database.model.Rccode;

import java.sql.SQLException;
import java.util.List;

public class RcCodeManager extends AirCondManager<Rccode> {
    public RcCodeManager(Context context, Class<Rccode> clazz) {
        super(context, clazz);
    }

    public Rccode findById(int id) {
        Rccode rccode = null;
        try {
            rccode = getDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (rccode == null) {
            try {
                // Rows are discarded; only the count reaches the log.
                List<Rccode> rcCodeList = getDao().queryForAll();
                int size = rcCodeList.size();
                LogUtils.e("RcCodeManager", "rccode size = " + size);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rccode;
    }
}
