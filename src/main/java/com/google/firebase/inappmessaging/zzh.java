/*
 * Ignores the incoming event and calls zza on the messaging object's zze_2 field with its zzg_2
 * field, returning that call's result.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Function;

public final class zzh implements Function {

  public final FirebaseInAppMessaging zza;

  public zzh(FirebaseInAppMessaging messaging) {
    this.zza = messaging;
  }

  public static Function zza(FirebaseInAppMessaging messaging) {
    return new zzh(messaging);
  }

  @Override
  public final Object apply(Object event) {
    return zza.zze_2.zza(zza.zzg_2);
  }
}
