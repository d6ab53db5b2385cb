/*
 * Defines three protocol-buffer message types, each as an immutable message class paired with a
 * mutable Builder, plus the static descriptor state they all share. Bytes come in through PARSER,
 * whose private constructor reads tags one by one, sets a presence bit per field in bitField0_ and
 * keeps unrecognised fields. Objects are built through a Builder, whose build() rejects a result
 * that lacks any required field. Output goes through writeTo, which writes only fields whose
 * presence bit is set and then appends the kept unknown fields. The reflection methods
 * (getDescriptor, internalGetFieldAccessorTable) depend on the static block at the end of dc,
 * which parses the embedded descriptor and fills the descriptor and accessor-table fields before
 * any message is used.
 */
package message.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

/**
 * Holder for the three message types and their shared descriptor state; the private constructor
 * keeps it from being instantiated, and its static fields are filled only by the static block at
 * the end of the class.
 */
public final class dc {
  private dc() {}
  /**
   * Leaves the registry untouched because no extensions are declared here, so calling it is
   * harmless and needed by no other step in this class.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by InputDiagnosticLog and its Builder, so code that only reads the two
   * fields can accept either a finished message or a builder still being filled.
   */
  public interface InputDiagnosticLogOrBuilder
      extends com.google.protobuf.MessageOrBuilder
  {

    /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    boolean hasDiagnosticLog();
    /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    com.google.protobuf.ByteString getDiagnosticLog();

    /**
     * <code>required int64 log_time = 2;</code>
     */
    boolean hasLogTime();
    /**
     * <code>required int64 log_time = 2;</code>
     */
    long getLogTime();
  }

  /**
   * Protobuf type {@code message.model.dc.InputDiagnosticLog}
   */
  public static final class InputDiagnosticLog extends
      GeneratedMessage
      implements InputDiagnosticLogOrBuilder {
    // Use InputDiagnosticLog.newBuilder() to construct.
    private InputDiagnosticLog(GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial; the base constructor takes the builder's state, and
      // the builder's unknown fields are carried over so they survive into the built message.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to create the default instance; the flag does nothing beyond
     * picking this overload, and the fields are set afterwards by initFields.
     */
    private InputDiagnosticLog(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared instance with every field at its default and no presence bits set; Builder.mergeFrom
     * compares against it by identity to skip work.
     */
    private static final InputDiagnosticLog defaultInstance;
    public static InputDiagnosticLog getDefaultInstance() {
      return defaultInstance;
    }

    public InputDiagnosticLog getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Declared final yet assigned inside the parsing constructor's finally block, which still
     * counts as a single definite assignment on every path through that constructor.
     */
    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parses one message from the stream; it does not check required fields, which is left to the
     * caller (AbstractParser.parseFrom checks, parsePartialFrom does not).
     */
    private InputDiagnosticLog(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Must run first: the loop only assigns fields it meets, so any field absent from the input
      // keeps the default set here, an empty ByteString or 0.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag of 0 is returned at the end of the input or the current length limit, which the
          // case below uses to stop the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 shifted left three bits with wire type 2 (1 << 3 | 2). If the
            // field appears twice in the input, the later value overwrites the earlier one.
            case 10: {
              this.bitField0_ |= 0x00000001;
              this.diagnosticLog_ = input.readBytes();
              break;
            }
            // Tag 16 is field 2 with wire type 0, a varint (2 << 3 | 0). A field 2 sent with
            // another wire type, such as length-delimited tag 18, will not match here and falls to
            // the default branch, leaving hasLogTime false.
            case 16: {
              this.bitField0_ |= 0x00000002;
              this.logTime_ = input.readInt64();
              break;
            }
            // Any unmatched tag, including a known field number with the wrong wire type, goes
            // here and is stored in unknownFields so it is written back out unchanged by writeTo.
            default: {
              // stop at the first field that cannot be kept as unknown
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching the half-built message lets Builder.mergeFrom(CodedInputStream, ...) recover
        // the fields read before the error and merge them before rethrowing.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped so callers see only InvalidProtocolBufferException, again
        // carrying the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so a partial message handed out with an exception
        // still has its unknown fields and a non-null field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    public boolean hasDiagnosticLog() {
      // extract bit 0 (mask 0x00000001) from bitField0_, check equality to 0x00000001
      return ((this.bitField0_ & 0x00000001) == 0x00000001);
    }
        /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    public com.google.protobuf.ByteString getDiagnosticLog() {
      // Returns the empty ByteString set by initFields when the field was never read or set; use
      // hasDiagnosticLog to tell an empty value from an absent one.
      return this.diagnosticLog_;
    }

    /**
     * <code>required int64 log_time = 2;</code>
     */
    public boolean hasLogTime() {
      // extract bit 1 (mask 0x00000002) from bitField0_, check equality to 0x00000002
      return ((this.bitField0_ & 0x00000002) == 0x00000002);
    }
        /**
     * <code>required int64 log_time = 2;</code>
     */
    public long getLogTime() {
      return this.logTime_;
    }

    /**
     * Returns the message descriptor stored on dc; it is set when dc's static block runs, which
     * loading dc before this method can return guarantees.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return dc.internal_static_message_model_dc_InputDiagnosticLog_descriptor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds the reflective accessors on first use, matching the names listed in dc's assigner
      // ("DiagnosticLog", "LogTime") to getter and setter methods on this class and its Builder.
      return dc.internal_static_message_model_dc_InputDiagnosticLog_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              InputDiagnosticLog.class, InputDiagnosticLog.Builder.class);
    }

    /**
     * Single parser for this type; every static parseFrom overload delegates to it, and its
     * parsePartialFrom only builds the message without checking required fields.
     */
    public static com.google.protobuf.Parser<InputDiagnosticLog> PARSER =
        new com.google.protobuf.AbstractParser<InputDiagnosticLog>() {
      public InputDiagnosticLog parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new InputDiagnosticLog(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<InputDiagnosticLog> getParserForType() { return PARSER; }

    /**
     * Presence bits: bit 0 (mask 1) for diagnosticLog_, bit 1 (mask 2) for logTime_. A value of 3
     * means both fields were set or read.
     */
    private int bitField0_;
    public static final int DIAGNOSTIC_LOG_FIELD_NUMBER = 1;
    private com.google.protobuf.ByteString diagnosticLog_;
    public static final int LOG_TIME_FIELD_NUMBER = 2;
    private long logTime_;

    /**
     * Restores every field to its default, used both by the parsing constructor and for the
     * default instance; it does not touch bitField0_.
     */
    private void initFields() {
      this.diagnosticLog_ = com.google.protobuf.ByteString.EMPTY;
      this.logTime_ = 0L;
    }
    /**
     * Three-state cache: -1 not yet computed, 0 missing a required field, 1 complete. Caching is
     * sound because the message does not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Both fields are required, so either presence bit being unset makes the message incomplete;
      // for example bitField0_ of 1 fails the second check.
      if (!hasDiagnosticLog()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasLogTime()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
        throws java.io.IOException {
      // Fills the size memo before writing; the returned value is not used by writeTo itself.
      getSerializedSize();
      // A field is written only if its presence bit is set, not by comparing against the default:
      // setLogTime(0) on a builder still produces tag 16 followed by a single zero byte.
      if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, this.diagnosticLog_);
      }
      if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, this.logTime_);
      }
      // Unknown fields go after the known ones, so data this class did not recognise is passed
      // through on re-serialization.
      getUnknownFields().writeTo(output);
    }

    /**
     * Cached byte count, -1 until first computed; valid for the message's life because the fields
     * never change after construction.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) return size;

      // Worked example: a 3-byte diagnosticLog costs 1 tag byte, 1 length byte and 3 data bytes, 5
      // in all; logTime 5 costs 1 tag byte and 1 varint byte; total 7 plus any unknown fields.
      size = 0;
      if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, this.diagnosticLog_);
      }
      if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, this.logTime_);
      }
      size += getUnknownFields().getSerializedSize();
      this.memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization goes through writeReplace, which hands back the replacement object the
     * base class produces instead of this object's fields.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected Object
        writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static InputDiagnosticLog parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Throws InvalidProtocolBufferException both for malformed bytes and for input lacking
      // either required field, since the parser checks completeness after parsing.
      return PARSER.parseFrom(data);
    }
    public static InputDiagnosticLog parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static InputDiagnosticLog parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static InputDiagnosticLog parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static InputDiagnosticLog parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static InputDiagnosticLog parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static InputDiagnosticLog parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Reads a varint length prefix and then that many bytes, so several messages can be read one
      // after another from a single stream.
      return PARSER.parseDelimitedFrom(input);
    }
    public static InputDiagnosticLog parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static InputDiagnosticLog parseFrom(
        CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static InputDiagnosticLog parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Each call returns a fresh, empty Builder with no presence bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(InputDiagnosticLog prototype) {
      // Copies the prototype's set fields and unknown fields into a new builder; passing the
      // default instance yields an empty builder because of the identity check in mergeFrom.
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is held inside another builder; the parent is told through onChanged
     * whenever this builder is modified.
     */
    @Override
    protected Builder newBuilderForType(
        GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code message.model.dc.InputDiagnosticLog}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements InputDiagnosticLogOrBuilder {
      /**
       * Same descriptor as the message class, exposed on the Builder for reflective use.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return dc.internal_static_message_model_dc_InputDiagnosticLog_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return dc.internal_static_message_model_dc_InputDiagnosticLog_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                InputDiagnosticLog.class, Builder.class);
      }

      /**
       * Private so builders are made only through newBuilder or newBuilderForType.
       */
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body is empty because these messages hold no message-typed fields that would need
       * nested field builders.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field to its default and clears its bit in turn, ending with bitField0_ at 0
       * for these two fields.
       */
      public Builder clear() {
        super.clear();
        this.diagnosticLog_ = com.google.protobuf.ByteString.EMPTY;
        this.bitField0_ = (this.bitField0_ & (~0x00000001));
        this.logTime_ = 0L;
        this.bitField0_ = (this.bitField0_ & (~0x00000002));
        return this;
      }

      public Builder clone() {
        // Copies through buildPartial, so a builder missing required fields can still be cloned
        // without an exception.
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return dc.internal_static_message_model_dc_InputDiagnosticLog_descriptor;
      }

      public InputDiagnosticLog getDefaultInstanceForType() {
        return InputDiagnosticLog.getDefaultInstance();
      }

      /**
       * Throws if a required field is missing, so callers who need to keep incomplete data should
       * use buildPartial instead.
       */
      public InputDiagnosticLog build() {
        InputDiagnosticLog result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Values are copied whether or not their bits are set; only the presence bits decide what
       * counts as set in the result. The message gets a fresh bit field rebuilt bit by bit.
       */
      public InputDiagnosticLog buildPartial() {
        InputDiagnosticLog result = new InputDiagnosticLog(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The ByteString reference is shared with the builder, which is safe to do because
        // ByteString values cannot be changed.
        result.diagnosticLog_ = this.diagnosticLog_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.logTime_ = this.logTime_;
        result.bitField0_ = to_bitField0_;
        // Tells the base builder the message has been produced, so later modifications are tracked
        // as changes again.
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        // A message of this exact type takes the typed fast path; any other Message is merged by
        // the base class through reflection.
        if (other instanceof InputDiagnosticLog) {
          return mergeFrom((InputDiagnosticLog)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Only fields set on other overwrite this builder's fields; unset ones leave it as is.
       * Example: this holds logTime 5, other holds only diagnosticLog, so logTime stays 5 after
       * the merge.
       */
      public Builder mergeFrom(InputDiagnosticLog other) {
        if (other == InputDiagnosticLog.getDefaultInstance()) return this;
        if (other.hasDiagnosticLog()) {
          setDiagnosticLog(other.getDiagnosticLog());
        }
        if (other.hasLogTime()) {
          setLogTime(other.getLogTime());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Recomputed on every call rather than memoized, because the builder's fields can change
       * between calls.
       */
      public final boolean isInitialized() {
        if (!hasDiagnosticLog()) {
          
          return false;
        }
        if (!hasLogTime()) {
          
          return false;
        }
        return true;
      }

      /**
       * Merges parsed data into this builder. On a parse error the partial message from the
       * exception is merged in the finally block before the exception propagates, so the builder
       * keeps the fields that were read.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        InputDiagnosticLog parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (InputDiagnosticLog) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The builder's own presence bits, using the same bit layout as the message's bitField0_;
       * buildPartial copies them over.
       */
      private int bitField0_;

      private com.google.protobuf.ByteString diagnosticLog_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public boolean hasDiagnosticLog() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
            /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public com.google.protobuf.ByteString getDiagnosticLog() {
        return diagnosticLog_;
      }

      /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public Builder setDiagnosticLog(com.google.protobuf.ByteString value) {
        // Nulls are refused so a set field never holds null, which writeTo and getSerializedSize
        // rely on.
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000001);
        diagnosticLog_ = value;
        onChanged();
        return this;
      }

      /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public Builder clearDiagnosticLog() {
        this.bitField0_ = (this.bitField0_ & (~0x00000001));
        // Restores the default instance's value, the empty ByteString, after clearing the bit.
        diagnosticLog_ = getDefaultInstance().getDiagnosticLog();
        onChanged();
        return this;
      }

      private long logTime_ ;
      /**
       * <code>required int64 log_time = 2;</code>
       */
      public boolean hasLogTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
            /**
       * <code>required int64 log_time = 2;</code>
       */
      public long getLogTime() {
        return logTime_;
      }

      /**
       * <code>required int64 log_time = 2;</code>
       */
      public Builder setLogTime(long value) {
        // Any long is accepted, including negative values, with no range check; the presence bit
        // is set before the value is stored.
        this.bitField0_ = (this.bitField0_ | 0x00000002);
        logTime_ = value;
        onChanged();
        return this;
      }

      /**
       * <code>required int64 log_time = 2;</code>
       */
      public Builder clearLogTime() {
        this.bitField0_ = (this.bitField0_ & (~0x00000002));
        logTime_ = 0L;
        onChanged();
        return this;
      }
    }

    static {
      // Runs after PARSER is initialised because static initialisers run in textual order; the
      // default instance's bitField0_ stays 0, so every has-method on it returns false.
      defaultInstance = new InputDiagnosticLog(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by OutputDiagnosticLog and its Builder; each string field offers both a
   * decoded String getter and a raw ByteString getter.
   */
  public interface OutputDiagnosticLogOrBuilder
      extends com.google.protobuf.MessageOrBuilder
  {

    /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    boolean hasDiagnosticLog();
    /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    com.google.protobuf.ByteString getDiagnosticLog();

    /**
     * <code>required int64 log_time = 2;</code>
     */
    boolean hasLogTime();
    /**
     * <code>required int64 log_time = 2;</code>
     */
    long getLogTime();

    /**
     * <code>required string phone_id = 3;</code>
     */
    boolean hasPhoneId();
    /**
     * <code>required string phone_id = 3;</code>
     */
    java.lang.String getPhoneId();
    /**
     * <code>required string phone_id = 3;</code>
     */
    com.google.protobuf.ByteString
        getPhoneIdBytes();

    /**
     * <code>required string user_account = 4;</code>
     */
    boolean hasUserAccount();
    /**
     * <code>required string user_account = 4;</code>
     */
    java.lang.String getUserAccount();
    /**
     * <code>required string user_account = 4;</code>
     */
    com.google.protobuf.ByteString
        getUserAccountBytes();

    /**
     * <code>optional string instrument_sn = 5;</code>
     */
    boolean hasInstrumentSn();
    /**
     * <code>optional string instrument_sn = 5;</code>
     */
    java.lang.String getInstrumentSn();
    /**
     * <code>optional string instrument_sn = 5;</code>
     */
    com.google.protobuf.ByteString
        getInstrumentSnBytes();

    /**
     * <code>optional string organization_name = 100 [default = "Default"];</code>
     */
    boolean hasOrganizationName();
    /**
     * <code>optional string organization_name = 100 [default = "Default"];</code>
     */
    java.lang.String getOrganizationName();
    /**
     * <code>optional string organization_name = 100 [default = "Default"];</code>
     */
    com.google.protobuf.ByteString
        getOrganizationNameBytes();
  }

  /**
   * Protobuf type {@code message.model.dc.OutputDiagnosticLog}
   */
  public static final class OutputDiagnosticLog extends
      GeneratedMessage
      implements OutputDiagnosticLogOrBuilder {
    // Use OutputDiagnosticLog.newBuilder() to construct.
    private OutputDiagnosticLog(GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial; string fields arrive later in the same call, as
      // either String or ByteString objects.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private OutputDiagnosticLog(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final OutputDiagnosticLog defaultInstance;
    public static OutputDiagnosticLog getDefaultInstance() {
      return defaultInstance;
    }

    public OutputDiagnosticLog getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private OutputDiagnosticLog(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Sets the string fields to "" and organizationName_ to "Default", so anything missing from
      // the input reads back as those values.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              this.bitField0_ |= 0x00000001;
              this.diagnosticLog_ = input.readBytes();
              break;
            }
            case 16: {
              this.bitField0_ |= 0x00000002;
              this.logTime_ = input.readInt64();
              break;
            }
            // Tag 26 is field 3 with wire type 2 (3 << 3 | 2); tags 34 and 42 below follow the
            // same rule for fields 4 and 5.
            case 26: {
              this.bitField0_ |= 0x00000004;
              // The string is kept as raw bytes without UTF-8 checking; decoding is put off until
              // getPhoneId is called.
              this.phoneId_ = input.readBytes();
              break;
            }
            case 34: {
              this.bitField0_ |= 0x00000008;
              this.userAccount_ = input.readBytes();
              break;
            }
            case 42: {
              this.bitField0_ |= 0x00000010;
              this.instrumentSn_ = input.readBytes();
              break;
            }
            // Tag 802 is field 100 with wire type 2 (100 << 3 | 2); as a varint it takes two
            // bytes, 0xA2 0x06, unlike the one-byte tags above.
            case 802: {
              this.bitField0_ |= 0x00000020;
              this.organizationName_ = input.readBytes();
              break;
            }
            default: {
              // stop at the first field that cannot be kept as unknown
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    public boolean hasDiagnosticLog() {
      // extract bit 0 (mask 0x00000001) from bitField0_, check equality to 0x00000001
      return ((this.bitField0_ & 0x00000001) == 0x00000001);
    }
        /**
     * <code>required bytes diagnostic_log = 1;</code>
     */
    public com.google.protobuf.ByteString getDiagnosticLog() {
      return this.diagnosticLog_;
    }

    /**
     * <code>required int64 log_time = 2;</code>
     */
    public boolean hasLogTime() {
      // extract bit 1 (mask 0x00000002) from bitField0_, check equality to 0x00000002
      return ((this.bitField0_ & 0x00000002) == 0x00000002);
    }
        /**
     * <code>required int64 log_time = 2;</code>
     */
    public long getLogTime() {
      return this.logTime_;
    }

    /**
     * <code>required string phone_id = 3;</code>
     */
    public boolean hasPhoneId() {
      // extract bit 2 (mask 0x00000004) from bitField0_, check equality to 0x00000004
      return ((this.bitField0_ & 0x00000004) == 0x00000004);
    }
        /**
     * <code>required string phone_id = 3;</code>
     */
    public java.lang.String getPhoneId() {
      // The field holds either a String or a ByteString. A ByteString is decoded each time, and
      // the String is kept in its place only when the bytes are valid UTF-8, so invalid bytes are
      // never replaced by their lossy decoding and re-serialize unchanged.
      Object ref = this.phoneId_;
      if (ref instanceof java.lang.String) {
        return ((java.lang.String) ref);
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          this.phoneId_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string phone_id = 3;</code>
     */
    public com.google.protobuf.ByteString
        getPhoneIdBytes() {
      // Converts a cached String back to UTF-8 bytes and keeps the bytes in its place; writeTo and
      // getSerializedSize call this, so the field may switch form without changing the value.
      Object ref = this.phoneId_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        this.phoneId_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    /**
     * Field-number constants sit beside their fields; this one and the two below are declared
     * here, while those for fields 1 to 3 are grouped further down.
     */
    public static final int USER_ACCOUNT_FIELD_NUMBER = 4;
    private Object userAccount_;
    /**
     * <code>required string user_account = 4;</code>
     */
    public boolean hasUserAccount() {
      // extract bit 3 (mask 0x00000008) from bitField0_, check equality to 0x00000008
      return ((this.bitField0_ & 0x00000008) == 0x00000008);
    }
        /**
     * <code>required string user_account = 4;</code>
     */
    public java.lang.String getUserAccount() {
      Object ref = this.userAccount_;
      if (ref instanceof java.lang.String) {
        return ((java.lang.String) ref);
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          this.userAccount_ = s;
        }
        return s;
      }
    }
    /**
     * <code>required string user_account = 4;</code>
     */
    public com.google.protobuf.ByteString
        getUserAccountBytes() {
      Object ref = this.userAccount_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        this.userAccount_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int INSTRUMENT_SN_FIELD_NUMBER = 5;
    /**
     * Holds a String or a ByteString like phoneId_; the field is optional, so isInitialized
     * ignores it.
     */
    private Object instrumentSn_;
    /**
     * <code>optional string instrument_sn = 5;</code>
     */
    public boolean hasInstrumentSn() {
      // extract bit 4 (mask 0x00000010) from bitField0_, check equality to 0x00000010
      return ((this.bitField0_ & 0x00000010) == 0x00000010);
    }
        /**
     * <code>optional string instrument_sn = 5;</code>
     */
    public java.lang.String getInstrumentSn() {
      Object ref = this.instrumentSn_;
      if (ref instanceof java.lang.String) {
        return ((java.lang.String) ref);
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          this.instrumentSn_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string instrument_sn = 5;</code>
     */
    public com.google.protobuf.ByteString
        getInstrumentSnBytes() {
      Object ref = this.instrumentSn_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        this.instrumentSn_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int ORGANIZATION_NAME_FIELD_NUMBER = 100;
    /**
     * Defaults to "Default" rather than "", so getOrganizationName returns "Default" even while
     * hasOrganizationName is false.
     */
    private Object organizationName_;
    /**
     * <code>optional string organization_name = 100 [default = "Default"];</code>
     */
    public boolean hasOrganizationName() {
      // extract bit 5 (mask 0x00000020) from bitField0_, check equality to 0x00000020
      return ((this.bitField0_ & 0x00000020) == 0x00000020);
    }
        /**
     * <code>optional string organization_name = 100 [default = "Default"];</code>
     */
    public java.lang.String getOrganizationName() {
      // Same lazy decode and conditional caching as getPhoneId, applied to the optional field 100.
      Object ref = this.organizationName_;
      if (ref instanceof java.lang.String) {
        return ((java.lang.String) ref);
      } else {
        com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          this.organizationName_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string organization_name = 100 [default = "Default"];</code>
     */
    public com.google.protobuf.ByteString
        getOrganizationNameBytes() {
      Object ref = this.organizationName_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        this.organizationName_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return dc.internal_static_message_model_dc_OutputDiagnosticLog_descriptor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return dc.internal_static_message_model_dc_OutputDiagnosticLog_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              OutputDiagnosticLog.class, Builder.class);
    }

    /**
     * Parser for this type; its parseFrom methods reject input lacking any of the four required
     * fields 1 to 4.
     */
    public static com.google.protobuf.Parser<OutputDiagnosticLog> PARSER =
        new com.google.protobuf.AbstractParser<OutputDiagnosticLog>() {
      public OutputDiagnosticLog parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new OutputDiagnosticLog(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<OutputDiagnosticLog> getParserForType() { return PARSER; }

    /**
     * Presence bits: bit 0 diagnosticLog_, bit 1 logTime_, bit 2 phoneId_, bit 3 userAccount_, bit
     * 4 instrumentSn_, bit 5 organizationName_; the four required fields together make mask 0x0F.
     */
    private int bitField0_;
    public static final int DIAGNOSTIC_LOG_FIELD_NUMBER = 1;
    private com.google.protobuf.ByteString diagnosticLog_;
    public static final int LOG_TIME_FIELD_NUMBER = 2;
    private long logTime_;
    public static final int PHONE_ID_FIELD_NUMBER = 3;
    /**
     * Typed Object because it holds a String or a ByteString depending on which getter ran last.
     */
    private Object phoneId_;

    private void initFields() {
      this.diagnosticLog_ = com.google.protobuf.ByteString.EMPTY;
      this.logTime_ = 0L;
      this.phoneId_ = "";
      this.userAccount_ = "";
      this.instrumentSn_ = "";
      this.organizationName_ = "Default";
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Checks the four required fields in field-number order and stops at the first missing one;
     * instrumentSn_ and organizationName_ are never checked.
     */
    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasDiagnosticLog()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasLogTime()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPhoneId()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUserAccount()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
        throws java.io.IOException {
      // Fills the size memo first; the string getters called below may swap a cached String for
      // its bytes, which changes the stored form but not the value.
      getSerializedSize();
      if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, this.diagnosticLog_);
      }
      if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, this.logTime_);
      }
      if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
        // Written through getPhoneIdBytes so a String held in the field is encoded as UTF-8 on the
        // way out.
        output.writeBytes(3, getPhoneIdBytes());
      }
      if (((this.bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getUserAccountBytes());
      }
      if (((this.bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getInstrumentSnBytes());
      }
      if (((this.bitField0_ & 0x00000020) == 0x00000020)) {
        // Field 100 is written last, after field 5, keeping the output in ascending field-number
        // order.
        output.writeBytes(100, getOrganizationNameBytes());
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * Cached byte count, -1 until first computed.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, this.diagnosticLog_);
      }
      if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, this.logTime_);
      }
      if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getPhoneIdBytes());
      }
      if (((this.bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, getUserAccountBytes());
      }
      if (((this.bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, getInstrumentSnBytes());
      }
      // Field 100's tag takes two bytes, so organizationName set to "Default" (7 bytes) costs 2
      // tag bytes, 1 length byte and 7 data bytes, 10 in all.
      if (((this.bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(100, getOrganizationNameBytes());
      }
      size += getUnknownFields().getSerializedSize();
      this.memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object
        writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static OutputDiagnosticLog parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static OutputDiagnosticLog parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OutputDiagnosticLog parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static OutputDiagnosticLog parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static OutputDiagnosticLog parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static OutputDiagnosticLog parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static OutputDiagnosticLog parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static OutputDiagnosticLog parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static OutputDiagnosticLog parseFrom(
        CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static OutputDiagnosticLog parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Returns an empty builder whose organizationName_ already holds "Default" but with its
     * presence bit unset.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(OutputDiagnosticLog prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code message.model.dc.OutputDiagnosticLog}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements OutputDiagnosticLogOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return dc.internal_static_message_model_dc_OutputDiagnosticLog_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return dc.internal_static_message_model_dc_OutputDiagnosticLog_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                OutputDiagnosticLog.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Clears all six bits and resets each field to its default; organizationName_ goes back to
       * "Default", not to an empty string.
       */
      public Builder clear() {
        super.clear();
        this.diagnosticLog_ = com.google.protobuf.ByteString.EMPTY;
        this.bitField0_ = (this.bitField0_ & (~0x00000001));
        this.logTime_ = 0L;
        this.bitField0_ = (this.bitField0_ & (~0x00000002));
        this.phoneId_ = "";
        this.bitField0_ = (this.bitField0_ & (~0x00000004));
        this.userAccount_ = "";
        this.bitField0_ = (this.bitField0_ & (~0x00000008));
        this.instrumentSn_ = "";
        this.bitField0_ = (this.bitField0_ & (~0x00000010));
        this.organizationName_ = "Default";
        this.bitField0_ = (this.bitField0_ & (~0x00000020));
        return this;
      }

      public Builder clone() {
        // Goes through buildPartial so incomplete builders can be cloned; the string fields are
        // copied in whatever form, String or ByteString, they currently hold.
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return dc.internal_static_message_model_dc_OutputDiagnosticLog_descriptor;
      }

      public OutputDiagnosticLog getDefaultInstanceForType() {
        return OutputDiagnosticLog.getDefaultInstance();
      }

      public OutputDiagnosticLog build() {
        OutputDiagnosticLog result = buildPartial();
        // Throws when any of phoneId, userAccount, diagnosticLog or logTime was never set;
        // instrumentSn and organizationName may be left unset.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * String fields are copied as their current Object reference, so the message starts with the
       * same String or ByteString the builder held.
       */
      public OutputDiagnosticLog buildPartial() {
        OutputDiagnosticLog result = new OutputDiagnosticLog(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.diagnosticLog_ = this.diagnosticLog_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.logTime_ = this.logTime_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.phoneId_ = this.phoneId_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.userAccount_ = this.userAccount_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.instrumentSn_ = this.instrumentSn_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.organizationName_ = this.organizationName_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof OutputDiagnosticLog) {
          return mergeFrom((OutputDiagnosticLog)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(OutputDiagnosticLog other) {
        if (other == OutputDiagnosticLog.getDefaultInstance()) return this;
        if (other.hasDiagnosticLog()) {
          setDiagnosticLog(other.getDiagnosticLog());
        }
        if (other.hasLogTime()) {
          setLogTime(other.getLogTime());
        }
        // The raw reference is copied directly rather than through setPhoneId, so a ByteString
        // stays undecoded and its bit is set without a null check.
        if (other.hasPhoneId()) {
          bitField0_ |= 0x00000004;
          phoneId_ = other.phoneId_;
          onChanged();
        }
        if (other.hasUserAccount()) {
          bitField0_ |= 0x00000008;
          userAccount_ = other.userAccount_;
          onChanged();
        }
        if (other.hasInstrumentSn()) {
          bitField0_ |= 0x00000010;
          instrumentSn_ = other.instrumentSn_;
          onChanged();
        }
        if (other.hasOrganizationName()) {
          bitField0_ |= 0x00000020;
          organizationName_ = other.organizationName_;
          onChanged();
        }
        // Unknown fields from other are added to this builder's, so data neither side recognises
        // is kept.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same four required fields as the message's check, recomputed on each call since the
       * builder can still change.
       */
      public final boolean isInitialized() {
        if (!hasDiagnosticLog()) {
          
          return false;
        }
        if (!hasLogTime()) {
          
          return false;
        }
        if (!hasPhoneId()) {
          
          return false;
        }
        if (!hasUserAccount()) {
          
          return false;
        }
        return true;
      }

      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts null so the finally block merges only when parsing produced a full or partial
        // message.
        OutputDiagnosticLog parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (OutputDiagnosticLog) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      private com.google.protobuf.ByteString diagnosticLog_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public boolean hasDiagnosticLog() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
            /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public com.google.protobuf.ByteString getDiagnosticLog() {
        return diagnosticLog_;
      }

      /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public Builder setDiagnosticLog(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000001);
        diagnosticLog_ = value;
        onChanged();
        return this;
      }

      /**
       * <code>required bytes diagnostic_log = 1;</code>
       */
      public Builder clearDiagnosticLog() {
        this.bitField0_ = (this.bitField0_ & (~0x00000001));
        diagnosticLog_ = getDefaultInstance().getDiagnosticLog();
        onChanged();
        return this;
      }

      private long logTime_ ;
      /**
       * <code>required int64 log_time = 2;</code>
       */
      public boolean hasLogTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
            /**
       * <code>required int64 log_time = 2;</code>
       */
      public long getLogTime() {
        return logTime_;
      }

      /**
       * <code>required int64 log_time = 2;</code>
       */
      public Builder setLogTime(long value) {
        this.bitField0_ = (this.bitField0_ | 0x00000002);
        logTime_ = value;
        onChanged();
        return this;
      }

      /**
       * <code>required int64 log_time = 2;</code>
       */
      public Builder clearLogTime() {
        this.bitField0_ = (this.bitField0_ & (~0x00000002));
        logTime_ = 0L;
        onChanged();
        return this;
      }

      /**
       * Holds a String or a ByteString; starts as "" with its bit unset.
       */
      private Object phoneId_ = "";
      /**
       * <code>required string phone_id = 3;</code>
       */
      public boolean hasPhoneId() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
            /**
       * <code>required string phone_id = 3;</code>
       */
      public java.lang.String getPhoneId() {
        // Decodes a ByteString value and stores the resulting String in its place, so later calls
        // return it directly and getPhoneIdBytes re-encodes from that String.
        Object ref = phoneId_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          phoneId_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>required string phone_id = 3;</code>
       */
      public com.google.protobuf.ByteString
          getPhoneIdBytes() {
        Object ref = phoneId_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          phoneId_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>required string phone_id = 3;</code>
       */
      public Builder setPhoneId(
          java.lang.String value) {
        // A null value is refused before the bit is set, so a failed call leaves the builder
        // unchanged.
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000004);
        phoneId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string phone_id = 3;</code>
       */
      public Builder clearPhoneId() {
        this.bitField0_ = (this.bitField0_ & (~0x00000004));
        // Restores the default instance's value, "", after clearing the bit.
        phoneId_ = getDefaultInstance().getPhoneId();
        onChanged();
        return this;
      }
      /**
       * <code>required string phone_id = 3;</code>
       */
      public Builder setPhoneIdBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes as given, without UTF-8 checking; they are decoded only when a String
        // getter runs.
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000004);
        phoneId_ = value;
        onChanged();
        return this;
      }

      /**
       * Holds a String or a ByteString; starts as "" with its bit unset.
       */
      private Object userAccount_ = "";
      /**
       * <code>required string user_account = 4;</code>
       */
      public boolean hasUserAccount() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
            /**
       * <code>required string user_account = 4;</code>
       */
      public java.lang.String getUserAccount() {
        // Same decode-and-store behaviour as getPhoneId, for user_account.
        Object ref = userAccount_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          userAccount_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>required string user_account = 4;</code>
       */
      public com.google.protobuf.ByteString
          getUserAccountBytes() {
        Object ref = userAccount_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          userAccount_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>required string user_account = 4;</code>
       */
      public Builder setUserAccount(
          java.lang.String value) {
        // Null is refused; any other string, including "", counts as set and satisfies the
        // required check.
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000008);
        userAccount_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>required string user_account = 4;</code>
       */
      public Builder clearUserAccount() {
        this.bitField0_ = (this.bitField0_ & (~0x00000008));
        userAccount_ = getDefaultInstance().getUserAccount();
        onChanged();
        return this;
      }
      /**
       * <code>required string user_account = 4;</code>
       */
      public Builder setUserAccountBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000008);
        userAccount_ = value;
        onChanged();
        return this;
      }

      /**
       * Optional field holding a String or a ByteString; starts as "".
       */
      private Object instrumentSn_ = "";
      /**
       * <code>optional string instrument_sn = 5;</code>
       */
      public boolean hasInstrumentSn() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
            /**
       * <code>optional string instrument_sn = 5;</code>
       */
      public java.lang.String getInstrumentSn() {
        Object ref = instrumentSn_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          instrumentSn_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string instrument_sn = 5;</code>
       */
      public com.google.protobuf.ByteString
          getInstrumentSnBytes() {
        Object ref = instrumentSn_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          instrumentSn_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string instrument_sn = 5;</code>
       */
      public Builder setInstrumentSn(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000010);
        instrumentSn_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string instrument_sn = 5;</code>
       */
      public Builder clearInstrumentSn() {
        this.bitField0_ = (this.bitField0_ & (~0x00000010));
        // Clearing restores "", the default instance's value, and leaves isInitialized unaffected
        // since the field is optional.
        instrumentSn_ = getDefaultInstance().getInstrumentSn();
        onChanged();
        return this;
      }
      /**
       * <code>optional string instrument_sn = 5;</code>
       */
      public Builder setInstrumentSnBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000010);
        instrumentSn_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts as "Default", matching the message's initFields, so a fresh builder and a fresh
       * message agree before anything is set.
       */
      private Object organizationName_ = "Default";
      /**
       * <code>optional string organization_name = 100 [default = "Default"];</code>
       */
      public boolean hasOrganizationName() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
            /**
       * <code>optional string organization_name = 100 [default = "Default"];</code>
       */
      public java.lang.String getOrganizationName() {
        Object ref = organizationName_;
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          organizationName_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      /**
       * <code>optional string organization_name = 100 [default = "Default"];</code>
       */
      public com.google.protobuf.ByteString
          getOrganizationNameBytes() {
        Object ref = organizationName_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          organizationName_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string organization_name = 100 [default = "Default"];</code>
       */
      public Builder setOrganizationName(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000020);
        // Setting "Default" explicitly still sets bit 5, so the value is written out although it
        // equals the default.
        organizationName_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string organization_name = 100 [default = "Default"];</code>
       */
      public Builder clearOrganizationName() {
        this.bitField0_ = (this.bitField0_ & (~0x00000020));
        // Restores "Default" from the default instance rather than an empty string.
        organizationName_ = getDefaultInstance().getOrganizationName();
        onChanged();
        return this;
      }
      /**
       * <code>optional string organization_name = 100 [default = "Default"];</code>
       */
      public Builder setOrganizationNameBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  this.bitField0_ = (this.bitField0_ | 0x00000020);
        organizationName_ = value;
        onChanged();
        return this;
      }
    }

    static {
      // The default instance gets "" for the string fields and "Default" for organizationName
      // through initFields, with no presence bits set.
      defaultInstance = new OutputDiagnosticLog(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read-only view shared by InstrumentDatalogHeaderSimple and its Builder; all three fields are
   * 64-bit integers.
   */
  public interface InstrumentDatalogHeaderSimpleOrBuilder
      extends com.google.protobuf.MessageOrBuilder
  {

    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_start_time = 1;</code>
     */
    boolean hasGmtStartTime();
    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_start_time = 1;</code>
     */
    long getGmtStartTime();

    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_stop_time = 2;</code>
     */
    boolean hasGmtStopTime();
    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_stop_time = 2;</code>
     */
    long getGmtStopTime();

    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>optional int64 gmt_uploaded_time = 100;</code>
     */
    boolean hasGmtUploadedTime();
    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>optional int64 gmt_uploaded_time = 100;</code>
     */
    long getGmtUploadedTime();
  }

  /**
   * Protobuf type {@code message.model.dc.InstrumentDatalogHeaderSimple}
   */
  public static final class InstrumentDatalogHeaderSimple extends
      GeneratedMessage
      implements InstrumentDatalogHeaderSimpleOrBuilder {
    // Use InstrumentDatalogHeaderSimple.newBuilder() to construct.
    private InstrumentDatalogHeaderSimple(GeneratedMessage.Builder<?> builder) {
      // Called only from Builder.buildPartial; the unknown fields kept by the builder carry over
      // into the message.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private InstrumentDatalogHeaderSimple(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final InstrumentDatalogHeaderSimple defaultInstance;
    public static InstrumentDatalogHeaderSimple getDefaultInstance() {
      return defaultInstance;
    }

    public InstrumentDatalogHeaderSimple getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private InstrumentDatalogHeaderSimple(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Leaves all three times at 0 unless the input supplies them.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 8 is field 1 with wire type 0 (1 << 3 | 0), a plain varint with no length
            // prefix.
            case 8: {
              this.bitField0_ |= 0x00000001;
              this.gmtStartTime_ = input.readInt64();
              break;
            }
            case 16: {
              this.bitField0_ |= 0x00000002;
              this.gmtStopTime_ = input.readInt64();
              break;
            }
            // Tag 800 is field 100 with wire type 0 (100 << 3 | 0), a two-byte tag on the wire.
            case 800: {
              this.bitField0_ |= 0x00000004;
              this.gmtUploadedTime_ = input.readInt64();
              break;
            }
            default: {
              // stop at the first field that cannot be kept as unknown
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }

    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_start_time = 1;</code>
     */
    public boolean hasGmtStartTime() {
      // extract bit 0 (mask 0x00000001) from bitField0_, check equality to 0x00000001
      return ((this.bitField0_ & 0x00000001) == 0x00000001);
    }
        /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_start_time = 1;</code>
     */
    public long getGmtStartTime() {
      // Returns 0 when unset; hasGmtStartTime tells an absent value from a real 0.
      return this.gmtStartTime_;
    }

    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_stop_time = 2;</code>
     */
    public boolean hasGmtStopTime() {
      // extract bit 1 (mask 0x00000002) from bitField0_, check equality to 0x00000002
      return ((this.bitField0_ & 0x00000002) == 0x00000002);
    }
        /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>required int64 gmt_stop_time = 2;</code>
     */
    public long getGmtStopTime() {
      return this.gmtStopTime_;
    }

    /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>optional int64 gmt_uploaded_time = 100;</code>
     */
    public boolean hasGmtUploadedTime() {
      // extract bit 2 (mask 0x00000004) from bitField0_, check equality to 0x00000004
      return ((this.bitField0_ & 0x00000004) == 0x00000004);
    }
        /**
     * <pre>
     *GMT time
     * </pre>
     *
     * <code>optional int64 gmt_uploaded_time = 100;</code>
     */
    public long getGmtUploadedTime() {
      return this.gmtUploadedTime_;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return dc.internal_static_message_model_dc_InstrumentDatalogHeaderSimple_descriptor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return dc.internal_static_message_model_dc_InstrumentDatalogHeaderSimple_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              InstrumentDatalogHeaderSimple.class, InstrumentDatalogHeaderSimple.Builder.class);
    }

    /**
     * Parser for this type; its parseFrom methods reject input lacking either start or stop time.
     */
    public static com.google.protobuf.Parser<InstrumentDatalogHeaderSimple> PARSER =
        new com.google.protobuf.AbstractParser<InstrumentDatalogHeaderSimple>() {
      public InstrumentDatalogHeaderSimple parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new InstrumentDatalogHeaderSimple(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<InstrumentDatalogHeaderSimple> getParserForType() { return PARSER; }

    /**
     * Presence bits: bit 0 gmtStartTime_, bit 1 gmtStopTime_, bit 2 gmtUploadedTime_.
     */
    private int bitField0_;
    public static final int GMT_START_TIME_FIELD_NUMBER = 1;
    private long gmtStartTime_;
    public static final int GMT_STOP_TIME_FIELD_NUMBER = 2;
    private long gmtStopTime_;
    public static final int GMT_UPLOADED_TIME_FIELD_NUMBER = 100;
    private long gmtUploadedTime_;

    private void initFields() {
      this.gmtStartTime_ = 0L;
      this.gmtStopTime_ = 0L;
      this.gmtUploadedTime_ = 0L;
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Only the presence of the two required times is checked; their values are not compared with
     * each other or range-checked.
     */
    public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (!hasGmtStartTime()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasGmtStopTime()) {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
        throws java.io.IOException {
      getSerializedSize();
      // Each time is written only when its bit is set; gmtUploadedTime_ goes last as field 100.
      if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt64(1, this.gmtStartTime_);
      }
      if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt64(2, this.gmtStopTime_);
      }
      if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt64(100, this.gmtUploadedTime_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // An int64 varint takes up to 10 bytes; 0 costs 1 tag byte plus 1 value byte, and any
      // negative value costs 1 plus 10, since negatives are sign-extended to 64 bits.
      if (((this.bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, this.gmtStartTime_);
      }
      if (((this.bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(2, this.gmtStopTime_);
      }
      if (((this.bitField0_ & 0x00000004) == 0x00000004)) {
        // Field 100 adds a two-byte tag, so an uploaded time of 1 costs 3 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(100, this.gmtUploadedTime_);
      }
      size += getUnknownFields().getSerializedSize();
      this.memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object
        writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static InstrumentDatalogHeaderSimple parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(
        com.google.protobuf.ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static InstrumentDatalogHeaderSimple parseDelimitedFrom(java.io.InputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static InstrumentDatalogHeaderSimple parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(
        CodedInputStream input)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input);
    }
    public static InstrumentDatalogHeaderSimple parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(InstrumentDatalogHeaderSimple prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code message.model.dc.InstrumentDatalogHeaderSimple}
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements InstrumentDatalogHeaderSimpleOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return dc.internal_static_message_model_dc_InstrumentDatalogHeaderSimple_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return dc.internal_static_message_model_dc_InstrumentDatalogHeaderSimple_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                InstrumentDatalogHeaderSimple.class, Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Zeroes all three times and clears their bits, leaving bitField0_ with no bits set for
       * these fields.
       */
      public Builder clear() {
        super.clear();
        this.gmtStartTime_ = 0L;
        this.bitField0_ = (this.bitField0_ & (~0x00000001));
        this.gmtStopTime_ = 0L;
        this.bitField0_ = (this.bitField0_ & (~0x00000002));
        this.gmtUploadedTime_ = 0L;
        this.bitField0_ = (this.bitField0_ & (~0x00000004));
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return dc.internal_static_message_model_dc_InstrumentDatalogHeaderSimple_descriptor;
      }

      public InstrumentDatalogHeaderSimple getDefaultInstanceForType() {
        return InstrumentDatalogHeaderSimple.getDefaultInstance();
      }

      public InstrumentDatalogHeaderSimple build() {
        InstrumentDatalogHeaderSimple result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      public InstrumentDatalogHeaderSimple buildPartial() {
        // Copies all three values unconditionally and rebuilds the bit field from the builder's
        // bits.
        InstrumentDatalogHeaderSimple result = new InstrumentDatalogHeaderSimple(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.gmtStartTime_ = this.gmtStartTime_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.gmtStopTime_ = this.gmtStopTime_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.gmtUploadedTime_ = this.gmtUploadedTime_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof InstrumentDatalogHeaderSimple) {
          return mergeFrom((InstrumentDatalogHeaderSimple)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Copies only the times set on other, so an unset upload time in other leaves this builder's
       * value alone.
       */
      public Builder mergeFrom(InstrumentDatalogHeaderSimple other) {
        if (other == InstrumentDatalogHeaderSimple.getDefaultInstance()) return this;
        if (other.hasGmtStartTime()) {
          setGmtStartTime(other.getGmtStartTime());
        }
        if (other.hasGmtStopTime()) {
          setGmtStopTime(other.getGmtStopTime());
        }
        if (other.hasGmtUploadedTime()) {
          setGmtUploadedTime(other.getGmtUploadedTime());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Start and stop times must both be set; the upload time is optional.
       */
      public final boolean isInitialized() {
        if (!hasGmtStartTime()) {
          
          return false;
        }
        if (!hasGmtStopTime()) {
          
          return false;
        }
        return true;
      }

      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts null so the finally block merges only when parsing produced a full or partial
        // message.
        InstrumentDatalogHeaderSimple parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (InstrumentDatalogHeaderSimple) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      private long gmtStartTime_ ;
      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_start_time = 1;</code>
       */
      public boolean hasGmtStartTime() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
            /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_start_time = 1;</code>
       */
      public long getGmtStartTime() {
        return gmtStartTime_;
      }

      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_start_time = 1;</code>
       */
      public Builder setGmtStartTime(long value) {
        // Accepts any long value with no range check, and marks the field as present.
        this.bitField0_ = (this.bitField0_ | 0x00000001);
        gmtStartTime_ = value;
        onChanged();
        return this;
      }

      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_start_time = 1;</code>
       */
      public Builder clearGmtStartTime() {
        this.bitField0_ = (this.bitField0_ & (~0x00000001));
        gmtStartTime_ = 0L;
        onChanged();
        return this;
      }

      private long gmtStopTime_ ;
      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_stop_time = 2;</code>
       */
      public boolean hasGmtStopTime() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
            /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_stop_time = 2;</code>
       */
      public long getGmtStopTime() {
        return gmtStopTime_;
      }

      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_stop_time = 2;</code>
       */
      public Builder setGmtStopTime(long value) {
        this.bitField0_ = (this.bitField0_ | 0x00000002);
        gmtStopTime_ = value;
        onChanged();
        return this;
      }

      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>required int64 gmt_stop_time = 2;</code>
       */
      public Builder clearGmtStopTime() {
        this.bitField0_ = (this.bitField0_ & (~0x00000002));
        gmtStopTime_ = 0L;
        onChanged();
        return this;
      }

      private long gmtUploadedTime_ ;
      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>optional int64 gmt_uploaded_time = 100;</code>
       */
      public boolean hasGmtUploadedTime() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
            /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>optional int64 gmt_uploaded_time = 100;</code>
       */
      public long getGmtUploadedTime() {
        return gmtUploadedTime_;
      }

      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>optional int64 gmt_uploaded_time = 100;</code>
       */
      public Builder setGmtUploadedTime(long value) {
        this.bitField0_ = (this.bitField0_ | 0x00000004);
        gmtUploadedTime_ = value;
        onChanged();
        return this;
      }

      /**
       * <pre>
       *GMT time
       * </pre>
       *
       * <code>optional int64 gmt_uploaded_time = 100;</code>
       */
      public Builder clearGmtUploadedTime() {
        this.bitField0_ = (this.bitField0_ & (~0x00000004));
        gmtUploadedTime_ = 0L;
        onChanged();
        return this;
      }
    }

    static {
      // Creates the shared default header with all three times at 0 and no presence bits set.
      defaultInstance = new InstrumentDatalogHeaderSimple(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Null until the assigner in the static block below runs; the message classes read these fields
   * for their descriptors and accessor tables.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_message_model_dc_InputDiagnosticLog_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_message_model_dc_InputDiagnosticLog_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_message_model_dc_OutputDiagnosticLog_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_message_model_dc_OutputDiagnosticLog_fieldAccessorTable;
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_message_model_dc_InstrumentDatalogHeaderSimple_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_message_model_dc_InstrumentDatalogHeaderSimple_fieldAccessorTable;

  /**
   * Returns the file-level descriptor, from which the three message descriptors are taken by
   * index.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor for the whole file, written as string pieces joined by + into one
    // array element and parsed by internalBuildGeneratedFileFrom below.
    String[] descriptorData = {
      "\n\016model.dc.proto\022\020message.model.dc\">\n\022In" +
      "putDiagnosticLog\022\026\n\016diagnostic_log\030\001 \002(\f" +
      "\022\020\n\010log_time\030\002 \002(\003\"\242\001\n\023OutputDiagnosticL" +
      "og\022\026\n\016diagnostic_log\030\001 \002(\f\022\020\n\010log_time\030" +
      "\002 \002(\003\022\020\n\010phone_id\030\003 \002(\t\022\024\n\014user_account" +
      "\030\004 \002(\t\022\025\n\rinstrument_sn\030\005 \001(\t\022\"\n\021organiz" +
      "ation_name\030d \001(\t:\007Default\"i\n\035InstrumentD" +
      "atalogHeaderSimple\022\026\n\016gmt_start_time\030\001 \002" +
      "(\003\022\025\n\rgmt_stop_time\030\002 \002(\003\022\031\n\021gmt_uploade" +
      "d_time\030d \001(\003B\023\n\rmessage.modelB\002dc"
    };
    // Callback run once the file descriptor is built; it stores the root descriptor and fills the
    // six static fields above.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index 0 must match InputDiagnosticLog's position in the descriptor; indexes 1 and 2
          // below follow the same rule for the other two types.
          internal_static_message_model_dc_InputDiagnosticLog_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The name array must list the fields in descriptor order, using the method-name stems
          // (getDiagnosticLog, getLogTime) that reflection looks up.
          internal_static_message_model_dc_InputDiagnosticLog_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_message_model_dc_InputDiagnosticLog_descriptor,
              new String[] { "DiagnosticLog", "LogTime", });
          internal_static_message_model_dc_OutputDiagnosticLog_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_message_model_dc_OutputDiagnosticLog_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_message_model_dc_OutputDiagnosticLog_descriptor,
              new String[] { "DiagnosticLog", "LogTime", "PhoneId", "UserAccount", "InstrumentSn", "OrganizationName", });
          internal_static_message_model_dc_InstrumentDatalogHeaderSimple_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_message_model_dc_InstrumentDatalogHeaderSimple_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_message_model_dc_InstrumentDatalogHeaderSimple_descriptor,
              new String[] { "GmtStartTime", "GmtStopTime", "GmtUploadedTime", });
          // Returning null means there are no extensions to register.
          return null;
        }
      };
    // Builds the file descriptor with no dependencies, as shown by the empty array, then invokes
    // the assigner, so every descriptor field is set once dc's class initialisation finishes.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
