package message.model;

public final class calbump {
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
    ;

    /**
     * <code>CBT_CAL = 0;</code>
     */
    public static final int CBT_CAL_VALUE = 0;
    /**
     * <code>CBT_BUMP = 1;</code>
     */
    public static final int CBT_BUMP_VALUE = 1;


    public final int getNumber() { return value; }

    public static CalBumpType valueOf(int value) {
      switch (value) {
        case 0: return CBT_CAL;
        case 1: return CBT_BUMP;
        // Numbers outside 0..1 yield null, not an exception; callers must handle null for
        // unrecognised numbers.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CalBumpType>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static com.google.protobuf.Internal.EnumLiteMap<CalBumpType>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CalBumpType>() {
            public CalBumpType findValueByNumber(int number) {
              // Delegates to valueOf, so unmatched numbers map to null here too.
              return CalBumpType.valueOf(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Uses the declaration index, not the wire number; they coincide for these constants but
      // serve different lookups.
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      // Index 0 is this enum's position among the file's top-level enums and CalBumpResult uses 1,
      // so their declaration order must stay the same.
      return calbump.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * Cached once because values() returns a fresh array on every call.
     */
    private static final CalBumpType[] VALUES = values();

    public static CalBumpType valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        // Rejects descriptors of another enum, whose index would pick an unrelated constant.
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // VALUES is in declaration order, which has to match the descriptor's value order for
      // getIndex() to pick the right constant.
      return VALUES[desc.getIndex()];
    }

    /**
     * index is the position in the descriptor's value list; value is the number used on the wire.
     */
    private final int index;
    private final int value;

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


    public final int getNumber() { return value; }

    public static CalBumpResult valueOf(int value) {
      switch (value) {
        case 0: return CBR_SUCESS;
        case 1: return CBR_PARTIAL_SUCESS;
        case 2: return CBR_FAIL;
        case 3: return CBR_UNKNOWN;
        // Numbers outside 0..3 yield null; CBR_UNKNOWN is a real value with number 3, not the
        // result for unmatched numbers.
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<CalBumpResult>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static com.google.protobuf.Internal.EnumLiteMap<CalBumpResult>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<CalBumpResult>() {
            public CalBumpResult findValueByNumber(int number) {
              return CalBumpResult.valueOf(number);
            }
          };

    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      return calbump.getDescriptor().getEnumTypes().get(1);
    }

    private static final CalBumpResult[] VALUES = values();

    public static CalBumpResult valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    private final int index;
    private final int value;

    private CalBumpResult(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }

  /**
   * Each getter returns the field's default value when its has-method is false; only the
   * has-method tells absence from a stored default.
   */
  public interface CalBumpRawInfoOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    boolean hasTestType();
    /**
     * Plain int: any value is stored, and nothing here limits it to a CalBumpType number.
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
    java.lang.String getCountsBeforeTest();
    com.google.protobuf.ByteString
        getCountsBeforeTestBytes();

    boolean hasCountsAfterTest();
    java.lang.String getCountsAfterTest();
    com.google.protobuf.ByteString
        getCountsAfterTestBytes();

    boolean hasTestResult();
    int getTestResult();
  }
  /**
   * Protobuf type {@code message.model.calbump.CalBumpRawInfo}
   */
  public  static final class CalBumpRawInfo extends
      com.google.protobuf.GeneratedMessage
      implements CalBumpRawInfoOrBuilder {
    public static com.google.protobuf.Parser<CalBumpRawInfo> PARSER =
        new com.google.protobuf.AbstractParser<CalBumpRawInfo>() {
      public CalBumpRawInfo parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Reads fields without the required-field check; completeness is decided later by
        // isInitialized.
        return new CalBumpRawInfo(input, extensionRegistry);
      }
    };

    /**
     * Has-bits run in field order, 0x01 for testType through 0x100 for testResult; the builder
     * uses the same layout.
     */
    private int bitField0_;
    private int testType_;
    private float standardReading_;
    private float testTemperature_;
    private float readingBeforeTest_;
    private float readingAfterTest_;
    private float sensitivityValue_;
    private java.lang.Object countsBeforeTest_;
    private java.lang.Object countsAfterTest_;
    private int testResult_;

    /**
     * Protobuf type {@code message.model.calbump.CalBumpRawInfo}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements calbump.CalBumpRawInfoOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return calbump.internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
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
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      public Builder clear() {
        // Each field returns to its default and loses its has-bit, so a cleared builder fails
        // build() until testType is set again.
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
        // Goes through buildPartial, so a builder missing testType can still be cloned.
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
        // Fails when testType was never set; buildPartial() accepts incomplete data.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Skips the required-field check that build() applies, so a result without testType can come
       * from here.
       */
      public calbump.CalBumpRawInfo buildPartial() {
        calbump.CalBumpRawInfo result = new calbump.CalBumpRawInfo(this);
        // Has-bits are copied bit for bit because builder and message use the same positions,
        // while values are copied whether set or not. For example, testType and countsAfterTest
        // set gives 0x01 | 0x80 = 0x81 on the result.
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
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(com.google.protobuf.Message other) {
        // Other message types go through the generic descriptor-based merge in the superclass.
        if (other instanceof calbump.CalBumpRawInfo) {
          return mergeFrom((calbump.CalBumpRawInfo)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(calbump.CalBumpRawInfo other) {
        // Identity check: merging the shared default instance changes nothing, so it returns at
        // once.
        if (other == calbump.CalBumpRawInfo.getDefaultInstance()) return this;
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
        // The stored object, String or ByteString, is copied as is without conversion, so the
        // has-bit is set directly rather than through the String setter.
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
        // Unknown fields from the other message are kept as well, so they survive being written
        // out again.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * testType is the only required field; every other field may be absent and still pass.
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
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // keep whatever was parsed before the failure
          parsedMessage = (calbump.CalBumpRawInfo) e.getUnfinishedMessage();
          // The finally block runs on this path too, so fields decoded before the error are still
          // merged into this builder even though the exception reaches the caller.
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      private int bitField0_;

      private int testType_ ;
      public boolean hasTestType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public int getTestType() {
        return testType_;
      }
      /**
       * Setting any value, zero included, marks the field present; clearTestType() is the only way
       * back to absent.
       */
      public Builder setTestType(int value) {
        bitField0_ |= 0x00000001;
        testType_ = value;
        onChanged();
        return this;
      }
      public Builder clearTestType() {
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

      /**
       * Holds a String or a ByteString and is never null, because both setters reject null.
       */
      private java.lang.Object countsBeforeTest_ = "";
      public boolean hasCountsBeforeTest() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * The field holds either a String or UTF-8 bytes; the first String read decodes once and
       * caches the String in place of the bytes.
       */
      public java.lang.String getCountsBeforeTest() {
        java.lang.Object ref = countsBeforeTest_;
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
        // Mirror of the String getter: encodes once and caches the bytes, so alternating calls
        // switch the stored form back and forth.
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
        // null is rejected; clearCountsBeforeTest() drops the value and also clears the has-bit.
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
        // Restores the default value rather than null, so the getters need no null checks.
        countsBeforeTest_ = getDefaultInstance().getCountsBeforeTest();
        onChanged();
        return this;
      }
      public Builder setCountsBeforeTestBytes(
          com.google.protobuf.ByteString value) {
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
  }

  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable;

  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
}
