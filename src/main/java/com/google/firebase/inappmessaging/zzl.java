/*
 * Turns a count into a Boolean that is true only for exactly 1, so a count of 0 in zzf gives
 * false.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Function;

/**
 * Checks if a count is 1.
 */
public final class zzl implements Function {
  public static final zzl zza = new zzl();

  public static Function zza() {
    return zza;
  }

  @Override
  public final Object apply(Object count) {
    return ((Long) count).longValue() == 1L;
  }
}
