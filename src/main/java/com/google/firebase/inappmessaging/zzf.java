/*
 * Maps a message to whether any of its triggering conditions passes zzk: firstElement keeps at
 * most one match, count yields 0 or 1, and zzl turns 1 into true.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/** Checks whether the provided message has an ON_FOREGROUND triggering condition. */
public final class zzf implements Function {

  public static final zzf zza = new zzf();

  public static Function zza() {
    return zza;
  }

  @Override
  public final Object apply(Object message) {
    return Observable.fromIterable(((com.google.b.a.a.a.zza.zzb) message).zze())
        .filter(zzk.zza())
        .firstElement()
        .count()
        .map(zzl.zza());
  }
}
