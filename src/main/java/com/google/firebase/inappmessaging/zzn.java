/*
 * Defers a call: run passes the message captured at construction to zza on the messaging object's
 * zzh_2 field. zzc wraps this in Completable.fromAction, so the call happens on subscription.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Action;

/**
 * Passes the message to the zzh_2 client of the given FirebaseInAppMessaging.
 */
public final class zzn implements Action {

  public final FirebaseInAppMessaging zza;

  public final com.google.b.a.a.a.zza.zzb zzb;

  public zzn(FirebaseInAppMessaging messaging, com.google.b.a.a.a.zza.zzb message) {
    this.zza = messaging;
    this.zzb = message;
  }

  public static Action zza(FirebaseInAppMessaging messaging, com.google.b.a.a.a.zza.zzb message) {
    return new zzn(messaging, message);
  }

  @Override
  public final void run() {
    zza.zzh_2.zza(this.zzb);
  }
}
