package message.model;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import java.util.Collections;
import java.util.List;

import message.raeinstrument;

public final class calbump {
  /**
   * Reflective access to SensorCalBumpReport fields goes through this table, which is initialized
   * on first use by internalGetFieldAccessorTable.
   */
  private static GeneratedMessage.FieldAccessorTable internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable;

  public  static final class SensorCalBumpReport extends
      GeneratedMessage implements
      SensorCalBumpReportOrBuilder {
    /**
     * Presence of the message's singular fields is tracked in bitField0_, so a zero or empty value
     * alone does not mean the field is unset.
     */
    private List<CalBumpRawInfo> rawInfo_;
    private int bitField0_;
    private Object overallTestResult_;
    private Object zeroStatus_;
    private float finalReading_;
    private float upperBumptestLimit_;
    private float lowerBumptestLimit_;
    private long gmtOverdueDate_;
    private long gmtLastTestDate_;
    private int calbumpType_;
    private int calbumpResult_;
    private long gmtActionDate_;
    private raeinstrument.SensorConfigInfo sensorConfigInfo_;

    public static final class Builder extends
        GeneratedMessage.Builder<Builder> implements
        SensorCalBumpReportOrBuilder {

      /**
       * Presence bits: 0x1 sensorConfigInfo, 0x2 gmtActionDate, 0x4 calbumpResult, 0x8
       * calbumpType, 0x10 gmtLastTestDate, 0x20 gmtOverdueDate, 0x40 lowerBumptestLimit, 0x80
       * upperBumptestLimit, 0x100 finalReading, 0x200 zeroStatus, 0x400 overallTestResult. Bit
       * 0x800 means rawInfo_ is a list this builder may change; it is not a presence bit. For
       * example, 0x201 means only sensorConfigInfo and zeroStatus are set.
       */
      private int bitField0_;

      private raeinstrument.SensorConfigInfo sensorConfigInfo_ = raeinstrument.SensorConfigInfo.getDefaultInstance();
      private SingleFieldBuilder<
          raeinstrument.SensorConfigInfo, raeinstrument.SensorConfigInfo.Builder, raeinstrument.SensorConfigInfoOrBuilder> sensorConfigInfoBuilder_;

      private int calbumpResult_ ;

      private int calbumpType_ ;

      private long gmtActionDate_ ;

      private long gmtLastTestDate_ ;

      private long gmtOverdueDate_ ;

      private float lowerBumptestLimit_ ;

      private float upperBumptestLimit_ ;

      private float finalReading_ ;

      /**
       * This holds either a String or a ByteString, depending on which setter last ran.
       */
      private Object zeroStatus_ = "";

      private Object overallTestResult_ = "";

      private List<CalBumpRawInfo> rawInfo_ =
        Collections.emptyList();
      private RepeatedFieldBuilder<
          CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder> rawInfoBuilder_;

      public boolean hasZeroStatus() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }


      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                SensorCalBumpReport.class, Builder.class);
      }


      /**
       * Required fields are sensorConfigInfo, gmtActionDate, calbumpResult and calbumpType. The
       * nested config and every rawInfo entry must also be initialized. Optional fields never make
       * this false.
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


      /**
       * Null is rejected; an empty string is accepted and still marks the field as set.
       */
      public Builder setZeroStatus(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        zeroStatus_ = value;
        onChanged();
        return this;
      }

      /**
       * The bytes are stored unchanged; this setter does no text validation.
       */
      public Builder setZeroStatusBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        zeroStatus_ = value;
        onChanged();
        return this;
      }

      public Builder setOverallTestResult(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        overallTestResult_ = value;
        onChanged();
        return this;
      }

      public Builder setOverallTestResultBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        overallTestResult_ = value;
        onChanged();
        return this;
      }

      public Builder setSensorConfigInfo(raeinstrument.SensorConfigInfo value
                ) {
        // The null check applies only in direct mode; with a field builder, the value is handed
        // straight to it.
        if (sensorConfigInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          sensorConfigInfo_ = value;
          onChanged();
        } else {
          sensorConfigInfoBuilder_.setMessage(value);
        }
        // The presence bit is set in both branches, because a config value is always present after
        // this call.
        bitField0_ |= 0x00000001;
        return this;
      }
      public Builder setSensorConfigInfo(
          raeinstrument.SensorConfigInfo.Builder builderForValue) {
        // This calls build(), not buildPartial(), on the given builder.
        if (sensorConfigInfoBuilder_ == null) {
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
          // The existing value is merged field by field only when it was set and is not the shared
          // default instance. Otherwise the incoming value replaces it outright.
          if (((bitField0_ & 0x00000001) == 0x00000001) &&
              sensorConfigInfo_ != raeinstrument.SensorConfigInfo.getDefaultInstance()) {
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

      /**
       * The index must lie within the current list size.
       */
      public Builder removeRawInfo(int index) {
        if (rawInfoBuilder_ == null) {
          ensureRawInfoIsMutable();
          rawInfo_.remove(index);
          onChanged();
        } else {
          rawInfoBuilder_.remove(index);
        }
        return this;
      }

      public Builder setCalbumpResult(int value) {
        bitField0_ |= 0x00000004;
        calbumpResult_ = value;
        onChanged();
        return this;
      }

      public Builder setCalbumpType(int value) {
        // Any int is accepted; this code applies no range check.
        bitField0_ |= 0x00000008;
        calbumpType_ = value;
        onChanged();
        return this;
      }

      public Builder setFinalReading(float value) {
        bitField0_ |= 0x00000100;
        finalReading_ = value;
        onChanged();
        return this;
      }

      public Builder setGmtActionDate(long value) {
        bitField0_ |= 0x00000002;
        gmtActionDate_ = value;
        onChanged();
        return this;
      }

      public Builder setGmtLastTestDate(long value) {
        bitField0_ |= 0x00000010;
        gmtLastTestDate_ = value;
        onChanged();
        return this;
      }

      public Builder setGmtOverdueDate(long value) {
        bitField0_ |= 0x00000020;
        gmtOverdueDate_ = value;
        onChanged();
        return this;
      }

      public Builder setLowerBumptestLimit(float value) {
        bitField0_ |= 0x00000040;
        lowerBumptestLimit_ = value;
        onChanged();
        return this;
      }

      public Builder setUpperBumptestLimit(float value) {
        bitField0_ |= 0x00000080;
        upperBumptestLimit_ = value;
        onChanged();
        return this;
      }
      public Builder setRawInfo(
          int index, CalBumpRawInfo value) {
        if (rawInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRawInfoIsMutable();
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
          rawInfo_.set(index, builderForValue.build());
          onChanged();
        } else {
          rawInfoBuilder_.setMessage(index, builderForValue.build());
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
          rawInfo_.add(builderForValue.build());
          onChanged();
        } else {
          rawInfoBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }

      /**
       * Using this always switches the repeated field to field-builder mode.
       */
      public CalBumpRawInfo.Builder addRawInfoBuilder(
          int index) {
        return getRawInfoFieldBuilder().addBuilder(
            index, CalBumpRawInfo.getDefaultInstance());
      }


      /**
       * Every value goes back to its default and every presence bit is cleared. Bit 0x800 is
       * cleared only in list mode; otherwise the field builder clears itself.
       */
      public Builder clear() {
        super.clear();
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
        if (rawInfoBuilder_ == null) {
          rawInfo_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000800);
        } else {
          rawInfoBuilder_.clear();
        }
        return this;
      }

      /**
       * This goes through buildPartial, so a builder missing required fields can still be cloned.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public SensorCalBumpReport getDefaultInstanceForType() {
        return SensorCalBumpReport.getDefaultInstance();
      }

      /**
       * This throws when a required field is missing; buildPartial below accepts the same state
       * without checking.
       */
      public SensorCalBumpReport build() {
        SensorCalBumpReport result = buildPartial();
        if (!result.isInitialized()) {
          throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }
        return result;
      }

      public SensorCalBumpReport buildPartial() {
        SensorCalBumpReport result = new SensorCalBumpReport(this);
        int from_bitField0_ = bitField0_;
        // Only the presence bits of fields that were set are carried over to the message
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The config is copied whether or not bit 0x1 is set, so an unset field yields the default
        // instance rather than null.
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
        result.zeroStatus_ = zeroStatus_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.overallTestResult_ = overallTestResult_;
        // In list mode the finished list is wrapped read-only and bit 0x800 is cleared, so the
        // message and this builder share one list. Any later edit here must go through
        // ensureRawInfoIsMutable before touching rawInfo_.
        if (rawInfoBuilder_ == null) {
          if (((bitField0_ & 0x00000800) == 0x00000800)) {
            rawInfo_ = Collections.unmodifiableList(rawInfo_);
            bitField0_ = (bitField0_ & ~0x00000800);
          }
          result.rawInfo_ = rawInfo_;
        } else {
          result.rawInfo_ = rawInfoBuilder_.build();
        }
        // Bit 0x800 is never copied, because the message has no presence bit for the repeated
        // field.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Only another SensorCalBumpReport gets the field-by-field merge below; other message types
       * fall back to the generic merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof SensorCalBumpReport) {
          return mergeFrom((SensorCalBumpReport)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(SensorCalBumpReport other) {
        // This is an identity check: merging the shared default instance changes nothing,
        // including unknown fields.
        if (other == SensorCalBumpReport.getDefaultInstance()) return this;
        if (other.hasSensorConfigInfo()) {
          mergeSensorConfigInfo(other.getSensorConfigInfo());
        }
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
        // The stored Object, either String or ByteString, is copied as is instead of going through
        // a setter, so its form is kept without a conversion.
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
        // In list mode an empty builder list is replaced by the other message's list without
        // copying, and bit 0x800 is cleared. A non-empty list is made mutable and appended to, so
        // duplicate entries are kept.
        if (rawInfoBuilder_ == null) {
          if (!other.rawInfo_.isEmpty()) {
            if (rawInfo_.isEmpty()) {
              // Share the other message's immutable list until this builder needs to change it
              rawInfo_ = other.rawInfo_;
              bitField0_ = (bitField0_ & ~0x00000800);
            } else {
              ensureRawInfoIsMutable();
              rawInfo_.addAll(other.rawInfo_);
            }
            onChanged();
          }
        } else {
          if (!other.rawInfo_.isEmpty()) {
            if (rawInfoBuilder_.isEmpty()) {
              // An empty field builder is dropped in favour of sharing the other list. It is
              // recreated only when alwaysUseFieldBuilders is set; otherwise the builder stays in
              // list mode.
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
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
    }
  }

  /**
   * Each text field has both a String and a ByteString getter. Each has-method reports presence
   * separately from the value.
   */
  public interface CalBumpRawInfoOrBuilder extends
      MessageOrBuilder {

    boolean hasCountsBeforeTest();
    String getCountsBeforeTest();
    ByteString
        getCountsBeforeTestBytes();

    boolean hasCountsAfterTest();
    String getCountsAfterTest();
    ByteString
        getCountsAfterTestBytes();

    boolean hasTestType();
    int getTestType();

    boolean hasStandardReading();
    float getStandardReading();

    boolean hasReadingBeforeTest();
    float getReadingBeforeTest();

    boolean hasReadingAfterTest();
    float getReadingAfterTest();

    boolean hasTestTemperature();
    float getTestTemperature();

    boolean hasSensitivityValue();
    float getSensitivityValue();

    boolean hasTestResult();
    int getTestResult();
  }

}
