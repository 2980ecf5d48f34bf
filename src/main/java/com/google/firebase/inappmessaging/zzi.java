package com.google.firebase.inappmessaging;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Logs failures to write to the rate limiter client.
 */
public final class zzi implements Consumer {

  public static final zzi zza = new zzi();

  public static Consumer zza() {
    return zza;
  }

  @Override
  public final void accept(Object throwable) {
    // Only a fixed text is logged under the FIAM.Headless tag; the throwable itself is not passed
    // to Log.e.
    Log.e("FIAM.Headless", "Rate limiter client write failure");
  }
}
