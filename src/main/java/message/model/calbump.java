// The messages of src/main/proto/model.calbump.proto: the first commit's pieces merged into one class;
// the file descriptor and the members that no piece held are protoc 2.6.1's output.
package message.model;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import message.raeinstrument;

/**
 * Holder for the calbump schema's Java types: two enums, four immutable message classes with their
 * Builders and read-only OrBuilder interfaces, and the static descriptor state that reflection and
 * the enums depend on. Its only constructor is private and nothing here calls it, so the class
 * serves as a namespace. Messages nest as InstrumentCalBumpReports, then InstrumentCalBumpReport,
 * then SensorCalBumpReport, then CalBumpRawInfo, and each level reaches its descriptor through
 * static fields filled by the block at the end of the class.
 */
public final class calbump {
  /**
   * The private constructor stops code outside this class from creating holder instances.
   */
  private calbump() {}
  /**
   * The body is empty, so the registry passed in is left untouched; no extension is added to it by
   * this class.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Protobuf enum {@code message.model.calbump.CalBumpType}
   */
  public enum CalBumpType
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>CBT_CAL = 0;</code>
     */
    CBT_CAL(0, 0),
    /**
     * <code>CBT_BUMP = 1;</code>
     */
    CBT_BUMP(1, 1),
    /**
     * Each constant is built from two numbers: its position in the schema's value list (index) and
     * its wire number (value). For both constants they coincide, CBT_CAL being 0 and 0 and
     * CBT_BUMP 1 and 1, but the code keeps them apart because getValueDescriptor needs the
     * position while getNumber needs the wire number.
     */
    ;

    /**
     * <code>CBT_CAL = 0;</code>
     */
    public static final int CBT_CAL_VALUE = 0;
    /**
     * <code>CBT_BUMP = 1;</code>
     */
    public static final int CBT_BUMP_VALUE = 1;


    /**
     * Returns the wire number, not the ordinal, so CBT_BUMP gives 1. This is the number a caller
     * would store in the int-typed calbump_type fields of the report messages, which hold plain
     * ints rather than this enum.
     */
    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to its constant. Numbers the switch does not list, such as 2 or -1,
     * yield null instead of an exception, so code that decodes the plain int returned by
     * getCalbumpType() must check for null before using the result.
     */
    public static CalBumpType valueOf(int value) {
      switch (value) {
        case 0: return CBT_CAL;
        case 1: return CBT_BUMP;
        default: return null;
      }
    }

    /**
     * Hands out the shared number-to-constant lookup object that the protobuf runtime asks for
     * when it has to resolve this enum by wire number.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<CalBumpType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Static lookup object created once with the enum; its findValueByNumber forwards to
     * valueOf(int), so it shares the null result for numbers outside 0 and 1.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<CalBumpType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CalBumpType>() {
            public CalBumpType findValueByNumber(int number) {
              return CalBumpType.valueOf(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Picks this constant's value descriptor by its index, so index must equal the position at
      // which the schema lists the value; CBT_BUMP, index 1, takes the second entry of the value
      // list.
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Takes the enum type at position 0 of the file descriptor that the outer static block
      // builds. The position must match this enum's place among the file's enum types, and the
      // call makes sure the outer class, and with it that static block, has been initialized
      // first.
      return calbump.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached result of values() in declaration order. values() allocates a fresh array on every
     * call, so keeping one copy lets valueOf(descriptor) index it without allocating.
     */
    private static final CalBumpType[] VALUES = values();

    /**
     * Reverse lookup from a value descriptor, the form that descriptor-driven code uses; it relies
     * on the descriptor's index lining up with the order of the constants.
     */
    public static CalBumpType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // The descriptor must belong to this very enum type, compared by identity; a descriptor
      // taken from CalBumpResult, even one with index 0, is rejected with IllegalArgumentException
      // instead of being mapped to CBT_CAL.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Uses the descriptor's index as a position in VALUES, which works only while the constants
      // stay declared in the schema's value order.
      return VALUES[desc.getIndex()];
    }

    /**
     * Position of the constant in the enum descriptor's value list; getValueDescriptor reads it to
     * fetch the matching descriptor.
     */
    private final int index;
    /**
     * Wire number of the constant, returned by getNumber and matched by valueOf(int).
     */
    private final int value;

    /**
     * Both numbers are fixed at construction and the fields are final, so a constant does not
     * change after the enum is loaded.
     */
    private CalBumpType(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code message.model.calbump.CalBumpResult}
   */
  public enum CalBumpResult
      implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>CBR_SUCESS = 0;</code>
     */
    CBR_SUCESS(0, 0),
    /**
     * <code>CBR_PARTIAL_SUCESS = 1;</code>
     */
    CBR_PARTIAL_SUCESS(1, 1),
    /**
     * <code>CBR_FAIL = 2;</code>
     */
    CBR_FAIL(2, 2),
    /**
     * <code>CBR_UNKNOWN = 3;</code>
     */
    CBR_UNKNOWN(3, 3),
    /**
     * Four constants whose index equals their wire number, 0 for CBR_SUCESS through 3 for
     * CBR_UNKNOWN; getNumber, valueOf(int) and valueOf(descriptor) all rely on these pairs staying
     * in schema order.
     */
    ;

    /**
     * <code>CBR_SUCESS = 0;</code>
     */
    public static final int CBR_SUCESS_VALUE = 0;
    /**
     * <code>CBR_PARTIAL_SUCESS = 1;</code>
     */
    public static final int CBR_PARTIAL_SUCESS_VALUE = 1;
    /**
     * <code>CBR_FAIL = 2;</code>
     */
    public static final int CBR_FAIL_VALUE = 2;
    /**
     * <code>CBR_UNKNOWN = 3;</code>
     */
    public static final int CBR_UNKNOWN_VALUE = 3;


    /**
     * Returns the wire number, for example 2 for CBR_FAIL, which is the value the int-typed
     * calbump_result fields of the report messages carry.
     */
    public final int getNumber() { return value; }

    /**
     * Maps 0 to 3 onto the four constants and any other number to null. The reports store
     * calbump_result as a plain int that neither the setters nor the parsers check, so a stored 7
     * would come back here as null and callers must handle that case.
     */
    public static CalBumpResult valueOf(int value) {
      switch (value) {
        case 0: return CBR_SUCESS;
        case 1: return CBR_PARTIAL_SUCESS;
        case 2: return CBR_FAIL;
        case 3: return CBR_UNKNOWN;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CalBumpResult>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Static lookup object for the runtime; it forwards to valueOf(int), including the null result
     * for numbers outside 0 to 3.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<CalBumpResult>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CalBumpResult>() {
            public CalBumpResult findValueByNumber(int number) {
              return CalBumpResult.valueOf(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Selects this constant's value descriptor by index; CBR_UNKNOWN, index 3, picks the fourth
      // entry of the enum descriptor's value list.
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Takes the enum type at position 1 of the file descriptor, the one after CalBumpType at
      // position 0; this position must follow the order in which the schema declares its enums.
      return calbump.getDescriptor().getEnumTypes().get(1);
    }

    /**
     * One cached copy of values() in declaration order, indexed by valueOf(descriptor) instead of
     * allocating a new array on each lookup.
     */
    private static final CalBumpResult[] VALUES = values();

    public static CalBumpResult valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      // Rejects a descriptor belonging to another enum type, comparing the types by identity,
      // before trusting its index.
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Indexes VALUES by the descriptor's index, so the four constants must remain declared in
      // the schema's value order.
      return VALUES[desc.getIndex()];
    }

    private final int index;
    private final int value;

    /**
     * Both numbers are final and set once per constant when the enum class loads.
     */
    private CalBumpResult(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

    /**
     * Read-only view implemented both by InstrumentCalBumpReports and by its Builder, so code that
     * only reads can accept a finished message or a builder still being filled without caring
     * which it got.
     */
    public interface InstrumentCalBumpReportsOrBuilder extends
            com.google.protobuf.MessageOrBuilder {

        /**
         * Reports whether the presence bit of instrument_common_info is set; the getters below
         * return the default instance rather than null when it is clear, so this is the way to
         * tell an absent field from an empty one.
         */
        boolean hasInstrumentCommonInfo();

        raeinstrument.InstrumentCommonInfo getInstrumentCommonInfo();

        raeinstrument.InstrumentCommonInfoOrBuilder getInstrumentCommonInfoOrBuilder();

        /**
         * On a message this is the internal list, which cannot be modified; on a builder it is an
         * unmodifiable view over the builder's current list or the field builder's message list.
         */
        java.util.List<InstrumentCalBumpReport>
        getCalbumpReportsList();

        InstrumentCalBumpReport getCalbumpReports(int index);

        int getCalbumpReportsCount();

        java.util.List<? extends InstrumentCalBumpReportOrBuilder>
        getCalbumpReportsOrBuilderList();

        /**
         * On a message the index is passed to List.get, which throws IndexOutOfBoundsException
         * outside 0 to getCalbumpReportsCount() - 1.
         */
        InstrumentCalBumpReportOrBuilder getCalbumpReportsOrBuilder(
                int index);
    }

    /**
     * Immutable message pairing one instrument's common info with a list of
     * InstrumentCalBumpReport entries. Instances come from Builder.buildPartial or from the
     * parsing constructor reached through PARSER. Once constructed no field changes, which lets
     * isInitialized and getSerializedSize cache their answers and lets builders share its list
     * instead of copying it.
     */
    public static final class InstrumentCalBumpReports extends
            com.google.protobuf.GeneratedMessage implements
            InstrumentCalBumpReportsOrBuilder {
    // Use InstrumentCalBumpReports.newBuilder() to construct.
    private InstrumentCalBumpReports(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Builder path: only the unknown fields are taken here; buildPartial copies the field values
      // and presence bits into the new object right after this constructor returns.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Constructor for the default instance: it leaves the fields null until the static block calls
     * initFields, and gives the instance an empty unknown-field set.
     */
    private InstrumentCalBumpReports(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared default instance with no field present; mergeFrom compares against it by identity to
     * skip work, and getDefaultInstanceForType returns it.
     */
    private static final InstrumentCalBumpReports defaultInstance;
    public static InstrumentCalBumpReports getDefaultInstance() {
      return defaultInstance;
    }

    public InstrumentCalBumpReports getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields whose tags this class does not know, kept from parsing or merging so writeTo can emit
     * them again and a parse followed by a write loses nothing.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor reached through PARSER; it reads tags until the input ends and leaves
     * the required-field check to the caller.
     */
    private InstrumentCalBumpReports(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Sets defaults first, so fields absent from the input hold the default instance or the
      // shared empty list rather than null.
      initFields();
      // Local flags for lists allocated during this parse; bit 0x2 stands for calbump_reports, the
      // same bit the Builder uses for list ownership, and it is never copied into bitField0_.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 once the input or the current length limit is exhausted, which ends
          // the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Unknown tags are stored in the unknown-field builder; parseUnknownField returns
              // false on an end-group tag, which also stops the loop.
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10 is field 1 with wire type 2, since (1 << 3) | 2 = 10: a length-prefixed
            // nested message.
            case 10: {
              message.raeinstrument.InstrumentCommonInfo.Builder subBuilder = null;
              // If field 1 already appeared earlier in the same input, the earlier value is turned
              // into a builder so the new occurrence can be merged into it instead of replacing
              // it.
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = instrumentCommonInfo_.toBuilder();
              }
              instrumentCommonInfo_ = input.readMessage(message.raeinstrument.InstrumentCommonInfo.PARSER, extensionRegistry);
              if (subBuilder != null) {
                // Merging the new value into the earlier one makes fields set in the later
                // occurrence win and appends its repeated fields, which matches reading two
                // concatenated encodings of the same message.
                subBuilder.mergeFrom(instrumentCommonInfo_);
                instrumentCommonInfo_ = subBuilder.buildPartial();
              }
              // The presence bit is set only after readMessage returned; if it throws, the bit
              // stays as it was.
              bitField0_ |= 0x00000001;
              break;
            }
            // Tag 18 is field 2 with wire type 2, (2 << 3) | 2 = 18; each occurrence carries one
            // complete InstrumentCalBumpReport.
            case 18: {
              // The list is allocated on the first report only, so input without reports keeps the
              // shared empty list from initFields.
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                calbumpReports_ = new java.util.ArrayList<message.model.calbump.InstrumentCalBumpReport>();
                mutable_bitField0_ |= 0x00000002;
              }
              // Reports are appended in input order; two field-2 records yield a list of two with
              // the first record first.
              calbumpReports_.add(input.readMessage(message.model.calbump.InstrumentCalBumpReport.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches this partly filled message to the exception so Builder.mergeFrom can still
        // merge the fields read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other IOException is rewrapped as InvalidProtocolBufferException with the same
        // message text and the partial message attached.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // The finally block also runs when an exception propagates, so the partial message handed
        // out through the exception already has its list frozen and its unknown fields built.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          // Freezes the list so the finished message cannot be changed through
          // getCalbumpReportsList().
          calbumpReports_ = java.util.Collections.unmodifiableList(calbumpReports_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Descriptor stored by the outer static block from position 0 of the file's message types.
      return message.model.calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Reflection table linking the schema's field names to this class's accessors and its
      // Builder's; ensureFieldAccessorsInitialized resolves the methods on the first call and
      // returns the same table afterwards.
      return message.model.calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              message.model.calbump.InstrumentCalBumpReports.class, message.model.calbump.InstrumentCalBumpReports.Builder.class);
    }

    /**
     * Parser used by the static parseFrom variants and by Builder.mergeFrom; its parsePartialFrom
     * skips the required-field check, which AbstractParser's parseFrom methods add on top.
     */
    public static com.google.protobuf.Parser<InstrumentCalBumpReports> PARSER =
        new com.google.protobuf.AbstractParser<InstrumentCalBumpReports>() {
      public InstrumentCalBumpReports parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new InstrumentCalBumpReports(input, extensionRegistry);
      }
    };

    @java.lang.Override
    public com.google.protobuf.Parser<InstrumentCalBumpReports> getParserForType() {
      return PARSER;
    }
        /**
         * Presence bits of the message: 0x1 for instrument_common_info. The repeated field has no
         * presence bit; an empty list stands for absence.
         */
        private int bitField0_;
    public static final int INSTRUMENT_COMMON_INFO_FIELD_NUMBER = 1;
        private raeinstrument.InstrumentCommonInfo instrumentCommonInfo_;
    /**
     * <code>required .message.raeinstrument.InstrumentCommonInfo instrument_common_info = 1;</code>
     */
    public boolean hasInstrumentCommonInfo() {
      // True once field 1 was set or parsed, even when the value equals the default instance.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required .message.raeinstrument.InstrumentCommonInfo instrument_common_info = 1;</code>
     */
    public message.raeinstrument.InstrumentCommonInfo getInstrumentCommonInfo() {
      // Returns the default instance, not null, when the field is absent, because initFields and
      // the Builder both start from it.
      return instrumentCommonInfo_;
    }
    /**
     * <code>required .message.raeinstrument.InstrumentCommonInfo instrument_common_info = 1;</code>
     */
    public message.raeinstrument.InstrumentCommonInfoOrBuilder getInstrumentCommonInfoOrBuilder() {
      return instrumentCommonInfo_;
    }

    public static final int CALBUMP_REPORTS_FIELD_NUMBER = 2;
        private java.util.List<InstrumentCalBumpReport> calbumpReports_;
    /**
     * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
     */
    public java.util.List<message.model.calbump.InstrumentCalBumpReport> getCalbumpReportsList() {
      // Returns the internal list without copying; it cannot be modified, so callers cannot change
      // this message through it.
      return calbumpReports_;
    }
    /**
     * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
     */
    public java.util.List<? extends message.model.calbump.InstrumentCalBumpReportOrBuilder> 
        getCalbumpReportsOrBuilderList() {
      return calbumpReports_;
    }
    /**
     * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
     */
    public int getCalbumpReportsCount() {
      // Count of reports; zero for the default instance and for input that had no field-2 records.
      return calbumpReports_.size();
    }
    /**
     * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
     */
    public message.model.calbump.InstrumentCalBumpReport getCalbumpReports(int index) {
      // Passes the index to List.get, which throws IndexOutOfBoundsException outside 0 to count -
      // 1.
      return calbumpReports_.get(index);
    }
    /**
     * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
     */
    public message.model.calbump.InstrumentCalBumpReportOrBuilder getCalbumpReportsOrBuilder(
        int index) {
      return calbumpReports_.get(index);
    }

    private void initFields() {
      // The nested type's default instance, so getInstrumentCommonInfo() has a value to return
      // while the presence bit is clear.
      instrumentCommonInfo_ = message.raeinstrument.InstrumentCommonInfo.getDefaultInstance();
      // Shared immutable empty list; the parser and the builders replace it rather than add to it.
      calbumpReports_ = java.util.Collections.emptyList();
    }
    /**
     * Tri-state cache: -1 not yet computed, 0 missing required data, 1 complete. The message does
     * not change after construction, so a cached answer stays correct.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Answers from the cache when it can; otherwise the instrument info must be present and each
     * report must itself be initialized, and the result is stored before returning.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // A missing instrument_common_info caches 0 and returns false at once; the reports are then
      // not examined.
      if (!hasInstrumentCommonInfo()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // One report lacking a required field, say gmt_action_date, makes this whole message
      // uninitialized and caches 0.
      for (int i = 0; i < getCalbumpReportsCount(); i++) {
        if (!getCalbumpReports(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the sizes before writing; writeMessage prefixes each nested message
      // with its length, which it takes from that message's cached size.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Field 1 is written only when its presence bit is set, so an absent field produces no
        // bytes at all.
        output.writeMessage(1, instrumentCommonInfo_);
      }
      // Each report is written as its own field-2 record in list order, which the parser reads
      // back into a list of the same order.
      for (int i = 0; i < calbumpReports_.size(); i++) {
        output.writeMessage(2, calbumpReports_.get(i));
      }
      // Unknown fields go last, after the known ones, so a round trip keeps them though not
      // necessarily in their original position.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means the size has not been computed yet.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded length of each present field plus the unknown fields and caches it. For
     * example, an instrument info of 20 bytes costs 1 tag byte, 1 length byte and 20, that is 22;
     * two reports of 30 bytes cost 32 each, giving 86 bytes before unknown fields.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, instrumentCommonInfo_);
      }
      for (int i = 0; i < calbumpReports_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, calbumpReports_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      // Caching is correct because the fields do not change after construction.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Fixed serial version; Java serialization goes through writeReplace below rather than the
     * fields.
     */
    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      // Lets the superclass choose the object that Java serialization writes in place of this
      // message.
      return super.writeReplace();
    }

    /**
     * Parses a whole ByteString; unlike parsePartialFrom it throws InvalidProtocolBufferException
     * when the result lacks required fields.
     */
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    /**
     * Same as above, with an extension registry handed down to the nested parses.
     */
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Parses the whole byte array as one message; missing required fields cause
     * InvalidProtocolBufferException.
     */
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as one message, so nothing else can follow it in that stream.
     */
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length first and then exactly that many bytes, so several messages can follow
     * one another in one stream; at the end of the stream it returns null instead of throwing.
     */
    public static message.model.calbump.InstrumentCalBumpReports parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static message.model.calbump.InstrumentCalBumpReports parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Reads from the coded stream's current position up to its end or its current limit.
     */
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static message.model.calbump.InstrumentCalBumpReports parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts an empty builder with every presence bit clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies prototype by merging it into a fresh builder; its report list is shared until the
     * builder changes it.
     */
    public static Builder newBuilder(message.model.calbump.InstrumentCalBumpReports prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Builder seeded with this message's contents; changing the builder leaves this message
     * untouched.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder nested under a parent builder; its changes are reported upward through parent so the
     * parent knows its own content changed.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

        /**
         * Mutable counterpart of InstrumentCalBumpReports. Each message-typed field lives either
         * in a plain field or, after a call that needs in-place editing such as
         * getInstrumentCommonInfoBuilder(), in a library field builder, and the accessors check
         * which one is active. bitField0_ carries the presence bit 0x1 and the list-ownership bit
         * 0x2.
         */
        public static final class Builder extends
                com.google.protobuf.GeneratedMessage.Builder<Builder> implements
                InstrumentCalBumpReportsOrBuilder {
            public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                // Same descriptor as the message class; both read the outer static field.
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
            }

            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                // Shares the message's reflection table, binding it to this Builder class as well.
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                InstrumentCalBumpReports.class, Builder.class);
            }

            private Builder() {
                // Fields start in plain mode unless the library flag asks for field builders up
                // front.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                // The parent receives change notifications from this builder.
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                // When the library's alwaysUseFieldBuilders flag is set, both message-typed fields
                // switch to field builders immediately instead of on first need.
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                    getInstrumentCommonInfoFieldBuilder();
                    getCalbumpReportsFieldBuilder();
                }
            }
            private static Builder create() {
                return new Builder();
            }

            /**
             * Returns the builder to the empty state while keeping whichever storage mode each
             * field is in.
             */
            public Builder clear() {
                // The superclass part drops the unknown fields.
                super.clear();
                // In plain mode the default instance is restored; in field-builder mode the nested
                // builder is cleared in place, so builders handed out earlier stay attached.
                if (instrumentCommonInfoBuilder_ == null) {
                    instrumentCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
                } else {
                    instrumentCommonInfoBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000001);
                // In plain mode the shared empty list replaces the current one and the ownership
                // bit 0x2 is cleared; in field-builder mode the RepeatedFieldBuilder tracks its
                // own list.
                if (calbumpReportsBuilder_ == null) {
                    calbumpReports_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    calbumpReportsBuilder_.clear();
                }
                return this;
            }

            public Builder clone() {
                // Copies through buildPartial, so a builder missing required fields can still be
                // cloned; the list ends up shared between the two builders until either one
                // changes it, which then copies first.
                return create().mergeFrom(buildPartial());
            }

            public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
            }

            public InstrumentCalBumpReports getDefaultInstanceForType() {
                return InstrumentCalBumpReports.getDefaultInstance();
            }

            /**
             * Throws an UninitializedMessageException built from result when isInitialized on the
             * message reports a missing required field; the builder keeps its state either way.
             */
            public InstrumentCalBumpReports build() {
                InstrumentCalBumpReports result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public InstrumentCalBumpReports buildPartial() {
                // The result first gets the unknown fields through its constructor; the field
                // values follow below.
                InstrumentCalBumpReports result = new InstrumentCalBumpReports(this);
                // Only the presence bit 0x1 is carried into the message's bit field; bit 0x2 means
                // list ownership in the builder and has no meaning in the message.
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                // In plain mode the stored immutable message is handed over as is; in
                // field-builder mode the nested builder is built now.
                if (instrumentCommonInfoBuilder_ == null) {
                    result.instrumentCommonInfo_ = instrumentCommonInfo_;
                } else {
                    result.instrumentCommonInfo_ = instrumentCommonInfoBuilder_.build();
                }
                if (calbumpReportsBuilder_ == null) {
                    // Freeze the list so the built message can share it.
                    if (((bitField0_ & 0x00000002) == 0x00000002)) {
                        // After freezing, bit 0x2 is cleared so the next change in this builder
                        // copies the list first. Example: build with two reports, then add a
                        // third: the builder copies to a new list of three while the built message
                        // keeps its two.
                        calbumpReports_ = java.util.Collections.unmodifiableList(calbumpReports_);
                        bitField0_ = (bitField0_ & ~0x00000002);
                    }
                    result.calbumpReports_ = calbumpReports_;
                } else {
                    // In field-builder mode the RepeatedFieldBuilder produces the list, building
                    // any nested builders it holds.
                    result.calbumpReports_ = calbumpReportsBuilder_.build();
                }
                // Replaces whatever bits the constructor left with the translated presence bits.
                result.bitField0_ = to_bitField0_;
                // Resets the library's change tracking for this builder, so a later edit notifies
                // a parent builder again.
                onBuilt();
                return result;
            }

            public Builder mergeFrom(com.google.protobuf.Message other) {
                // A message of this exact class takes the typed path below; any other message goes
                // through the superclass's descriptor-driven merge.
                if (other instanceof InstrumentCalBumpReports) {
                    return mergeFrom((InstrumentCalBumpReports)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

      public Builder mergeFrom(message.model.calbump.InstrumentCalBumpReports other) {
        // Merging the default instance changes nothing, since it has no fields set and no unknown
        // fields, so the call returns at once.
        if (other == message.model.calbump.InstrumentCalBumpReports.getDefaultInstance()) return this;
        // A present instrument info is merged into the current one rather than substituted.
        if (other.hasInstrumentCommonInfo()) {
          mergeInstrumentCommonInfo(other.getInstrumentCommonInfo());
        }
        if (calbumpReportsBuilder_ == null) {
          // Plain mode: the list is left alone when the other message has no reports.
          if (!other.calbumpReports_.isEmpty()) {
            // If this builder has no reports yet, it adopts the other message's immutable list and
            // clears bit 0x2, so nothing is copied until this builder modifies it.
            if (calbumpReports_.isEmpty()) {
              calbumpReports_ = other.calbumpReports_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              // Otherwise the list is made private first, then the other reports are appended.
              // Example: own [a], shared with an earlier build, and other [b, c]: the copy becomes
              // [a, b, c] while the earlier message still holds [a].
              ensureCalbumpReportsIsMutable();
              calbumpReports_.addAll(other.calbumpReports_);
            }
            // One change notification is sent per merged list, not per report.
            onChanged();
          }
        } else {
          if (!other.calbumpReports_.isEmpty()) {
            // An empty field builder is discarded and the other list adopted as in plain mode; the
            // field builder is recreated at once only when the library flag demands it.
            if (calbumpReportsBuilder_.isEmpty()) {
              calbumpReportsBuilder_.dispose();
              calbumpReportsBuilder_ = null;
              calbumpReports_ = other.calbumpReports_;
              bitField0_ = (bitField0_ & ~0x00000002);
              calbumpReportsBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getCalbumpReportsFieldBuilder() : null;
            } else {
              // A non-empty field builder appends the other reports after its own.
              calbumpReportsBuilder_.addAllMessages(other.calbumpReports_);
            }
          }
        }
        // Unknown fields of the other message are merged into this builder's own.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

            /**
             * Recomputed on each call because a builder changes. It requires the instrument info
             * to be present and itself initialized, and every report to be initialized.
             */
            public final boolean isInitialized() {
                if (!hasInstrumentCommonInfo()) {
                    return false;
                }
                if (!getInstrumentCommonInfo().isInitialized()) {
                    return false;
                }
                for (int i = 0; i < getCalbumpReportsCount(); i++) {
                    if (!getCalbumpReports(i).isInitialized()) {
                        return false;
                    }
                }
                return true;
            }

      /**
       * Parses from the stream and merges the result into this builder.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        message.model.calbump.InstrumentCalBumpReports parsedMessage = null;
        try {
          // Partial parse: missing required fields do not fail here; build() checks them later.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // A parse error still yields the fields read so far, taken from the exception, before
          // the error is rethrown.
          parsedMessage = (message.model.calbump.InstrumentCalBumpReports) e.getUnfinishedMessage();
          throw e;
        } finally {
          // Runs on success and on failure, so this builder receives whatever was parsed even when
          // the exception propagates.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }


            /**
             * Bit 0x1 means instrument_common_info is set; bit 0x2 means calbumpReports_ is a
             * private mutable copy owned by this builder.
             */
            private int bitField0_;

            /**
             * Plain-mode storage, starting at the default instance; it becomes null once the field
             * builder takes over.
             */
            private raeinstrument.InstrumentCommonInfo instrumentCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
            /**
             * Null until the field switches to field-builder mode; from then on it holds the
             * nested value.
             */
            private com.google.protobuf.SingleFieldBuilder<
                    raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder> instrumentCommonInfoBuilder_;

            public boolean hasInstrumentCommonInfo() {
                // Presence is tracked in bitField0_ in both storage modes.
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * Reads from whichever storage is active.
             */
            public raeinstrument.InstrumentCommonInfo getInstrumentCommonInfo() {
                if (instrumentCommonInfoBuilder_ == null) {
                    return instrumentCommonInfo_;
                } else {
                    return instrumentCommonInfoBuilder_.getMessage();
                }
            }

            /**
             * Replaces the field with value and marks it present.
             */
            public Builder setInstrumentCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (instrumentCommonInfoBuilder_ == null) {
                    // In plain mode null is rejected here before any state changes.
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    instrumentCommonInfo_ = value;
                    onChanged();
                } else {
                    // In field-builder mode the nested builder takes the value, keeping builders
                    // handed out earlier attached.
                    instrumentCommonInfoBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }
      /**
       * <code>required .message.raeinstrument.InstrumentCommonInfo instrument_common_info = 1;</code>
       */
      public Builder setInstrumentCommonInfo(
          message.raeinstrument.InstrumentCommonInfo.Builder builderForValue) {
        // Builds builderForValue now, so later edits to it do not reach this builder; its build()
        // also runs its own required-field check.
        if (instrumentCommonInfoBuilder_ == null) {
          instrumentCommonInfo_ = builderForValue.build();
          onChanged();
        } else {
          instrumentCommonInfoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }

            /**
             * Merges value into the current field instead of replacing it.
             */
            public Builder mergeInstrumentCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (instrumentCommonInfoBuilder_ == null) {
                    // A real merge happens only when the field is set and not the shared default
                    // instance; otherwise value is stored as is, without copying. Example: on a
                    // fresh builder the first merge just stores value.
                    if (((bitField0_ & 0x00000001) == 0x00000001) &&
                            instrumentCommonInfo_ != raeinstrument.InstrumentCommonInfo.getDefaultInstance()) {
                        // Copies the current value into a temporary builder, merges value into it
                        // and keeps the partial build, so required fields missing in either part
                        // do not throw here.
                        instrumentCommonInfo_ =
                                raeinstrument.InstrumentCommonInfo.newBuilder(instrumentCommonInfo_).mergeFrom(value).buildPartial();
                    } else {
                        instrumentCommonInfo_ = value;
                    }
                    onChanged();
                } else {
                    instrumentCommonInfoBuilder_.mergeFrom(value);
                }
                // The presence bit is set in both modes, even when value is itself empty.
                bitField0_ |= 0x00000001;
                return this;
            }

            public Builder clearInstrumentCommonInfo() {
                // Plain mode restores the default instance; field-builder mode clears the nested
                // builder in place.
                if (instrumentCommonInfoBuilder_ == null) {
                    instrumentCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
                    onChanged();
                } else {
                    instrumentCommonInfoBuilder_.clear();
                }
                // Clearing the bit makes hasInstrumentCommonInfo() false and keeps field 1 out of
                // buildPartial's presence bits.
                bitField0_ = (bitField0_ & ~0x00000001);
                return this;
            }

            /**
             * Marks the field present before any edit, since edits made on the returned builder do
             * not pass through this builder's setters; the field switches to field-builder mode.
             */
            public raeinstrument.InstrumentCommonInfo.Builder getInstrumentCommonInfoBuilder() {
                bitField0_ |= 0x00000001;
                onChanged();
                return getInstrumentCommonInfoFieldBuilder().getBuilder();
            }

            public raeinstrument.InstrumentCommonInfoOrBuilder getInstrumentCommonInfoOrBuilder() {
                // In field-builder mode the answer may be the live nested builder, so it reflects
                // later edits.
                if (instrumentCommonInfoBuilder_ != null) {
                    return instrumentCommonInfoBuilder_.getMessageOrBuilder();
                } else {
                    return instrumentCommonInfo_;
                }
            }

            // Lazily switches the field to a nested builder; the plain field is then unused.
            private com.google.protobuf.SingleFieldBuilder<
                    raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder>
            getInstrumentCommonInfoFieldBuilder() {
                if (instrumentCommonInfoBuilder_ == null) {
                    // The field builder starts from the current value and reports changes to this
                    // builder through getParentForChildren().
                    instrumentCommonInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                            raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder>(
                            instrumentCommonInfo_,
                            getParentForChildren(),
                            isClean());
                    // Once the field builder owns the value, the plain field is set to null and
                    // every accessor above checks instrumentCommonInfoBuilder_ first.
                    instrumentCommonInfo_ = null;
                }
                return instrumentCommonInfoBuilder_;
            }

            /**
             * Starts as the shared immutable empty list with bit 0x2 clear, so the first addition
             * must copy it.
             */
            private java.util.List<InstrumentCalBumpReport> calbumpReports_ =
                    java.util.Collections.emptyList();
            // Bit 0x2 marks that calbumpReports_ is a private, mutable copy.
            private void ensureCalbumpReportsIsMutable() {
                // While bit 0x2 is clear the list may be shared with a built or merged message, so
                // it is copied into a new ArrayList before the first change. Example: after
                // buildPartial with [a, b], adding c copies to [a, b] and appends, giving [a, b,
                // c] here only.
                if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                    calbumpReports_ = new java.util.ArrayList<InstrumentCalBumpReport>(calbumpReports_);
                    // From now on the builder changes the list in place until the next
                    // buildPartial clears the bit.
                    bitField0_ |= 0x00000002;
                }
            }

            /**
             * Null while the list is in plain mode; set once a builder-returning call needs nested
             * builders.
             */
            private com.google.protobuf.RepeatedFieldBuilder<
                    InstrumentCalBumpReport, InstrumentCalBumpReport.Builder, InstrumentCalBumpReportOrBuilder> calbumpReportsBuilder_;

            public java.util.List<InstrumentCalBumpReport> getCalbumpReportsList() {
                if (calbumpReportsBuilder_ == null) {
                    // Unmodifiable wrapper rather than a copy; callers cannot change the builder
                    // through it.
                    return java.util.Collections.unmodifiableList(calbumpReports_);
                } else {
                    return calbumpReportsBuilder_.getMessageList();
                }
            }

            public int getCalbumpReportsCount() {
                if (calbumpReportsBuilder_ == null) {
                    // In plain mode the size of the current list, in field-builder mode the field
                    // builder's count.
                    return calbumpReports_.size();
                } else {
                    return calbumpReportsBuilder_.getCount();
                }
            }

            public InstrumentCalBumpReport getCalbumpReports(int index) {
                if (calbumpReportsBuilder_ == null) {
                    return calbumpReports_.get(index);
                } else {
                    return calbumpReportsBuilder_.getMessage(index);
                }
            }

            /**
             * Replaces the report at index after making the list private; ArrayList.set throws
             * IndexOutOfBoundsException for an index outside 0 to size - 1.
             */
            public Builder setCalbumpReports(
                    int index, InstrumentCalBumpReport value) {
                if (calbumpReportsBuilder_ == null) {
                    // Null is rejected in plain mode before the list is copied or changed.
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureCalbumpReportsIsMutable();
                    calbumpReports_.set(index, value);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setCalbumpReports(
                    int index, InstrumentCalBumpReport.Builder builderForValue) {
                // Builds the argument immediately; later edits to builderForValue are not seen
                // here.
                if (calbumpReportsBuilder_ == null) {
                    ensureCalbumpReportsIsMutable();
                    calbumpReports_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    calbumpReportsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Appends one report, copying a shared list first.
             */
            public Builder addCalbumpReports(InstrumentCalBumpReport value) {
                if (calbumpReportsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureCalbumpReportsIsMutable();
                    calbumpReports_.add(value);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.addMessage(value);
                }
                return this;
            }

            public Builder addCalbumpReports(
                    int index, InstrumentCalBumpReport value) {
                // Inserts at index and shifts later reports right; an index equal to the current
                // size appends, while a larger one makes ArrayList.add throw.
                if (calbumpReportsBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureCalbumpReportsIsMutable();
                    calbumpReports_.add(index, value);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.addMessage(index, value);
                }
                return this;
            }
      /**
       * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
       */
      public Builder addCalbumpReports(
          message.model.calbump.InstrumentCalBumpReport.Builder builderForValue) {
        // Appends builderForValue.build(), a snapshot taken now.
        if (calbumpReportsBuilder_ == null) {
          ensureCalbumpReportsIsMutable();
          calbumpReports_.add(builderForValue.build());
          onChanged();
        } else {
          calbumpReportsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .message.model.calbump.InstrumentCalBumpReport calbump_reports = 2;</code>
       */
      public Builder addCalbumpReports(
          int index, message.model.calbump.InstrumentCalBumpReport.Builder builderForValue) {
        // Inserts a snapshot of builderForValue at index, shifting later reports right.
        if (calbumpReportsBuilder_ == null) {
          ensureCalbumpReportsIsMutable();
          calbumpReports_.add(index, builderForValue.build());
          onChanged();
        } else {
          calbumpReportsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }

            /**
             * Appends the elements of values to the private list in iteration order.
             */
            public Builder addAllCalbumpReports(
                    Iterable<? extends InstrumentCalBumpReport> values) {
                if (calbumpReportsBuilder_ == null) {
                    ensureCalbumpReportsIsMutable();
                    // The static library helper copies the elements into calbumpReports_;
                    // ensureCalbumpReportsIsMutable has to run first because the list may still be
                    // shared.
                    AbstractMessageLite.Builder.addAll(values, calbumpReports_);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * Plain mode drops back to the shared empty list and clears bit 0x2; the old list,
             * possibly shared with a built message, is left alone.
             */
            public Builder clearCalbumpReports() {
                if (calbumpReportsBuilder_ == null) {
                    calbumpReports_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.clear();
                }
                return this;
            }

            /**
             * Removes the report at index; later reports shift left, so removing index 0 from [a,
             * b, c] leaves [b, c].
             */
            public Builder removeCalbumpReports(int index) {
                if (calbumpReportsBuilder_ == null) {
                    ensureCalbumpReportsIsMutable();
                    calbumpReports_.remove(index);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.remove(index);
                }
                return this;
            }

            /**
             * Switches the list to field-builder mode and returns the builder of the report at
             * index; edits to it appear in the next build.
             */
            public InstrumentCalBumpReport.Builder getCalbumpReportsBuilder(
                    int index) {
                return getCalbumpReportsFieldBuilder().getBuilder(index);
            }

            public InstrumentCalBumpReportOrBuilder getCalbumpReportsOrBuilder(
                    int index) {
                // Reads from whichever storage is active.
                if (calbumpReportsBuilder_ == null) {
                    return calbumpReports_.get(index);  } else {
                    return calbumpReportsBuilder_.getMessageOrBuilder(index);
                }
            }

            public java.util.List<? extends InstrumentCalBumpReportOrBuilder>
            getCalbumpReportsOrBuilderList() {
                // In field-builder mode the elements may be live builders instead of built
                // messages.
                if (calbumpReportsBuilder_ != null) {
                    return calbumpReportsBuilder_.getMessageOrBuilderList();
                } else {
                    return java.util.Collections.unmodifiableList(calbumpReports_);
                }
            }

            /**
             * Appends a builder seeded from the default report and returns it for editing; until
             * its required gmt_action_date, calbump_result and calbump_type are set, build() on
             * this builder fails.
             */
            public InstrumentCalBumpReport.Builder addCalbumpReportsBuilder() {
                return getCalbumpReportsFieldBuilder().addBuilder(
                        InstrumentCalBumpReport.getDefaultInstance());
            }

            /**
             * Same as above, inserting the new builder at index instead of appending.
             */
            public InstrumentCalBumpReport.Builder addCalbumpReportsBuilder(
                    int index) {
                return getCalbumpReportsFieldBuilder().addBuilder(
                        index, InstrumentCalBumpReport.getDefaultInstance());
            }

            public java.util.List<InstrumentCalBumpReport.Builder>
            getCalbumpReportsBuilderList() {
                // List of nested builders in list order; asking for it switches the field to
                // field-builder mode.
                return getCalbumpReportsFieldBuilder().getBuilderList();
            }
            // Lazily switches the list to a repeated field builder; the plain list is then unused.
            private com.google.protobuf.RepeatedFieldBuilder<
                    InstrumentCalBumpReport, InstrumentCalBumpReport.Builder, InstrumentCalBumpReportOrBuilder>
            getCalbumpReportsFieldBuilder() {
                if (calbumpReportsBuilder_ == null) {
                    // The field builder takes the current list and the ownership flag, so it knows
                    // whether it may modify that list in place or must copy it first.
                    calbumpReportsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
                            InstrumentCalBumpReport, InstrumentCalBumpReport.Builder, InstrumentCalBumpReportOrBuilder>(
                            calbumpReports_,
                            ((bitField0_ & 0x00000002) == 0x00000002),
                            getParentForChildren(),
                            isClean());
                    // The plain list is then null, and every list accessor consults
                    // calbumpReportsBuilder_ first.
                    calbumpReports_ = null;
                }
                return calbumpReportsBuilder_;
            }
        }

    static {
      // The no-init constructor leaves the fields null and initFields then gives them defaults;
      // bitField0_ stays 0, so the default instance reports no field present.
      defaultInstance = new InstrumentCalBumpReports(true);
      defaultInstance.initFields();
    }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            // The cast to T is unchecked and erased at run time, so thrown is rethrown unchanged
            // whatever its type; the RuntimeException return type lets a caller write throw
            // rethrowUnchecked(e) so flow analysis sees the statement end there.
            throw (T) thrown;
        }
    }
	
	/**
	 * Read-only view of one instrument report, implemented by the message and by its Builder.
	 */
	public interface InstrumentCalBumpReportOrBuilder extends MessageOrBuilder {
		
		boolean hasGmtActionDate();
		long getGmtActionDate();
		
		boolean hasCalbumpResult();
		/**
		 * A plain int, not CalBumpResult; CalBumpResult.valueOf(int) maps it and returns null for
		 * numbers outside 0 to 3.
		 */
		int getCalbumpResult();
		
		boolean hasCalbumpType();
		/**
		 * A plain int as well; CalBumpType.valueOf(int) maps 0 and 1 and returns null otherwise.
		 */
		int getCalbumpType();
		
		boolean hasDockstationCommonInfo();
		raeinstrument.InstrumentCommonInfo getDockstationCommonInfo();
		raeinstrument.InstrumentCommonInfoOrBuilder getDockstationCommonInfoOrBuilder();
		
		boolean hasOverallTestResult();
		/**
		 * String fields come in pairs: the String form decodes UTF-8, the ByteString form gives
		 * the encoded bytes.
		 */
		String getOverallTestResult();
		ByteString getOverallTestResultBytes();
		
		boolean hasTestReport();
		String getTestReport();
		ByteString getTestReportBytes();
		
		boolean hasVisualSensorTestResult();
		String getVisualSensorTestResult();
		ByteString getVisualSensorTestResultBytes();
		
		boolean hasAudioSensorTestResult();
		String getAudioSensorTestResult();
		ByteString getAudioSensorTestResultBytes();
		
		boolean hasVibratorTestResult();
		String getVibratorTestResult();
		ByteString getVibratorTestResultBytes();
		
		boolean hasIntelliflashTestResult();
		String getIntelliflashTestResult();
		ByteString getIntelliflashTestResultBytes();
		
		boolean hasCsaBumpTest();
		String getCsaBumpTest();
		ByteString getCsaBumpTestBytes();
		
		boolean hasGmtLastTestDate();
		long getGmtLastTestDate();
		
		boolean hasGmtOverdueDate();
		long getGmtOverdueDate();
		
		/**
		 * Per-sensor reports; on a message the list cannot be modified.
		 */
		List< SensorCalBumpReport > getSensorCalBumpReportList();
		SensorCalBumpReport getSensorCalBumpReport( int index );
		int getSensorCalBumpReportCount();
		List<? extends SensorCalBumpReportOrBuilder > getSensorCalBumpReportOrBuilderList();
		SensorCalBumpReportOrBuilder getSensorCalBumpReportOrBuilder( int index );
	}

    /**
     * Immutable message for one instrument report: three required scalars (gmt_action_date,
     * calbump_result, calbump_type), an optional dockstation_common_info, seven optional strings,
     * two optional dates and a repeated list of SensorCalBumpReport. Strings are held as whichever
     * of String or ByteString was last produced and converted on demand; other fields are fixed at
     * construction.
     */
    public static final class InstrumentCalBumpReport extends GeneratedMessage implements InstrumentCalBumpReportOrBuilder {
    // Use InstrumentCalBumpReport.newBuilder() to construct.
    private InstrumentCalBumpReport(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Builder path; buildPartial fills the fields afterwards.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Constructor for the default instance; the fields stay null until the static block calls
     * initFields.
     */
    private InstrumentCalBumpReport(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared instance with no field present; mergeFrom compares against it by identity to skip
     * work.
     */
    private static final InstrumentCalBumpReport defaultInstance;
    public static InstrumentCalBumpReport getDefaultInstance() {
      return defaultInstance;
    }

    public InstrumentCalBumpReport getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Unknown fields kept from parsing or merging and written back out by writeTo.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER; required fields are not checked here.
     */
    private InstrumentCalBumpReport(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults first, so a field absent from the input reads as 0, "" or the default instance.
      initFields();
      // Bit 0x2000 marks that the sensor list was allocated during this parse; it stays local and
      // is not copied to bitField0_.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Unknown tags, including field numbers this class does not define, are kept in
            // unknownFields; an end-group tag stops the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1 with wire type 0, a varint: (1 << 3) | 0 = 8.
            case 8: {
              bitField0_ |= 0x00000001;
              // readInt64 accepts any 64-bit value; no range check happens on the date.
              gmtActionDate_ = input.readInt64();
              break;
            }
            // Tag 16 is field 2 as a varint; the value is stored as a plain int with no check
            // against the CalBumpResult numbers.
            case 16: {
              bitField0_ |= 0x00000002;
              calbumpResult_ = input.readInt32();
              break;
            }
            // Tag 24 is field 3 as a varint; any int32 is kept, not only CalBumpType's 0 and 1.
            case 24: {
              bitField0_ |= 0x00000004;
              calbumpType_ = input.readInt32();
              break;
            }
            // Tag 34 is field 4 with wire type 2: (4 << 3) | 2 = 34.
            case 34: {
              message.raeinstrument.InstrumentCommonInfo.Builder subBuilder = null;
              // A repeated field-4 record is merged into the earlier value rather than replacing
              // it.
              if (((bitField0_ & 0x00000008) == 0x00000008)) {
                subBuilder = dockstationCommonInfo_.toBuilder();
              }
              dockstationCommonInfo_ = input.readMessage(message.raeinstrument.InstrumentCommonInfo.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(dockstationCommonInfo_);
                dockstationCommonInfo_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000008;
              break;
            }
            // Tag 42 is field 5, wire type 2. The raw bytes are stored without UTF-8 validation;
            // decoding waits for getOverallTestResult().
            case 42: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000010;
              // Storing the ByteString lets writeTo emit exactly the bytes that were read.
              overallTestResult_ = bs;
              break;
            }
            // Tag 50, field 6 (test_report), kept as raw bytes like field 5.
            case 50: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000020;
              testReport_ = bs;
              break;
            }
            // Tag 58, field 7 (visual_sensor_test_result), raw bytes.
            case 58: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000040;
              visualSensorTestResult_ = bs;
              break;
            }
            // Tag 66, field 8 (audio_sensor_test_result): (8 << 3) | 2 = 66.
            case 66: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000080;
              audioSensorTestResult_ = bs;
              break;
            }
            // Tag 74, field 9 (vibrator_test_result), raw bytes.
            case 74: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000100;
              vibratorTestResult_ = bs;
              break;
            }
            // Tag 82, field 10 (intelliflash_test_result), raw bytes.
            case 82: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000200;
              intelliflashTestResult_ = bs;
              break;
            }
            // Tag 90, field 11 (csa_bump_test): (11 << 3) | 2 = 90.
            case 90: {
              com.google.protobuf.ByteString bs = input.readBytes();
              bitField0_ |= 0x00000400;
              csaBumpTest_ = bs;
              break;
            }
            // Tag 800 is field 100 as a varint, (100 << 3) | 0 = 800; being above 127, the tag
            // takes two bytes on the wire.
            case 800: {
              bitField0_ |= 0x00000800;
              gmtLastTestDate_ = input.readInt64();
              break;
            }
            // Tag 808 is field 101 as a varint: 101 × 8 = 808.
            case 808: {
              bitField0_ |= 0x00001000;
              gmtOverdueDate_ = input.readInt64();
              break;
            }
            // Tag 1602 is field 200 with wire type 2: 200 × 8 + 2 = 1602. Each occurrence appends
            // one SensorCalBumpReport.
            case 1602: {
              // The list is allocated on the first sensor report, so input without any keeps the
              // shared empty list.
              if (!((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
                sensorCalBumpReport_ = new java.util.ArrayList<message.model.calbump.SensorCalBumpReport>();
                mutable_bitField0_ |= 0x00002000;
              }
              sensorCalBumpReport_.add(input.readMessage(message.model.calbump.SensorCalBumpReport.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partly filled message travels with the exception for Builder.mergeFrom to merge.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on failure too, so the partial message carried by the exception already has an
        // unmodifiable list.
        if (((mutable_bitField0_ & 0x00002000) == 0x00002000)) {
          sensorCalBumpReport_ = java.util.Collections.unmodifiableList(sensorCalBumpReport_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Message type at position 1 of the file descriptor.
      return message.model.calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor;
    }

    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return message.model.calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              message.model.calbump.InstrumentCalBumpReport.class, message.model.calbump.InstrumentCalBumpReport.Builder.class);
    }
		/**
		 * Parser used by the static parse methods; its parsePartialFrom does not check required
		 * fields.
		 */
		public static Parser< InstrumentCalBumpReport > PARSER = new AbstractParser< InstrumentCalBumpReport >()
		{
			@Override
			public InstrumentCalBumpReport parsePartialFrom( CodedInputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
			{
				return new InstrumentCalBumpReport( input , extensionRegistry );
			}
		};

    @java.lang.Override
    public com.google.protobuf.Parser<InstrumentCalBumpReport> getParserForType() {
      return PARSER;
    }
        /**
         * Presence bits 0x1 through 0x1000, one per singular field in field order, from 0x1 for
         * gmt_action_date to 0x1000 for gmt_overdue_date. The sensor list has no presence bit.
         */
        private int bitField0_;
    public static final int GMT_ACTION_DATE_FIELD_NUMBER = 1;
        private long gmtActionDate_;
    /**
     * <code>required int64 gmt_action_date = 1;</code>
     */
    public boolean hasGmtActionDate() {
      // True once field 1 was set or parsed, even with the value 0.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required int64 gmt_action_date = 1;</code>
     */
    public long getGmtActionDate() {
      // Returns 0 when the field is absent; hasGmtActionDate() separates an absent date from an
      // explicit 0.
      return gmtActionDate_;
    }

    public static final int CALBUMP_RESULT_FIELD_NUMBER = 2;
        private int calbumpResult_;
    /**
     * <code>required int32 calbump_result = 2;</code>
     */
    public boolean hasCalbumpResult() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required int32 calbump_result = 2;</code>
     */
    public int getCalbumpResult() {
      // Raw int; CalBumpResult.valueOf maps it and returns null for unlisted numbers.
      return calbumpResult_;
    }

    public static final int CALBUMP_TYPE_FIELD_NUMBER = 3;
        private int calbumpType_;
    /**
     * <code>required int32 calbump_type = 3;</code>
     */
    public boolean hasCalbumpType() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required int32 calbump_type = 3;</code>
     */
    public int getCalbumpType() {
      // Raw int; CalBumpType.valueOf maps 0 and 1 and gives null for others.
      return calbumpType_;
    }

    public static final int DOCKSTATION_COMMON_INFO_FIELD_NUMBER = 4;
        private raeinstrument.InstrumentCommonInfo dockstationCommonInfo_;
    /**
     * <code>optional .message.raeinstrument.InstrumentCommonInfo dockstation_common_info = 4;</code>
     */
    public boolean hasDockstationCommonInfo() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .message.raeinstrument.InstrumentCommonInfo dockstation_common_info = 4;</code>
     */
    public message.raeinstrument.InstrumentCommonInfo getDockstationCommonInfo() {
      // The default InstrumentCommonInfo when absent, not null.
      return dockstationCommonInfo_;
    }
    /**
     * <code>optional .message.raeinstrument.InstrumentCommonInfo dockstation_common_info = 4;</code>
     */
    public message.raeinstrument.InstrumentCommonInfoOrBuilder getDockstationCommonInfoOrBuilder() {
      return dockstationCommonInfo_;
    }

    public static final int OVERALL_TEST_RESULT_FIELD_NUMBER = 5;
        /**
         * Holds a String or a ByteString: a ByteString after parsing, a String after a successful
         * decode, and either after building, depending on which setter was used.
         */
        private java.lang.Object overallTestResult_;
    /**
     * <code>optional string overall_test_result = 5;</code>
     */
    public boolean hasOverallTestResult() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string overall_test_result = 5;</code>
     */
    public java.lang.String getOverallTestResult() {
      // Returns a held String directly; otherwise decodes the bytes as UTF-8.
      java.lang.Object ref = overallTestResult_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        // Caches the String only when the bytes are valid UTF-8. Invalid bytes are decoded with
        // replacement characters on each call while the field keeps the original bytes, so writeTo
        // re-emits them unchanged.
        if (bs.isValidUtf8()) {
          overallTestResult_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string overall_test_result = 5;</code>
     */
    public com.google.protobuf.ByteString
        getOverallTestResultBytes() {
      // Returns the held bytes, or encodes a held String once as UTF-8 and keeps the ByteString so
      // writeTo and getSerializedSize do not encode it again.
      java.lang.Object ref = overallTestResult_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        overallTestResult_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int TEST_REPORT_FIELD_NUMBER = 6;
        private java.lang.Object testReport_;
    /**
     * <code>optional string test_report = 6;</code>
     */
    public boolean hasTestReport() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional string test_report = 6;</code>
     */
    public java.lang.String getTestReport() {
      // Same two-form storage as overall_test_result; an empty ByteString decodes to "", the same
      // as the default.
      java.lang.Object ref = testReport_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          testReport_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string test_report = 6;</code>
     */
    public com.google.protobuf.ByteString
        getTestReportBytes() {
      // Encodes a held String once and caches the bytes; writeTo uses this to write field 6.
      java.lang.Object ref = testReport_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        testReport_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int VISUAL_SENSOR_TEST_RESULT_FIELD_NUMBER = 7;
        private java.lang.Object visualSensorTestResult_;
    /**
     * <code>optional string visual_sensor_test_result = 7;</code>
     */
    public boolean hasVisualSensorTestResult() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional string visual_sensor_test_result = 7;</code>
     */
    public java.lang.String getVisualSensorTestResult() {
      // Decodes and, for valid UTF-8 only, replaces the stored bytes with the String, so later
      // calls skip decoding.
      java.lang.Object ref = visualSensorTestResult_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          visualSensorTestResult_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string visual_sensor_test_result = 7;</code>
     */
    public com.google.protobuf.ByteString
        getVisualSensorTestResultBytes() {
      // After this call the field holds a ByteString, so a later getVisualSensorTestResult()
      // decodes once more.
      java.lang.Object ref = visualSensorTestResult_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        visualSensorTestResult_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int AUDIO_SENSOR_TEST_RESULT_FIELD_NUMBER = 8;
        private java.lang.Object audioSensorTestResult_;
    /**
     * <code>optional string audio_sensor_test_result = 8;</code>
     */
    public boolean hasAudioSensorTestResult() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    /**
     * <code>optional string audio_sensor_test_result = 8;</code>
     */
    public java.lang.String getAudioSensorTestResult() {
      // Same lazy decode for field 8: the stored form switches between String and ByteString
      // depending on which getter ran last, while the UTF-8 bytes stay the same.
      java.lang.Object ref = audioSensorTestResult_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          audioSensorTestResult_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string audio_sensor_test_result = 8;</code>
     */
    public com.google.protobuf.ByteString
        getAudioSensorTestResultBytes() {
      // Encoding a String such as "OK" gives the two bytes 0x4F 0x4B, which are then cached in
      // place of the String.
      java.lang.Object ref = audioSensorTestResult_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        audioSensorTestResult_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int VIBRATOR_TEST_RESULT_FIELD_NUMBER = 9;
        private java.lang.Object vibratorTestResult_;
    /**
     * <code>optional string vibrator_test_result = 9;</code>
     */
    public boolean hasVibratorTestResult() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    /**
     * <code>optional string vibrator_test_result = 9;</code>
     */
    public java.lang.String getVibratorTestResult() {
      // Field 9 follows the same scheme; a valid decode is cached.
      java.lang.Object ref = vibratorTestResult_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          vibratorTestResult_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string vibrator_test_result = 9;</code>
     */
    public com.google.protobuf.ByteString
        getVibratorTestResultBytes() {
      // Converts a held String to UTF-8 bytes once and keeps them.
      java.lang.Object ref = vibratorTestResult_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        vibratorTestResult_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int INTELLIFLASH_TEST_RESULT_FIELD_NUMBER = 10;
        private java.lang.Object intelliflashTestResult_;
    /**
     * <code>optional string intelliflash_test_result = 10;</code>
     */
    public boolean hasIntelliflashTestResult() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    /**
     * <code>optional string intelliflash_test_result = 10;</code>
     */
    public java.lang.String getIntelliflashTestResult() {
      // Field 10 follows the same decode-and-cache scheme.
      java.lang.Object ref = intelliflashTestResult_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          intelliflashTestResult_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string intelliflash_test_result = 10;</code>
     */
    public com.google.protobuf.ByteString
        getIntelliflashTestResultBytes() {
      // Same byte caching for field 10.
      java.lang.Object ref = intelliflashTestResult_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        intelliflashTestResult_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int CSA_BUMP_TEST_FIELD_NUMBER = 11;
        private java.lang.Object csaBumpTest_;
    /**
     * <code>optional string csa_bump_test = 11;</code>
     */
    public boolean hasCsaBumpTest() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    /**
     * <code>optional string csa_bump_test = 11;</code>
     */
    public java.lang.String getCsaBumpTest() {
      // Field 11 follows the same decode-and-cache scheme.
      java.lang.Object ref = csaBumpTest_;
      if (ref instanceof java.lang.String) {
        return (java.lang.String) ref;
      } else {
        com.google.protobuf.ByteString bs = 
            (com.google.protobuf.ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          csaBumpTest_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string csa_bump_test = 11;</code>
     */
    public com.google.protobuf.ByteString
        getCsaBumpTestBytes() {
      // Same byte caching for field 11.
      java.lang.Object ref = csaBumpTest_;
      if (ref instanceof java.lang.String) {
        com.google.protobuf.ByteString b = 
            com.google.protobuf.ByteString.copyFromUtf8(
                (java.lang.String) ref);
        csaBumpTest_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    public static final int GMT_LAST_TEST_DATE_FIELD_NUMBER = 100;
        private long gmtLastTestDate_;
    /**
     * <code>optional int64 gmt_last_test_date = 100;</code>
     */
    public boolean hasGmtLastTestDate() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    /**
     * <code>optional int64 gmt_last_test_date = 100;</code>
     */
    public long getGmtLastTestDate() {
      // Returns 0 when field 100 is absent; hasGmtLastTestDate() tells the cases apart.
      return gmtLastTestDate_;
    }

    public static final int GMT_OVERDUE_DATE_FIELD_NUMBER = 101;
        private long gmtOverdueDate_;
    /**
     * <code>optional int64 gmt_overdue_date = 101;</code>
     */
    public boolean hasGmtOverdueDate() {
      // Presence bit 0x1000, the bit of the last singular field.
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    /**
     * <code>optional int64 gmt_overdue_date = 101;</code>
     */
    public long getGmtOverdueDate() {
      return gmtOverdueDate_;
    }

    public static final int SENSOR_CAL_BUMP_REPORT_FIELD_NUMBER = 200;
        /**
         * Immutable list of per-sensor reports; the shared empty list when none were given.
         */
        private java.util.List<SensorCalBumpReport> sensorCalBumpReport_;
    /**
     * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
     */
    public java.util.List<message.model.calbump.SensorCalBumpReport> getSensorCalBumpReportList() {
      // Returned without copying; it cannot be modified.
      return sensorCalBumpReport_;
    }
    /**
     * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
     */
    public java.util.List<? extends message.model.calbump.SensorCalBumpReportOrBuilder> 
        getSensorCalBumpReportOrBuilderList() {
      return sensorCalBumpReport_;
    }
    /**
     * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
     */
    public int getSensorCalBumpReportCount() {
      // Zero for the default instance and for input without field-200 records.
      return sensorCalBumpReport_.size();
    }
    /**
     * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
     */
    public message.model.calbump.SensorCalBumpReport getSensorCalBumpReport(int index) {
      return sensorCalBumpReport_.get(index);
    }
    /**
     * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
     */
    public message.model.calbump.SensorCalBumpReportOrBuilder getSensorCalBumpReportOrBuilder(
        int index) {
      return sensorCalBumpReport_.get(index);
    }

    /**
     * Defaults: 0 for numbers, "" for strings, the default InstrumentCommonInfo and the shared
     * empty list.
     */
    private void initFields() {
      gmtActionDate_ = 0L;
      calbumpResult_ = 0;
      calbumpType_ = 0;
      dockstationCommonInfo_ = message.raeinstrument.InstrumentCommonInfo.getDefaultInstance();
      overallTestResult_ = "";
      testReport_ = "";
      visualSensorTestResult_ = "";
      audioSensorTestResult_ = "";
      vibratorTestResult_ = "";
      intelliflashTestResult_ = "";
      csaBumpTest_ = "";
      gmtLastTestDate_ = 0L;
      gmtOverdueDate_ = 0L;
      sensorCalBumpReport_ = java.util.Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Cached check: fields 1 to 3 must be present and each sensor report must be initialized. A
     * date explicitly set to 0 counts as present, since only the presence bits are tested.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // A missing gmt_action_date fails at once and caches 0 without looking at the remaining
      // fields.
      if (!hasGmtActionDate()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasCalbumpResult()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasCalbumpType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // A sensor report missing its sensor_config_info, for example, makes this whole report
      // uninitialized.
      for (int i = 0; i < getSensorCalBumpReportCount(); i++) {
        if (!getSensorCalBumpReport(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches sizes first, since writeMessage needs the cached size of each nested
      // message for its length prefix.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Fields are written in ascending field-number order, each only when its presence bit is
        // set.
        output.writeInt64(1, gmtActionDate_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, calbumpResult_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(3, calbumpType_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, dockstationCommonInfo_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // Writes through the Bytes getter, which encodes a held String once and keeps the result.
        output.writeBytes(5, getOverallTestResultBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getTestReportBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, getVisualSensorTestResultBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, getAudioSensorTestResultBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, getVibratorTestResultBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, getIntelliflashTestResultBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(11, getCsaBumpTestBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        // Field 100 needs a two-byte tag, 800, ahead of its varint value.
        output.writeInt64(100, gmtLastTestDate_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeInt64(101, gmtOverdueDate_);
      }
      for (int i = 0; i < sensorCalBumpReport_.size(); i++) {
        // Each sensor report becomes one field-200 record: a two-byte tag, a length prefix and the
        // nested bytes.
        output.writeMessage(200, sensorCalBumpReport_.get(i));
      }
      // Unknown fields follow the known ones.
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    /**
     * Sums the sizes of present fields and caches the total. Example: gmt_action_date = 1,
     * calbump_result = 0 and calbump_type = 1 give 2 + 2 + 2 = 6 bytes, each a one-byte tag and a
     * one-byte varint; an explicitly set 0 still costs its 2 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(1, gmtActionDate_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // A negative calbump_result such as -1 is encoded as a ten-byte varint, so that field
        // costs 11 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(2, calbumpResult_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt32Size(3, calbumpType_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, dockstationCommonInfo_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // The Bytes getter caches the encoding here, so the writeTo pass that follows reuses it.
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, getOverallTestResultBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, getTestReportBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, getVisualSensorTestResultBytes());
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, getAudioSensorTestResultBytes());
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, getVibratorTestResultBytes());
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(10, getIntelliflashTestResultBytes());
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(11, getCsaBumpTestBytes());
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        // Field 100's tag is two bytes, so even a date of 0 costs 3 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(100, gmtLastTestDate_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeInt64Size(101, gmtOverdueDate_);
      }
      for (int i = 0; i < sensorCalBumpReport_.size(); i++) {
        // For field 200 the cost is 2 tag bytes, the varint length of the nested message and its
        // size; a 40-byte sensor report costs 2 + 1 + 40 = 43.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(200, sensorCalBumpReport_.get(i));
      }
      size += getUnknownFields().getSerializedSize();
      // Switching a string between String and ByteString form keeps its UTF-8 bytes the same, so
      // the cached size stays right.
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Parses a whole ByteString and throws when fields 1 to 3 or nested required fields are
     * missing.
     */
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Length-prefixed read; returns null when the stream is already at its end.
     */
    public static message.model.calbump.InstrumentCalBumpReport parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static message.model.calbump.InstrumentCalBumpReport parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Empty builder with every presence bit clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copy through mergeFrom; string fields keep the prototype's stored form and the sensor list
     * is shared until changed.
     */
    public static Builder newBuilder(message.model.calbump.InstrumentCalBumpReport prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder nested under a parent builder, reporting changes through parent.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

        /**
         * Mutable counterpart of InstrumentCalBumpReport. Bits 0x1 to 0x1000 of bitField0_ mark
         * set fields and bit 0x2000 marks that the sensor list is a private copy.
         * dockstation_common_info and the sensor list can each move into a library field builder
         * when nested builders are requested.
         */
        public static final class Builder extends GeneratedMessage.Builder<InstrumentCalBumpReport.Builder> implements InstrumentCalBumpReportOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return message.model.calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor;
      }

            @Override
            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                // Shares the message's reflection table, bound to this Builder class too.
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        calbump.InstrumentCalBumpReport.class, calbump.InstrumentCalBumpReport.Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
      private void maybeForceBuilderInitialization() {
        // With the library flag set, both dockstation_common_info and the sensor list switch to
        // field builders right away.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getDockstationCommonInfoFieldBuilder();
          getSensorCalBumpReportFieldBuilder();
        }
      }
      private static Builder create() {
        return new Builder();
      }

            @Override
            public Builder clear() {
                // The superclass clear drops the unknown fields; then each field returns to its
                // default and its presence bit is cleared.
                super.clear();
                gmtActionDate_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                calbumpResult_ = 0;
                bitField0_ = (bitField0_ & ~0x00000002);
                calbumpType_ = 0;
                bitField0_ = (bitField0_ & ~0x00000004);
                // Plain mode restores the default instance; field-builder mode clears the nested
                // builder in place.
                if (dockstationCommonInfoBuilder_ == null) {
                    dockstationCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
                } else {
                    dockstationCommonInfoBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000008);
                overallTestResult_ = "";
                bitField0_ = (bitField0_ & ~0x00000010);
                testReport_ = "";
                bitField0_ = (bitField0_ & ~0x00000020);
                visualSensorTestResult_ = "";
                bitField0_ = (bitField0_ & ~0x00000040);
                audioSensorTestResult_ = "";
                bitField0_ = (bitField0_ & ~0x00000080);
                vibratorTestResult_ = "";
                bitField0_ = (bitField0_ & ~0x00000100);
                intelliflashTestResult_ = "";
                bitField0_ = (bitField0_ & ~0x00000200);
                csaBumpTest_ = "";
                bitField0_ = (bitField0_ & ~0x00000400);
                gmtLastTestDate_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000800);
                gmtOverdueDate_ = 0L;
                bitField0_ = (bitField0_ & ~0x00001000);
                // The sensor list drops back to the shared empty list only in plain mode;
                // otherwise the field builder clears its own list.
                if (sensorCalBumpReportBuilder_ == null) {
                    sensorCalBumpReport_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00002000);
                } else {
                    sensorCalBumpReportBuilder_.clear();
                }
                return this;
            }

            @Override
            public Builder clone() {
                // Snapshot through buildPartial, so clones work even while required fields are
                // missing.
                return create().mergeFrom(buildPartial());
            }
            @Override public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() { return calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor; }

            @Override
            public InstrumentCalBumpReport getDefaultInstanceForType() {
                return InstrumentCalBumpReport.getDefaultInstance();
            }

            @Override
            public InstrumentCalBumpReport build() {
                // Throws UninitializedMessageException, via the static helper, when isInitialized
                // on the result finds a required field missing.
                InstrumentCalBumpReport result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public InstrumentCalBumpReport buildPartial() {
                // Unknown fields come through the constructor; values and presence bits are copied
                // below.
                InstrumentCalBumpReport result = new InstrumentCalBumpReport(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                // Each set presence bit among 0x1 to 0x1000 is copied into the message; bit 0x2000
                // is not, as it concerns list ownership in the builder.
                if ((fromBitField0 & 0x00000001) == 0x00000001) {
                    toBitField0 |= 0x00000001;
                }
                // Values are copied whether or not their bit is set; an unset field simply carries
                // its default.
                result.gmtActionDate_ = gmtActionDate_;
                if ((fromBitField0 & 0x00000002) == 0x00000002) {
                    toBitField0 |= 0x00000002;
                }
                result.calbumpResult_ = calbumpResult_;
                if ((fromBitField0 & 0x00000004) == 0x00000004) {
                    toBitField0 |= 0x00000004;
                }
                result.calbumpType_ = calbumpType_;
                if ((fromBitField0 & 0x00000008) == 0x00000008) {
                    toBitField0 |= 0x00000008;
                }
                // Plain mode hands over the stored message; field-builder mode builds the nested
                // builder now.
                if (dockstationCommonInfoBuilder_ == null) {
                    result.dockstationCommonInfo_ = dockstationCommonInfo_;
                } else {
                    result.dockstationCommonInfo_ = dockstationCommonInfoBuilder_.build();
                }
                if ((fromBitField0 & 0x00000010) == 0x00000010) {
                    toBitField0 |= 0x00000010;
                }
                // String fields hand over their current stored object, String or ByteString; both
                // types are immutable, so sharing needs no copy.
                result.overallTestResult_ = overallTestResult_;
                if ((fromBitField0 & 0x00000020) == 0x00000020) {
                    toBitField0 |= 0x00000020;
                }
                result.testReport_ = testReport_;
                if ((fromBitField0 & 0x00000040) == 0x00000040) {
                    toBitField0 |= 0x00000040;
                }
                result.visualSensorTestResult_ = visualSensorTestResult_;
                if ((fromBitField0 & 0x00000080) == 0x00000080) {
                    toBitField0 |= 0x00000080;
                }
                result.audioSensorTestResult_ = audioSensorTestResult_;
                if ((fromBitField0 & 0x00000100) == 0x00000100) {
                    toBitField0 |= 0x00000100;
                }
                result.vibratorTestResult_ = vibratorTestResult_;
                if ((fromBitField0 & 0x00000200) == 0x00000200) {
                    toBitField0 |= 0x00000200;
                }
                result.intelliflashTestResult_ = intelliflashTestResult_;
                if ((fromBitField0 & 0x00000400) == 0x00000400) {
                    toBitField0 |= 0x00000400;
                }
                result.csaBumpTest_ = csaBumpTest_;
                if ((fromBitField0 & 0x00000800) == 0x00000800) {
                    toBitField0 |= 0x00000800;
                }
                result.gmtLastTestDate_ = gmtLastTestDate_;
                if ((fromBitField0 & 0x00001000) == 0x00001000) {
                    toBitField0 |= 0x00001000;
                }
                result.gmtOverdueDate_ = gmtOverdueDate_;
                if (sensorCalBumpReportBuilder_ == null) {
                    if ((bitField0_ & 0x00002000) == 0x00002000) {
                        // Freezes the list and clears bit 0x2000, so the next change here copies
                        // it and the built message keeps its own contents.
                        sensorCalBumpReport_ = Collections.unmodifiableList(sensorCalBumpReport_);
                        bitField0_ = (bitField0_ & ~0x00002000);
                    }
                    result.sensorCalBumpReport_ = sensorCalBumpReport_;
                } else {
                    // Field-builder mode builds the list from the RepeatedFieldBuilder.
                    result.sensorCalBumpReport_ = sensorCalBumpReportBuilder_.build();
                }
                result.bitField0_ = toBitField0;
                onBuilt();
                return result;
            }

            @Override
            public Builder mergeFrom(Message other) {
                // Typed path for this exact class, descriptor-driven merge for any other message.
                if (other instanceof InstrumentCalBumpReport) {
                    return mergeFrom((InstrumentCalBumpReport) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(InstrumentCalBumpReport other) {
                // Merging the default instance would change nothing, so it returns early.
                if (other == InstrumentCalBumpReport.getDefaultInstance()) {
                    return this;
                }
                // Scalar fields set in other overwrite this builder's values through the setters,
                // which also set the presence bits.
                if (other.hasGmtActionDate()) {
                    setGmtActionDate(other.getGmtActionDate());
                }
                if (other.hasCalbumpResult()) {
                    setCalbumpResult(other.getCalbumpResult());
                }
                if (other.hasCalbumpType()) {
                    setCalbumpType(other.getCalbumpType());
                }
                if (other.hasDockstationCommonInfo()) {
                    // dockstation_common_info is merged field by field into the current value, not
                    // replaced.
                    mergeDockstationCommonInfo(other.getDockstationCommonInfo());
                }
                // String fields copy the other message's stored object as is, without decoding;
                // the presence bit is set before the copy.
                if (other.hasOverallTestResult()) {
                    bitField0_ |= 0x00000010;
                    overallTestResult_ = other.overallTestResult_;
                    onChanged();
                }
                if (other.hasTestReport()) {
                    bitField0_ |= 0x00000020;
                    testReport_ = other.testReport_;
                    onChanged();
                }
                if (other.hasVisualSensorTestResult()) {
                    bitField0_ |= 0x00000040;
                    visualSensorTestResult_ = other.visualSensorTestResult_;
                    onChanged();
                }
                if (other.hasAudioSensorTestResult()) {
                    bitField0_ |= 0x00000080;
                    audioSensorTestResult_ = other.audioSensorTestResult_;
                    onChanged();
                }
                if (other.hasVibratorTestResult()) {
                    bitField0_ |= 0x00000100;
                    vibratorTestResult_ = other.vibratorTestResult_;
                    onChanged();
                }
                if (other.hasIntelliflashTestResult()) {
                    bitField0_ |= 0x00000200;
                    intelliflashTestResult_ = other.intelliflashTestResult_;
                    onChanged();
                }
                if (other.hasCsaBumpTest()) {
                    bitField0_ |= 0x00000400;
                    csaBumpTest_ = other.csaBumpTest_;
                    onChanged();
                }
                if (other.hasGmtLastTestDate()) {
                    setGmtLastTestDate(other.getGmtLastTestDate());
                }
                if (other.hasGmtOverdueDate()) {
                    setGmtOverdueDate(other.getGmtOverdueDate());
                }
                if (sensorCalBumpReportBuilder_ == null) {
                    if (!other.sensorCalBumpReport_.isEmpty()) {
                        // With no sensor reports of its own, the builder adopts the other
                        // message's immutable list and clears bit 0x2000; otherwise it copies and
                        // appends.
                        if (sensorCalBumpReport_.isEmpty()) {
                            sensorCalBumpReport_ = other.sensorCalBumpReport_;
                            bitField0_ = (bitField0_ & ~0x00002000);
                        } else {
                            ensureSensorCalBumpReportIsMutable();
                            sensorCalBumpReport_.addAll(other.sensorCalBumpReport_);
                        }
                        onChanged();
                    }
                } else if (!other.sensorCalBumpReport_.isEmpty()) {
                    // An empty field builder is disposed and the other list adopted; it is
                    // recreated immediately only under the library flag.
                    if (sensorCalBumpReportBuilder_.isEmpty()) {
                        sensorCalBumpReportBuilder_.dispose();
                        sensorCalBumpReportBuilder_ = null;
                        sensorCalBumpReport_ = other.sensorCalBumpReport_;
                        bitField0_ = (bitField0_ & ~0x00002000);
                        sensorCalBumpReportBuilder_ = GeneratedMessage.alwaysUseFieldBuilders
                                ? getSensorCalBumpReportFieldBuilder() : null;
                    } else {
                        // A non-empty field builder appends the other reports after its own.
                        sensorCalBumpReportBuilder_.addAllMessages(other.sensorCalBumpReport_);
                    }
                }
                // Unknown fields of other are merged as well.
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Recomputed each time because the builder changes. It requires fields 1 to 3, a
             * dockstation_common_info that is initialized when present, and every sensor report
             * initialized.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasGmtActionDate()) { return false; }
                if (!hasCalbumpResult()) { return false; }
                if (!hasCalbumpType()) { return false; }
                if (hasDockstationCommonInfo()) {
                    // dockstation_common_info is optional, so its own completeness is checked only
                    // when it is set.
                    if (!getDockstationCommonInfo().isInitialized()) { return false; }
                }
                for (int i = 0; i < getSensorCalBumpReportCount(); i++) {
                    if (!getSensorCalBumpReport(i).isInitialized()) { return false; }
                }
                return true;
            }
			@Override
			public Builder mergeFrom( CodedInputStream input , ExtensionRegistryLite extensionRegistry ) throws IOException
			{
				InstrumentCalBumpReport parsedMessage = null;
				try
				{
					// Partial parse; required fields are checked later by build().
					parsedMessage = PARSER.parsePartialFrom( input , extensionRegistry );
				}
				catch ( InvalidProtocolBufferException e )
				{
					// keep what was read before the failure
					parsedMessage = (InstrumentCalBumpReport) e.getUnfinishedMessage();
					throw e;
				}
				finally
				{
					// Merges even when the parse threw, so fields read before the error stay in
					// the builder.
					if ( parsedMessage != null )
					{
						mergeFrom( parsedMessage );
					}
				}
				return this;
			}

            /**
             * Presence bits 0x1 to 0x1000 in field order, plus 0x2000 for sensor-list ownership.
             */
            private int bitField0_;
            private long gmtActionDate_;
            @Override public boolean hasGmtActionDate()          { return ((bitField0_ & 0x00000001) == 0x00000001); }
            @Override public long getGmtActionDate()                               { return gmtActionDate_; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setGmtActionDate(long value) {
                // Any long is accepted; the presence bit marks the field set even for 0.
                bitField0_ |= 0x00000001;
                gmtActionDate_ = value;
                onChanged();
                return this;
            }
      /**
       * <code>required int64 gmt_action_date = 1;</code>
       */
      public Builder clearGmtActionDate() {
        // Clears the bit and restores 0; build() then fails because field 1 is required.
        bitField0_ = (bitField0_ & ~0x00000001);
        gmtActionDate_ = 0L;
        onChanged();
        return this;
      }

            private int calbumpResult_ ;
            @Override public boolean hasCalbumpResult()          { return ((bitField0_ & 0x00000002) == 0x00000002); }
            @Override public int getCalbumpResult()                                { return calbumpResult_; }
            /**
             * Any int is stored; nothing checks it against the CalBumpResult numbers, so 7 is kept
             * and written as is.
             */
            public InstrumentCalBumpReport.Builder setCalbumpResult(int value) {
                bitField0_ |= 0x00000002;
                calbumpResult_ = value;
                onChanged();
                return this;
            }
      /**
       * <code>required int32 calbump_result = 2;</code>
       */
      public Builder clearCalbumpResult() {
        // Clearing field 2 makes build() fail until it is set again.
        bitField0_ = (bitField0_ & ~0x00000002);
        calbumpResult_ = 0;
        onChanged();
        return this;
      }

            private int calbumpType_ ;
            @Override public boolean hasCalbumpType()            { return ((bitField0_ & 0x00000004) == 0x00000004); }
            @Override public int getCalbumpType()                                  { return calbumpType_; }
            /**
             * Any int is stored, not only CalBumpType's 0 and 1.
             */
            public InstrumentCalBumpReport.Builder setCalbumpType(int value) {
                bitField0_ |= 0x00000004;
                calbumpType_ = value;
                onChanged();
                return this;
            }
      /**
       * <code>required int32 calbump_type = 3;</code>
       */
      public Builder clearCalbumpType() {
        // Clearing field 3 makes build() fail until it is set again.
        bitField0_ = (bitField0_ & ~0x00000004);
        calbumpType_ = 0;
        onChanged();
        return this;
      }
            /**
             * Plain-mode storage, null after the switch to a field builder.
             */
            private raeinstrument.InstrumentCommonInfo dockstationCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
            private com.google.protobuf.SingleFieldBuilder<
                    raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder> dockstationCommonInfoBuilder_;
            @Override public boolean hasDockstationCommonInfo()  { return ((bitField0_ & 0x00000008) == 0x00000008); }
            /**
             * Reads from whichever storage is active.
             */
            @Override public raeinstrument.InstrumentCommonInfo getDockstationCommonInfo() { if (dockstationCommonInfoBuilder_ == null) { return dockstationCommonInfo_; } else { return dockstationCommonInfoBuilder_.getMessage(); } }

            public Builder setDockstationCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (dockstationCommonInfoBuilder_ == null) {
                    // Objects.requireNonNull throws NullPointerException before any state changes,
                    // so a null value leaves the presence bit untouched.
                    Objects.requireNonNull(value);
                    dockstationCommonInfo_ = value;
                    onChanged();
                } else {
                    dockstationCommonInfoBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            /**
             * Builds the argument now, so later edits to it are not seen here.
             */
            public Builder setDockstationCommonInfo(
                    raeinstrument.InstrumentCommonInfo.Builder builderForValue) {
                if (dockstationCommonInfoBuilder_ == null) {
                    dockstationCommonInfo_ = builderForValue.build();
                    onChanged();
                } else {
                    dockstationCommonInfoBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000008;
                return this;
            }

            public InstrumentCalBumpReport.Builder mergeDockstationCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (dockstationCommonInfoBuilder_ == null) {
                    // Merges only into a set, non-default value; otherwise stores value as is.
                    if (((bitField0_ & 0x00000008) == 0x00000008) && dockstationCommonInfo_ != raeinstrument.InstrumentCommonInfo.getDefaultInstance()) {
                        // Temporary builder seeded from the current value; buildPartial skips the
                        // nested required-field check.
                        dockstationCommonInfo_ = raeinstrument.InstrumentCommonInfo.newBuilder(dockstationCommonInfo_).mergeFrom(value).buildPartial();
                    } else {
                        dockstationCommonInfo_ = value;
                    }
                    onChanged();
                } else {
                    dockstationCommonInfoBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000008;
                return this;
            }
      /**
       * <code>optional .message.raeinstrument.InstrumentCommonInfo dockstation_common_info = 4;</code>
       */
      public Builder clearDockstationCommonInfo() {
        // Restores the default in plain mode or clears the nested builder otherwise, then clears
        // bit 0x8.
        if (dockstationCommonInfoBuilder_ == null) {
          dockstationCommonInfo_ = message.raeinstrument.InstrumentCommonInfo.getDefaultInstance();
          onChanged();
        } else {
          dockstationCommonInfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
            /**
             * Marks the field present, switches it to field-builder mode and returns the nested
             * builder for direct editing.
             */
            public raeinstrument.InstrumentCommonInfo.Builder getDockstationCommonInfoBuilder()      { bitField0_ |= 0x00000008; onChanged(); return getDockstationCommonInfoFieldBuilder().getBuilder(); }
            @Override public raeinstrument.InstrumentCommonInfoOrBuilder getDockstationCommonInfoOrBuilder()   { if (dockstationCommonInfoBuilder_ != null) { return dockstationCommonInfoBuilder_.getMessageOrBuilder(); } else { return dockstationCommonInfo_; } }
      /**
       * <code>optional .message.raeinstrument.InstrumentCommonInfo dockstation_common_info = 4;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          message.raeinstrument.InstrumentCommonInfo, message.raeinstrument.InstrumentCommonInfo.Builder, message.raeinstrument.InstrumentCommonInfoOrBuilder> 
          getDockstationCommonInfoFieldBuilder() {
        // The field builder starts from getDockstationCommonInfo(), which still reads the plain
        // field at this point; the plain field is nulled once the builder has taken over.
        if (dockstationCommonInfoBuilder_ == null) {
          dockstationCommonInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              message.raeinstrument.InstrumentCommonInfo, message.raeinstrument.InstrumentCommonInfo.Builder, message.raeinstrument.InstrumentCommonInfoOrBuilder>(
                  getDockstationCommonInfo(),
                  getParentForChildren(),
                  isClean());
          dockstationCommonInfo_ = null;
        }
        return dockstationCommonInfoBuilder_;
      }
            /**
             * String or ByteString; starts as "".
             */
            private java.lang.Object overallTestResult_ = "";
            @Override public boolean hasOverallTestResult()      { return ((bitField0_ & 0x00000010) == 0x00000010); }
            /**
             * Unlike the message, the builder's getter keeps the decoded String whatever the UTF-8
             * validity of the bytes; a later getOverallTestResultBytes() then encodes that String.
             */
            @Override public java.lang.String getOverallTestResult()               { Object ref = overallTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); overallTestResult_ = s; return s; } return (java.lang.String) ref; }
            /**
             * Encodes a held String once and keeps the ByteString.
             */
            @Override public com.google.protobuf.ByteString getOverallTestResultBytes()         { Object ref = overallTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); overallTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setOverallTestResult(String value) {
                // Rejects null before touching any state.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000010;
                overallTestResult_ = value;
                onChanged();
                return this;
            }
            /**
             * Clears the bit and restores the default instance's value, the empty string.
             */
            public InstrumentCalBumpReport.Builder clearOverallTestResult()          { bitField0_ = bitField0_ & ~0x00000010; overallTestResult_ = getDefaultInstance().getOverallTestResult(); onChanged(); return this; }

            /**
             * @param value the bytes for overallTestResult_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setOverallTestResultBytes(
                    ByteString value) {
                // Stores the bytes without UTF-8 validation; decoding waits for a getter.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000010;
                overallTestResult_ = value;
                onChanged();
                return this;
            }
            private java.lang.Object testReport_ = "";
            @Override public boolean hasTestReport()             { return ((bitField0_ & 0x00000020) == 0x00000020); }
            @Override public java.lang.String getTestReport()                      { Object ref = testReport_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); testReport_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getTestReportBytes()                { Object ref = testReport_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); testReport_ = b; return b; } return (com.google.protobuf.ByteString) ref; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setTestReport(String value) {
                // Stores the String as given; encoding happens when the bytes are first needed.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000020;
                testReport_ = value;
                onChanged();
                return this;
            }
            /**
             * Restores "" from the default instance and clears bit 0x20.
             */
            public InstrumentCalBumpReport.Builder clearTestReport()                 { bitField0_ = bitField0_ & ~0x00000020; testReport_ = getDefaultInstance().getTestReport(); onChanged(); return this; }

            /**
             * @param value the bytes for testReport_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setTestReportBytes(
                    ByteString value) {
                // Raw bytes for field 6, unvalidated.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000020;
                testReport_ = value;
                onChanged();
                return this;
            }
            private java.lang.Object visualSensorTestResult_ = "";
            @Override public boolean hasVisualSensorTestResult() { return ((bitField0_ & 0x00000040) == 0x00000040); }
            @Override public java.lang.String getVisualSensorTestResult()          { Object ref = visualSensorTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); visualSensorTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getVisualSensorTestResultBytes()    { Object ref = visualSensorTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); visualSensorTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVisualSensorTestResult(String value) {
                // Null is rejected first; bit 0x40 then marks field 7.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000040;
                visualSensorTestResult_ = value;
                onChanged();
                return this;
            }
            public InstrumentCalBumpReport.Builder clearVisualSensorTestResult()     { bitField0_ = bitField0_ & ~0x00000040; visualSensorTestResult_ = getDefaultInstance().getVisualSensorTestResult(); onChanged(); return this; }

            /**
             * @param value the bytes for visualSensorTestResult_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVisualSensorTestResultBytes(
                    ByteString value) {
                // Raw bytes for field 7, unvalidated.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000040;
                visualSensorTestResult_ = value;
                onChanged();
                return this;
            }
            private java.lang.Object audioSensorTestResult_ = "";
            @Override public boolean hasAudioSensorTestResult()  { return ((bitField0_ & 0x00000080) == 0x00000080); }
            @Override public java.lang.String getAudioSensorTestResult()           { Object ref = audioSensorTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); audioSensorTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getAudioSensorTestResultBytes()     { Object ref = audioSensorTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); audioSensorTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }

            public InstrumentCalBumpReport.Builder setAudioSensorTestResult(java.lang.String value) {
                // An explicit null check with the same effect as Objects.requireNonNull in the
                // neighbouring setters.
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000080;
                audioSensorTestResult_ = value;
                onChanged();
                return this;
            }
      /**
       * <code>optional string audio_sensor_test_result = 8;</code>
       */
      public Builder clearAudioSensorTestResult() {
        // Clears bit 0x80 and restores "".
        bitField0_ = (bitField0_ & ~0x00000080);
        audioSensorTestResult_ = getDefaultInstance().getAudioSensorTestResult();
        onChanged();
        return this;
      }
            public InstrumentCalBumpReport.Builder setAudioSensorTestResultBytes(com.google.protobuf.ByteString value) {
                // Stores raw bytes for field 8 without validation.
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000080;
                audioSensorTestResult_ = value;
                onChanged();
                return this;
            }
            private java.lang.Object vibratorTestResult_ = "";
            @Override public boolean hasVibratorTestResult()     { return ((bitField0_ & 0x00000100) == 0x00000100); }
            @Override public java.lang.String getVibratorTestResult()              { Object ref = vibratorTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); vibratorTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getVibratorTestResultBytes()        { Object ref = vibratorTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); vibratorTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVibratorTestResult(String value) {
                // Field 9, bit 0x100; null is rejected first.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000100;
                vibratorTestResult_ = value;
                onChanged();
                return this;
            }
            public InstrumentCalBumpReport.Builder clearVibratorTestResult()         { bitField0_ = bitField0_ & ~0x00000100; vibratorTestResult_ = getDefaultInstance().getVibratorTestResult(); onChanged(); return this; }

            /**
             * @param value the bytes for vibratorTestResult_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVibratorTestResultBytes(
                    ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000100;
                vibratorTestResult_ = value;
                onChanged();
                return this;
            }
            private java.lang.Object intelliflashTestResult_ = "";
            @Override public boolean hasIntelliflashTestResult() { return ((bitField0_ & 0x00000200) == 0x00000200); }
            @Override public java.lang.String getIntelliflashTestResult()          { Object ref = intelliflashTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); intelliflashTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getIntelliflashTestResultBytes()    { Object ref = intelliflashTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); intelliflashTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setIntelliflashTestResult(String value) {
                // Field 10, bit 0x200; null is rejected first.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000200;
                intelliflashTestResult_ = value;
                onChanged();
                return this;
            }
            public InstrumentCalBumpReport.Builder clearIntelliflashTestResult()     { bitField0_ = bitField0_ & ~0x00000200; intelliflashTestResult_ = getDefaultInstance().getIntelliflashTestResult(); onChanged(); return this; }

            /**
             * @param value the bytes for intelliflashTestResult_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setIntelliflashTestResultBytes(
                    ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000200;
                intelliflashTestResult_ = value;
                onChanged();
                return this;
            }
            private java.lang.Object csaBumpTest_ = "";
            @Override public boolean hasCsaBumpTest()            { return ((bitField0_ & 0x00000400) == 0x00000400); }
            @Override public java.lang.String getCsaBumpTest()                     { Object ref = csaBumpTest_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); csaBumpTest_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getCsaBumpTestBytes()               { Object ref = csaBumpTest_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); csaBumpTest_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            public InstrumentCalBumpReport.Builder setCsaBumpTest(java.lang.String value) {
                // Field 11, bit 0x400; null is rejected first.
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000400;
                csaBumpTest_ = value;
                onChanged();
                return this;
            }
      /**
       * <code>optional string csa_bump_test = 11;</code>
       */
      public Builder clearCsaBumpTest() {
        // Clears bit 0x400 and restores "".
        bitField0_ = (bitField0_ & ~0x00000400);
        csaBumpTest_ = getDefaultInstance().getCsaBumpTest();
        onChanged();
        return this;
      }
            public InstrumentCalBumpReport.Builder setCsaBumpTestBytes(com.google.protobuf.ByteString value) {
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000400;
                csaBumpTest_ = value;
                onChanged();
                return this;
            }
            private long gmtLastTestDate_;
            @Override public boolean hasGmtLastTestDate()        { return ((bitField0_ & 0x00000800) == 0x00000800); }
            @Override public long getGmtLastTestDate()                             { return gmtLastTestDate_; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setGmtLastTestDate(long value) {
                // Field 100, bit 0x800; any long is accepted.
                bitField0_ |= 0x00000800;
                gmtLastTestDate_ = value;
                onChanged();
                return this;
            }
      /**
       * <code>optional int64 gmt_last_test_date = 100;</code>
       */
      public Builder clearGmtLastTestDate() {
        // Clears bit 0x800 and restores 0.
        bitField0_ = (bitField0_ & ~0x00000800);
        gmtLastTestDate_ = 0L;
        onChanged();
        return this;
      }
            private long gmtOverdueDate_;
            @Override public boolean hasGmtOverdueDate()         { return ((bitField0_ & 0x00001000) == 0x00001000); }
            @Override public long getGmtOverdueDate()                              { return gmtOverdueDate_; }

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setGmtOverdueDate(long value) {
                // Field 101, bit 0x1000; any long is accepted.
                bitField0_ |= 0x00001000;
                gmtOverdueDate_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 0x1000 and restores 0.
             */
            public InstrumentCalBumpReport.Builder clearGmtOverdueDate()             { bitField0_ = bitField0_ & ~0x00001000; gmtOverdueDate_ = 0L; onChanged(); return this; }
            /**
             * Starts as the shared immutable empty list with bit 0x2000 clear.
             */
            private List<SensorCalBumpReport> sensorCalBumpReport_ = java.util.Collections.emptyList();
      private void ensureSensorCalBumpReportIsMutable() {
        // A list that may be shared with a built or merged message is copied before the first
        // change. Example: after building with [s1], adding s2 copies to [s1] and appends, so the
        // built message still holds [s1].
        if (!((bitField0_ & 0x00002000) == 0x00002000)) {
          sensorCalBumpReport_ = new java.util.ArrayList<message.model.calbump.SensorCalBumpReport>(sensorCalBumpReport_);
          bitField0_ |= 0x00002000;
         }
      }
            /**
             * Null while the list is in plain mode.
             */
            private com.google.protobuf.RepeatedFieldBuilder<
                    SensorCalBumpReport, SensorCalBumpReport.Builder, SensorCalBumpReportOrBuilder> sensorCalBumpReportBuilder_;
            /**
             * Unmodifiable wrapper in plain mode; callers cannot alter the builder through it.
             */
            @Override public java.util.List<SensorCalBumpReport> getSensorCalBumpReportList()            { if (sensorCalBumpReportBuilder_ == null) { return java.util.Collections.unmodifiableList(sensorCalBumpReport_); } else { return sensorCalBumpReportBuilder_.getMessageList(); } }
            @Override public int getSensorCalBumpReportCount()                     { if (sensorCalBumpReportBuilder_ == null) { return sensorCalBumpReport_.size(); } else { return sensorCalBumpReportBuilder_.getCount(); } }
            @Override public SensorCalBumpReport getSensorCalBumpReport(int index)                      { if (sensorCalBumpReportBuilder_ == null) { return sensorCalBumpReport_.get(index); } else { return sensorCalBumpReportBuilder_.getMessage(index); } }

            public Builder setSensorCalBumpReport(
                    int index, SensorCalBumpReport value) {
                if (sensorCalBumpReportBuilder_ == null) {
                    // Null is rejected before the list is copied or changed.
                    Objects.requireNonNull(value);
                    ensureSensorCalBumpReportIsMutable();
                    // ArrayList.set throws IndexOutOfBoundsException for an index outside 0 to
                    // size - 1.
                    sensorCalBumpReport_.set(index, value);
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.setMessage(index, value);
                }
                return this;
            }

            public Builder setSensorCalBumpReport(
                    int index, SensorCalBumpReport.Builder builderForValue) {
                if (sensorCalBumpReportBuilder_ == null) {
                    ensureSensorCalBumpReportIsMutable();
                    // Snapshot of builderForValue taken now.
                    sensorCalBumpReport_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }
      /**
       * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
       */
      public Builder addSensorCalBumpReport(message.model.calbump.SensorCalBumpReport value) {
        // Appends one sensor report after making the list private.
        if (sensorCalBumpReportBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorCalBumpReportIsMutable();
          sensorCalBumpReport_.add(value);
          onChanged();
        } else {
          sensorCalBumpReportBuilder_.addMessage(value);
        }
        return this;
      }

            public Builder addSensorCalBumpReport(
                    int index, SensorCalBumpReport value) {
                if (sensorCalBumpReportBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureSensorCalBumpReportIsMutable();
                    // Inserts at index, shifting later reports right; index may equal the size to
                    // append.
                    sensorCalBumpReport_.add(index, value);
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.addMessage(index, value);
                }
                return this;
            }

            public Builder addSensorCalBumpReport(
                    SensorCalBumpReport.Builder builderForValue) {
                if (sensorCalBumpReportBuilder_ == null) {
                    ensureSensorCalBumpReportIsMutable();
                    // Appends a snapshot of the builder.
                    sensorCalBumpReport_.add(builderForValue.build());
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder addSensorCalBumpReport(
                    int index, SensorCalBumpReport.Builder builderForValue) {
                if (sensorCalBumpReportBuilder_ == null) {
                    ensureSensorCalBumpReportIsMutable();
                    // Inserts a snapshot at index.
                    sensorCalBumpReport_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
      /**
       * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
       */
      public Builder addAllSensorCalBumpReport(
          java.lang.Iterable<? extends message.model.calbump.SensorCalBumpReport> values) {
        if (sensorCalBumpReportBuilder_ == null) {
          ensureSensorCalBumpReportIsMutable();
          // Copies the elements of values into the private list in iteration order.
          com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, sensorCalBumpReport_);
          onChanged();
        } else {
          sensorCalBumpReportBuilder_.addAllMessages(values);
        }
        return this;
      }
            public InstrumentCalBumpReport.Builder clearSensorCalBumpReport()        {
                // Plain mode drops back to the shared empty list and clears bit 0x2000; the old
                // list stays with any message that shares it.
                if (sensorCalBumpReportBuilder_ == null) { sensorCalBumpReport_ = Collections.emptyList(); bitField0_ = bitField0_ & ~0x00002000; onChanged(); }
                else { sensorCalBumpReportBuilder_.clear(); }
                return this;
            }

            public InstrumentCalBumpReport.Builder removeSensorCalBumpReport(int index) {
                if (sensorCalBumpReportBuilder_ == null) {
                    ensureSensorCalBumpReportIsMutable();
                    // Later reports shift left by one.
                    sensorCalBumpReport_.remove(index);
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.remove(index);
                }
                return this;
            }
            /**
             * Switches the list to field-builder mode and returns the builder at index.
             */
            public SensorCalBumpReport.Builder getSensorCalBumpReportBuilder(int index)       { return getSensorCalBumpReportFieldBuilder().getBuilder(index); }
            /**
             * Reads from whichever storage is active.
             */
            @Override public SensorCalBumpReportOrBuilder getSensorCalBumpReportOrBuilder(int index)    { if (sensorCalBumpReportBuilder_ == null) { return sensorCalBumpReport_.get(index); } else { return sensorCalBumpReportBuilder_.getMessageOrBuilder(index); } }
            @Override public java.util.List<? extends SensorCalBumpReportOrBuilder> getSensorCalBumpReportOrBuilderList() { if (sensorCalBumpReportBuilder_ != null) { return sensorCalBumpReportBuilder_.getMessageOrBuilderList(); } else { return java.util.Collections.unmodifiableList(sensorCalBumpReport_); } }
      /**
       * <code>repeated .message.model.calbump.SensorCalBumpReport sensor_cal_bump_report = 200;</code>
       */
      public message.model.calbump.SensorCalBumpReport.Builder addSensorCalBumpReportBuilder() {
        // Appends a builder seeded from the default sensor report; its required fields must be set
        // before build() on this builder succeeds.
        return getSensorCalBumpReportFieldBuilder().addBuilder(
            message.model.calbump.SensorCalBumpReport.getDefaultInstance());
      }

            public SensorCalBumpReport.Builder addSensorCalBumpReportBuilder(
                    int index) {
                return getSensorCalBumpReportFieldBuilder().addBuilder(
                        index, SensorCalBumpReport.getDefaultInstance());
            }
            /**
             * Switches to field-builder mode and lists the nested builders in order.
             */
            public java.util.List<SensorCalBumpReport.Builder> getSensorCalBumpReportBuilderList() { return getSensorCalBumpReportFieldBuilder().getBuilderList(); }
      private com.google.protobuf.RepeatedFieldBuilder<
          message.model.calbump.SensorCalBumpReport, message.model.calbump.SensorCalBumpReport.Builder, message.model.calbump.SensorCalBumpReportOrBuilder> 
          getSensorCalBumpReportFieldBuilder() {
        if (sensorCalBumpReportBuilder_ == null) {
          // Hands the current list and the ownership flag to the field builder, which then decides
          // whether it may change that list in place.
          sensorCalBumpReportBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              message.model.calbump.SensorCalBumpReport, message.model.calbump.SensorCalBumpReport.Builder, message.model.calbump.SensorCalBumpReportOrBuilder>(
                  sensorCalBumpReport_,
                  ((bitField0_ & 0x00002000) == 0x00002000),
                  getParentForChildren(),
                  isClean());
          // The plain list is nulled; every sensor-list accessor checks
          // sensorCalBumpReportBuilder_ first.
          sensorCalBumpReport_ = null;
        }
        return sensorCalBumpReportBuilder_;
      }
        }

    static {
      // Default instance: fields set by initFields, no presence bits.
      defaultInstance = new InstrumentCalBumpReport(true);
      defaultInstance.initFields();
    }
    }

    /**
     * Read-only view of one sensor's report, shared by the message and its Builder.
     */
    public interface SensorCalBumpReportOrBuilder
            extends MessageOrBuilder {

        boolean hasSensorConfigInfo();

        raeinstrument.SensorConfigInfo getSensorConfigInfo();

        raeinstrument.SensorConfigInfoOrBuilder getSensorConfigInfoOrBuilder();

        boolean hasGmtActionDate();

        long getGmtActionDate();

        boolean hasCalbumpResult();

        int getCalbumpResult();

        boolean hasCalbumpType();

        int getCalbumpType();

        boolean hasGmtLastTestDate();

        long getGmtLastTestDate();

        boolean hasGmtOverdueDate();

        long getGmtOverdueDate();

        boolean hasLowerBumptestLimit();

        /**
         * Float fields read as 0.0f when absent; the has methods tell an absent limit from an
         * explicit 0.
         */
        float getLowerBumptestLimit();

        boolean hasUpperBumptestLimit();

        float getUpperBumptestLimit();

        boolean hasFinalReading();

        float getFinalReading();

        boolean hasZeroStatus();

        String getZeroStatus();

        ByteString getZeroStatusBytes();

        boolean hasOverallTestResult();

        String getOverallTestResult();

        ByteString getOverallTestResultBytes();

        /**
         * Raw per-test entries in input or insertion order.
         */
        List<CalBumpRawInfo> getRawInfoList();

        CalBumpRawInfo getRawInfo(int index);

        int getRawInfoCount();

        List<? extends CalBumpRawInfoOrBuilder> getRawInfoOrBuilderList();

        CalBumpRawInfoOrBuilder getRawInfoOrBuilder(
                int index);
    }
	
	/**
	 * Immutable message for one sensor: a required SensorConfigInfo, three required scalars, two
	 * optional dates, three optional floats, two optional strings and a repeated list of
	 * CalBumpRawInfo. It follows the same presence-bit, lazy-string and shared-list scheme as
	 * InstrumentCalBumpReport, but its field numbers differ.
	 */
	public static final class SensorCalBumpReport extends GeneratedMessage implements SensorCalBumpReportOrBuilder {
		private SensorCalBumpReport( GeneratedMessage.Builder< ? > builder ) {
			super( builder );
			// Builder path; buildPartial copies the fields afterwards.
			this.unknownFields = builder.getUnknownFields();
		}
		
		/**
		 * Default-instance constructor; fields stay null until initFields runs in the static
		 * block.
		 */
		private SensorCalBumpReport( boolean noInit ) {
			this.unknownFields = UnknownFieldSet.getDefaultInstance();
		}
		
		private static final SensorCalBumpReport defaultInstance;
		public static SensorCalBumpReport getDefaultInstance() {
			return defaultInstance;
		}
		@Override
		public SensorCalBumpReport getDefaultInstanceForType() {
			return defaultInstance;
		}
		
		private final UnknownFieldSet unknownFields;
		@Override
		public final UnknownFieldSet getUnknownFields() {
			// Unknown fields kept for writeTo.
			return unknownFields;
		}
    /**
     * Parsing constructor behind PARSER; required fields are not checked here.
     */
    private SensorCalBumpReport(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Bit 0x800 marks the raw-info list as allocated in this parse; it is not copied into
      // bitField0_.
      int mutable_bitField0_ = 0;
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
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 10, field 1, length-delimited; a repeated record merges into the earlier value.
            case 10: {
              raeinstrument.SensorConfigInfo.Builder subBuilder = null;
              if (((bitField0_ & 0x00000001) == 0x00000001)) {
                subBuilder = sensorConfigInfo_.toBuilder();
              }
              sensorConfigInfo_ = input.readMessage(raeinstrument.SensorConfigInfo.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(sensorConfigInfo_);
                sensorConfigInfo_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000001;
              break;
            }
            // Tag 16 is field 2 as a varint; here gmt_action_date is field 2, not field 1 as in
            // InstrumentCalBumpReport.
            case 16: {
              bitField0_ |= 0x00000002;
              gmtActionDate_ = input.readInt64();
              break;
            }
            // Tag 24, field 3, stored as a plain int.
            case 24: {
              bitField0_ |= 0x00000004;
              calbumpResult_ = input.readInt32();
              break;
            }
            // Tag 32 is field 4 as a varint: 4 × 8 = 32.
            case 32: {
              bitField0_ |= 0x00000008;
              calbumpType_ = input.readInt32();
              break;
            }
            // Tag 800, field 100, a two-byte tag.
            case 800: {
              bitField0_ |= 0x00000010;
              gmtLastTestDate_ = input.readInt64();
              break;
            }
            case 808: {
              bitField0_ |= 0x00000020;
              gmtOverdueDate_ = input.readInt64();
              break;
            }
            // Tag 821 is field 102 with wire type 5, a fixed 32-bit value: 102 × 8 + 5 = 821.
            // readFloat reads exactly four bytes.
            case 821: {
              bitField0_ |= 0x00000040;
              lowerBumptestLimit_ = input.readFloat();
              break;
            }
            // Tag 829, field 103, fixed 32-bit float.
            case 829: {
              bitField0_ |= 0x00000080;
              upperBumptestLimit_ = input.readFloat();
              break;
            }
            // Tag 837, field 104: 104 × 8 + 5 = 837.
            case 837: {
              bitField0_ |= 0x00000100;
              finalReading_ = input.readFloat();
              break;
            }
            // Tag 842 is field 105 with wire type 2: 105 × 8 + 2 = 842. The bytes are kept raw and
            // decoded lazily.
            case 842: {
              bitField0_ |= 0x00000200;
              zeroStatus_ = input.readBytes();
              break;
            }
            // Tag 850, field 106, raw bytes.
            case 850: {
              bitField0_ |= 0x00000400;
              overallTestResult_ = input.readBytes();
              break;
            }
            // Tag 1602 is field 200 with wire type 2; each record appends one CalBumpRawInfo, the
            // list being allocated on the first.
            case 1602: {
              if (!((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
                rawInfo_ = new ArrayList<CalBumpRawInfo>();
                mutable_bitField0_ |= 0x00000800;
              }
              rawInfo_.add(input.readMessage(CalBumpRawInfo.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Partial message attached for Builder.mergeFrom.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Freezes the raw-info list even when the parse failed, since the finally block runs
        // either way.
        if (((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
          rawInfo_ = Collections.unmodifiableList(rawInfo_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
		
		public static final Descriptors.Descriptor getDescriptor() {
			// Message type at position 2 of the file descriptor.
			return internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
		}
		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			// Reflection table bound to this class and its Builder on first use.
			return internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable.ensureFieldAccessorsInitialized(
					SensorCalBumpReport.class , SensorCalBumpReport.Builder.class );
		}
		
		/**
		 * Parser shared by the static parse methods; no required-field check in parsePartialFrom.
		 */
		public static Parser< SensorCalBumpReport > PARSER = new AbstractParser< SensorCalBumpReport >() {
			@Override
			public SensorCalBumpReport parsePartialFrom( CodedInputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
				return new SensorCalBumpReport( input , extensionRegistry );
			}
		};
		@Override
		public Parser< SensorCalBumpReport > getParserForType() {
			return PARSER;
		}
		
		/**
		 * Presence bits: 0x1 sensor_config_info, 0x2 to 0x8 the three required scalars, 0x10 and
		 * 0x20 the dates, 0x40 to 0x100 the floats, 0x200 and 0x400 the strings.
		 */
		private int bitField0_;
		public static final int SENSOR_CONFIG_INFO_FIELD_NUMBER = 1;
		private raeinstrument.SensorConfigInfo sensorConfigInfo_;
		public boolean hasSensorConfigInfo() {
			return ( ( bitField0_ & 0x00000001 ) == 0x00000001 );
		}
		public raeinstrument.SensorConfigInfo getSensorConfigInfo() {
			// The default SensorConfigInfo when absent, not null.
			return sensorConfigInfo_;
		}
		public raeinstrument.SensorConfigInfoOrBuilder getSensorConfigInfoOrBuilder() {
			return sensorConfigInfo_;
		}
		
		public static final int GMT_ACTION_DATE_FIELD_NUMBER = 2;
		private long gmtActionDate_;
		public boolean hasGmtActionDate() {
			return ( ( bitField0_ & 0x00000002 ) == 0x00000002 );
		}
		public long getGmtActionDate() {
			return gmtActionDate_;
		}
		
		public static final int CALBUMP_RESULT_FIELD_NUMBER = 3;
		private int calbumpResult_;
		public boolean hasCalbumpResult() {
			return ( ( bitField0_ & 0x00000004 ) == 0x00000004 );
		}
		public int getCalbumpResult() {
			return calbumpResult_;
		}
		
		public static final int CALBUMP_TYPE_FIELD_NUMBER = 4;
		private int calbumpType_;
		public boolean hasCalbumpType() {
			return ( ( bitField0_ & 0x00000008 ) == 0x00000008 );
		}
		public int getCalbumpType() {
			return calbumpType_;
		}
		
		public static final int GMT_LAST_TEST_DATE_FIELD_NUMBER = 100;
		private long gmtLastTestDate_;
		public boolean hasGmtLastTestDate() {
			return ( ( bitField0_ & 0x00000010 ) == 0x00000010 );
		}
		public long getGmtLastTestDate() {
			return gmtLastTestDate_;
		}
		
		public static final int GMT_OVERDUE_DATE_FIELD_NUMBER = 101;
		private long gmtOverdueDate_;
		public boolean hasGmtOverdueDate() {
			return ( ( bitField0_ & 0x00000020 ) == 0x00000020 );
		}
		public long getGmtOverdueDate() {
			return gmtOverdueDate_;
		}
		
		public static final int LOWER_BUMPTEST_LIMIT_FIELD_NUMBER = 102;
		private float lowerBumptestLimit_;
		public boolean hasLowerBumptestLimit() {
			return ( ( bitField0_ & 0x00000040 ) == 0x00000040 );
		}
		public float getLowerBumptestLimit() {
			// 0.0f when absent; the has method tells that apart from a real 0.
			return lowerBumptestLimit_;
		}
		
		public static final int UPPER_BUMPTEST_LIMIT_FIELD_NUMBER = 103;
		private float upperBumptestLimit_;
		public boolean hasUpperBumptestLimit() {
			return ( ( bitField0_ & 0x00000080 ) == 0x00000080 );
		}
		public float getUpperBumptestLimit() {
			return upperBumptestLimit_;
		}
		
		public static final int FINAL_READING_FIELD_NUMBER = 104;
		private float finalReading_;
		public boolean hasFinalReading() {
			return ( ( bitField0_ & 0x00000100 ) == 0x00000100 );
		}
		public float getFinalReading() {
			return finalReading_;
		}
		
		public static final int ZERO_STATUS_FIELD_NUMBER = 105;
		/**
		 * String or ByteString; starts as "".
		 */
		private Object zeroStatus_;
		public boolean hasZeroStatus() {
			return ( ( bitField0_ & 0x00000200 ) == 0x00000200 );
		}
		public String getZeroStatus() {
			Object ref = zeroStatus_;
			if ( ref instanceof String ) {
				return (String) ref;
			} else {
				ByteString bs = ( (ByteString) ref );
				String s = bs.toStringUtf8();
				// Keeps the String only for valid UTF-8, so invalid bytes stay as read and writeTo
				// reproduces them.
				if ( bs.isValidUtf8() ) {
					zeroStatus_ = s;
				}
				return s;
			}
		}
		public ByteString getZeroStatusBytes() {
			Object ref = zeroStatus_;
			if ( ref instanceof String ) {
				// Encodes a held String once and keeps the bytes for writeTo and
				// getSerializedSize.
				ByteString b = ByteString.copyFromUtf8( (String) ref );
				zeroStatus_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}
		
		public static final int OVERALL_TEST_RESULT_FIELD_NUMBER = 106;
		private Object overallTestResult_;
		public boolean hasOverallTestResult() {
			return ( ( bitField0_ & 0x00000400 ) == 0x00000400 );
		}
		public String getOverallTestResult() {
			Object ref = overallTestResult_;
			if ( ref instanceof String ) {
				return (String) ref;
			} else {
				ByteString bs = ( (ByteString) ref );
				String s = bs.toStringUtf8();
				// Same lazy decode as zero_status, for field 106.
				if ( bs.isValidUtf8() ) {
					overallTestResult_ = s;
				}
				return s;
			}
		}
		public ByteString getOverallTestResultBytes() {
			Object ref = overallTestResult_;
			if ( ref instanceof String ) {
				ByteString b = ByteString.copyFromUtf8( (String) ref );
				overallTestResult_ = b;
				return b;
			} else {
				return (ByteString) ref;
			}
		}
		
		public static final int RAW_INFO_FIELD_NUMBER = 200;
		/**
		 * Immutable list; the shared empty list when no raw entry was given.
		 */
		private List< CalBumpRawInfo > rawInfo_;
		public List< CalBumpRawInfo > getRawInfoList() {
			// Returned without copying; it cannot be modified.
			return rawInfo_;
		}
		public List<? extends CalBumpRawInfoOrBuilder > getRawInfoOrBuilderList() {
			return rawInfo_;
		}
		public int getRawInfoCount() {
			return rawInfo_.size();
		}
		public CalBumpRawInfo getRawInfo( int index ) {
			return rawInfo_.get( index );
		}
		public CalBumpRawInfoOrBuilder getRawInfoOrBuilder( int index ) {
			return rawInfo_.get( index );
		}
		
		private void initFields() 
		{
			// Defaults: the default SensorConfigInfo, 0 for integers, 0F for floats, "" for
			// strings and the shared empty list.
			sensorConfigInfo_ = raeinstrument.SensorConfigInfo.getDefaultInstance();
			gmtActionDate_ = 0L;
			calbumpResult_ = 0;
			calbumpType_ = 0;
			gmtLastTestDate_ = 0L;
			gmtOverdueDate_ = 0L;
			lowerBumptestLimit_  = 0F;
			upperBumptestLimit_  = 0F;
			finalReading_  = 0F;
			zeroStatus_  = "";
			overallTestResult_  = "";
			rawInfo_ = Collections.emptyList();
		}
		
		private byte memoizedIsInitialized = -1;
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			// A cached 0 or 1 is returned as a boolean without recomputing.
			if ( isInitialized != -1 ) {
				return isInitialized == 1;
			}
			
			// The four required fields are checked first, then the nested SensorConfigInfo, then
			// each raw entry; the first failure caches 0.
			if ( !hasSensorConfigInfo() ) {
				memoizedIsInitialized = 0;
				return false;
			}
			if ( !hasGmtActionDate() ) {
				memoizedIsInitialized = 0;
				return false;
			}
			if ( !hasCalbumpResult() ) {
				memoizedIsInitialized = 0;
				return false;
			}
			if ( !hasCalbumpType() ) {
				memoizedIsInitialized = 0;
				return false;
			}
			// sensor_config_info is known to be present here, so its own required fields are
			// checked next.
			if ( !getSensorConfigInfo().isInitialized() ) {
				memoizedIsInitialized = 0;
				return false;
			}
			// A raw entry without test_type, its one required field, fails the whole report.
			for ( int i = 0; i < getRawInfoCount(); i++ ) {
				if ( !getRawInfo( i ).isInitialized() )
				{
					memoizedIsInitialized = 0;
					return false;
				}
			}
			memoizedIsInitialized = 1;
			return true;
		}
		
		public void writeTo( CodedOutputStream output ) throws IOException {
			// Sizes cached first for the length prefixes of nested messages.
			getSerializedSize();
			if ( ( ( bitField0_ & 0x00000001 ) == 0x00000001 ) ) {
				output.writeMessage( 1 , sensorConfigInfo_ );
			}
			if ( ( ( bitField0_ & 0x00000002 ) == 0x00000002 ) ) {
				output.writeInt64( 2 , gmtActionDate_ );
			}
			if ( ( ( bitField0_ & 0x00000004 ) == 0x00000004 ) ) {
				output.writeInt32( 3 , calbumpResult_ );
			}
			if ( ( ( bitField0_ & 0x00000008 ) == 0x00000008 ) ) {
				output.writeInt32( 4 , calbumpType_ );
			}
			
			if ( ( ( bitField0_ & 0x00000010 ) == 0x00000010 ) ) {
				output.writeInt64( 100 , gmtLastTestDate_ );
			}
			if ( ( ( bitField0_ & 0x00000020 ) == 0x00000020 ) ) {
				output.writeInt64( 101 , gmtOverdueDate_ );
			}
			if ( ( ( bitField0_ & 0x00000040 ) == 0x00000040 ) ) {
				// Floats are written as four fixed bytes after a two-byte tag, whatever the value.
				output.writeFloat( 102 , lowerBumptestLimit_ );
			}
			if ( ( ( bitField0_ & 0x00000080 ) == 0x00000080 ) ) {
				output.writeFloat( 103 , upperBumptestLimit_ );
			}
			if ( ( ( bitField0_ & 0x00000100 ) == 0x00000100 ) ) {
				output.writeFloat( 104 , finalReading_ );
			}
			if ( ( ( bitField0_ & 0x00000200 ) == 0x00000200 ) ) {
				// Written through the Bytes getter, so a held String is encoded once.
				output.writeBytes( 105 , getZeroStatusBytes() );
			}
			if ( ( ( bitField0_ & 0x00000400 ) == 0x00000400 ) ) {
				output.writeBytes( 106 , getOverallTestResultBytes() );
			}

			for ( int i = 0; i < rawInfo_.size(); i++ ) {
				// One field-200 record per raw entry, in list order.
				output.writeMessage( 200 , rawInfo_.get( i ) );
			}
			
			getUnknownFields().writeTo( output );
		}
		
		private int memoizedSerializedSize = -1;
		/**
		 * Cached total of present fields plus unknown fields. Example: when the two limits are the
		 * only floats set, they add 2 × (2 tag bytes + 4) = 12 bytes.
		 */
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if ( size != -1 ) {
				return size;
			}
			
			size = 0;
			if ( ( ( bitField0_ & 0x00000001 ) == 0x00000001 ) ) {
				size += CodedOutputStream.computeMessageSize( 1 , sensorConfigInfo_ );
			}
			if ( ( ( bitField0_ & 0x00000002 ) == 0x00000002 ) ) {
				size += CodedOutputStream.computeInt64Size( 2 , gmtActionDate_ );
			}
			if ( ( ( bitField0_ & 0x00000004 ) == 0x00000004 ) ) {
				size += CodedOutputStream .computeInt32Size( 3 , calbumpResult_ );
			}
			if ( ( ( bitField0_ & 0x00000008 ) == 0x00000008 ) ) {
				size += CodedOutputStream.computeInt32Size( 4 , calbumpType_ );
			}
			if ( ( ( bitField0_ & 0x00000010 ) == 0x00000010 ) ) {
				size += CodedOutputStream.computeInt64Size( 100 , gmtLastTestDate_ );
			}
			if ( ( ( bitField0_ & 0x00000020 ) == 0x00000020 ) ) {
				size += CodedOutputStream.computeInt64Size( 101 , gmtOverdueDate_ );
			}
			if ( ( ( bitField0_ & 0x00000040 ) == 0x00000040 ) ) {
				// computeFloatSize gives 6 bytes for field 102: two tag bytes plus four value
				// bytes.
				size += CodedOutputStream.computeFloatSize( 102 , lowerBumptestLimit_ );
			}
			if ( ( ( bitField0_ & 0x00000080 ) == 0x00000080 ) ) {
				size += CodedOutputStream.computeFloatSize( 103 , upperBumptestLimit_ );
			}
			if ( ( ( bitField0_ & 0x00000100 ) == 0x00000100 ) ) {
				size += CodedOutputStream.computeFloatSize( 104 , finalReading_ );
			}
			if ( ( ( bitField0_ & 0x00000200 ) == 0x00000200 ) ) {
				size += CodedOutputStream.computeBytesSize( 105 , getZeroStatusBytes() );
			}
			if ( ( ( bitField0_ & 0x00000400 ) == 0x00000400 ) ) {
				size += CodedOutputStream.computeBytesSize( 106 , getOverallTestResultBytes() );
			}

			for ( int i = 0; i < rawInfo_.size(); i++ ) {
				// Each raw entry adds 2 tag bytes, its length varint and its size.
				size += CodedOutputStream.computeMessageSize( 200 , rawInfo_.get( i ) );
			}
			
			size += getUnknownFields().getSerializedSize();
			// Cached; the encoded form does not change after construction.
			memoizedSerializedSize = size;
			return size;
		}
		private static final long serialVersionUID = 0L;
		
		@Override
		protected Object writeReplace() throws java.io.ObjectStreamException {
			// Java serialization is delegated to the superclass's replacement object.
			return super.writeReplace();
		}
		
		/**
		 * Parses a whole ByteString and fails when required fields are missing.
		 */
		public static SensorCalBumpReport parseFrom( ByteString data ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( data );
		}
		public static SensorCalBumpReport parseFrom( ByteString data , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( data , extensionRegistry );
		}
		public static SensorCalBumpReport parseFrom( byte[] data ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( data );
		}
		public static SensorCalBumpReport parseFrom( byte[] data , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( data , extensionRegistry );
		}
		/**
		 * Reads the stream to its end as one message.
		 */
		public static SensorCalBumpReport parseFrom( InputStream input ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( input );
		}
		public static SensorCalBumpReport parseFrom( InputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( input , extensionRegistry );
		}
		/**
		 * Length-prefixed read; null at end of stream.
		 */
		public static SensorCalBumpReport parseDelimitedFrom( InputStream input ) throws InvalidProtocolBufferException {
			return PARSER.parseDelimitedFrom( input );
		}
		public static SensorCalBumpReport parseDelimitedFrom( InputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
			return PARSER.parseDelimitedFrom( input , extensionRegistry );
		}
		public static SensorCalBumpReport parseFrom( CodedInputStream input ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( input );
		}
		public static SensorCalBumpReport parseFrom( CodedInputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( input , extensionRegistry );
		}
		
		/**
		 * Empty builder with every presence bit clear.
		 */
		public static Builder newBuilder() { return Builder.create(); }
		@Override
		public Builder newBuilderForType() { return newBuilder(); }
		
		/**
		 * Copy through mergeFrom; the raw-info list is shared until changed.
		 */
		public static Builder newBuilder( SensorCalBumpReport prototype ) {
			return newBuilder().mergeFrom( prototype );
		}
		
		@Override
		public Builder toBuilder() { return newBuilder( this ); }
		
		@Override
		protected Builder newBuilderForType( BuilderParent parent ) {
			// Builder nested under a parent, reporting changes upward.
			Builder builder = new Builder( parent );
			return builder;
		}

    /**
     * Mutable counterpart of SensorCalBumpReport: bits 0x1 to 0x400 mark set fields and 0x800
     * marks a private raw-info list; sensor_config_info and raw_info can each move into a library
     * field builder.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements SensorCalBumpReportOrBuilder {

      public static final Descriptors.Descriptor
          getDescriptor() {
        return message.model.calbump.internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
      }


      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SensorCalBumpReport.class, Builder.class);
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
        // Under the library flag both sensor_config_info and raw_info switch to field builders
        // immediately.
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getSensorConfigInfoFieldBuilder();
          getRawInfoFieldBuilder();
        }
      }

      private static Builder create() {
        return new Builder();
      }


      /**
       * Returns each field to its default, clears its presence bit and drops unknown fields,
       * keeping the storage mode of each field.
       */
      public Builder clear() {
        super.clear();
        // Field-builder mode clears the nested builder in place instead of replacing it.
        if (sensorConfigInfoBuilder_ == null) {
          sensorConfigInfo_ = raeinstrument.SensorConfigInfo.getDefaultInstance();
        } else {
          sensorConfigInfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        gmtActionDate_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000002);
        calbumpResult_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        calbumpType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        gmtLastTestDate_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000010);
        gmtOverdueDate_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000020);
        lowerBumptestLimit_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000040);
        upperBumptestLimit_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000080);
        finalReading_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000100);
        zeroStatus_ = "";
        bitField0_ = (bitField0_ & ~0x00000200);
        overallTestResult_ = "";
        bitField0_ = (bitField0_ & ~0x00000400);
        // The list resets to the shared empty list only in plain mode.
        if (rawInfoBuilder_ == null) {
          rawInfo_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000800);
        } else {
          rawInfoBuilder_.clear();
        }
        return this;
      }

      public Builder clone() {
        // Snapshot through buildPartial, so missing required fields do not stop a clone.
        return create().mergeFrom(buildPartial());
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return message.model.calbump.internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
      }

      public SensorCalBumpReport getDefaultInstanceForType() {
        return SensorCalBumpReport.getDefaultInstance();
      }

      public SensorCalBumpReport build() {
        SensorCalBumpReport result = buildPartial();
        // Throws UninitializedMessageException when isInitialized reports a missing required
        // field.
        if (!result.isInitialized()) {
          throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      public SensorCalBumpReport buildPartial() {
        // Unknown fields come through the constructor.
        SensorCalBumpReport result = new SensorCalBumpReport(this);
        int from_bitField0_ = bitField0_;
        // Only the presence bits of fields that were set are carried over to the message
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Plain mode hands over the stored immutable message; field-builder mode builds it now.
        if (sensorConfigInfoBuilder_ == null) {
          result.sensorConfigInfo_ = sensorConfigInfo_;
        } else {
          result.sensorConfigInfo_ = sensorConfigInfoBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.gmtActionDate_ = gmtActionDate_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.calbumpResult_ = calbumpResult_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.calbumpType_ = calbumpType_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.gmtLastTestDate_ = gmtLastTestDate_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.gmtOverdueDate_ = gmtOverdueDate_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.lowerBumptestLimit_ = lowerBumptestLimit_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.upperBumptestLimit_ = upperBumptestLimit_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.finalReading_ = finalReading_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        // String fields hand over whichever form they hold.
        result.zeroStatus_ = zeroStatus_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.overallTestResult_ = overallTestResult_;
        if (rawInfoBuilder_ == null) {
          // Freezes the list and clears bit 0x800 so the next change here copies it first.
          if (((bitField0_ & 0x00000800) == 0x00000800)) {
            rawInfo_ = Collections.unmodifiableList(rawInfo_);
            bitField0_ = (bitField0_ & ~0x00000800);
          }
          result.rawInfo_ = rawInfo_;
        } else {
          result.rawInfo_ = rawInfoBuilder_.build();
        }
        // Replaces the message's bits with the translated presence bits; bit 0x800 is not among
        // them.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        // Typed merge for this class, descriptor-driven merge otherwise.
        if (other instanceof SensorCalBumpReport) {
          return mergeFrom((SensorCalBumpReport)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SensorCalBumpReport other) {
        // Merging the default instance changes nothing.
        if (other == SensorCalBumpReport.getDefaultInstance()) return this;
        if (other.hasSensorConfigInfo()) {
          // A present sensor_config_info is merged into the current one.
          mergeSensorConfigInfo(other.getSensorConfigInfo());
        }
        // Set scalar and float fields overwrite this builder's values through the setters.
        if (other.hasGmtActionDate()) {
          setGmtActionDate(other.getGmtActionDate());
        }
        if (other.hasCalbumpResult()) {
          setCalbumpResult(other.getCalbumpResult());
        }
        if (other.hasCalbumpType()) {
          setCalbumpType(other.getCalbumpType());
        }
        if (other.hasGmtLastTestDate()) {
          setGmtLastTestDate(other.getGmtLastTestDate());
        }
        if (other.hasGmtOverdueDate()) {
          setGmtOverdueDate(other.getGmtOverdueDate());
        }
        if (other.hasLowerBumptestLimit()) {
          setLowerBumptestLimit(other.getLowerBumptestLimit());
        }
        if (other.hasUpperBumptestLimit()) {
          setUpperBumptestLimit(other.getUpperBumptestLimit());
        }
        if (other.hasFinalReading()) {
          setFinalReading(other.getFinalReading());
        }
        // Strings copy the stored object without decoding.
        if (other.hasZeroStatus()) {
          bitField0_ |= 0x00000200;
          zeroStatus_ = other.zeroStatus_;
          onChanged();
        }
        if (other.hasOverallTestResult()) {
          bitField0_ |= 0x00000400;
          overallTestResult_ = other.overallTestResult_;
          onChanged();
        }
        if (rawInfoBuilder_ == null) {
          if (!other.rawInfo_.isEmpty()) {
            if (rawInfo_.isEmpty()) {
              // Share the other message's immutable list until this builder needs to change it
              rawInfo_ = other.rawInfo_;
              bitField0_ = (bitField0_ & ~0x00000800);
            } else {
              // With entries of its own, the builder copies its list if shared, then appends the
              // other entries. Example: own [r1] plus other [r2] gives [r1, r2].
              ensureRawInfoIsMutable();
              rawInfo_.addAll(other.rawInfo_);
            }
            onChanged();
          }
        } else {
          if (!other.rawInfo_.isEmpty()) {
            // An empty field builder is dropped and the other list adopted; it is recreated at
            // once only under the library flag.
            if (rawInfoBuilder_.isEmpty()) {
              rawInfoBuilder_.dispose();
              rawInfoBuilder_ = null;
              rawInfo_ = other.rawInfo_;
              bitField0_ = (bitField0_ & ~0x00000800);
              rawInfoBuilder_ =
                GeneratedMessage.alwaysUseFieldBuilders ? getRawInfoFieldBuilder() : null;
            } else {
              rawInfoBuilder_.addAllMessages(other.rawInfo_);
            }
          }
        }
        // Unknown fields of other are merged into this builder's.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }


      /**
       * Recomputed each call: the four required fields, the nested SensorConfigInfo's completeness
       * and every raw entry's.
       */
      public final boolean isInitialized() {
        if (!hasSensorConfigInfo()) {

          return false;
        }
        if (!hasGmtActionDate()) {

          return false;
        }
        if (!hasCalbumpResult()) {

          return false;
        }
        if (!hasCalbumpType()) {

          return false;
        }
        if (!getSensorConfigInfo().isInitialized()) {

          return false;
        }
        for (int i = 0; i < getRawInfoCount(); i++) {
          if (!getRawInfo(i).isInitialized()) {

            return false;
          }
        }
        return true;
      }

            public SensorCalBumpReport.Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                SensorCalBumpReport parsedMessage = null;
                try {
                    // Partial parse; build() checks required fields later.
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (SensorCalBumpReport) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    // Runs on success and on error, so fields read before a failure are merged
                    // before the exception propagates.
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }
      /**
       * Presence bits 0x1 to 0x400 and the raw-info ownership bit 0x800.
       */
      private int bitField0_;

      /**
       * Plain storage, null once the field builder takes over.
       */
      private raeinstrument.SensorConfigInfo sensorConfigInfo_ = raeinstrument.SensorConfigInfo.getDefaultInstance();
      private SingleFieldBuilder<
          raeinstrument.SensorConfigInfo, raeinstrument.SensorConfigInfo.Builder, raeinstrument.SensorConfigInfoOrBuilder> sensorConfigInfoBuilder_;
      @Override
      public boolean hasSensorConfigInfo() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      @Override
      public raeinstrument.SensorConfigInfo getSensorConfigInfo() {
        // Reads from whichever storage is active.
        if (sensorConfigInfoBuilder_ == null) {
          return sensorConfigInfo_;
        } else {
          return sensorConfigInfoBuilder_.getMessage();
        }
      }

      public Builder setSensorConfigInfo(raeinstrument.SensorConfigInfo value
                ) {
        if (sensorConfigInfoBuilder_ == null) {
          // Null is rejected in plain mode before any state changes.
          if (value == null) {
            throw new NullPointerException();
          }
          sensorConfigInfo_ = value;
          onChanged();
        } else {
          sensorConfigInfoBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      public Builder setSensorConfigInfo(
          raeinstrument.SensorConfigInfo.Builder builderForValue) {
        if (sensorConfigInfoBuilder_ == null) {
          // Builds the argument now; its later edits are not seen.
          sensorConfigInfo_ = builderForValue.build();
          onChanged();
        } else {
          sensorConfigInfoBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      public Builder mergeSensorConfigInfo(raeinstrument.SensorConfigInfo value) {
        if (sensorConfigInfoBuilder_ == null) {
          // Merges only into a set, non-default value; otherwise stores value directly.
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              sensorConfigInfo_ != raeinstrument.SensorConfigInfo.getDefaultInstance()) {
            // Builds partially, so missing nested required fields do not throw here.
            sensorConfigInfo_ =
              raeinstrument.SensorConfigInfo.newBuilder(sensorConfigInfo_).mergeFrom(value).buildPartial();
          } else {
            sensorConfigInfo_ = value;
          }
          onChanged();
        } else {
          sensorConfigInfoBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000001;
        return this;
      }
      public Builder clearSensorConfigInfo() {
        // Plain mode restores the default, field-builder mode clears in place; bit 0x1 is cleared
        // in both.
        if (sensorConfigInfoBuilder_ == null) {
          sensorConfigInfo_ = raeinstrument.SensorConfigInfo.getDefaultInstance();
          onChanged();
        } else {
          sensorConfigInfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      public raeinstrument.SensorConfigInfo.Builder getSensorConfigInfoBuilder() {
        // Marks the field present before handing out a builder for direct edits, and switches to
        // field-builder mode.
        bitField0_ |= 0x00000001;
        onChanged();
        return getSensorConfigInfoFieldBuilder().getBuilder();
      }
      @Override
      public raeinstrument.SensorConfigInfoOrBuilder getSensorConfigInfoOrBuilder() {
        // In field-builder mode the result may be the live nested builder.
        if (sensorConfigInfoBuilder_ != null) {
          return sensorConfigInfoBuilder_.getMessageOrBuilder();
        } else {
          return sensorConfigInfo_;
        }
      }
      private SingleFieldBuilder<
          raeinstrument.SensorConfigInfo, raeinstrument.SensorConfigInfo.Builder, raeinstrument.SensorConfigInfoOrBuilder> 
          getSensorConfigInfoFieldBuilder() {
        if (sensorConfigInfoBuilder_ == null) {
          // Seeds the field builder from the current value and links it to this builder as parent.
          sensorConfigInfoBuilder_ = new SingleFieldBuilder<
              raeinstrument.SensorConfigInfo, raeinstrument.SensorConfigInfo.Builder, raeinstrument.SensorConfigInfoOrBuilder>(
                  sensorConfigInfo_,
                  getParentForChildren(),
                  isClean());
          // The plain field is nulled; the accessors check sensorConfigInfoBuilder_ first.
          sensorConfigInfo_ = null;
        }
        return sensorConfigInfoBuilder_;
      }

      private long gmtActionDate_ ;
      @Override
      public boolean hasGmtActionDate() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      @Override
      public long getGmtActionDate() {
        return gmtActionDate_;
      }

      public Builder setGmtActionDate(long value) {
        // Any long accepted; bit 0x2 marks field 2 set.
        bitField0_ |= 0x00000002;
        gmtActionDate_ = value;
        onChanged();
        return this;
      }
      public Builder clearGmtActionDate() {
        bitField0_ = (bitField0_ & ~0x00000002);
        gmtActionDate_ = 0L;
        onChanged();
        return this;
      }

      private int calbumpResult_ ;
      @Override
      public boolean hasCalbumpResult() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      @Override
      public int getCalbumpResult() {
        return calbumpResult_;
      }

      public Builder setCalbumpResult(int value) {
        // Any int stored, without checking CalBumpResult's 0 to 3.
        bitField0_ |= 0x00000004;
        calbumpResult_ = value;
        onChanged();
        return this;
      }
      public Builder clearCalbumpResult() {
        bitField0_ = (bitField0_ & ~0x00000004);
        calbumpResult_ = 0;
        onChanged();
        return this;
      }

      private int calbumpType_ ;
      @Override
      public boolean hasCalbumpType() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      @Override
      public int getCalbumpType() {
        return calbumpType_;
      }

      public Builder setCalbumpType(int value) {
        // Any int stored, not only CalBumpType's 0 and 1.
        bitField0_ |= 0x00000008;
        calbumpType_ = value;
        onChanged();
        return this;
      }
      public Builder clearCalbumpType() {
        bitField0_ = (bitField0_ & ~0x00000008);
        calbumpType_ = 0;
        onChanged();
        return this;
      }

      private long gmtLastTestDate_ ;
      @Override
      public boolean hasGmtLastTestDate() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      @Override
      public long getGmtLastTestDate() {
        return gmtLastTestDate_;
      }

      public Builder setGmtLastTestDate(long value) {
        // Field 100, bit 0x10; any long accepted.
        bitField0_ |= 0x00000010;
        gmtLastTestDate_ = value;
        onChanged();
        return this;
      }
      public Builder clearGmtLastTestDate() {
        bitField0_ = (bitField0_ & ~0x00000010);
        gmtLastTestDate_ = 0L;
        onChanged();
        return this;
      }

      private long gmtOverdueDate_ ;
      @Override
      public boolean hasGmtOverdueDate() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      @Override
      public long getGmtOverdueDate() {
        return gmtOverdueDate_;
      }

      public Builder setGmtOverdueDate(long value) {
        // Field 101, bit 0x20; any long accepted.
        bitField0_ |= 0x00000020;
        gmtOverdueDate_ = value;
        onChanged();
        return this;
      }
      public Builder clearGmtOverdueDate() {
        bitField0_ = (bitField0_ & ~0x00000020);
        gmtOverdueDate_ = 0L;
        onChanged();
        return this;
      }

      private float lowerBumptestLimit_ ;
      @Override
      public boolean hasLowerBumptestLimit() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      @Override
      public float getLowerBumptestLimit() {
        return lowerBumptestLimit_;
      }

      public Builder setLowerBumptestLimit(float value) {
        // Any float is accepted, NaN and infinities included; nothing compares it with the upper
        // limit.
        bitField0_ |= 0x00000040;
        lowerBumptestLimit_ = value;
        onChanged();
        return this;
      }
      public Builder clearLowerBumptestLimit() {
        bitField0_ = (bitField0_ & ~0x00000040);
        lowerBumptestLimit_ = 0F;
        onChanged();
        return this;
      }

      private float upperBumptestLimit_ ;
      @Override
      public boolean hasUpperBumptestLimit() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      @Override
      public float getUpperBumptestLimit() {
        return upperBumptestLimit_;
      }

      public Builder setUpperBumptestLimit(float value) {
        // Stored independently of lowerBumptestLimit; no ordering between the two is enforced.
        bitField0_ |= 0x00000080;
        upperBumptestLimit_ = value;
        onChanged();
        return this;
      }
      public Builder clearUpperBumptestLimit() {
        bitField0_ = (bitField0_ & ~0x00000080);
        upperBumptestLimit_ = 0F;
        onChanged();
        return this;
      }

      private float finalReading_ ;
      @Override
      public boolean hasFinalReading() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      @Override
      public float getFinalReading() {
        return finalReading_;
      }

      public Builder setFinalReading(float value) {
        // Bit 0x100 marks final_reading set, even for 0.0f.
        bitField0_ |= 0x00000100;
        finalReading_ = value;
        onChanged();
        return this;
      }
      public Builder clearFinalReading() {
        bitField0_ = (bitField0_ & ~0x00000100);
        finalReading_ = 0F;
        onChanged();
        return this;
      }

      // Holds either a String or a ByteString; converted lazily on access.
      private Object zeroStatus_ = "";

      /**
       * Bit 0x200 tracks zero_status.
       */
      public boolean hasZeroStatus() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      @Override
      public String getZeroStatus() {
        // Decodes a held ByteString and keeps the String, with no UTF-8 validity check in the
        // builder.
        Object ref = zeroStatus_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          zeroStatus_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      @Override
      public ByteString
          getZeroStatusBytes() {
        // Encodes a held String once and caches the bytes.
        Object ref = zeroStatus_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          zeroStatus_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }


      public Builder setZeroStatus(
          String value) {
        // Null is rejected before the bit or field changes.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        zeroStatus_ = value;
        onChanged();
        return this;
      }
      public Builder clearZeroStatus() {
        bitField0_ = (bitField0_ & ~0x00000200);
        // Restores the default instance's value, the empty string.
        zeroStatus_ = getDefaultInstance().getZeroStatus();
        onChanged();
        return this;
      }

      public Builder setZeroStatusBytes(
          ByteString value) {
        // Raw bytes are stored unvalidated for field 105.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        zeroStatus_ = value;
        onChanged();
        return this;
      }

      private Object overallTestResult_ = "";
      @Override
      public boolean hasOverallTestResult() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      @Override
      public String getOverallTestResult() {
        // Same lazy conversion as zero_status, for field 106.
        Object ref = overallTestResult_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          overallTestResult_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      @Override
      public ByteString
          getOverallTestResultBytes() {
        Object ref = overallTestResult_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          overallTestResult_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }

      public Builder setOverallTestResult(
          String value) {
        // Null is rejected first; bit 0x400 then marks field 106.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        overallTestResult_ = value;
        onChanged();
        return this;
      }
      public Builder clearOverallTestResult() {
        bitField0_ = (bitField0_ & ~0x00000400);
        // Resets to "" from the default instance.
        overallTestResult_ = getDefaultInstance().getOverallTestResult();
        onChanged();
        return this;
      }

      public Builder setOverallTestResultBytes(
          ByteString value) {
        // Raw bytes for field 106, unvalidated.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        overallTestResult_ = value;
        onChanged();
        return this;
      }

      /**
       * Starts shared and empty with bit 0x800 clear, so the first change copies it.
       */
      private List<CalBumpRawInfo> rawInfo_ =
        Collections.emptyList();
      private void ensureRawInfoIsMutable() {
        // A list possibly shared with a message is copied into a new ArrayList before the first
        // change, and bit 0x800 then marks it private.
        if (!((bitField0_ & 0x00000800) == 0x00000800)) {
          rawInfo_ = new ArrayList<CalBumpRawInfo>(rawInfo_);
          bitField0_ |= 0x00000800;
         }
      }

      /**
       * Null while raw_info is in plain mode.
       */
      private RepeatedFieldBuilder<
          CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder> rawInfoBuilder_;

      @Override
      public List<CalBumpRawInfo> getRawInfoList() {
        if (rawInfoBuilder_ == null) {
          // Unmodifiable wrapper in plain mode.
          return Collections.unmodifiableList(rawInfo_);
        } else {
          return rawInfoBuilder_.getMessageList();
        }
      }
      @Override
      public int getRawInfoCount() {
        if (rawInfoBuilder_ == null) {
          return rawInfo_.size();
        } else {
          return rawInfoBuilder_.getCount();
        }
      }
      @Override
      public CalBumpRawInfo getRawInfo(int index) {
        if (rawInfoBuilder_ == null) {
          return rawInfo_.get(index);
        } else {
          return rawInfoBuilder_.getMessage(index);
        }
      }
      public Builder setRawInfo(
          int index, CalBumpRawInfo value) {
        if (rawInfoBuilder_ == null) {
          // Null rejected before any copy or change.
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRawInfoIsMutable();
          // ArrayList.set throws IndexOutOfBoundsException outside 0 to size - 1.
          rawInfo_.set(index, value);
          onChanged();
        } else {
          rawInfoBuilder_.setMessage(index, value);
        }
        return this;
      }
      public Builder setRawInfo(
          int index, CalBumpRawInfo.Builder builderForValue) {
        if (rawInfoBuilder_ == null) {
          ensureRawInfoIsMutable();
          // Snapshot of builderForValue taken now.
          rawInfo_.set(index, builderForValue.build());
          onChanged();
        } else {
          rawInfoBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      public Builder addRawInfo(CalBumpRawInfo value) {
        if (rawInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRawInfoIsMutable();
          // Appends after making the list private.
          rawInfo_.add(value);
          onChanged();
        } else {
          rawInfoBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addRawInfo(
          int index, CalBumpRawInfo value) {
        if (rawInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRawInfoIsMutable();
          // Inserts at index and shifts later entries right.
          rawInfo_.add(index, value);
          onChanged();
        } else {
          rawInfoBuilder_.addMessage(index, value);
        }
        return this;
      }
      public Builder addRawInfo(
          CalBumpRawInfo.Builder builderForValue) {
        if (rawInfoBuilder_ == null) {
          ensureRawInfoIsMutable();
          // Appends a snapshot.
          rawInfo_.add(builderForValue.build());
          onChanged();
        } else {
          rawInfoBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }

            public SensorCalBumpReport.Builder addRawInfo(
                    int index,
                    CalBumpRawInfo.Builder builderForValue) {
                if (rawInfoBuilder_ == null) {
                    ensureRawInfoIsMutable();
                    // Inserts a snapshot at index.
                    rawInfo_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    rawInfoBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
      public Builder addAllRawInfo(
          Iterable<? extends CalBumpRawInfo> values) {
        if (rawInfoBuilder_ == null) {
          ensureRawInfoIsMutable();
          // Calls the static library helper through super; it appends the elements of values to
          // the private list.
          super.addAll(values, rawInfo_);
          onChanged();
        } else {
          rawInfoBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearRawInfo() {
        if (rawInfoBuilder_ == null) {
          // Drops back to the shared empty list and clears bit 0x800; a shared old list stays with
          // its message.
          rawInfo_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000800);
          onChanged();
        } else {
          rawInfoBuilder_.clear();
        }
        return this;
      }

      public Builder removeRawInfo(int index) {
        if (rawInfoBuilder_ == null) {
          ensureRawInfoIsMutable();
          // Later entries shift left.
          rawInfo_.remove(index);
          onChanged();
        } else {
          rawInfoBuilder_.remove(index);
        }
        return this;
      }
      public CalBumpRawInfo.Builder getRawInfoBuilder(
          int index) {
        // Switches raw_info to field-builder mode and returns the builder at index.
        return getRawInfoFieldBuilder().getBuilder(index);
      }
      @Override
      public CalBumpRawInfoOrBuilder getRawInfoOrBuilder(
          int index) {
        if (rawInfoBuilder_ == null) {
          // Reads from whichever storage is active.
          return rawInfo_.get(index);  } else {
          return rawInfoBuilder_.getMessageOrBuilder(index);
        }
      }
      @Override
      public List<? extends CalBumpRawInfoOrBuilder> 
           getRawInfoOrBuilderList() {
        if (rawInfoBuilder_ != null) {
          return rawInfoBuilder_.getMessageOrBuilderList();
        } else {
          return Collections.unmodifiableList(rawInfo_);
        }
      }
      public CalBumpRawInfo.Builder addRawInfoBuilder() {
        // Appends a builder seeded from the default raw entry; test_type must be set on it before
        // build() on this builder succeeds.
        return getRawInfoFieldBuilder().addBuilder(
            CalBumpRawInfo.getDefaultInstance());
      }

      public CalBumpRawInfo.Builder addRawInfoBuilder(
          int index) {
        return getRawInfoFieldBuilder().addBuilder(
            index, CalBumpRawInfo.getDefaultInstance());
      }
      public List<CalBumpRawInfo.Builder> 
           getRawInfoBuilderList() {
        // Switches to field-builder mode and lists the nested builders.
        return getRawInfoFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilder<
          CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder> 
          getRawInfoFieldBuilder() {
        if (rawInfoBuilder_ == null) {
          // Hands over the current list and the ownership flag.
          rawInfoBuilder_ = new RepeatedFieldBuilder<
              CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder>(
                  rawInfo_,
                  ((bitField0_ & 0x00000800) == 0x00000800),
                  getParentForChildren(),
                  isClean());
          // The plain list is nulled; the accessors check rawInfoBuilder_ first.
          rawInfo_ = null;
        }
        return rawInfoBuilder_;
      }
    }
		static {
			// Default instance with defaults from initFields and no presence bits.
			defaultInstance = new SensorCalBumpReport( true );
			defaultInstance.initFields();
		}
	}
	
	/**
	 * Read-only view of one raw test entry, shared by the message and its Builder.
	 */
	public interface CalBumpRawInfoOrBuilder extends MessageOrBuilder {
		
		boolean hasTestType();
		/**
		 * Plain int; nothing here maps it to an enum.
		 */
		int getTestType();
		
		boolean hasStandardReading();
		float getStandardReading();
		
		boolean hasTestTemperature();
		float getTestTemperature();
		
		boolean hasReadingBeforeTest();
		float getReadingBeforeTest();
		
		boolean hasReadingAfterTest();
		float getReadingAfterTest();
		
		boolean hasSensitivityValue();
		float getSensitivityValue();
		
		boolean hasCountsBeforeTest();
		String getCountsBeforeTest();
		ByteString getCountsBeforeTestBytes();
		
		boolean hasCountsAfterTest();
		String getCountsAfterTest();
		ByteString getCountsAfterTestBytes();
		
		boolean hasTestResult();
		/**
		 * Plain int as well.
		 */
		int getTestResult();
	}

    /**
     * Immutable message for one raw test entry: a required int32 test_type, five optional floats,
     * two optional strings and an optional int32 test_result. Unlike the other three messages it
     * holds no nested message or list fields, so its Builder needs no field builders and its
     * parser no list flags.
     */
    public static final class CalBumpRawInfo extends
            GeneratedMessage
            implements CalBumpRawInfoOrBuilder {

        private CalBumpRawInfo(GeneratedMessage.Builder<?> builder) {
            super(builder);
            // Builder path; buildPartial copies the values afterwards.
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Default-instance constructor; initFields runs later in the static block.
         */
        private CalBumpRawInfo(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }
        /**
         * Created in its declaration, unlike the other messages; static initializers run in
         * textual order, so the instance exists before the static block below calls initFields on
         * it.
         */
        private static final CalBumpRawInfo defaultInstance = new CalBumpRawInfo(true);

        public static CalBumpRawInfo getDefaultInstance() {
            return defaultInstance;
        }

        public CalBumpRawInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        private CalBumpRawInfo(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults first, so absent fields read as 0, 0F or "".
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                // each tag is the field number shifted left by 3, or'ed with the wire type
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            testType_ = input.readInt32();
                            break;
                        }
                        // Tag 805 is field 100 with wire type 5: 100 × 8 + 5 = 805, a four-byte
                        // float.
                        case 805: {
                            bitField0_ |= 0x00000002;
                            standardReading_ = input.readFloat();
                            break;
                        }
                        // Tag 813, field 101, float.
                        case 813: {
                            bitField0_ |= 0x00000004;
                            testTemperature_ = input.readFloat();
                            break;
                        }
                        // Tag 821, field 102, float.
                        case 821: {
                            bitField0_ |= 0x00000008;
                            readingBeforeTest_ = input.readFloat();
                            break;
                        }
                        // Tag 829, field 103, float.
                        case 829: {
                            bitField0_ |= 0x00000010;
                            readingAfterTest_ = input.readFloat();
                            break;
                        }
                        // Tag 837, field 104, float.
                        case 837: {
                            bitField0_ |= 0x00000020;
                            sensitivityValue_ = input.readFloat();
                            break;
                        }
                        // Tag 842 is field 105 with wire type 2; raw bytes, decoded lazily.
                        case 842: {
                            bitField0_ |= 0x00000040;
                            countsBeforeTest_ = input.readBytes();
                            break;
                        }
                        // Tag 850, field 106, raw bytes.
                        case 850: {
                            bitField0_ |= 0x00000080;
                            countsAfterTest_ = input.readBytes();
                            break;
                        }
                        // Tag 856 is field 107 as a varint: 107 × 8 = 856.
                        case 856: {
                            bitField0_ |= 0x00000100;
                            testResult_ = input.readInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Partial message attached for Builder.mergeFrom.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Unknown fields are built even after a failure, as the finally block runs either
                // way.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            // Message type at position 3 of the file descriptor.
            return internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
        }

        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    CalBumpRawInfo.class, Builder.class);
        }
        /**
         * Parser behind the static parse methods; no required-field check in parsePartialFrom.
         */
        public static Parser<CalBumpRawInfo> PARSER =
                new AbstractParser<CalBumpRawInfo>() {
                    public CalBumpRawInfo parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new CalBumpRawInfo(input, extensionRegistry);
                    }
                };

        public Parser<CalBumpRawInfo> getParserForType() {
            return PARSER;
        }
        /**
         * Presence bits 0x1 for test_type through 0x100 for test_result, one per field in field
         * order.
         */
        private int bitField0_;

        public static final int TEST_TYPE_FIELD_NUMBER = 1;
        private int testType_;

        public boolean hasTestType() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public int getTestType() {
            // 0 when absent; hasTestType() tells an absent value from an explicit 0.
            return testType_;
        }
        public static final int STANDARD_READING_FIELD_NUMBER = 100;
        private float standardReading_;

        public boolean hasStandardReading() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public float getStandardReading() {
            return standardReading_;
        }
        public static final int TEST_TEMPERATURE_FIELD_NUMBER = 101;
        private float testTemperature_;

        public boolean hasTestTemperature() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public float getTestTemperature() {
            return testTemperature_;
        }
        public static final int READING_BEFORE_TEST_FIELD_NUMBER = 102;
        private float readingBeforeTest_;

        public boolean hasReadingBeforeTest() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public float getReadingBeforeTest() {
            return readingBeforeTest_;
        }
        public static final int READING_AFTER_TEST_FIELD_NUMBER = 103;
        private float readingAfterTest_;

        public boolean hasReadingAfterTest() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public float getReadingAfterTest() {
            return readingAfterTest_;
        }
        public static final int SENSITIVITY_VALUE_FIELD_NUMBER = 104;
        private float sensitivityValue_;

        public boolean hasSensitivityValue() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public float getSensitivityValue() {
            return sensitivityValue_;
        }
        public static final int COUNTS_BEFORE_TEST_FIELD_NUMBER = 105;
        /**
         * String or ByteString, as read or as last converted.
         */
        private Object countsBeforeTest_;

        public boolean hasCountsBeforeTest() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        public String getCountsBeforeTest() {
            Object ref = countsBeforeTest_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                // Caches the String only for valid UTF-8; invalid bytes are decoded afresh each
                // call and kept for writeTo.
                if (bs.isValidUtf8()) {
                    countsBeforeTest_ = s;
                }
                return s;
            }
        }

        public ByteString
        getCountsBeforeTestBytes() {
            Object ref = countsBeforeTest_;
            if (ref instanceof String) {
                // Encodes a held String once and caches the bytes.
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                countsBeforeTest_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        public static final int COUNTS_AFTER_TEST_FIELD_NUMBER = 106;
        private Object countsAfterTest_;

        public boolean hasCountsAfterTest() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        public String getCountsAfterTest() {
            Object ref = countsAfterTest_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                // Same lazy decode for field 106.
                if (bs.isValidUtf8()) {
                    countsAfterTest_ = s;
                }
                return s;
            }
        }

        public ByteString
        getCountsAfterTestBytes() {
            Object ref = countsAfterTest_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                countsAfterTest_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        public static final int TEST_RESULT_FIELD_NUMBER = 107;
        private int testResult_;

        public boolean hasTestResult() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        public int getTestResult() {
            return testResult_;
        }

        /**
         * Defaults for all nine fields.
         */
        private void initFields() {
            testType_ = 0;
            standardReading_ = 0F;
            testTemperature_ = 0F;
            readingBeforeTest_ = 0F;
            readingAfterTest_ = 0F;
            sensitivityValue_ = 0F;
            countsBeforeTest_ = "";
            countsAfterTest_ = "";
            testResult_ = 0;
        }
        private byte memoizedIsInitialized = -1;

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            // A cached 0 or 1 answers without recomputing; only test_type is required.
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasTestType()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fills the size cache before writing.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt32(1, testType_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                // Field 100 is written as a fixed four-byte float after a two-byte tag.
                output.writeFloat(100, standardReading_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeFloat(101, testTemperature_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeFloat(102, readingBeforeTest_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeFloat(103, readingAfterTest_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeFloat(104, sensitivityValue_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                // Written through the Bytes getter, which caches the encoding.
                output.writeBytes(105, getCountsBeforeTestBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeBytes(106, getCountsAfterTestBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                // Field 107 as a varint after a two-byte tag.
                output.writeInt32(107, testResult_);
            }
            getUnknownFields().writeTo(output);
        }
        private int memoizedSerializedSize = -1;

        /**
         * Cached size. Example: test_type = 1 with standard_reading set gives 2 bytes for field 1
         * plus 6 for field 100, 8 in total before unknown fields.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt32Size(1, testType_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeFloatSize(100, standardReading_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeFloatSize(101, testTemperature_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeFloatSize(102, readingBeforeTest_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeFloatSize(103, readingAfterTest_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeFloatSize(104, sensitivityValue_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeBytesSize(105, getCountsBeforeTestBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += CodedOutputStream
                        .computeBytesSize(106, getCountsAfterTestBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeInt32Size(107, testResult_);
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }
        private static final long serialVersionUID = 0L;

        /**
         * Java serialization delegated to the superclass's replacement object.
         */
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses and fails when test_type is missing.
         */
        public static CalBumpRawInfo parseFrom(ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CalBumpRawInfo parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CalBumpRawInfo parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CalBumpRawInfo parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static CalBumpRawInfo parseFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static CalBumpRawInfo parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Length-prefixed read; null at end of stream.
         */
        public static CalBumpRawInfo parseDelimitedFrom(InputStream input)
                throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static CalBumpRawInfo parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static CalBumpRawInfo parseFrom(
                CodedInputStream input)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input);
        }

        public static CalBumpRawInfo parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Empty builder with every presence bit clear.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copy through mergeFrom; strings keep their stored form.
         */
        public static Builder newBuilder(CalBumpRawInfo prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Builder nested under a parent, reporting changes upward.
         */
        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

    /**
     * Protobuf type {@code message.model.calbump.CalBumpRawInfo}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements calbump.CalBumpRawInfoOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        // The Builder shares the message's descriptor.
        return calbump.internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        // Shares the reflection table, bound to this Builder class as well.
        return calbump.internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                calbump.CalBumpRawInfo.class, calbump.CalBumpRawInfo.Builder.class);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The flag check has an empty body because this message has no nested message fields to move
       * into field builders.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets the nine fields to defaults and clears their bits; the superclass part drops
       * unknown fields.
       */
      public Builder clear() {
        super.clear();
        testType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        standardReading_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000002);
        testTemperature_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000004);
        readingBeforeTest_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000008);
        readingAfterTest_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000010);
        sensitivityValue_ = 0F;
        bitField0_ = (bitField0_ & ~0x00000020);
        countsBeforeTest_ = "";
        bitField0_ = (bitField0_ & ~0x00000040);
        countsAfterTest_ = "";
        bitField0_ = (bitField0_ & ~0x00000080);
        testResult_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        return this;
      }

      public Builder clone() {
        // Snapshot through buildPartial, so a missing test_type does not stop a clone.
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return calbump.internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
      }

      public calbump.CalBumpRawInfo getDefaultInstanceForType() {
        return calbump.CalBumpRawInfo.getDefaultInstance();
      }

      public calbump.CalBumpRawInfo build() {
        calbump.CalBumpRawInfo result = buildPartial();
        // Throws UninitializedMessageException when test_type is not set.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies values and presence bits; no lists or nested builders are involved.
       */
      public calbump.CalBumpRawInfo buildPartial() {
        calbump.CalBumpRawInfo result = new calbump.CalBumpRawInfo(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.testType_ = testType_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.standardReading_ = standardReading_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.testTemperature_ = testTemperature_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.readingBeforeTest_ = readingBeforeTest_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.readingAfterTest_ = readingAfterTest_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.sensitivityValue_ = sensitivityValue_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.countsBeforeTest_ = countsBeforeTest_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.countsAfterTest_ = countsAfterTest_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.testResult_ = testResult_;
        // Replaces the message's bits with the copied presence bits.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Typed merge for this class, descriptor-driven merge otherwise.
        if (other instanceof calbump.CalBumpRawInfo) {
          return mergeFrom((calbump.CalBumpRawInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(calbump.CalBumpRawInfo other) {
        // Merging the default instance changes nothing.
        if (other == calbump.CalBumpRawInfo.getDefaultInstance()) return this;
        // Set fields of other overwrite this builder's values; unset ones leave them alone.
        if (other.hasTestType()) {
          setTestType(other.getTestType());
        }
        if (other.hasStandardReading()) {
          setStandardReading(other.getStandardReading());
        }
        if (other.hasTestTemperature()) {
          setTestTemperature(other.getTestTemperature());
        }
        if (other.hasReadingBeforeTest()) {
          setReadingBeforeTest(other.getReadingBeforeTest());
        }
        if (other.hasReadingAfterTest()) {
          setReadingAfterTest(other.getReadingAfterTest());
        }
        if (other.hasSensitivityValue()) {
          setSensitivityValue(other.getSensitivityValue());
        }
        // Strings copy the stored object without decoding.
        if (other.hasCountsBeforeTest()) {
          bitField0_ |= 0x00000040;
          countsBeforeTest_ = other.countsBeforeTest_;
          onChanged();
        }
        if (other.hasCountsAfterTest()) {
          bitField0_ |= 0x00000080;
          countsAfterTest_ = other.countsAfterTest_;
          onChanged();
        }
        if (other.hasTestResult()) {
          setTestResult(other.getTestResult());
        }
        // Unknown fields are merged too.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Recomputed each call; test_type is the only requirement.
       */
      public final boolean isInitialized() {
        if (!hasTestType()) {
          
          return false;
        }
        return true;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        calbump.CalBumpRawInfo parsedMessage = null;
        try {
          // Partial parse; build() checks test_type later.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // keep whatever was parsed before the failure
          parsedMessage = (calbump.CalBumpRawInfo) e.getUnfinishedMessage();
          throw e;
        } finally {
          // Runs after an error too, so fields read before the failure are merged before the
          // exception propagates.
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Presence bits 0x1 to 0x100, one per field.
       */
      private int bitField0_;

      private int testType_ ;
      public boolean hasTestType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getTestType() {
        return testType_;
      }
      public Builder setTestType(int value) {
        // Any int accepted; bit 0x1 marks test_type set even for 0.
        bitField0_ |= 0x00000001;
        testType_ = value;
        onChanged();
        return this;
      }
      public Builder clearTestType() {
        // Clearing test_type makes build() fail until it is set again.
        bitField0_ = (bitField0_ & ~0x00000001);
        testType_ = 0;
        onChanged();
        return this;
      }

      private float standardReading_ ;
      public boolean hasStandardReading() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public float getStandardReading() {
        return standardReading_;
      }
      public Builder setStandardReading(float value) {
        // Any float accepted; bit 0x2 marks standard_reading set.
        bitField0_ |= 0x00000002;
        standardReading_ = value;
        onChanged();
        return this;
      }
      public Builder clearStandardReading() {
        bitField0_ = (bitField0_ & ~0x00000002);
        standardReading_ = 0F;
        onChanged();
        return this;
      }

      private float testTemperature_ ;
      public boolean hasTestTemperature() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public float getTestTemperature() {
        return testTemperature_;
      }
      public Builder setTestTemperature(float value) {
        bitField0_ |= 0x00000004;
        testTemperature_ = value;
        onChanged();
        return this;
      }
      public Builder clearTestTemperature() {
        bitField0_ = (bitField0_ & ~0x00000004);
        testTemperature_ = 0F;
        onChanged();
        return this;
      }

      private float readingBeforeTest_ ;
      public boolean hasReadingBeforeTest() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public float getReadingBeforeTest() {
        return readingBeforeTest_;
      }
      public Builder setReadingBeforeTest(float value) {
        bitField0_ |= 0x00000008;
        readingBeforeTest_ = value;
        onChanged();
        return this;
      }
      public Builder clearReadingBeforeTest() {
        bitField0_ = (bitField0_ & ~0x00000008);
        readingBeforeTest_ = 0F;
        onChanged();
        return this;
      }

      private float readingAfterTest_ ;
      public boolean hasReadingAfterTest() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public float getReadingAfterTest() {
        return readingAfterTest_;
      }
      public Builder setReadingAfterTest(float value) {
        bitField0_ |= 0x00000010;
        readingAfterTest_ = value;
        onChanged();
        return this;
      }
      public Builder clearReadingAfterTest() {
        bitField0_ = (bitField0_ & ~0x00000010);
        readingAfterTest_ = 0F;
        onChanged();
        return this;
      }

      private float sensitivityValue_ ;
      public boolean hasSensitivityValue() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public float getSensitivityValue() {
        return sensitivityValue_;
      }
      public Builder setSensitivityValue(float value) {
        bitField0_ |= 0x00000020;
        sensitivityValue_ = value;
        onChanged();
        return this;
      }
      public Builder clearSensitivityValue() {
        bitField0_ = (bitField0_ & ~0x00000020);
        sensitivityValue_ = 0F;
        onChanged();
        return this;
      }

      private java.lang.Object countsBeforeTest_ = "";
      public boolean hasCountsBeforeTest() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public java.lang.String getCountsBeforeTest() {
        java.lang.Object ref = countsBeforeTest_;
        // Decodes a held ByteString and keeps the String without a validity check.
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          countsBeforeTest_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getCountsBeforeTestBytes() {
        // Encodes a held String once and caches the bytes.
        java.lang.Object ref = countsBeforeTest_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          countsBeforeTest_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setCountsBeforeTest(
          java.lang.String value) {
        // Null is rejected before any change.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        countsBeforeTest_ = value;
        onChanged();
        return this;
      }
      public Builder clearCountsBeforeTest() {
        bitField0_ = (bitField0_ & ~0x00000040);
        // Restores "" from the default instance.
        countsBeforeTest_ = getDefaultInstance().getCountsBeforeTest();
        onChanged();
        return this;
      }
      public Builder setCountsBeforeTestBytes(
          com.google.protobuf.ByteString value) {
        // Stores the bytes unvalidated; a getter decodes them later.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        countsBeforeTest_ = value;
        onChanged();
        return this;
      }

      private java.lang.Object countsAfterTest_ = "";
      public boolean hasCountsAfterTest() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public java.lang.String getCountsAfterTest() {
        java.lang.Object ref = countsAfterTest_;
        // Same lazy conversion for field 106.
        if (!(ref instanceof java.lang.String)) {
          com.google.protobuf.ByteString bs =
              (com.google.protobuf.ByteString) ref;
          java.lang.String s = bs.toStringUtf8();
          countsAfterTest_ = s;
          return s;
        } else {
          return (java.lang.String) ref;
        }
      }
      public com.google.protobuf.ByteString
          getCountsAfterTestBytes() {
        java.lang.Object ref = countsAfterTest_;
        if (ref instanceof String) {
          com.google.protobuf.ByteString b = 
              com.google.protobuf.ByteString.copyFromUtf8(
                  (java.lang.String) ref);
          countsAfterTest_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      public Builder setCountsAfterTest(
          java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        countsAfterTest_ = value;
        onChanged();
        return this;
      }
      public Builder clearCountsAfterTest() {
        bitField0_ = (bitField0_ & ~0x00000080);
        countsAfterTest_ = getDefaultInstance().getCountsAfterTest();
        onChanged();
        return this;
      }
      public Builder setCountsAfterTestBytes(
          com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        countsAfterTest_ = value;
        onChanged();
        return this;
      }

      private int testResult_ ;
      public boolean hasTestResult() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public int getTestResult() {
        return testResult_;
      }
      public Builder setTestResult(int value) {
        // Any int accepted; bit 0x100 marks test_result set.
        bitField0_ |= 0x00000100;
        testResult_ = value;
        onChanged();
        return this;
      }
      public Builder clearTestResult() {
        bitField0_ = (bitField0_ & ~0x00000100);
        testResult_ = 0;
        onChanged();
        return this;
      }
    }

        static {
            // The instance was created at its declaration; this gives its fields their defaults,
            // with no presence bit set.
            defaultInstance.initFields();
        }
    }
    /**
     * Descriptor and reflection table of each message, filled once by the static block below and
     * read by the getDescriptor and internalGetFieldAccessorTable methods above; they are null
     * until that block has run.
     */
    private static com.google.protobuf.Descriptors.Descriptor internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internal_static_message_model_calbump_InstrumentCalBumpReports_fieldAccessorTable;
    /**
     * InstrumentCalBumpReport's pair, taken from position 1.
     */
    private static Descriptors.Descriptor internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_message_model_calbump_InstrumentCalBumpReport_fieldAccessorTable;
	/**
	 * SensorCalBumpReport's pair, taken from position 2.
	 */
	private static Descriptors.Descriptor	internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
	private static GeneratedMessage.FieldAccessorTable	internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable;

    /**
     * CalBumpRawInfo's pair, taken from position 3.
     */
    private static Descriptors.Descriptor
            internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
    private static GeneratedMessage.FieldAccessorTable
            internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable;

  /**
   * File descriptor from which the message and enum descriptors above are taken by position.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }

  /**
   * Set by the assigner during the static block.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor of the schema, split into string chunks; it is passed unchanged to the
    // library below, which parses it.
    java.lang.String[] descriptorData = {
      "\n\023model.calbump.proto\022\025message.model.cal" +
      "bump\032\023raeinstrument.proto\"\260\001\n\030Instrument" +
      "CalBumpReports\022K\n\026instrument_common_info" +
      "\030\001 \002(\0132+.message.raeinstrument.Instrumen" +
      "tCommonInfo\022G\n\017calbump_reports\030\002 \003(\0132..m" +
      "essage.model.calbump.InstrumentCalBumpRe" +
      "port\"\377\003\n\027InstrumentCalBumpReport\022\027\n\017gmt_" +
      "action_date\030\001 \002(\003\022\026\n\016calbump_result\030\002 \002(" +
      "\005\022\024\n\014calbump_type\030\003 \002(\005\022L\n\027dockstation_c" +
      "ommon_info\030\004 \001(\0132+.message.raeinstrument",
      ".InstrumentCommonInfo\022\033\n\023overall_test_re" +
      "sult\030\005 \001(\t\022\023\n\013test_report\030\006 \001(\t\022!\n\031visua" +
      "l_sensor_test_result\030\007 \001(\t\022 \n\030audio_sens" +
      "or_test_result\030\010 \001(\t\022\034\n\024vibrator_test_re" +
      "sult\030\t \001(\t\022 \n\030intelliflash_test_result\030\n" +
      " \001(\t\022\025\n\rcsa_bump_test\030\013 \001(\t\022\032\n\022gmt_last_" +
      "test_date\030d \001(\003\022\030\n\020gmt_overdue_date\030e \001(" +
      "\003\022K\n\026sensor_cal_bump_report\030\310\001 \003(\0132*.mes" +
      "sage.model.calbump.SensorCalBumpReport\"\226" +
      "\003\n\023SensorCalBumpReport\022C\n\022sensor_config_",
      "info\030\001 \002(\0132\'.message.raeinstrument.Senso" +
      "rConfigInfo\022\027\n\017gmt_action_date\030\002 \002(\003\022\026\n\016" +
      "calbump_result\030\003 \002(\005\022\024\n\014calbump_type\030\004 \002" +
      "(\005\022\032\n\022gmt_last_test_date\030d \001(\003\022\030\n\020gmt_ov" +
      "erdue_date\030e \001(\003\022\034\n\024lower_bumptest_limit" +
      "\030f \001(\002\022\034\n\024upper_bumptest_limit\030g \001(\002\022\025\n\r" +
      "final_reading\030h \001(\002\022\023\n\013zero_status\030i \001(\t" +
      "\022\033\n\023overall_test_result\030j \001(\t\0228\n\010raw_inf" +
      "o\030\310\001 \003(\0132%.message.model.calbump.CalBump" +
      "RawInfo\"\367\001\n\016CalBumpRawInfo\022\021\n\ttest_type\030",
      "\001 \002(\005\022\030\n\020standard_reading\030d \001(\002\022\030\n\020test_" +
      "temperature\030e \001(\002\022\033\n\023reading_before_test" +
      "\030f \001(\002\022\032\n\022reading_after_test\030g \001(\002\022\031\n\021se" +
      "nsitivity_value\030h \001(\002\022\032\n\022counts_before_t" +
      "est\030i \001(\t\022\031\n\021counts_after_test\030j \001(\t\022\023\n\013" +
      "test_result\030k \001(\005*(\n\013CalBumpType\022\013\n\007CBT_" +
      "CAL\020\000\022\014\n\010CBT_BUMP\020\001*V\n\rCalBumpResult\022\016\n\n" +
      "CBR_SUCESS\020\000\022\026\n\022CBR_PARTIAL_SUCESS\020\001\022\014\n\010" +
      "CBR_FAIL\020\002\022\017\n\013CBR_UNKNOWN\020\003B\030\n\rmessage.m" +
      "odelB\007calbump"
    };
    // Callback through which the library hands over the built file descriptor.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            // Stores the built descriptor so getDescriptor() and the lookups below can use it.
            descriptor = root;
            // Null means no extension registry needs to be filled for this file.
            return null;
          }
        };
    // Builds the file descriptor from the serialized data, resolving its dependency on the
    // raeinstrument descriptor passed in the array, and then calls the assigner.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          message.raeinstrument.getDescriptor(),
        }, assigner);
    // Message types are taken by their position in the schema: 0 for InstrumentCalBumpReports,
    // then 1, 2 and 3 for the other three messages below.
    internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names are the camel-case field names in field order; reflection resolves methods such as
    // getInstrumentCommonInfo and hasInstrumentCommonInfo from them, so renaming an accessor
    // breaks reflective access to that field.
    internal_static_message_model_calbump_InstrumentCalBumpReports_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor,
        new java.lang.String[] { "InstrumentCommonInfo", "CalbumpReports", });
    internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // Fourteen names matching InstrumentCalBumpReport's fields in order, from GmtActionDate to the
    // repeated SensorCalBumpReport.
    internal_static_message_model_calbump_InstrumentCalBumpReport_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor,
        new java.lang.String[] { "GmtActionDate", "CalbumpResult", "CalbumpType", "DockstationCommonInfo", "OverallTestResult", "TestReport", "VisualSensorTestResult", "AudioSensorTestResult", "VibratorTestResult", "IntelliflashTestResult", "CsaBumpTest", "GmtLastTestDate", "GmtOverdueDate", "SensorCalBumpReport", });
    internal_static_message_model_calbump_SensorCalBumpReport_descriptor =
      getDescriptor().getMessageTypes().get(2);
    // Twelve names for SensorCalBumpReport, from SensorConfigInfo to the repeated RawInfo.
    internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_message_model_calbump_SensorCalBumpReport_descriptor,
        new java.lang.String[] { "SensorConfigInfo", "GmtActionDate", "CalbumpResult", "CalbumpType", "GmtLastTestDate", "GmtOverdueDate", "LowerBumptestLimit", "UpperBumptestLimit", "FinalReading", "ZeroStatus", "OverallTestResult", "RawInfo", });
    internal_static_message_model_calbump_CalBumpRawInfo_descriptor =
      getDescriptor().getMessageTypes().get(3);
    // Nine names for CalBumpRawInfo, from TestType to TestResult.
    internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_message_model_calbump_CalBumpRawInfo_descriptor,
        new java.lang.String[] { "TestType", "StandardReading", "TestTemperature", "ReadingBeforeTest", "ReadingAfterTest", "SensitivityValue", "CountsBeforeTest", "CountsAfterTest", "TestResult", });
    // Reads the dependency's descriptor again; the returned value is not used.
    message.raeinstrument.getDescriptor();
  }
}
