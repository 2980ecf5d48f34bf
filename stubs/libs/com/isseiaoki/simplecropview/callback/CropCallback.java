// Stand-in for simplecropview's CropCallback (see CropImageView): receives the cropped picture.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
