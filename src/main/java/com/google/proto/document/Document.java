/*
 * Holds a lite protocol buffer message and converts it to and from the wire format: a string name
 * as field 1, a Header as field 2, a repeated list of Item messages as field 3 and a Stats message
 * as field 4. The protobuf runtime calls dynamicMethod to create instances, builders and the
 * parser, to merge through a visitor and to parse from a stream. getSerializedSize and writeTo
 * walk the same fields in the same order. The static block builds the shared immutable default
 * instance that builders and the parser start from, and DocumentBuilder calls copyOnWrite before
 * each change it makes through the static setters.
 */
package com.google.proto.document;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtobufArrayList;
import com.google.shared.proto.metrics.data.StatsProtos.Stats;

import java.io.IOException;

import messages.Contracts.Payload;

public final class Document extends GeneratedMessageLite<Document, Document.DocumentBuilder> implements Payload {
    public static final Document defaultInstance;
    public static volatile Parser<Document> parser;
    /**
     * OR-ed together with the other message's bits when merging.
     */
    public int bitField;
    public Header info;
    public Stats stats;
    public String name_ = "";
    /**
     * Starts as the shared empty list, which cannot be modified, so parsing and addAllItems
     * replace it with a mutable copy before adding.
     */
    public Internal.ProtobufList<Item> items = ProtobufArrayList.emptyList();


    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
        GeneratedMessageLite.DefaultInstanceBasedParser defaultInstanceBasedParser;
        boolean done;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Document();
            case IS_INITIALIZED:
                return this.defaultInstance;
            case MAKE_IMMUTABLE:
                this.items.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new DocumentBuilder();
            case VISIT:
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg1;
                Document other = (Document) arg2;
                // Presence of the name is judged by non-emptiness, so an empty string counts as
                // unset.
                this.name_ = visitor.visitString(!this.name_.isEmpty(), this.name_, !other.name_.isEmpty(), other.name_);
                this.info = (Header) visitor.visitMessage(this.info, other.info);
                this.items = visitor.visitList(this.items, other.items);
                this.stats = (Stats) visitor.visitMessage(this.stats, other.stats);
                // The bits are combined only for the merge visitor, not for any other visitor
                // passed in.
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
                        // A tag packs (field << 3) | wire type, so 10, 18, 26 and 34 are fields 1
                        // to 4 with length-delimited type 2; for example, 26 = 3 << 3 | 2. readTag
                        // returns 0 at the end of input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.name_ = input.readStringRequireUtf8();
                        } else if (tag == 18) {
                            // If a Header is already present, the newly read one is merged into it
                            // rather than replacing it, so repeated occurrences of field 2
                            // combine.
                            Header.HeaderBuilder messageBuilder = null;
                            if (this.info != null) {
                                messageBuilder = (Header.HeaderBuilder) this.info.toBuilder();
                            }
                            Header header = (Header) input.readMessage(Header.parser(), registry);
                            this.info = header;
                            if (messageBuilder != null) {
                                messageBuilder.mergeFrom(header);
                                this.info = (Header) messageBuilder.buildPartial();
                            }
                        } else if (tag == 26) {
                            // The list may still be the frozen empty default, so it is copied into
                            // a mutable list before the first add.
                            if (!this.items.isModifiable()) {
                                this.items = GeneratedMessageLite.mutableCopy(this.items);
                            }
                            this.items.add(input.readMessage(Item.parser(), registry));
                        } else if (tag == 34) {
                            // Same merge-into-existing handling as for the Header, so a second
                            // field 4 combines with the first.
                            Stats.StatsBuilder statsBuilderVar = null;
                            if (this.stats != null) {
                                statsBuilderVar = (Stats.StatsBuilder) this.stats.toBuilder();
                            }
                            this.stats = (Stats) input.readMessage(Stats.parser(), registry);
                            if (statsBuilderVar != null) {
                                statsBuilderVar.mergeFrom(this.stats);
                                this.stats = (Stats) statsBuilderVar.buildPartial();
                            }
                        } else if (!input.skipField(tag)) {
                            // Unknown fields are skipped; skipField returns false for an end-group
                            // tag, which also stops the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Attaches the partly parsed message to the exception and rethrows it
                        // unchecked, because dynamicMethod declares no checked exceptions.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e2) {
                        // Other I/O failures are wrapped as a protocol buffer exception so that
                        // callers see a single exception type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile field, so the parser is built once,
                // lazily, from the default instance.
                if (this.parser == null) {
                    synchronized (Document.class) {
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


    /**
     * Rejects null with NullPointerException before assigning, so the field is either null (unset)
     * or a real message.
     */
    public static void setStats(Document document, Stats stats) {
        if (stats == null) {
            throw new NullPointerException();
        } else {
            document.stats = stats;
            return;
        }
    }

    public static void setInfo(Document document, Header info) {
        if (info == null) {
            throw new NullPointerException();
        } else {
            document.info = info;
            return;
        }
    }

    public static void setName(Document document, String name) {
        if (name == null) {
            throw new NullPointerException();
        } else {
            document.name_ = name;
            return;
        }
    }

    /**
     * The returned builder starts from the empty default instance.
     */
    public static DocumentBuilder newBuilder() {
        return defaultInstance.toBuilder();
    }

    public static Document getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Substitutes the default Header when none is set, so the result is never null.
     */
    private Header getInfo() {
        Header header;
        if (this.info == null) {
            header = Header.getDefaultInstance();
        } else {
            header = this.info;
        }
        return header;
    }

    private Stats getStats() {
        Stats stats;
        if (this.stats == null) {
            stats = Stats.getDefaultInstance();

        } else {
            stats = this.stats;

        }
        return stats;
    }

    @Override
    public final int getSerializedSize() {
        int i;
        int i2 = 0;
        // -1 means the size has not been computed yet; otherwise the cached value is returned.
        int i3 = this.memoizedSerializedSize;
        if (i3 != -1) {
            return i3;
        }
        // An empty name is not counted, which matches writeTo skipping it.
        if (this.name_.isEmpty()) {
            i = 0;
        } else {
            i = 0 + CodedOutputStream.computeStringSize(1, this.name_);
        }
        if (this.info != null) {
            i += CodedOutputStream.computeMessageSize(2, getInfo());
        }
        for (; i2 < this.items.size(); i2++) {
            // Each item adds its own tag, length prefix and body.
            i += CodedOutputStream.computeMessageSize(3, this.items.get(i2));
        }
        if (this.stats != null) {
            i += CodedOutputStream.computeMessageSize(4, getStats());
        }
        // Caches the total for later calls.
        this.memoizedSerializedSize = i;
        return i;
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Writes fields in ascending order, 1 to 4; what gets written must stay in step with
        // getSerializedSize, or the cached size will not match the bytes produced.
        if (!this.name_.isEmpty()) {
            output.writeString(1, this.name_);
        }
        if (this.info != null) {
            output.writeMessage(2, getInfo());
        }
        for (int i = 0; i < this.items.size(); i++) {
            output.writeMessage(3, this.items.get(i));
        }
        if (this.stats != null) {
            output.writeMessage(4, getStats());
        }
    }

    static {
        Document document = new Document();
        defaultInstance = document;
        // Freezing the default instance also freezes its empty items list, so shared users cannot
        // change it.
        document.makeImmutable();
    }

    public static final class DocumentBuilder extends GeneratedMessageLite.Builder<Document, DocumentBuilder> implements Payload {
        /**
         * Copies the instance if it is shared, then makes the list mutable before appending every
         * value.
         */
        public final DocumentBuilder addAllItems(Iterable<? extends Item> values) {
            copyOnWrite();
            Document document = this.instance;
            if (!document.items.isModifiable()) {
                document.items = GeneratedMessageLite.mutableCopy(document.items);
            }
            AbstractMessageLite.Builder.addAll(values, document.items);
            return this;
        }

        /**
         * copyOnWrite runs before the setter, so the null check and assignment affect only this
         * builder's own instance.
         */
        public final DocumentBuilder setStats(Stats value) {
            copyOnWrite();
            Document.setStats(this.instance, value);
            return this;
        }

        public final DocumentBuilder setInfo(Header value) {
            copyOnWrite();
            Document.setInfo(this.instance, value);
            return this;
        }

        public final DocumentBuilder setName(String value) {
            copyOnWrite();
            Document.setName(this.instance, value);
            return this;
        }

        public DocumentBuilder() {
            // Every builder starts from the default instance.
            super(Document.defaultInstance);
        }
    }
}
