package com.google.firebase.inappmessaging;

import io.reactivex.functions.Predicate;

/** Get an unboxed value from a boolean. */
public final class zzg implements Predicate {

  public static final zzg zza = new zzg();

  public static Predicate zza() {
    return zza;
  }

  @Override
  public final boolean test(Object arg) {
    // Unboxes the value; a null element would throw NullPointerException.
    return (Boolean) arg;
  }
}
