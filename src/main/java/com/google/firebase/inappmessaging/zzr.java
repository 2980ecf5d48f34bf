/*
 * Defers a call that reports a message together with a dismiss type. It has the same shape as zzq,
 * but the second argument is a FiamDismissType, so overload resolution picks a different zza
 * method on zzh_2 when run executes.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Action;

/**
 * Passes the message and a dismiss type to the zzh_2 client.
 */
public final class zzr implements Action {

  public final FirebaseInAppMessaging zza;

  public final com.google.b.a.a.a.zza.zzb zzb;

  public final FirebaseInAppMessaging.FiamDismissType zzc;

  public zzr(
      FirebaseInAppMessaging messaging,
      com.google.b.a.a.a.zza.zzb message,
      FirebaseInAppMessaging.FiamDismissType dismissType) {
    this.zza = messaging;
    this.zzb = message;
    this.zzc = dismissType;
  }

  public static Action zza(
      FirebaseInAppMessaging messaging,
      com.google.b.a.a.a.zza.zzb message,
      FirebaseInAppMessaging.FiamDismissType dismissType) {
    return new zzr(messaging, message, dismissType);
  }

  @Override
  public final void run() {
    zza.zzh_2.zza(zzb, zzc);
  }
}
