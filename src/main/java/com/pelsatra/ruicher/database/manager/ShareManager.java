/*
 * Offers the base manager's storage operations for share records and adds no behavior of its own.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.model.ShareBean;

public class ShareManager extends BaseManager<ShareBean> {

    public ShareManager(Context context, Class<ShareBean> clazz) {
        super(context, clazz);
    }

}
