package message.model;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.raeinstrument;

public final class calbump {
  public interface CalBumpRawInfoOrBuilder extends MessageOrBuilder {
    String getCountsAfterTest();

    ByteString getCountsAfterTestBytes();

    String getCountsBeforeTest();

    ByteString getCountsBeforeTestBytes();

    float getReadingAfterTest();

    float getReadingBeforeTest();

    float getSensitivityValue();

    float getStandardReading();

    int getTestResult();

    float getTestTemperature();

    int getTestType();

    boolean hasCountsAfterTest();

    boolean hasCountsBeforeTest();

    boolean hasReadingAfterTest();

    boolean hasReadingBeforeTest();

    boolean hasSensitivityValue();

    boolean hasStandardReading();

    boolean hasTestResult();

    boolean hasTestTemperature();

    boolean hasTestType();
  }

  public static final class SensorCalBumpReport extends
      GeneratedMessage implements
      SensorCalBumpReportOrBuilder {
    private final UnknownFieldSet unknownFields;
    private SensorCalBumpReport(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      int mutable_bitField0_ = 0;
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // The tag packs the field number and wire type as (number << 3) | type, so each case
          // below is one field in one encoding. A tag of 0 means the input is exhausted.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tags not matched by a case are kept in unknownFields so they survive
            // re-serialization. A false return means an end-group tag, which also ends this
            // message. The position of default in the switch does not change which case matches.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Field 1, length-delimited: 1 << 3 | 2 = 10.
            case 10: {
              raeinstrument.SensorConfigInfo.Builder subBuilder = null;
              // If the field already appeared, the new occurrence is merged into the earlier value
              // rather than replacing it, so repeated copies of a singular message combine.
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
            case 16: {
              bitField0_ |= 0x00000002;
              gmtActionDate_ = input.readInt64();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              calbumpResult_ = input.readInt32();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              calbumpType_ = input.readInt32();
              break;
            }
            // Fields 100 and up: 100 << 3 | 0 = 800 for a varint, and 101 gives 808.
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
            // Wire type 5 is a fixed 32-bit value, which readFloat consumes. For field 102: 102 <<
            // 3 | 5 = 821. Fields 103 and 104 follow the same pattern.
            case 821: {
              bitField0_ |= 0x00000040;
              lowerBumptestLimit_ = input.readFloat();
              break;
            }
            case 829: {
              bitField0_ |= 0x00000080;
              upperBumptestLimit_ = input.readFloat();
              break;
            }
            case 837: {
              bitField0_ |= 0x00000100;
              finalReading_ = input.readFloat();
              break;
            }
            // Kept as raw bytes. The String form is decoded only when a getter asks for it.
            case 842: {
              bitField0_ |= 0x00000200;
              zeroStatus_ = input.readBytes();
              break;
            }
            case 850: {
              bitField0_ |= 0x00000400;
              overallTestResult_ = input.readBytes();
              break;
            }
            // Field 200, length-delimited: 200 << 3 | 2 = 1602. Bit 0x800 here only records that
            // this parse allocated the list. The first element creates it, and later elements
            // append in wire order.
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
        // The partly built message is attached to the exception, so callers can inspect whatever
        // was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // This runs on failure as well. Any message that escapes, including the unfinished one,
        // therefore holds an unmodifiable list.
        if (((mutable_bitField0_ & 0x00000800) == 0x00000800)) {
          rawInfo_ = Collections.unmodifiableList(rawInfo_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Builds the message straight from the stream. Nothing here checks whether fields were
     * actually present.
     */
    public static Parser<SensorCalBumpReport> PARSER =
        new AbstractParser<SensorCalBumpReport>() {
      @Override
      public SensorCalBumpReport parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new SensorCalBumpReport(input, extensionRegistry);
      }
    };

    /**
     * Presence bits: 0x1 sensorConfigInfo through 0x400 overallTestResult, in declaration order. A
     * getter alone cannot tell an unset field from an explicit 0 or "".
     */
    private int bitField0_;
    private raeinstrument.SensorConfigInfo sensorConfigInfo_;
    private long gmtActionDate_;
    private int calbumpResult_;
    private int calbumpType_;
    private long gmtLastTestDate_;
    private long gmtOverdueDate_;
    private float lowerBumptestLimit_;
    private float upperBumptestLimit_;
    private float finalReading_;
    // Holds either a String or a ByteString until first accessed.
    private Object zeroStatus_;
    private Object overallTestResult_;
    private List<CalBumpRawInfo> rawInfo_;

    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements SensorCalBumpReportOrBuilder {
      private int bitField0_;

      private static Builder create() {
        return new Builder();
      }

      public static final Descriptors.Descriptor
          getDescriptor() {
        return message.model.calbump.internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
      }

      @Override
      public Descriptors.Descriptor
          getDescriptorForType() {
        return message.model.calbump.internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
      }

      /**
       * When field builders are enabled, both nested builders are created up front instead of on
       * first request.
       */
      private void maybeForceBuilderInitialization() {
        if (SensorCalBumpReport.useFieldBuilders()) {
          getSensorConfigInfoFieldBuilder();
          getRawInfoFieldBuilder();
        }
      }

      /**
       * Once the SingleFieldBuilder exists, it owns the value and this field is set to null. Every
       * accessor therefore checks the builder first.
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
        if (sensorConfigInfoBuilder_ == null) {
          return sensorConfigInfo_;
        } else {
          return sensorConfigInfoBuilder_.getMessage();
        }
      }
      public Builder clearSensorConfigInfo() {
        if (sensorConfigInfoBuilder_ == null) {
          sensorConfigInfo_ = raeinstrument.SensorConfigInfo.getDefaultInstance();
          onChanged();
        } else {
          sensorConfigInfoBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000001);
        return this;
      }
      /**
       * This sets the presence bit before the caller changes anything. Just asking for the nested
       * builder marks the field as present.
       */
      public raeinstrument.SensorConfigInfo.Builder getSensorConfigInfoBuilder() {
        bitField0_ |= 0x00000001;
        onChanged();
        return getSensorConfigInfoFieldBuilder().getBuilder();
      }
      @Override
      public raeinstrument.SensorConfigInfoOrBuilder getSensorConfigInfoOrBuilder() {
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
          // isClean() is passed so the nested builder knows whether changes must be reported to
          // the parent through onChanged.
          sensorConfigInfoBuilder_ = new SingleFieldBuilder<
              raeinstrument.SensorConfigInfo, raeinstrument.SensorConfigInfo.Builder, raeinstrument.SensorConfigInfoOrBuilder>(
                  sensorConfigInfo_,
                  getParentForChildren(),
                  isClean());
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
      /**
       * Clearing both drops the presence bit and resets the value to 0. A later build then treats
       * the field as absent.
       */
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
      public Builder clearFinalReading() {
        bitField0_ = (bitField0_ & ~0x00000100);
        finalReading_ = 0F;
        onChanged();
        return this;
      }

      // Holds either a String or a ByteString; converted lazily on access.
      private Object zeroStatus_ = "";
      /**
       * Each conversion replaces the stored object, so repeated calls do not decode again.
       * Switching between the String and bytes getters converts back and forth each time.
       */
      @Override
      public String getZeroStatus() {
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
      public Builder clearZeroStatus() {
        bitField0_ = (bitField0_ & ~0x00000200);
        // Resets to the default instance's value rather than a literal, so the builder matches
        // what an unset message reports.
        zeroStatus_ = getDefaultInstance().getZeroStatus();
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
      public Builder clearOverallTestResult() {
        bitField0_ = (bitField0_ & ~0x00000400);
        overallTestResult_ = getDefaultInstance().getOverallTestResult();
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty list. In the builder, bit 0x800 means rawInfo_ is a private
       * ArrayList that may be changed in place.
       */
      private List<CalBumpRawInfo> rawInfo_ =
        Collections.emptyList();
      /**
       * Copy-on-first-write keeps the builder from changing a list it may share with a built
       * message or with the empty singleton.
       */
      private void ensureRawInfoIsMutable() {
        if (!((bitField0_ & 0x00000800) == 0x00000800)) {
          rawInfo_ = new ArrayList<CalBumpRawInfo>(rawInfo_);
          bitField0_ |= 0x00000800;
         }
      }

      private RepeatedFieldBuilder<
          CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder> rawInfoBuilder_;

      @Override
      public List<CalBumpRawInfo> getRawInfoList() {
        if (rawInfoBuilder_ == null) {
          // Wrapped so callers cannot change the builder's list through the returned view.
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
      /**
       * With no field builder, null is rejected here. Otherwise the RepeatedFieldBuilder handles
       * the value.
       */
      public Builder addRawInfo(CalBumpRawInfo value) {
        if (rawInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureRawInfoIsMutable();
          rawInfo_.add(value);
          onChanged();
        } else {
          rawInfoBuilder_.addMessage(value);
        }
        return this;
      }
      public Builder addAllRawInfo(
          Iterable<? extends CalBumpRawInfo> values) {
        if (rawInfoBuilder_ == null) {
          ensureRawInfoIsMutable();
          super.addAll(values, rawInfo_);
          onChanged();
        } else {
          rawInfoBuilder_.addAllMessages(values);
        }
        return this;
      }
      public Builder clearRawInfo() {
        if (rawInfoBuilder_ == null) {
          // Goes back to the shared empty list and clears 0x800, so the next add makes a fresh
          // copy.
          rawInfo_ = Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000800);
          onChanged();
        } else {
          rawInfoBuilder_.clear();
        }
        return this;
      }
      /**
       * Asking for an element builder switches the whole list over to the RepeatedFieldBuilder for
       * the rest of this builder's life.
       */
      public CalBumpRawInfo.Builder getRawInfoBuilder(
          int index) {
        return getRawInfoFieldBuilder().getBuilder(index);
      }
      @Override
      public CalBumpRawInfoOrBuilder getRawInfoOrBuilder(
          int index) {
        if (rawInfoBuilder_ == null) {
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
        return getRawInfoFieldBuilder().addBuilder(
            CalBumpRawInfo.getDefaultInstance());
      }
      public List<CalBumpRawInfo.Builder> 
           getRawInfoBuilderList() {
        return getRawInfoFieldBuilder().getBuilderList();
      }
      private RepeatedFieldBuilder<
          CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder> 
          getRawInfoFieldBuilder() {
        if (rawInfoBuilder_ == null) {
          // The second argument tells the field builder whether the list is already a private copy
          // it may change in place. After handoff rawInfo_ is null, and the other list accessors
          // rely on rawInfoBuilder_ being non-null.
          rawInfoBuilder_ = new RepeatedFieldBuilder<
              CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder>(
                  rawInfo_,
                  ((bitField0_ & 0x00000800) == 0x00000800),
                  getParentForChildren(),
                  isClean());
          rawInfo_ = null;
        }
        return rawInfoBuilder_;
      }
    }

  }
  private static Descriptors.Descriptor
    internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
}
