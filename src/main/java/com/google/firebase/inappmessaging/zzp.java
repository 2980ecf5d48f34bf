/*
 * Defers a call: run passes the message captured at construction to zzb on the messaging object's
 * zzh_2 field, whereas zzn calls zza. Nothing happens until the action runs.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Action;

/**
 * Passes the message to zzh_2.zzb of the given FirebaseInAppMessaging.
 */
public final class zzp implements Action {

  public final FirebaseInAppMessaging zza;

  public final com.google.b.a.a.a.zza.zzb zzb;

  public zzp(FirebaseInAppMessaging messaging, com.google.b.a.a.a.zza.zzb message) {
    this.zza = messaging;
    this.zzb = message;
  }

  public static Action zza(FirebaseInAppMessaging messaging, com.google.b.a.a.a.zza.zzb message) {
    return new zzp(messaging, message);
  }

  @Override
  public final void run() {
    zza.zzh_2.zzb(this.zzb);
  }
}
