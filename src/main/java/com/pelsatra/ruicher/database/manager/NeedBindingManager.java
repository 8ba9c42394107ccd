/*
 * Saves binding records matched by mac address. The save searches for the mac as given, then in
 * upper case, then in lower case, so an incoming "AA:BB" finds a stored "aa:bb". A match gets
 * selected fields copied onto it and is updated; otherwise the incoming record is added.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.NeedBindingBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeedBindingManager extends BaseManager<NeedBindingBean> {


    public NeedBindingManager(Context context, Class<NeedBindingBean> clazz) {
        super(context, clazz);
    }

    @Override
    public int addOrUpdate(NeedBindingBean o) {
        Map<String, Object> params = new HashMap<>();
        params.put("mac", o.getMac());
        List<NeedBindingBean> rws = getListByParams(params);
        if (rws == null || rws.size() < 1) {
            // The mac must be non-null once the exact search finds nothing, because it is
            // case-converted here.
            params.clear();
            params.put("mac", o.getMac().toUpperCase());
            rws = getListByParams(params);
        }
        if (rws == null || rws.size() < 1) {
            params.clear();
            params.put("mac", o.getMac().toLowerCase());
            rws = getListByParams(params);
        }
        int effect;
        if (rws != null && rws.size() > 0) {
            // Only the first match changes; its id and mac stay, and only these seven fields come
            // from the incoming record.
            rws.get(0).setPassword(o.getPassword());
            rws.get(0).setPanId(o.getPanId());
            rws.get(0).setUpdateTime(o.getUpdateTime());
            rws.get(0).setIp(o.getIp());
            rws.get(0).setDiviceClass(o.getDiviceClass());
            rws.get(0).setUid(o.getUid());
            rws.get(0).setPid(o.getPid());
            effect = update(rws.get(0));
        } else {
            effect = add(o);
        }
        return effect;
    }

    @Override
    public int addOrUpdate(List<NeedBindingBean> lso) {
        int effect = 0;
        for (NeedBindingBean nb : lso) {
            // Returns the sum of the per-record results; each record runs its own three-step mac
            // search.
            effect += addOrUpdate(nb);
        }
        return effect;
    }
}
