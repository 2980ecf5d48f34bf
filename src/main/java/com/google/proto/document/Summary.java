/*
 * Holds a lite protocol buffer message and converts it to and from the wire format: a repeated
 * list of FiamLog.Entry messages as field 1 and a 64-bit count as field 2. The protobuf runtime
 * calls dynamicMethod to create instances, builders and the parser, to merge through a visitor and
 * to parse from a stream. getSerializedSize and writeTo emit the entries first and then the count,
 * leaving out a count of zero. The static block creates the immutable default instance that
 * newBuilder, parser and SummaryBuilder start from.
 */
package com.google.proto.document;

import com.google.proto.client.api.model.FiamLog;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtobufArrayList;

import java.io.IOException;
import java.util.List;

import messages.Contracts.Payload;

public final class Summary extends GeneratedMessageLite<Summary, Summary.SummaryBuilder> implements Payload {
    public static final Summary defaultInstance;
    public static volatile Parser<Summary> parser;
    public int bitField;
    /**
     * Zero is treated as unset and is not serialized.
     */
    public long count;
    /**
     * Begins as the shared frozen empty list and is replaced by a mutable copy before parsing adds
     * to it.
     */
    public Internal.ProtobufList<FiamLog.Entry> entries = ProtobufArrayList.emptyList();

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        GeneratedMessageLite.DefaultInstanceBasedParser defaultInstanceBasedParser;
        boolean done;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Summary();
            case IS_INITIALIZED:
                return this.defaultInstance;
            case MAKE_IMMUTABLE:
                this.entries.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new SummaryBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                Summary other = (Summary) arg2;
                this.entries = visitor.visitList(this.entries, other.entries);
                // A count is considered present only when it is nonzero.
                this.count = visitor.visitLong(this.count != 0, this.count, other.count != 0, other.count);
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    this.bitField |= other.bitField;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg1;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg2;
                // Reads fields until the end of input or a tag that cannot be skipped.
                done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 10 is field 1 with length-delimited type 2 (1 << 3 | 2), and tag 16
                        // is field 2 with varint type 0 (2 << 3 | 0). A tag of 0 marks the end of
                        // input.
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // Copies the list into a mutable one before the first entry is added.
                            if (!this.entries.isModifiable()) {
                                this.entries = GeneratedMessageLite.mutableCopy(this.entries);
                            }
                            this.entries.add(input.readMessage(FiamLog.Entry.parser(), registry));
                        } else if (tag == 16) {
                            // A later field 2 overwrites any earlier value rather than adding to
                            // it.
                            this.count = input.readInt64();
                        } else if (!input.skipField(tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Rethrows unchecked, with the partly parsed message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Builds the parser once from the default instance, with double-checked locking on
                // the volatile field.
                if (this.parser == null) {
                    synchronized (Summary.class) {
                        if (this.parser == null) {
                            defaultInstanceBasedParser = new GeneratedMessageLite.DefaultInstanceBasedParser(defaultInstance);
                            this.parser = defaultInstanceBasedParser;
                        }
                    }
                }
                return this.parser;
            default:
                throw new UnsupportedOperationException();
        }
        return this.defaultInstance;
    }


    public static SummaryBuilder newBuilder() {
        return defaultInstance.toBuilder();
    }

    public static Summary getDefaultInstance() {
        return defaultInstance;
    }

    public static Parser<Summary> parser() {
        return defaultInstance.getParserForType();
    }

    @Override
    public final int getSerializedSize() {
        // -1 marks a size that has not been computed yet.
        int i = this.memoizedSerializedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < this.entries.size(); i3++) {
            // Each entry adds its tag, length prefix and body.
            i2 += CodedOutputStream.computeMessageSize(1, this.entries.get(i3));
        }
        // Leaving out a zero count keeps the size equal to what writeTo emits.
        if (this.count != 0) {
            i2 += CodedOutputStream.computeInt64Size(2, this.count);
        }
        this.memoizedSerializedSize = i2;
        return i2;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Entries are written before the count, matching the order of the size computation.
        for (int i = 0; i < this.entries.size(); i++) {
            output.writeMessage(1, this.entries.get(i));
        }
        if (this.count != 0) {
            output.writeInt64(2, this.count);
        }
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public final List<FiamLog.Entry> getEntriesList() {
        return this.entries;
    }

    public final long getCount() {
        return this.count;
    }

    static {
        Summary summary = new Summary();
        defaultInstance = summary;
        // The frozen default instance is shared by newBuilder, parser and every builder.
        summary.makeImmutable();
    }

    public static final class SummaryBuilder extends GeneratedMessageLite.Builder<Summary, SummaryBuilder> implements Payload  {
        // Stores the passed value.
        public final SummaryBuilder setCount(long value) {
            // Ensures the builder works on its own instance before the field is written directly;
            // a primitive long needs no null check.
            copyOnWrite();
            ((Summary) this.instance).count = value;
            return this;
        }

        public SummaryBuilder() {
            super(Summary.defaultInstance);
        }
    }
}
