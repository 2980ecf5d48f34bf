// Stand-in for simplecropview's LoadCallback (see CropImageView): told whether the picture loaded.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
