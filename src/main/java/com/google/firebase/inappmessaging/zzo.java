/*
 * Keeps only messages whose zzb().zza() equals the string captured at construction, compared with
 * case-sensitive equals on the message's value.
 */
package com.google.firebase.inappmessaging;

import io.reactivex.functions.Predicate;

/**
 * Matches messages whose zzb().zza() equals the parameter
 */
public final class zzo implements Predicate {

  public final String zza;

  public zzo(String messageId) {
    this.zza = messageId;
  }

  public static Predicate zza(String messageId) {
    return new zzo(messageId);
  }

  @Override
  public final boolean test(Object entry) {
    return ((com.google.b.a.a.a.zza.zzb) entry).zzb().zza().equals(this.zza);
  }
}
