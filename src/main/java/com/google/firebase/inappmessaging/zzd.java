package com.google.firebase.inappmessaging;

import android.util.Log;

import io.reactivex.functions.Consumer;

/**
 * Logs failures to write to the impression store.
 */
public final class zzd implements Consumer {

  public static final zzd zza = new zzd();

  public static Consumer zza() {
    return zza;
  }

  @Override
  public final void accept(Object throwable) {
    // Only a fixed text is logged under the FIAM.Headless tag; the throwable itself is not passed
    // to Log.e.
    Log.e("FIAM.Headless", "Impression store write failure");
  }
}
