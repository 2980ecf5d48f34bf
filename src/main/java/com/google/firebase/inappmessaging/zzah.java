/*
 * Holds a protobuf-lite message with four nested-message fields (1, 2, 4, 5) and two UTF-8 string
 * fields (3, 6). getSerializedSize and writeTo emit a message field only when it is non-null and a
 * string only when it is non-empty. dynamicMethod answers the runtime's requests for instances,
 * builders, field-wise merging, stream parsing and a lazily built parser. The getters substitute
 * the nested type's default instance for null, and the immutable default instance zzg backs the
 * builder, the parser and zzk().
 */
package com.google.firebase.inappmessaging;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/*
*  Protobuf-lite message with six fields
*/
public final class zzah extends GeneratedMessageLite<
    zzah, zzah.zza> implements a.zza.zzb {

  /**
   * Shared default instance, frozen in the static block; it is the builder's prototype and the
   * parser's template.
   */
  public static final zzah zzg;
  static {
    zzg = new zzah();
    zzg
      .makeImmutable();
  }
  /**
   * Fields 1 and 2, both of type zzai; null means unset.
   */
  public zzai zza;
  public zzai zzb;
  /**
   * An empty string means unset, so writeTo skips it.
   */
  public String zzc = "";
  public zzaf zzd;
  public zzad zze;
  public String zzf = "";

  public static zzah zzk(){
    return zzg;
  }

  public static Parser<zzah> zzl(){
    return zzg.getParserForType();
  }
  //overriding getSerializedsize
  @Override
  public final int getSerializedSize() {
    // A cached size other than -1 is reused, so the fields are summed only once.
    int size = this.memoizedSerializedSize;
    if(size != -1){
      return size;
    }
    size = 0;
    if(zza != null){
      // The getter returns this same non-null field here; the null check keeps absent messages out
      // of the size entirely.
      size += CodedOutputStream.computeMessageSize(1, zzb());
    }
    if(zzb != null){
      size += CodedOutputStream.computeMessageSize(2, zzd());
    }
    if(!zzc.isEmpty()){
      size += CodedOutputStream.computeStringSize(3, zzc);
    }
    if(zzd != null){
      size += CodedOutputStream.computeMessageSize(4, zzg());
    }
    if(zze !=null){
      size += CodedOutputStream.computeMessageSize(5, zzi());
    }
    if(!zzf.isEmpty()){
      size += CodedOutputStream.computeStringSize(6, zzf);
    }
    this.memoizedSerializedSize = size;
    return size;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
      throws IOException{
    // Uses the same order and checks as getSerializedSize, so the written bytes match the computed
    // size.
    if(zza != null){
      output.writeMessage(1, zzb());
    }
    if(zzb != null){
      output.writeMessage(2, zzd());
    }
    if(!zzc.isEmpty()){
      output.writeString(3, zzc);
    }
    if(zzd != null){
      output.writeMessage(4, zzg());
    }
    if(zze != null){
      output.writeMessage(5, zzi());
    }
    if(!zzf.isEmpty()){
      output.writeString(6, zzf);
    }
  }

  public static final class zza extends GeneratedMessageLite.Builder<zzah, zza> implements a.zza.zzb {
    public zza(){
      super(zzah.zzg);
    }
  }

  @Override
  public final Object dynamicMethod(MethodToInvoke units, Object params, Object extra){
    switch(units){
      case NEW_MUTABLE_INSTANCE:
        return new zzah();
      case IS_INITIALIZED:
        return zzg;
      case MAKE_IMMUTABLE:
        return null;
      case NEW_BUILDER:
        return new zza();
      case VISIT:
        Visitor visitor = (Visitor)params;
        zzah other = (zzah) extra;
        // The visitor combines each field with the one from other; strings use non-emptiness as
        // their presence flag.
        zza = (zzai)visitor.visitMessage(zza, other.zza);
        zzb = (zzai)visitor.visitMessage(zzb,other.zzb);
        zzc = visitor.visitString(!zzc.isEmpty(), zzc,
            !other.zzc.isEmpty(), other.zzc);
        zzd = (zzaf)visitor.visitMessage(zzd, other.zzd);
        zze = (zzad) visitor.visitMessage(zze, other.zze);
        zzf = visitor.visitString(!zzf.isEmpty(), zzf, !other.zzf.isEmpty(), other.zzf);
        MergeFromVisitor InstanceVisitor = MergeFromVisitor.INSTANCE;
        return this;
      case MERGE_FROM_STREAM:
        CodedInputStream inputStream = (CodedInputStream) params;
        ExtensionRegistryLite registryLite = (ExtensionRegistryLite)extra;
        boolean done = false;
        while(!done){
          try{
            // A tag is field number << 3 | wire type, and type 2 is length-delimited, so 10, 18,
            // 26, 34, 42 and 50 are fields 1 to 6. Tag 0 means end of input.
            int tag = inputStream.readTag();
            if(tag==0){
              done = true;
              continue;
            }
            if(tag==10){
              GeneratedMessageLite.Builder subBuilder = null;
              // If field 1 is already set, the new message is merged into a builder of the old
              // one, so repeated occurrences combine instead of replacing; fields 2, 4 and 5 do
              // the same.
              if(zza != null){
                subBuilder = (zzai.zza)zza.toBuilder();
              }
              zza = (zzai)inputStream.readMessage(zzai.zzd(), registryLite);
              if(subBuilder != null){
                subBuilder.mergeFrom(zza);
                zza = (zzai)subBuilder.buildPartial();
              }
            }else if(tag==18){
              GeneratedMessageLite.Builder subBuilder = null;
              if(zzb != null){
                subBuilder = (zzai.zza)zzb.toBuilder();
              }
              zzb = (zzai)inputStream.readMessage(zzai.zzd(),registryLite);
              if(subBuilder != null){
                subBuilder.mergeFrom(zzb);
                zzb = (zzai)subBuilder.buildPartial();
              }
            }else if(tag==26){
              zzc = inputStream.readStringRequireUtf8();
            }else if(tag==34){
              GeneratedMessageLite.Builder subBuilder = null;
              if(zzd != null){
                subBuilder = (zzaf.zza)zzd.toBuilder();
              }
              zzd = (zzaf)inputStream.readMessage(zzaf.zze(), registryLite);
              if(subBuilder != null){
                subBuilder.mergeFrom(zzd);
                zzd = (zzaf)subBuilder.buildPartial();
              }
            }else if(tag==42){
              GeneratedMessageLite.Builder subBuilder = null;
              if(zze != null){
                subBuilder = (zzad.zza)zze.toBuilder();
              }
              zze = (zzad)inputStream.readMessage(zzad.zzc(), registryLite);
              if(subBuilder != null){
                subBuilder.mergeFrom(zze);
                zze = (zzad)subBuilder.buildPartial();
              }
            }else if(tag==50){
              zzf = inputStream.readStringRequireUtf8();
            }else if(!inputStream.skipField(tag)){
              done = true;
            }
          }catch(InvalidProtocolBufferException ex){
            // Parse errors escape unchecked, carrying this partly filled message; other IO errors
            // are wrapped first.
            throw new RuntimeException(ex.setUnfinishedMessage(this));
          }catch(IOException emsg){
            throw new RuntimeException(new InvalidProtocolBufferException(emsg.getMessage()).setUnfinishedMessage(this));
          }
        }
        // A finished parse falls through to here and returns the default instance below.
        case GET_DEFAULT_INSTANCE:
          break;
        case GET_PARSER:
          // Double-checked locking builds the parser once; the volatile field makes it visible to
          // other threads.
          if(zzh == null){
            synchronized(zzah.class){
              if(zzh ==null){
                zzh = new DefaultInstanceBasedParser<>(zzg);
              }
            }
          }
          return zzh;
        default:
          throw new UnsupportedOperationException();

    }
    return zzg;
  }

  public static volatile Parser<zzah> zzh;

  public final boolean zza(){
    return zza != null;
  }

  /**
   * Returns field 1, or zzai's default instance when it is unset; zza() tests presence.
   */
  public final zzai zzb(){
    zzai instance = zza;
    if(instance == null){
      instance = zzai.zzc();
    }
    return instance;
  }

  public final boolean zzc(){
    return zzb != null;
  }

  public final zzai zzd(){
    zzai instance = zzb;
    if(instance == null){
      instance = zzai.zzc();
    }
    return instance;
  }

  public final String zze(){
    return zzc;
  }

  public final boolean zzf(){
    return zzd != null;
  }

  public final zzaf zzg(){
    zzaf instance = zzd;
    if(instance == null){
      instance = zzaf.zzd();
    }
    return instance;
  }

  public final boolean zzh(){
    return zze != null;
  }

  public final zzad zzi(){
    zzad instance = zze;
    if(instance == null){
      instance = zzad.zzb();
    }
    return instance;
  }

  public final String zzj(){
    return zzf;
  }
}
