package message.model;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import java.util.Collections;
import java.util.List;

import message.raeinstrument;

/**
 * This class holds the descriptor and field accessor table that reflection on
 * InstrumentCalBumpReport and its Builder relies on.
 */
public final class calbump {
    private static Descriptors.Descriptor internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor;
    private static GeneratedMessage.FieldAccessorTable internal_static_message_model_calbump_InstrumentCalBumpReport_fieldAccessorTable;

    /**
     * This is a protobuf message with three required scalars, several optional string and date
     * fields, one nested message and a repeated list of sensor reports.
     */
    public static final class InstrumentCalBumpReport extends GeneratedMessage implements InstrumentCalBumpReportOrBuilder {
        private java.util.List<SensorCalBumpReport> sensorCalBumpReport_;
        private int bitField0_;
        private long gmtOverdueDate_;
        private long gmtLastTestDate_;
        private java.lang.Object csaBumpTest_;
        private java.lang.Object intelliflashTestResult_;
        private java.lang.Object vibratorTestResult_;
        private java.lang.Object audioSensorTestResult_;
        private java.lang.Object visualSensorTestResult_;
        private java.lang.Object testReport_;
        private java.lang.Object overallTestResult_;
        private raeinstrument.InstrumentCommonInfo dockstationCommonInfo_;
        private int calbumpType_;
        private int calbumpResult_;
        private long gmtActionDate_;

        /**
         * This is the mutable form of the report. Each setter updates a presence bit and calls
         * onChanged() so parent builders see the change.
         */
        public static final class Builder extends GeneratedMessage.Builder<InstrumentCalBumpReport.Builder> implements InstrumentCalBumpReportOrBuilder {

            /**
             * Clearing resets both the bit and the value, so the getter reports 0 and
             * hasGmtOverdueDate() reports false.
             */
            public InstrumentCalBumpReport.Builder clearGmtOverdueDate()             { bitField0_ = bitField0_ & ~0x00001000; gmtOverdueDate_ = 0L; onChanged(); return this; }
            /**
             * The field is reset to the default instance's value rather than a literal, and its
             * presence bit is cleared, so hasIntelliflashTestResult() returns false afterwards.
             */
            public InstrumentCalBumpReport.Builder clearIntelliflashTestResult()     { bitField0_ = bitField0_ & ~0x00000200; intelliflashTestResult_ = getDefaultInstance().getIntelliflashTestResult(); onChanged(); return this; }
            public InstrumentCalBumpReport.Builder clearOverallTestResult()          { bitField0_ = bitField0_ & ~0x00000010; overallTestResult_ = getDefaultInstance().getOverallTestResult(); onChanged(); return this; }
            public InstrumentCalBumpReport.Builder clearSensorCalBumpReport()        {
                // Only the plain-list path clears bit 0x2000 and swaps in the shared empty list.
                // When a repeated field builder is active, clearing is left to that builder.
                if (sensorCalBumpReportBuilder_ == null) { sensorCalBumpReport_ = Collections.emptyList(); bitField0_ = bitField0_ & ~0x00002000; onChanged(); }
                else { sensorCalBumpReportBuilder_.clear(); }
                return this;
            }
            public InstrumentCalBumpReport.Builder clearTestReport()                 { bitField0_ = bitField0_ & ~0x00000020; testReport_ = getDefaultInstance().getTestReport(); onChanged(); return this; }
            public InstrumentCalBumpReport.Builder clearVibratorTestResult()         { bitField0_ = bitField0_ & ~0x00000100; vibratorTestResult_ = getDefaultInstance().getVibratorTestResult(); onChanged(); return this; }
            public InstrumentCalBumpReport.Builder clearVisualSensorTestResult()     { bitField0_ = bitField0_ & ~0x00000040; visualSensorTestResult_ = getDefaultInstance().getVisualSensorTestResult(); onChanged(); return this; }
            /**
             * Each string field holds either a String or a ByteString. This getter decodes the
             * bytes as UTF-8 once and caches the String in the field, so later calls skip the
             * decoding.
             */
            @Override public java.lang.String getAudioSensorTestResult()           { Object ref = audioSensorTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); audioSensorTestResult_ = s; return s; } return (java.lang.String) ref; }
            /**
             * This is the reverse of the String getter. It encodes the String as UTF-8 and caches
             * the ByteString, so the field flips between the two forms depending on which getter
             * ran last.
             */
            @Override public com.google.protobuf.ByteString getAudioSensorTestResultBytes()     { Object ref = audioSensorTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); audioSensorTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            @Override public int getCalbumpResult()                                { return calbumpResult_; }
            @Override public int getCalbumpType()                                  { return calbumpType_; }
            @Override public java.lang.String getCsaBumpTest()                     { Object ref = csaBumpTest_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); csaBumpTest_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getCsaBumpTestBytes()               { Object ref = csaBumpTest_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); csaBumpTest_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            @Override public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() { return calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_descriptor; }
            /**
             * Once the nested field builder exists, it holds the current value. From then on,
             * dockstationCommonInfo_ is no longer read, so every access must check the builder
             * first.
             */
            @Override public raeinstrument.InstrumentCommonInfo getDockstationCommonInfo() { if (dockstationCommonInfoBuilder_ == null) { return dockstationCommonInfo_; } else { return dockstationCommonInfoBuilder_.getMessage(); } }
            /**
             * Asking for the nested builder sets the presence bit by itself, so
             * hasDockstationCommonInfo() becomes true even if nothing is ever written to that
             * builder.
             */
            public raeinstrument.InstrumentCommonInfo.Builder getDockstationCommonInfoBuilder()      { bitField0_ |= 0x00000008; onChanged(); return getDockstationCommonInfoFieldBuilder().getBuilder(); }
            @Override public raeinstrument.InstrumentCommonInfoOrBuilder getDockstationCommonInfoOrBuilder()   { if (dockstationCommonInfoBuilder_ != null) { return dockstationCommonInfoBuilder_.getMessageOrBuilder(); } else { return dockstationCommonInfo_; } }
            @Override public long getGmtActionDate()                               { return gmtActionDate_; }
            @Override public long getGmtLastTestDate()                             { return gmtLastTestDate_; }
            @Override public long getGmtOverdueDate()                              { return gmtOverdueDate_; }
            @Override public java.lang.String getIntelliflashTestResult()          { Object ref = intelliflashTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); intelliflashTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getIntelliflashTestResultBytes()    { Object ref = intelliflashTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); intelliflashTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            @Override public java.lang.String getOverallTestResult()               { Object ref = overallTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); overallTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getOverallTestResultBytes()         { Object ref = overallTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); overallTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            /**
             * The index must be in range. The underlying list or builder throws for an
             * out-of-range index.
             */
            @Override public SensorCalBumpReport getSensorCalBumpReport(int index)                      { if (sensorCalBumpReportBuilder_ == null) { return sensorCalBumpReport_.get(index); } else { return sensorCalBumpReportBuilder_.getMessage(index); } }
            public SensorCalBumpReport.Builder getSensorCalBumpReportBuilder(int index)       { return getSensorCalBumpReportFieldBuilder().getBuilder(index); }
            public java.util.List<SensorCalBumpReport.Builder> getSensorCalBumpReportBuilderList() { return getSensorCalBumpReportFieldBuilder().getBuilderList(); }
            @Override public int getSensorCalBumpReportCount()                     { if (sensorCalBumpReportBuilder_ == null) { return sensorCalBumpReport_.size(); } else { return sensorCalBumpReportBuilder_.getCount(); } }
            /**
             * Callers get a read-only view, so they cannot change the builder's list without going
             * through its methods.
             */
            @Override public java.util.List<SensorCalBumpReport> getSensorCalBumpReportList()            { if (sensorCalBumpReportBuilder_ == null) { return java.util.Collections.unmodifiableList(sensorCalBumpReport_); } else { return sensorCalBumpReportBuilder_.getMessageList(); } }
            @Override public SensorCalBumpReportOrBuilder getSensorCalBumpReportOrBuilder(int index)    { if (sensorCalBumpReportBuilder_ == null) { return sensorCalBumpReport_.get(index); } else { return sensorCalBumpReportBuilder_.getMessageOrBuilder(index); } }
            @Override public java.util.List<? extends SensorCalBumpReportOrBuilder> getSensorCalBumpReportOrBuilderList() { if (sensorCalBumpReportBuilder_ != null) { return sensorCalBumpReportBuilder_.getMessageOrBuilderList(); } else { return java.util.Collections.unmodifiableList(sensorCalBumpReport_); } }
            @Override public java.lang.String getTestReport()                      { Object ref = testReport_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); testReport_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getTestReportBytes()                { Object ref = testReport_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); testReport_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            @Override public java.lang.String getVibratorTestResult()              { Object ref = vibratorTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); vibratorTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getVibratorTestResultBytes()        { Object ref = vibratorTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); vibratorTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            @Override public java.lang.String getVisualSensorTestResult()          { Object ref = visualSensorTestResult_; if (!(ref instanceof java.lang.String)) { java.lang.String s = ((com.google.protobuf.ByteString) ref).toStringUtf8(); visualSensorTestResult_ = s; return s; } return (java.lang.String) ref; }
            @Override public com.google.protobuf.ByteString getVisualSensorTestResultBytes()    { Object ref = visualSensorTestResult_; if (ref instanceof java.lang.String) { com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((java.lang.String) ref); visualSensorTestResult_ = b; return b; } return (com.google.protobuf.ByteString) ref; }
            @Override public boolean hasAudioSensorTestResult()  { return ((bitField0_ & 0x00000080) == 0x00000080); }
            @Override public boolean hasCalbumpResult()          { return ((bitField0_ & 0x00000002) == 0x00000002); }
            @Override public boolean hasCalbumpType()            { return ((bitField0_ & 0x00000004) == 0x00000004); }
            @Override public boolean hasCsaBumpTest()            { return ((bitField0_ & 0x00000400) == 0x00000400); }
            @Override public boolean hasDockstationCommonInfo()  { return ((bitField0_ & 0x00000008) == 0x00000008); }
            @Override public boolean hasGmtActionDate()          { return ((bitField0_ & 0x00000001) == 0x00000001); }
            @Override public boolean hasGmtLastTestDate()        { return ((bitField0_ & 0x00000800) == 0x00000800); }
            @Override public boolean hasGmtOverdueDate()         { return ((bitField0_ & 0x00001000) == 0x00001000); }
            @Override public boolean hasIntelliflashTestResult() { return ((bitField0_ & 0x00000200) == 0x00000200); }
            @Override public boolean hasOverallTestResult()      { return ((bitField0_ & 0x00000010) == 0x00000010); }
            @Override public boolean hasTestReport()             { return ((bitField0_ & 0x00000020) == 0x00000020); }
            @Override public boolean hasVibratorTestResult()     { return ((bitField0_ & 0x00000100) == 0x00000100); }
            @Override public boolean hasVisualSensorTestResult() { return ((bitField0_ & 0x00000040) == 0x00000040); }

            @Override
            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
                // The accessor table binds its reflective accessors to these classes on first use.
                // It must name this message and its Builder.
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReport_fieldAccessorTable.ensureFieldAccessorsInitialized(
                        calbump.InstrumentCalBumpReport.class, calbump.InstrumentCalBumpReport.Builder.class);
            }

            /**
             * Presence bits: 0x1 gmtActionDate, 0x2 calbumpResult, 0x4 calbumpType, 0x8
             * dockstationCommonInfo, 0x10 overallTestResult, 0x20 testReport, 0x40
             * visualSensorTestResult, 0x80 audioSensorTestResult, 0x100 vibratorTestResult, 0x200
             * intelliflashTestResult, 0x400 csaBumpTest, 0x800 gmtLastTestDate, 0x1000
             * gmtOverdueDate, 0x2000 sensorCalBumpReport list. Each set, clear and has method must
             * use the same mask.
             */
            private int bitField0_;
            private long gmtActionDate_;
            private long gmtLastTestDate_;
            private long gmtOverdueDate_;
            /**
             * These defaults match an unset field. Getters return them while the presence bits are
             * clear.
             */
            private int calbumpResult_ = 0;
            private int calbumpType_ = 0;
            private java.lang.Object overallTestResult_ = "";
            private java.lang.Object testReport_ = "";
            private java.lang.Object visualSensorTestResult_ = "";
            private java.lang.Object audioSensorTestResult_ = "";
            private java.lang.Object vibratorTestResult_ = "";
            private java.lang.Object intelliflashTestResult_ = "";
            private java.lang.Object csaBumpTest_ = "";
            /**
             * The field starts as the shared default instance, and the identity check in
             * mergeDockstationCommonInfo depends on that.
             */
            private raeinstrument.InstrumentCommonInfo dockstationCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
            private com.google.protobuf.SingleFieldBuilder<
                    raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder> dockstationCommonInfoBuilder_;
            /**
             * The list starts as the shared immutable empty list, and it is only replaced when
             * modified.
             */
            private List<SensorCalBumpReport> sensorCalBumpReport_ = java.util.Collections.emptyList();
            private com.google.protobuf.RepeatedFieldBuilder<
                    SensorCalBumpReport, SensorCalBumpReport.Builder, SensorCalBumpReportOrBuilder> sensorCalBumpReportBuilder_;

            public InstrumentCalBumpReport.Builder mergeDockstationCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (dockstationCommonInfoBuilder_ == null) {
                    // An existing value is merged field by field only when the presence bit is set
                    // and the value is not the shared default instance, which is compared by
                    // identity. In every other case the incoming value simply replaces the stored
                    // one, so merging into an unset field never copies the empty default.
                    if (((bitField0_ & 0x00000008) == 0x00000008) && dockstationCommonInfo_ != raeinstrument.InstrumentCommonInfo.getDefaultInstance()) {
                        dockstationCommonInfo_ = raeinstrument.InstrumentCommonInfo.newBuilder(dockstationCommonInfo_).mergeFrom(value).buildPartial();
                    } else {
                        dockstationCommonInfo_ = value;
                    }
                    onChanged();
                } else {
                    dockstationCommonInfoBuilder_.mergeFrom(value);
                }
                // The presence bit is set after either branch, so merging even an empty message
                // marks the field as present.
                bitField0_ |= 0x00000008;
                return this;
            }

            public InstrumentCalBumpReport.Builder removeSensorCalBumpReport(int index) {
                if (sensorCalBumpReportBuilder_ == null) {
                    // The list may still be the immutable one from Collections.emptyList(), so
                    // this call must run before remove.
                    ensureSensorCalBumpReportIsMutable();
                    // Presence bit 0x2000 is left as it is, even if this removes the last element.
                    sensorCalBumpReport_.remove(index);
                    onChanged();
                } else {
                    sensorCalBumpReportBuilder_.remove(index);
                }
                return this;
            }

            public InstrumentCalBumpReport.Builder setAudioSensorTestResult(java.lang.String value) {
                // Null is rejected before any state changes, so a failed call leaves the presence
                // bit and the stored value untouched.
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000080;
                audioSensorTestResult_ = value;
                onChanged();
                return this;
            }
            /**
             * The bytes are stored as given. They are decoded to a String only when the String
             * getter is first called.
             */
            public InstrumentCalBumpReport.Builder setAudioSensorTestResultBytes(com.google.protobuf.ByteString value) {
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000080;
                audioSensorTestResult_ = value;
                onChanged();
                return this;
            }
            /**
             * Any int is accepted without a range check. Setting 0 still sets the presence bit,
             * unlike leaving the default.
             */
            public InstrumentCalBumpReport.Builder setCalbumpResult(int value) {
                bitField0_ |= 0x00000002;
                calbumpResult_ = value;
                onChanged();
                return this;
            }
            public InstrumentCalBumpReport.Builder setCalbumpType(int value) {
                bitField0_ |= 0x00000004;
                calbumpType_ = value;
                onChanged();
                return this;
            }
            public InstrumentCalBumpReport.Builder setCsaBumpTest(java.lang.String value) {
                if (value == null) { throw new NullPointerException(); }
                bitField0_ |= 0x00000400;
                csaBumpTest_ = value;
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

            /**
             * Presence is required for gmtActionDate, calbumpResult and calbumpType. A value of 0
             * that was set explicitly still passes, because only the bits are checked.
             */
            @Override
            public final boolean isInitialized() {
                if (!hasGmtActionDate()) { return false; }
                if (!hasCalbumpResult()) { return false; }
                if (!hasCalbumpType()) { return false; }
                // The nested message is validated only when it is marked present. An unset default
                // is never checked.
                if (hasDockstationCommonInfo()) {
                    if (!getDockstationCommonInfo().isInitialized()) { return false; }
                }
                // Every sensor report must be initialized on its own. An empty list passes.
                for (int i = 0; i < getSensorCalBumpReportCount(); i++) {
                    if (!getSensorCalBumpReport(i).isInitialized()) { return false; }
                }
                return true;
            }
        }
    }
}
