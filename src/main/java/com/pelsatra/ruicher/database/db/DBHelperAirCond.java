/*
 * Subclasses DatabaseHelper and adds nothing; it passes the given Context straight to the parent
 * constructor.
 */
package com.pelsatra.ruicher.database.db;

import android.content.Context;

import com.ixrelix.core.database.DatabaseHelper;

public class DBHelperAirCond extends DatabaseHelper {

    public DBHelperAirCond(Context context) {
        super(context);
    }

}
