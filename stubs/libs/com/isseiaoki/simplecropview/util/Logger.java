// Stand-in for simplecropview's util.Logger (see CropImageView): logs through android.util.Log.
package com.isseiaoki.simplecropview.util;

import android.util.Log;

public class Logger {
    public static void i(String msg) {
        Log.i("SimpleCropView", msg);
    }
}
