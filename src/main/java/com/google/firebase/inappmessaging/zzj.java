package com.google.firebase.inappmessaging;

import io.reactivex.functions.Action;

/** Logs successes when writing to the rate limiter client. */
public final class zzj implements Action {

  public static final zzj zza_4 = new zzj();

  public static Action zza() {
    return zza_4;
  }

  @Override
  public final void run() {
    // Success goes through a.zza.zza rather than Log.e, unlike the failure path in zzi.
    a.zza.zza("Rate limiter client write success");
  }
}
