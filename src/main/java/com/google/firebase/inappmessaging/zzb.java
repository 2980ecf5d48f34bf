/*
 * Completes a task through its TaskCompletionSource with the value passed to accept, bridging an
 * RxJava consumer to the Play services task API.
 */
package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.TaskCompletionSource;

import io.reactivex.functions.Consumer;

/**
 * Sets the provided value to the task
 */
public final class zzb implements Consumer {

  public final TaskCompletionSource zza;

  public zzb(TaskCompletionSource taskSource) {
    this.zza = taskSource;
  }

  public static Consumer zza(TaskCompletionSource taskSource) {
    return new zzb(taskSource);
  }

  @Override
  public final void accept(Object t) {
    zza.setResult(t);
  }
}
