/*
 * Gives infrared records plain base-manager storage, without the arc-state attachment
 * InfraredManager adds.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.InfraredBean;

public class RemotePanelManager extends BaseManager<InfraredBean> {

    public RemotePanelManager(Context context, Class<InfraredBean> clazz) {
        super(context, clazz);
    }

}
