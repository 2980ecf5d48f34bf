package com.google.firebase.inappmessaging;

import io.reactivex.functions.Action;

/** Logs successes when writing to the impression store. */
public final class zze implements Action {

  public static final zze zza_4 = new zze();

  public static Action zza() {
    return zza_4;
  }

  @Override
  public final void run() {
    // Success goes through a.zza.zza rather than Log.e, unlike the failure path in zzd.
    a.zza.zza("Impression store write success");
  }
}
