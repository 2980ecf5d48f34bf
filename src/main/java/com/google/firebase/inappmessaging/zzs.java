/*
 * Builds an InAppMessage from the captured source with zzi$1.zza, taking zzc(), zzb().zza(),
 * zzb().zzd() and zzf(), and passes it to the trigger listener given to accept. Messages whose
 * type is UNSUPPORTED are dropped without calling the listener.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;
import com.google.firebase.inappmessaging.model.zzi$1;

import io.reactivex.functions.Consumer;

/**
 * Forwards the callback to show the message to the trigger listener, unless its type is
 * unsupported.
 */
public final class zzs implements Consumer {

  public final com.google.b.a.a.a.zza.zzb zza;

  public zzs(com.google.b.a.a.a.zza.zzb source) {
    this.zza = source;
  }

  public static Consumer zza(com.google.b.a.a.a.zza.zzb source) {
    return new zzs(source);
  }

  @Override
  public final void accept(Object listener) {
    InAppMessageTriggerListener inAppMessageTriggerListener =
        (InAppMessageTriggerListener) listener;
    InAppMessage message =
        zzi$1.zza(
            zza.zzc(),
            zza.zzb().zza(),
            zza.zzb().zzd(),
            zza.zzf());

    // Only this one type is filtered out; every other type reaches showInAppMessage.
    if (!message.messageType().equals(MessageType.UNSUPPORTED)) {
      inAppMessageTriggerListener.showInAppMessage(message);
    }
  }
}
