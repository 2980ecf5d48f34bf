/*
 * Passes a triggering condition only when zza() is non-null and its string form is exactly
 * ON_FOREGROUND; zzf uses it to test a message's conditions.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Predicate;

/** Keeps only triggering conditions that are ON_FOREGROUND. */
public final class zzk implements Predicate {

  public static final zzk zza = new zzk();

  public static Predicate zza() {
    return zza;
  }

  @Override
  public final boolean test(Object condition) {
    CommonTypesProto.TriggeringCondition triggeringCondition =
        (CommonTypesProto.TriggeringCondition) condition;
    return triggeringCondition.zza() != null
        && triggeringCondition.zza().toString().equals("ON_FOREGROUND");
  }
}
