/*
 * Holds a protobuf-lite message of two UTF-8 string fields, numbers 1 and 2, where an empty string
 * means unset. getSerializedSize and writeTo skip empty strings, and dynamicMethod serves the
 * runtime's requests for instances, builders, merging and parsing. The immutable default instance
 * zzc backs the builder, the parser and zzc(). zzah parses its fields 1 and 2 with this type's
 * parser.
 */
package com.google.firebase.inappmessaging;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

// Protobuf-lite message with two string fields
public final class zzai extends GeneratedMessageLite<zzai, zzai.zza> implements
    a.zza.zzb {
  /**
   * Default instance, made immutable in the static block before any use.
   */
  public static final zzai zzc;
  static {
    zzc = new zzai();
    zzc.makeImmutable();
  }

  public String zza = "";
  public String zzb = "";

  public static final class zza extends GeneratedMessageLite.Builder<zzai, zza> implements a.zza.zzb{
    public zza(){
      super(zzai.zzc);
    }
  }
  @Override
  public final Object dynamicMethod(MethodToInvoke methodToInvoke, Object arg0, Object arg1){
    switch(methodToInvoke){
      case NEW_MUTABLE_INSTANCE:
        return new zzai();
      case IS_INITIALIZED:
        return zzc;
      case MAKE_IMMUTABLE:
        return null;
      case NEW_BUILDER:
        return new zza();
      case VISIT:
        Visitor visitor = (Visitor)arg0;
        zzai other = (zzai)arg1;
        // The visitor merges in the strings from other, with non-emptiness serving as the presence
        // flag.
        zza = visitor.visitString(!zza.isEmpty(), zza, !other.zza.isEmpty(), other.zza);
        this.zzb = visitor.visitString(!this.zzb.isEmpty(), this.zzb, !other.zzb.isEmpty(),other.zzb);
        MergeFromVisitor InstanceVisitor = MergeFromVisitor.INSTANCE;
        return this;
      case MERGE_FROM_STREAM:
        CodedInputStream inputStream = (CodedInputStream)arg0;
        boolean done = false;
        while(!done){
          try{
          // Tag 10 is field 1 and tag 18 is field 2, both length-delimited (number << 3 | 2); tag
          // 0 ends input and other fields are skipped.
          int tag = inputStream.readTag();
          if(tag==0){
            done = true;
          }else if(tag ==10){
            this.zza = inputStream.readStringRequireUtf8();
          }else if(tag == 18){
            this.zzb = inputStream.readStringRequireUtf8();
          }else if(!inputStream.skipField(tag)){
            done = true;
          }
          }catch(InvalidProtocolBufferException ex){
            // Errors become unchecked exceptions that carry this partly parsed message.
            throw new RuntimeException(ex.setUnfinishedMessage(this));
          }catch(IOException e){
            throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
      // Parsing falls through to here and ends by returning the default instance.
      case GET_DEFAULT_INSTANCE:
        break;
      case GET_PARSER:
        // The parser is built once under a class lock; the volatile field publishes it to other
        // threads.
        if(zzd ==null){
          synchronized (zzai.class){
            if(zzd ==null){
              zzd = new DefaultInstanceBasedParser<>(zzc);
            }
          }
        }
        return zzd;
      default:
        throw new UnsupportedOperationException();

    }
    return zzc;


  }
  public static zzai zzc(){
    return zzc;
  }

  public static volatile Parser<zzai> zzd;

  public final String zza(){
    return this.zza;
  }

  public final String zzb(){
    return this.zzb;
  }

  @Override
  public final int getSerializedSize(){
    int serializedSize = this.memoizedSerializedSize;
    // Reuses the size cached in memoizedSerializedSize; -1 means it has not been computed yet.
    if(serializedSize != -1){
      return serializedSize;
    }else{
      serializedSize = 0;
      if(!this.zza.isEmpty()){
        serializedSize=0+CodedOutputStream.computeStringSize(1,this.zza);
      }
      if(!this.zzb.isEmpty()){
        serializedSize+=CodedOutputStream.computeStringSize(2, this.zzb);
      }
      this.memoizedSerializedSize = serializedSize;
      return serializedSize;
    }
  }

  @Override
  public final void writeTo(CodedOutputStream output)
      throws IOException {
    // Writes in field order under the same checks as getSerializedSize.
    if(!this.zza.isEmpty()){
      output.writeString(1,this.zza);
    }
    if(!this.zzb.isEmpty()){
      output.writeString(2,this.zzb);
    }
  }

  public static Parser<zzai> zzd(){
    return zzc.getParserForType();
  }
}
