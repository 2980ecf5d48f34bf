/*
 * Defers a call that reports a message together with an error reason. run passes both, captured at
 * construction, to the zza overload on the messaging object's zzh_2 field that takes a
 * FiamErrorReason. The action does nothing until it is run.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Action;

/**
 * Passes the message and an error reason to the zzh_2 client.
 */
public final class zzq implements Action {

  public final FirebaseInAppMessaging zza;

  public final com.google.b.a.a.a.zza.zzb zzb;

  public final FirebaseInAppMessaging.FiamErrorReason zzc;

  public zzq(
      FirebaseInAppMessaging messaging,
      com.google.b.a.a.a.zza.zzb message,
      FirebaseInAppMessaging.FiamErrorReason reason) {
    this.zza = messaging;
    this.zzb = message;
    this.zzc = reason;
  }

  public static Action zza(
      FirebaseInAppMessaging messaging,
      com.google.b.a.a.a.zza.zzb message,
      FirebaseInAppMessaging.FiamErrorReason reason) {
    return new zzq(messaging, message, reason);
  }

  @Override
  public final void run() {
    zza.zzh_2.zza(zzb, zzc);
  }
}
