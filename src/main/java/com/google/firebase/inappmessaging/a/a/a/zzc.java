/*
 * Supplies the upstream objects that zzb's adapters request, by implementing the zzd interface
 * over module objects collected by the nested builder zza. The constructor builds Providers from
 * module factories and wraps most of them in DoubleCheck, so each object is created once. Most
 * interface methods return their provider's get() result, but zzj() and zzm() build a new object
 * on each call. The builder supplies default modules for every slot except two that the caller
 * must set.
 */
package com.google.firebase.inappmessaging.a.a.a;

import android.app.Application;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inappmessaging.a.a.b.zzad;
import com.google.firebase.inappmessaging.a.a.b.zzae;
import com.google.firebase.inappmessaging.a.a.b.zzaf;
import com.google.firebase.inappmessaging.a.a.b.zzag;
import com.google.firebase.inappmessaging.a.a.b.zzah;
import com.google.firebase.inappmessaging.a.a.b.zzai;
import com.google.firebase.inappmessaging.a.a.b.zzaj;
import com.google.firebase.inappmessaging.a.a.b.zzak;
import com.google.firebase.inappmessaging.a.a.b.zzal;
import com.google.firebase.inappmessaging.a.a.b.zzam;
import com.google.firebase.inappmessaging.a.a.b.zzan;
import com.google.firebase.inappmessaging.a.a.b.zzj;
import com.google.firebase.inappmessaging.a.a.b.zzk;
import com.google.firebase.inappmessaging.a.a.b.zzl;
import com.google.firebase.inappmessaging.a.a.b.zzn;
import com.google.firebase.inappmessaging.a.a.b.zzs;
import com.google.firebase.inappmessaging.a.a.b.zzv;
import com.google.firebase.inappmessaging.a.a.b.zzw;
import com.google.firebase.inappmessaging.a.a.b.zzx;
import com.google.firebase.inappmessaging.a.a.b.zzy;
import com.google.firebase.inappmessaging.a.a.b.zzz;
import com.google.firebase.inappmessaging.a.zzbf;
import com.google.firebase.inappmessaging.a.zzbl;
import com.google.firebase.inappmessaging.a.zzbv;
import com.google.firebase.inappmessaging.a.zzbw;
import com.google.firebase.inappmessaging.a.zzbx;
import com.google.firebase.inappmessaging.a.zzi;
import com.google.firebase.inappmessaging.a.zzm;
import com.google.firebase.inappmessaging.a.zzq;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.grpc.Channel;
import io.reactivex.Scheduler;
import io.reactivex.flowables.ConnectableFlowable;

import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

public final class zzc implements zzd {

  public Provider<String> zza_4;
  public Provider<Channel> zzb_3;
  public Provider<Scheduler> zzc_2;
  public Provider<Scheduler> zzd;
  public Provider<Scheduler> zze;
  public Provider<zzbw> zzf;
  public Provider<Application> zzg;
  public Provider<zzm> zzh;
  public Provider<ConnectableFlowable<String>> zzi_2;
  public Provider<AnalyticsConnector> zzj;
  public Provider<com.google.firebase.inappmessaging.a.zza> zzk_2;
  public Provider<Subscriber> zzl_2;
  public Provider<zzbf> zzm;
  public Provider<com.google.firebase.inappmessaging.a.b.zza> zzn_2;
  public Provider<com.google.firebase.inappmessaging.a.zzc> zzo;
  public Provider<zzbf> zzp;
  public Provider<zzq> zzq;
  public zzam zzr;
  public Provider<zzbf> zzs;
  public Provider<zzbl> zzt;
  public zzah zzu;

  /**
   * As in zzb, each provider must be assigned before a later factory receives it; zzb_3, for
   * example, needs zza_4 from the line before.
   */
  public zzc(zza builder) {
    this.zza_4 = DoubleCheck.provider(zzz.zza(builder.zza));
    this.zzb_3 = DoubleCheck.provider(zzy.zza(builder.zza, zza_4));
    // Three Scheduler providers from the same module are combined into zzf, which zzc() returns.
    this.zzc_2 = DoubleCheck.provider(zzak.zza(builder.zzb));
    this.zzd = DoubleCheck.provider(zzaj.zza(builder.zzb));
    this.zze = DoubleCheck.provider(zzal.zza(builder.zzb));
    this.zzf = DoubleCheck.provider(zzbx.zza(zzc_2, zzd, zze));
    this.zzg = DoubleCheck.provider(zzn.zza(builder.zzc));
    this.zzh = DoubleCheck.provider(zzw.zza(builder.zzd));
    // zzi_2 takes the Application from zzg and the value from zzh, so both are assigned before it.
    this.zzi_2 = DoubleCheck.provider(zzv.zza(builder.zze, zzg, zzh));
    this.zzj = DoubleCheck.provider(zzk.zza(builder.zzf));
    this.zzk_2 = DoubleCheck.provider(com.google.firebase.inappmessaging.a.a.b.zzc.zza(builder.zzg, zzj));
    DoubleCheck.provider(com.google.firebase.inappmessaging.a.a.b.zza.zza(builder.zzg,
        this.zzk_2));
    this.zzl_2 = DoubleCheck.provider(zzl.zza(builder.zzf));
    DoubleCheck.provider(com.google.firebase.inappmessaging.a.a.b.zzb.zza(builder.zzg,
            this.zzk_2));
    this.zzm = DoubleCheck.provider(zzae.zza(builder.zzh, zzg));
    // zzn_2 is not cached by this component; zzo and zzt each receive the provider itself.
    this.zzn_2 = zzan.zza(builder.zzi);
    this.zzo = DoubleCheck.provider(zzi.zza(zzm, zzg,
        zzn_2));
    this.zzp = DoubleCheck.provider(zzaf.zza(builder.zzh, zzg));
    this.zzq = DoubleCheck.provider(com.google.firebase.inappmessaging.a.zzy.zza(zzp));
    this.zzr = builder.zzi;
    DoubleCheck.provider(com.google.firebase.inappmessaging.model.zzk.zza());
    this.zzs = DoubleCheck.provider(zzag.zza(builder.zzh, zzg));
    this.zzt = DoubleCheck.provider(zzbv.zza(zzs, this.zzn_2));
    this.zzu = builder.zzj;
  }

  /**
   * Only the b.zzm and zzj module slots must be set on this builder; the rest get defaults.
   */
  public static zza zza() {
    return new zza();
  }

  @Override
  public final Channel zzb() {
    return zzb_3.get();
  }

  @Override
  public final zzbw zzc() {
    return zzf.get();
  }

  @Override
  public final ConnectableFlowable<String> zzd() {
    return zzi_2.get();
  }

  @Override
  public final com.google.firebase.inappmessaging.a.zza zze() {
    return zzk_2.get();
  }

  @Override
  public final AnalyticsConnector zzf() {
    return zzj.get();
  }

  @Override
  public final Subscriber zzg() {
    return zzl_2.get();
  }

  @Override
  public final com.google.firebase.inappmessaging.a.zzc zzh() {
    return zzo.get();
  }

  @Override
  public final zzq zzi() {
    return zzq.get();
  }

  /**
   * Builds a new b.zzb on every call, so the null check cannot fail. Because zzb's adapter for
   * this method is also uncached, each get() on zzb's zzc field yields a separate instance.
   */
  @Override
  public final com.google.firebase.inappmessaging.a.b.zza zzj() {
    return Preconditions
        .checkNotNull(new com.google.firebase.inappmessaging.a.b.zzb(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final zzbl zzk() {
    return zzt.get();
  }

  @Override
  public final Application zzl() {
    return zzg.get();
  }

  /**
   * Also builds a fresh object on each call, so zzb's uncached zzq_2 adapter returns a new one for
   * every request.
   */
  @Override
  public final com.google.firebase.inappmessaging.model.zzl zzm() {
    // The builder chain receives 1L, a key string and a one-day duration, which
    // TimeUnit.DAYS.toMillis(1L) turns into 86,400,000 milliseconds.
    return Preconditions
        .checkNotNull(com.google.firebase.inappmessaging.model.zzl.zzd()
                .zza(1L)
                .zza("APP_FOREGROUND_ONE_PER_DAY_LIMITER_KEY")
                .zzb(TimeUnit.DAYS.toMillis(1L))
                .zza(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Ten module slots exist, but the three zza(...) setters cover only zzg, zzf and zzc; the other
   * seven can be set only through their public fields.
   */
  public static final class zza {

    public zzx zza;
    public zzai zzb;
    public com.google.firebase.inappmessaging.a.a.b.zzm zzc;
    public b.a.a.zza zzd;
    public zzs zze;
    public zzj zzf;
    public com.google.b.a.a.a.zza zzg;
    public zzad zzh;
    public zzam zzi;
    public zzah zzj;

    /**
     * Each null slot gets a newly created default module, except zzc and zzf, which throw
     * IllegalStateException naming their class. Defaults are written back into the builder, so a
     * second call reuses them for a new component.
     */
    public final zzd zza() {
      if (zza == null) {
        this.zza = new zzx();
      }

      if (zzb == null) {
        this.zzb = new zzai();
      }

      // This check runs after zza and zzb have been defaulted, so a failing call still leaves
      // those two filled in.
      if (zzc == null) {
        throw new IllegalStateException(com.google.firebase.inappmessaging.a.a.b.zzm.class.getCanonicalName()
            + " must be set");
      }

      if (zzd == null) {
        this.zzd = new b.a.a.zza();
      }

      if (zze == null) {
        this.zze = new zzs();
      }

      if (zzf == null) {
        throw new IllegalStateException(zzj.class.getCanonicalName()
            + " must be set");
      }

      if (zzg == null) {
        this.zzg = new com.google.b.a.a.a.zza();
      }

      if (zzh == null) {
        this.zzh = new zzad();
      }

      if (zzi == null) {
        this.zzi = new zzam();
      }

      if (zzj == null) {
        this.zzj = new zzah();
      }

      return new zzc(this);
    }

    /**
     * Each setter rejects null with NullPointerException and returns this for chaining. A value
     * set here replaces any default that an earlier zza() call stored in that slot.
     */
    public final zza zza(com.google.b.a.a.a.zza input) {
      this.zzg = Preconditions
          .checkNotNull(input);
      return this;
    }

    public final zza zza(zzj input) {
      this.zzf = Preconditions
          .checkNotNull(input);
      return this;
    }

    public final zza zza(com.google.firebase.inappmessaging.a.a.b.zzm input) {
      this.zzc = Preconditions
          .checkNotNull(input);
      return this;
    }
  }
}
