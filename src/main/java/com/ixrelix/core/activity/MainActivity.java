/*
 * Empty activity that inherits all behavior from MainActivitySliding and adds no members.
 */
package com.ixrelix.core.activity;

import android.view.View;

public class MainActivity extends MainActivitySliding implements View.OnClickListener {
}
