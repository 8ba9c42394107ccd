/*
 * Reads infrared records through the base manager and, on both read paths it overrides, attaches
 * an arc-state object found by the record's control id. A single lookup skips the attach when no
 * record exists. A list lookup attaches to every element, so each returned record carries a
 * non-null arc state.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.InfraredBean;

import java.util.List;
import java.util.Map;

public class InfraredManager extends BaseManager<InfraredBean> {

    public InfraredManager(Context context, Class<InfraredBean> clazz) {
        super(context, clazz);
    }

    @Override
    public InfraredBean getObjectById(Object oid) {
        InfraredBean irb = super.getObjectById(oid);
        if (irb != null) {
            attachArcState(irb);
        }
        return irb;
    }

    @Override
    public List<InfraredBean> getListByParams(Map<String, Object> params) {
        // Each element runs its own arc-state lookup, so a list of n records costs n more queries.
        List<InfraredBean> rworld = super.getListByParams(params);
        for (InfraredBean b : rworld) {
            attachArcState(b);
        }
        return rworld;
    }

    /** The arc state is looked up by control id, not by the record's own id; a new one when none is stored. */
    private void attachArcState(InfraredBean b) {
        ArcStateBean asb = ManagerFactory.getArcStateManager().getObjectById(b.getControlId());
        if (asb == null) {
            asb = new ArcStateBean();
        }
        b.setArcStateBean(asb);
    }
}
