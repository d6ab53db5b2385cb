package message.model;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import message.raeinstrument;

/**
 * Outer holder for the message classes of this file. It has no state of its own.
 */
public final class calbump { 

    /**
     * An immutable report built by its Builder. Has-bits in bitField0_ record which optional
     * fields were set.
     */
    public static final class InstrumentCalBumpReport extends
            GeneratedMessage
            implements InstrumentCalBumpReportOrBuilder {

        /**
         * Holds either a list shared with the builder that built it or one taken from a merged
         * message. In both cases it is wrapped or treated as immutable.
         */
        private List<SensorCalBumpReport> sensorCalBumpReport_;
        /**
         * Has-bits of the built message use the same bit per field as the builder, from 0x1 for
         * gmtActionDate to 0x1000 for gmtOverdueDate.
         */
        private int bitField0_;
        private long gmtOverdueDate_;
        private long gmtLastTestDate_;
        /**
         * Each of these string fields holds either a String or a ByteString, depending on how it
         * was set or merged.
         */
        private Object csaBumpTest_;
        private Object intelliflashTestResult_;
        private Object vibratorTestResult_;
        private Object audioSensorTestResult_;
        private Object visualSensorTestResult_;
        private Object testReport_;
        private Object overallTestResult_;
        private raeinstrument.InstrumentCommonInfo dockstationCommonInfo_;
        private int calbumpType_;
        private int calbumpResult_;
        private long gmtActionDate_;

        public static final class Builder extends
                GeneratedMessage.Builder<Builder>
                implements InstrumentCalBumpReportOrBuilder {

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setGmtActionDate(long value) {
                // Any value is accepted, including 0. Only the has-bit tells an explicit 0 apart
                // from an unset field.
                bitField0_ |= 0x00000001;
                gmtActionDate_ = value;
                onChanged();
                return this;
            }

            private SingleFieldBuilder<
                    raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder> dockstationCommonInfoBuilder_;

            /**
             * Either branch sets bit 0x8. Without a field builder, a null value is rejected here.
             * With one, the value goes through the field builder's setMessage.
             */
            public Builder setDockstationCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (dockstationCommonInfoBuilder_ == null) {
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
             * The given builder is built at call time. Later changes to builderForValue do not
             * reach this field.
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

            /**
             * Starts as the default instance, never null, so reading it without a has-check still
             * yields a message.
             */
            private raeinstrument.InstrumentCommonInfo dockstationCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();

            private Object overallTestResult_ = "";

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setOverallTestResult(String value) {
                // Null is rejected before the has-bit is set, so a failed call leaves the builder
                // unchanged.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000010;
                overallTestResult_ = value;
                onChanged();
                return this;
            }

            /**
             * @param value the bytes for overallTestResult_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setOverallTestResultBytes(
                    ByteString value) {
                // The bytes are stored as given, in place of any String value. The same has-bit
                // 0x10 is used as for the String setter.
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000010;
                overallTestResult_ = value;
                onChanged();
                return this;
            }

            private Object testReport_ = "";

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setTestReport(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000020;
                testReport_ = value;
                onChanged();
                return this;
            }

            /**
             * @param value the bytes for testReport_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setTestReportBytes(
                    ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000020;
                testReport_ = value;
                onChanged();
                return this;
            }

            private Object visualSensorTestResult_ = "";

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVisualSensorTestResult(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000040;
                visualSensorTestResult_ = value;
                onChanged();
                return this;
            }

            /**
             * @param value the bytes for visualSensorTestResult_ to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVisualSensorTestResultBytes(
                    ByteString value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000040;
                visualSensorTestResult_ = value;
                onChanged();
                return this;
            }

            private Object audioSensorTestResult_ = "";

            // Bits 0x1..0x1000 mark which fields are set; 0x2000 marks a mutable sensor list.
            private int bitField0_;

            private long gmtActionDate_ ;

            private int calbumpResult_ ;

            private int calbumpType_ ;

            private Object vibratorTestResult_ = "";

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setVibratorTestResult(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000100;
                vibratorTestResult_ = value;
                onChanged();
                return this;
            }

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

            private Object intelliflashTestResult_ = "";

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setIntelliflashTestResult(String value) {
                Objects.requireNonNull(value);
                bitField0_ |= 0x00000200;
                intelliflashTestResult_ = value;
                onChanged();
                return this;
            }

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

            private Object csaBumpTest_ = "";

            private long gmtLastTestDate_ ;

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setGmtLastTestDate(long value) {
                bitField0_ |= 0x00000800;
                gmtLastTestDate_ = value;
                onChanged();
                return this;
            }

            private long gmtOverdueDate_ ;

            /**
             * @param value value to set
             * @return a reference to the builder for use in chaining
             */
            public Builder setGmtOverdueDate(long value) {
                bitField0_ |= 0x00001000;
                gmtOverdueDate_ = value;
                onChanged();
                return this;
            }

            /**
             * Starts as the shared immutable empty list. Bit 0x2000 is set only while this builder
             * owns a private mutable copy.
             */
            private List<SensorCalBumpReport> sensorCalBumpReport_ =
                    Collections.emptyList();

            private RepeatedFieldBuilder<
                    SensorCalBumpReport, SensorCalBumpReport.Builder, SensorCalBumpReportOrBuilder> sensorCalBumpReportBuilder_;

            /**
             * Replaces an existing element only. The index must be in 0 to size-1, and the list
             * keeps its size. Repeated fields have no has-bit, so none is set.
             */
            public Builder setSensorCalBumpReport(
                    int index, SensorCalBumpReport value) {
                if (sensorCalBumpReportBuilder_ == null) {
                    Objects.requireNonNull(value);
                    // The list may be the shared empty list or one adopted from a built message.
                    // Both are immutable, so it is made mutable before set.
                    ensureSensorCalBumpReportIsMutable();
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
                    sensorCalBumpReport_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * The index may be 0 to size. Entries at and after it shift up by one.
             */
            public Builder addSensorCalBumpReport(
                    int index, SensorCalBumpReport value) {
                if (sensorCalBumpReportBuilder_ == null) {
                    Objects.requireNonNull(value);
                    ensureSensorCalBumpReportIsMutable();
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
                    sensorCalBumpReport_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Always creates the list field builder if it is missing. From then on all list calls
             * take the field-builder branch.
             */
            public SensorCalBumpReport.Builder addSensorCalBumpReportBuilder(
                    int index) {
                return getSensorCalBumpReportFieldBuilder().addBuilder(
                        index, SensorCalBumpReport.getDefaultInstance());
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * A parent builder is notified of changes made through this nested builder.
             */
            private Builder(GeneratedMessage.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * Resets every field to its default and clears its has-bit. While a sub-message or
             * list field builder exists, that builder is cleared in place rather than replaced, so
             * builders handed out earlier stay attached.
             */
            @Override
            public Builder clear() {
                super.clear();
                gmtActionDate_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                calbumpResult_ = 0;
                bitField0_ = (bitField0_ & ~0x00000002);
                calbumpType_ = 0;
                bitField0_ = (bitField0_ & ~0x00000004);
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
                // The list's mutable bit is cleared only on the plain-list path, together with
                // swapping in the shared empty list.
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
                // Goes through buildPartial, which also freezes this builder's plain list. The
                // clone and this builder then each copy before their next list change.
                return create().mergeFrom(buildPartial());
            }

            @Override
            public InstrumentCalBumpReport getDefaultInstanceForType() {
                return InstrumentCalBumpReport.getDefaultInstance();
            }

            @Override
            public InstrumentCalBumpReport build() {
                // Throws when isInitialized fails. Use buildPartial to get a message without this
                // check.
                InstrumentCalBumpReport result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public InstrumentCalBumpReport buildPartial() {
                InstrumentCalBumpReport result = new InstrumentCalBumpReport(this);
                int fromBitField0 = bitField0_;
                int toBitField0 = 0;
                if ((fromBitField0 & 0x00000001) == 0x00000001) {
                    toBitField0 |= 0x00000001;
                }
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
                if (dockstationCommonInfoBuilder_ == null) {
                    result.dockstationCommonInfo_ = dockstationCommonInfo_;
                } else {
                    result.dockstationCommonInfo_ = dockstationCommonInfoBuilder_.build();
                }
                if ((fromBitField0 & 0x00000010) == 0x00000010) {
                    toBitField0 |= 0x00000010;
                }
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
                // The plain list is wrapped as unmodifiable and then shared with the result, not
                // copied. Clearing 0x2000 here means the next add or set on this builder copies
                // the list first, so the built message never changes afterwards.
                if (sensorCalBumpReportBuilder_ == null) {
                    if ((bitField0_ & 0x00002000) == 0x00002000) {
                        sensorCalBumpReport_ = Collections.unmodifiableList(sensorCalBumpReport_);
                        bitField0_ = (bitField0_ & ~0x00002000);
                    }
                    result.sensorCalBumpReport_ = sensorCalBumpReport_;
                } else {
                    result.sensorCalBumpReport_ = sensorCalBumpReportBuilder_.build();
                }
                // Only bits 0x1 to 0x1000 can reach the result. Bit 0x2000 marks builder state and
                // is never copied.
                result.bitField0_ = toBitField0;
                onBuilt();
                return result;
            }

            @Override
            public Builder mergeFrom(Message other) {
                // A message of this exact type takes the typed merge path. Any other message goes
                // through the generic reflective merge.
                if (other instanceof InstrumentCalBumpReport) {
                    return mergeFrom((InstrumentCalBumpReport) other);
                }
                super.mergeFrom(other);
                return this;
            }

            /**
             * Merging the shared default instance changes nothing, so it returns at once. For
             * other messages, each scalar or string field is taken only when other has it set, and
             * it overwrites what this builder holds. The sub-message is merged, not replaced, and
             * the list is appended.
             */
            public Builder mergeFrom(InstrumentCalBumpReport other) {
                if (other == InstrumentCalBumpReport.getDefaultInstance()) {
                    return this;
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
                if (other.hasDockstationCommonInfo()) {
                    mergeDockstationCommonInfo(other.getDockstationCommonInfo());
                }
                if (other.hasOverallTestResult()) {
                    // The raw field object, a String or a ByteString, is copied as it is. This
                    // keeps its current form rather than forcing a decode or an encode.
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
                // If this builder's list is empty, it adopts other's immutable list by reference.
                // Bit 0x2000 is cleared so any later mutation copies it first. Otherwise the
                // mutable copy gets other's entries appended in order.
                if (sensorCalBumpReportBuilder_ == null) {
                    if (!other.sensorCalBumpReport_.isEmpty()) {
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
                    // An empty field builder is dropped and other's list is adopted, as in the
                    // plain case. A new field builder is created again only when
                    // alwaysUseFieldBuilders is on. Otherwise list calls go back to the plain-list
                    // path.
                    if (sensorCalBumpReportBuilder_.isEmpty()) {
                        sensorCalBumpReportBuilder_.dispose();
                        sensorCalBumpReportBuilder_ = null;
                        sensorCalBumpReport_ = other.sensorCalBumpReport_;
                        bitField0_ = (bitField0_ & ~0x00002000);
                        // The left side is false unless field builders are forced globally.
                        sensorCalBumpReportBuilder_ = GeneratedMessage.alwaysUseFieldBuilders
                                ? getSensorCalBumpReportFieldBuilder() : null;
                    } else {
                        sensorCalBumpReportBuilder_.addAllMessages(other.sensorCalBumpReport_);
                    }
                }
                // Unknown fields from other are merged in last, after all known fields.
                mergeUnknownFields(other.getUnknownFields());
                return this;
            }

        }


    }




}
