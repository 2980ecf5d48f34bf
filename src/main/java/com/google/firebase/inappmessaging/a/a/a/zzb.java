/*
 * Assembles the object graph behind a FirebaseInAppMessaging instance from four inputs held by the
 * nested builder zza: three module objects that supply factories, and one dependency object of
 * type zzd that hands over upstream objects. The constructor turns each input into a javax.inject
 * Provider. Each is either a small nested adapter that calls one zzd method or a factory from a
 * module, and earlier providers feed later ones. Providers wrapped in DoubleCheck create their
 * object on the first get() and return that same object afterwards. Callers get a builder from
 * zzb(), set all four inputs, call zza() on the builder, then call zza() on the result.
 */
package com.google.firebase.inappmessaging.a.a.a;

import android.app.Application;

import com.google.android.gms.clearcut.ClearcutLogger;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inappmessaging.CommonTypesProto;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.a.a.b.zzaa;
import com.google.firebase.inappmessaging.a.a.b.zzab;
import com.google.firebase.inappmessaging.a.a.b.zzac;
import com.google.firebase.inappmessaging.a.a.b.zzr;
import com.google.firebase.inappmessaging.a.zzbd;
import com.google.firebase.inappmessaging.a.zzbe;
import com.google.firebase.inappmessaging.a.zzbl;
import com.google.firebase.inappmessaging.a.zzbw;
import com.google.firebase.inappmessaging.a.zzo;
import com.google.firebase.inappmessaging.a.zzp;
import com.google.firebase.inappmessaging.a.zzq;
import com.google.firebase.inappmessaging.a.zzz;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.grpc.Channel;
import io.grpc.Metadata;
import io.reactivex.flowables.ConnectableFlowable;

import javax.inject.Provider;

/**
 * The provider fields are public and non-final, but later factories receive the provider objects
 * themselves, so reassigning a field after construction does not change what the already-built
 * factories use.
 */
public class zzb implements com.google.firebase.inappmessaging.a.a.a.zza {

  public Provider<ConnectableFlowable<String>> zza;
  public Provider<com.google.firebase.inappmessaging.a.zzc> zzb;
  public Provider<com.google.firebase.inappmessaging.a.b.zza> zzc;
  public Provider<Channel> zzd;
  public Provider<Metadata> zze_2;
  public Provider<com.google.b.a.a.a.a.zzf.zza> zzf_2;
  public Provider<zzo> zzg_2;
  public Provider<Application> zzh_2;
  public Provider<com.google.a.a.a.a.zza> zzi_2;
  public Provider<Subscriber> zzj;
  public Provider<com.google.firebase.inappmessaging.a.zzj> zzk;
  public Provider<com.google.firebase.inappmessaging.a.zzb> zzl;
  public Provider<com.google.firebase.inappmessaging.a.zza> zzm;
  public Provider<zzbw> zzn;
  public Provider<zzq> zzo;
  public Provider<zzbl> zzp_3;
  public Provider<com.google.firebase.inappmessaging.model.zzl> zzq_2;
  public Provider<CommonTypesProto> zzr_2;
  public Provider<zzz> zzs;
  public Provider<ClearcutLogger> zzt;
  public Provider<AnalyticsConnector> zzu;
  public Provider<FirebaseInstanceId> zzv;
  public Provider<zzbe> zzw;
  public Provider<FirebaseInAppMessaging> zzx;

  /**
   * Assignment order matters because a factory gets the provider objects that exist when it is
   * created. Each field must be set before any line that passes it on. For example, moving the zzd
   * assignment below the zzf_2 one would hand zzac.zza a null Channel provider.
   */
  public zzb(zza builder) {
    // These adapters all share the builder's zzd dependency object and ask it again on every
    // get(). The adapters themselves cache nothing.
    this.zza = new zzd(builder.zzd);
    this.zzb = new zzg(builder.zzd);
    this.zzc = new zzh(builder.zzd);
    this.zzd = new zzj(builder.zzd);
    // zze_2 is not wrapped in DoubleCheck, so each get() goes straight to the module's factory.
    this.zze_2 = zzab.zza(builder.zza);
    // zzf_2 and zzg_2 are cached, so the Channel from zzd and the value from zze_2 are combined
    // once and the results are reused on later calls.
    this.zzf_2 = DoubleCheck.provider(zzac.zza(builder.zza, zzd, zze_2));
    this.zzg_2 = DoubleCheck.provider(zzp.zza(zzf_2));
    this.zzh_2 = new zzf(builder.zzd);
    this.zzi_2 = com.google.firebase.inappmessaging.a.a.b.zzh.zza(builder.zzb);
    this.zzj = new zzi(builder.zzd);
    this.zzk = com.google.firebase.inappmessaging.a.a.b.zzf.zza(builder.zzb,
        zzi_2, zzj);
    this.zzl = DoubleCheck.provider(com.google.firebase.inappmessaging.a.a.b.zze
        .zza(builder.zzb, zzg_2, zzh_2, zzk));
    this.zzm = new zzc(builder.zzd);
    this.zzn = new zzm(builder.zzd);
    this.zzo = new zzk(builder.zzd);
    this.zzp_3 = new zzl(builder.zzd);
    this.zzq_2 = new zze(builder.zzd);
    this.zzr_2 = com.google.firebase.inappmessaging.a.a.b.zzi.zza(builder.zzb, zzi_2);
    // zzs takes ten providers, both cached ones such as zzl and uncached adapters such as zzq_2,
    // and caches the single zzz it builds from them.
    this.zzs = DoubleCheck.provider(zzbd.zza(zza, zzb,
        zzc, zzl, zzm, zzn, zzo,
        zzp_3, zzq_2, zzr_2));
    this.zzt = DoubleCheck
        .provider(zzr.zza(builder.zzc, zzh_2));
    this.zzu = new zzb_2(builder.zzd);
    this.zzv = com.google.firebase.inappmessaging.a.a.b.zzg.zza(builder.zzb);
    this.zzw = DoubleCheck
        .provider(com.google.firebase.inappmessaging.a.a.b.zzq.zza(builder.zzc, zzt,
            zzu, zzv, zzc));
    // zzx is built from providers assigned above, so it must come last.
    this.zzx = DoubleCheck.provider(com.google.firebase.inappmessaging.zzab.zza(zzs,
        zzo, zzc, zzn, zzp_3, zzb, zzq_2,
        zzw, zzk));
  }

  /**
   * The returned builder starts with all four inputs null and has no defaults.
   */
  public static zza zzb() {
    return new zza();
  }

  /**
   * Repeated calls return the same FirebaseInAppMessaging, because zzx is DoubleCheck-wrapped.
   */
  @Override
  public final FirebaseInAppMessaging zza() {
    return zzx.get();
  }

  /**
   * Adapter turning one dependency method into a Provider; if zzf() returns null, get() throws
   * NullPointerException with the message below instead of letting null into the graph. The other
   * nested adapters follow the same pattern with other methods: zze calls zzm(), zzl calls zzk(),
   * zzk calls zzi(), zzm calls zzc(), zzc calls zze(), zzi calls zzg(), zzf calls zzl(), zzj calls
   * zzb(), zzh calls zzj(), zzg calls zzh() and zzd calls zzd().
   */
  public static final class zzb_2 implements Provider<AnalyticsConnector> {

    /**
     * Every adapter the outer constructor creates holds this same dependency object.
     */
    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzb_2(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final AnalyticsConnector get() {
      return (AnalyticsConnector) Preconditions
          .checkNotNull(zza.zzf(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zze implements Provider<com.google.firebase.inappmessaging.model.zzl> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zze(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final com.google.firebase.inappmessaging.model.zzl get() {
      return (com.google.firebase.inappmessaging.model.zzl) Preconditions
          .checkNotNull(zza.zzm(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzl implements Provider<zzbl> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzl(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final zzbl get() {
      return (zzbl) Preconditions
          .checkNotNull(zza.zzk(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzk implements Provider<zzq> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzk(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final zzq get() {
      return (zzq) Preconditions
          .checkNotNull(zza.zzi(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzm implements Provider<zzbw> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzm(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final zzbw get() {
      return (zzbw) Preconditions
          .checkNotNull(zza.zzc(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzc implements Provider<com.google.firebase.inappmessaging.a.zza> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzc(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final com.google.firebase.inappmessaging.a.zza get() {
      return (com.google.firebase.inappmessaging.a.zza) Preconditions
          .checkNotNull(zza.zze(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzi implements Provider<Subscriber> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzi(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final Subscriber get() {
      return (Subscriber) Preconditions
          .checkNotNull(zza.zzg(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzf implements Provider<Application> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzf(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final Application get() {
      return (Application) Preconditions
          .checkNotNull(zza.zzl(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzj implements Provider<Channel> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzj(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final Channel get() {
      return (Channel) Preconditions
          .checkNotNull(zza.zzb(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzh implements Provider<com.google.firebase.inappmessaging.a.b.zza> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzh(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final com.google.firebase.inappmessaging.a.b.zza get() {
      return (com.google.firebase.inappmessaging.a.b.zza) Preconditions
          .checkNotNull(zza.zzj(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  public static final class zzg implements Provider<com.google.firebase.inappmessaging.a.zzc> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzg(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final com.google.firebase.inappmessaging.a.zzc get() {
      return (com.google.firebase.inappmessaging.a.zzc) Preconditions
          .checkNotNull(zza.zzh(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * This nested class has the same simple name as the dependency interface, which is why the file
   * writes that interface with its full package name.
   */
  public static final class zzd implements Provider<ConnectableFlowable<String>> {

    public final com.google.firebase.inappmessaging.a.a.a.zzd zza;

    public zzd(com.google.firebase.inappmessaging.a.a.a.zzd dependencies) {
      this.zza = dependencies;
    }

    @Override
    public final ConnectableFlowable<String> get() {
      return (ConnectableFlowable<String>) Preconditions
          .checkNotNull(zza.zzd(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Builder for the four inputs; none gets a default, so each must be set through a zza(...)
   * setter or its public field.
   */
  public static final class zza {

    public zzaa zza;
    public com.google.firebase.inappmessaging.a.a.b.zzd zzb;
    public com.google.firebase.inappmessaging.a.a.b.zzo zzc;
    public com.google.firebase.inappmessaging.a.a.a.zzd zzd;

    /**
     * Checks the fields in order and throws IllegalStateException naming the first missing type.
     * For example, if only the dependency has been set, the message names zzaa. The new component
     * reads the fields once, in its constructor.
     */
    public final com.google.firebase.inappmessaging.a.a.a.zza zza() {

      if (zza == null) {
        throw new IllegalStateException(zzaa.class.getCanonicalName()
            + " must be set");
      }

      if (zzb == null) {
        throw new IllegalStateException(com.google.firebase.inappmessaging.a.a.b.zzd.class.getCanonicalName()
            + " must be set");
      }

      if (zzc == null) {
        throw new IllegalStateException(com.google.firebase.inappmessaging.a.a.b.zzo.class.getCanonicalName()
            + " must be set");
      }

      if (zzd == null) {
        throw new IllegalStateException(com.google.firebase.inappmessaging.a.a.a.zzd.class.getCanonicalName()
            + " must be set");
      }

      return new zzb(this);
    }

    /**
     * The four setters differ only in parameter type. Each rejects null with NullPointerException
     * and returns this for chaining, and setting an input twice keeps the last value.
     */
    public final zza zza(com.google.firebase.inappmessaging.a.a.a.zzd input) {
      this.zzd = Preconditions
          .checkNotNull(input);
      return this;
    }

    public final zza zza(zzaa input) {
      this.zza = Preconditions
          .checkNotNull(input);
      return this;
    }

    public final zza zza(com.google.firebase.inappmessaging.a.a.b.zzd input) {
      this.zzb = Preconditions
          .checkNotNull(input);
      return this;
    }

    public final zza zza(com.google.firebase.inappmessaging.a.a.b.zzo input) {
      this.zzc = Preconditions
          .checkNotNull(input);
      return this;
    }
  }
}
