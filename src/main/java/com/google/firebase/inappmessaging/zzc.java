package com.google.firebase.inappmessaging;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * Wraps the {@link zzn} action for the given message in a Completable.
 */
public final class zzc implements Function {

  public final FirebaseInAppMessaging zza;

  public zzc(FirebaseInAppMessaging messaging) {
    this.zza = messaging;
  }

  public static Function zza(FirebaseInAppMessaging messaging) {
    return new zzc(messaging);
  }

  @Override
  public final Object apply(Object message) {
    // The action is deferred: zzn runs only when the returned Completable is subscribed, and again
    // on every subscription.
    return Completable.fromAction(zzn.zza(zza, (com.google.b.a.a.a.zza.zzb) message));
  }
}
