/*
 * Plain holder of the context, image URI, bitmap, icon size, result code and completion callback.
 */
package com.selrelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class SaveImageInBackgroundData { public Context context; public Uri imageUri; public Runnable finisher; public int iconSize; public int result; public Bitmap image; }
