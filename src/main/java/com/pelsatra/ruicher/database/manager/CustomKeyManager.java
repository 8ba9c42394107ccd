/*
 * Extends the generic BaseManager for CustomKeyBean with a delete that removes all custom keys
 * sharing one cid.
 */
package com.pelsatra.ruicher.database.manager;

import android.content.Context;

import com.ixrelix.core.database.BaseManager;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.CustomKeyBean;

public class CustomKeyManager extends BaseManager<CustomKeyBean> {

    public CustomKeyManager(Context context, Class<CustomKeyBean> clazz) {
        super(context, clazz);
    }

    /**
     * Deletes through the cached factory instance rather than through this object. The cid is
     * passed as a decimal string, and the result of delByParams is returned.
     */
    public int delByCid(long cid) {
        return ManagerFactory.getCustomKeyManager().delByParams("cid", cid + "");
    }
}
