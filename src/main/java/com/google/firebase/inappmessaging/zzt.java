/*
 * Serves as an error handler: records the throwable as the task's failure and returns an empty
 * Maybe, so the stream completes without an item.
 */
package com.google.firebase.inappmessaging;

import com.google.android.gms.tasks.TaskCompletionSource;

import io.reactivex.Maybe;
import io.reactivex.functions.Function;

/**
 * Fails the task with the given error and returns an empty maybe
 */
public final class zzt implements Function {

  public final TaskCompletionSource zza;

  public zzt(TaskCompletionSource taskSource) {
    this.zza = taskSource;
  }

  public static Function zza(TaskCompletionSource taskSource) {
    return new zzt(taskSource);
  }

  @Override
  public final Object apply(Object throwable) {
    Throwable error = (Throwable) throwable;
    // setException takes an Exception, so other throwables are wrapped in a RuntimeException
    // first.
    if (error instanceof Exception) {
      zza.setException((Exception) error);
    } else {
      zza.setException(new RuntimeException(error));
    }

    return Maybe.empty();
  }
}
