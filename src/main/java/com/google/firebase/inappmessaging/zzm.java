/*
 * When called, completes a task with a null result, for places that expect a Callable; the call
 * itself also returns null.
 */
package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

/**
 * Completes the task by setting a null result on it
 */
public final class zzm implements Callable {
  public final TaskCompletionSource zza;

  public zzm(TaskCompletionSource taskSource) {
    this.zza = taskSource;
  }

  public static Callable zza(TaskCompletionSource taskSource) {
    return new zzm(taskSource);
  }

  @Override
  public final Object call() {
    this.zza.setResult((Object) null);
    return null;
  }
}
