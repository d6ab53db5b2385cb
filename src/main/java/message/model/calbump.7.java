package message.model;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.List;

import message.raeinstrument;

/**
 * Outer holder for the calibration and bump-test messages of the message.model package, with one
 * message type per nested class.
 */
public final class calbump {

    /**
     * Descriptor for CalBumpRawInfo, returned by getDescriptor and backing the accessor table
     * below.
     */
    private static Descriptors.Descriptor
            internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
    private static GeneratedMessage.FieldAccessorTable
            internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable;

    /**
     * Read-only view shared by SensorCalBumpReport and its Builder. Each has* method reports
     * whether the field was set, since the matching getter returns a default either way.
     */
    public interface SensorCalBumpReportOrBuilder
            extends MessageOrBuilder {

        long getGmtActionDate();

        boolean hasCalbumpType();

        long getGmtLastTestDate();

        boolean hasOverallTestResult();

        long getGmtOverdueDate();

        boolean hasCalbumpResult();

        int getCalbumpType();

        boolean hasZeroStatus();

        int getCalbumpResult();

        boolean hasLowerBumptestLimit();

        String getOverallTestResult();

        boolean hasUpperBumptestLimit();

        ByteString getOverallTestResultBytes();

        boolean hasFinalReading();

        String getZeroStatus();

        boolean hasSensorConfigInfo();

        ByteString getZeroStatusBytes();

        float getLowerBumptestLimit();

        List<CalBumpRawInfo> getRawInfoList();

        float getUpperBumptestLimit();

        CalBumpRawInfo getRawInfo(int index);

        float getFinalReading();

        int getRawInfoCount();

        raeinstrument.SensorConfigInfo getSensorConfigInfo();

        List<? extends CalBumpRawInfoOrBuilder> getRawInfoOrBuilderList();

        raeinstrument.SensorConfigInfoOrBuilder getSensorConfigInfoOrBuilder();

        CalBumpRawInfoOrBuilder getRawInfoOrBuilder(
                int index);

        boolean hasGmtActionDate();

        boolean hasGmtLastTestDate();

        boolean hasGmtOverdueDate();
    }

    public static final class SensorCalBumpReport extends
            GeneratedMessage
            implements SensorCalBumpReportOrBuilder {

        public static Parser<SensorCalBumpReport> PARSER =
                new AbstractParser<SensorCalBumpReport>() {
                    public SensorCalBumpReport parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new SensorCalBumpReport(input, extensionRegistry);
                    }
                };
        private List<CalBumpRawInfo> rawInfo_;

        public static final class Builder extends
                GeneratedMessage.Builder<SensorCalBumpReport.Builder>
                implements SensorCalBumpReportOrBuilder {

            private RepeatedFieldBuilder<CalBumpRawInfo, CalBumpRawInfo.Builder, CalBumpRawInfoOrBuilder> rawInfoBuilder_;
            private List<CalBumpRawInfo> rawInfo_ = Collections.emptyList();

            /**
             * Fields read before a parse error are kept. The finally block merges the unfinished
             * message into this builder, then the InvalidProtocolBufferException still propagates
             * to the caller.
             */
            public SensorCalBumpReport.Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                SensorCalBumpReport parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    // A thrown parse error carries the partly filled message. Taking it here lets
                    // the finally block merge what was read.
                    parsedMessage = (SensorCalBumpReport) e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public SensorCalBumpReport.Builder addRawInfo(
                    int index,
                    CalBumpRawInfo.Builder builderForValue) {
                // Raw infos live either in the plain list or in rawInfoBuilder_, never both, so
                // every mutator must branch the same way.
                if (rawInfoBuilder_ == null) {
                    // rawInfo_ can still be the immutable Collections.emptyList(), so it has to be
                    // made mutable before add.
                    ensureRawInfoIsMutable();
                    // index must lie in 0..size, or the list throws IndexOutOfBoundsException.
                    rawInfo_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    rawInfoBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
        }

    }

    public interface CalBumpRawInfoOrBuilder
            extends MessageOrBuilder {

        String getCountsBeforeTest();

        float getStandardReading();

        boolean hasCountsBeforeTest();

        float getReadingAfterTest();

        boolean hasReadingAfterTest();

        float getTestTemperature();

        String getCountsAfterTest();

        float getReadingBeforeTest();

        int getTestResult();

        boolean hasSensitivityValue();

        boolean hasReadingBeforeTest();

        boolean hasCountsAfterTest();

        boolean hasTestResult();

        boolean hasStandardReading();

        int getTestType();

        float getSensitivityValue();

        ByteString getCountsAfterTestBytes();

        boolean hasTestType();

        ByteString getCountsBeforeTestBytes();

        boolean hasTestTemperature();
    }

    /**
     * One raw reading of a calibration or bump test. test_type (field 1) is the only field
     * isInitialized requires.
     */
    public static final class CalBumpRawInfo extends
            GeneratedMessage
            implements CalBumpRawInfoOrBuilder {

        public static final int TEST_TYPE_FIELD_NUMBER = 1;
        /**
         * Field numbers jump from 1 to 100..107, so every field but test_type needs a two-byte tag
         * on the wire.
         */
        public static final int STANDARD_READING_FIELD_NUMBER = 100;
        public static final int TEST_TEMPERATURE_FIELD_NUMBER = 101;
        public static final int READING_BEFORE_TEST_FIELD_NUMBER = 102;
        public static final int READING_AFTER_TEST_FIELD_NUMBER = 103;
        public static final int SENSITIVITY_VALUE_FIELD_NUMBER = 104;
        public static final int COUNTS_BEFORE_TEST_FIELD_NUMBER = 105;
        public static final int COUNTS_AFTER_TEST_FIELD_NUMBER = 106;
        public static final int TEST_RESULT_FIELD_NUMBER = 107;
        private static final long serialVersionUID = 0L;
        public static Parser<CalBumpRawInfo> PARSER =
                new AbstractParser<CalBumpRawInfo>() {
                    public CalBumpRawInfo parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new CalBumpRawInfo(input, extensionRegistry);
                    }
                };
        /**
         * Built with the no-init constructor, so its fields only get defaults once the static
         * block below runs initFields.
         */
        private static final CalBumpRawInfo defaultInstance = new CalBumpRawInfo(true);

        static {
            defaultInstance.initFields();
        }

        private final UnknownFieldSet unknownFields;
        /**
         * One presence bit per field, from 0x001 for test_type up to 0x100 for test_result. The
         * has* methods, writeTo and getSerializedSize all test these bits.
         */
        private int bitField0_;
        private int testType_;
        private float standardReading_;
        private float testTemperature_;
        private float readingBeforeTest_;
        private float readingAfterTest_;
        private float sensitivityValue_;
        /**
         * Holds either a String or the raw ByteString from the wire. The accessors convert lazily
         * and cache the result.
         */
        private Object countsBeforeTest_;
        private Object countsAfterTest_;
        private int testResult_;
        /**
         * Three states: -1 means not yet checked, 0 means test_type is missing, and 1 means
         * initialized.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 means not yet computed. Caching is sound because a built message's field values do
         * not change.
         */
        private int memoizedSerializedSize = -1;

        private CalBumpRawInfo(GeneratedMessage.Builder<?> builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private CalBumpRawInfo(boolean noInit) {
            this.unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return internal_static_message_model_calbump_CalBumpRawInfo_descriptor;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public static Builder newBuilder(CalBumpRawInfo prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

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
         * Reads a varint length prefix, then exactly that many bytes, so several messages can
         * share one stream.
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
         * The values every getter returns while its has* bit is clear: 0 for numbers and "" for
         * strings.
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

        protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return internal_static_message_model_calbump_CalBumpRawInfo_fieldAccessorTable.ensureFieldAccessorsInitialized(
                    CalBumpRawInfo.class, Builder.class);
        }

        public Parser<CalBumpRawInfo> getParserForType() {
            return PARSER;
        }

        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parsing constructor. Unknown tags are kept in unknownFields, so they are written back
         * out unchanged.
         */
        private CalBumpRawInfo(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                // each tag is the field number shifted left by 3, or'ed with the wire type
                while (!done) {
                    // readTag returns 0 at end of input, which ends the loop below.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // parseUnknownField returns false on an end-group tag, which also ends
                            // this message.
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // 8 = (1 << 3) | 0: field 1, varint.
                        case 8: {
                            bitField0_ |= 0x00000001;
                            testType_ = input.readInt32();
                            break;
                        }
                        // 805 = (100 << 3) | 5: field 100, 32-bit fixed, which is how floats are
                        // sent. The cases up to 837 follow the same pattern with a step of 8.
                        case 805: {
                            bitField0_ |= 0x00000002;
                            standardReading_ = input.readFloat();
                            break;
                        }
                        case 813: {
                            bitField0_ |= 0x00000004;
                            testTemperature_ = input.readFloat();
                            break;
                        }
                        case 821: {
                            bitField0_ |= 0x00000008;
                            readingBeforeTest_ = input.readFloat();
                            break;
                        }
                        case 829: {
                            bitField0_ |= 0x00000010;
                            readingAfterTest_ = input.readFloat();
                            break;
                        }
                        case 837: {
                            bitField0_ |= 0x00000020;
                            sensitivityValue_ = input.readFloat();
                            break;
                        }
                        // 842 = (105 << 3) | 2: field 105, length-delimited. The bytes are kept
                        // undecoded until getCountsBeforeTest is called.
                        case 842: {
                            bitField0_ |= 0x00000040;
                            countsBeforeTest_ = input.readBytes();
                            break;
                        }
                        case 850: {
                            bitField0_ |= 0x00000080;
                            countsAfterTest_ = input.readBytes();
                            break;
                        }
                        // 856 = (107 << 3) | 0: field 107, varint.
                        case 856: {
                            bitField0_ |= 0x00000100;
                            testResult_ = input.readInt32();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partly parsed message travels with the exception, so callers such as
                // Builder.mergeFrom can still use the fields read so far.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Stream failures are rewrapped so every parse failure reaches callers as
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            } finally {
                // Runs on failure too, so an unfinished message still gets the unknown fields read
                // before the error.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static CalBumpRawInfo getDefaultInstance() {
            return defaultInstance;
        }

        public CalBumpRawInfo getDefaultInstanceForType() {
            return defaultInstance;
        }

        public boolean hasTestType() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public int getTestType() {
            return testType_;
        }

        public boolean hasStandardReading() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public float getStandardReading() {
            return standardReading_;
        }

        public boolean hasTestTemperature() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public float getTestTemperature() {
            return testTemperature_;
        }

        public boolean hasReadingBeforeTest() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        public float getReadingBeforeTest() {
            return readingBeforeTest_;
        }

        public boolean hasReadingAfterTest() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        public float getReadingAfterTest() {
            return readingAfterTest_;
        }

        public boolean hasSensitivityValue() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public float getSensitivityValue() {
            return sensitivityValue_;
        }

        public boolean hasCountsBeforeTest() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * If the bytes are not valid UTF-8, the decoded String is returned but not cached. The
         * original bytes then stay intact for getCountsBeforeTestBytes and writeTo.
         */
        public String getCountsBeforeTest() {
            Object ref = countsBeforeTest_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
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
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                // Caches the encoded form, so repeated serialization does not encode the String
                // again.
                countsBeforeTest_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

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

        public boolean hasTestResult() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        public int getTestResult() {
            return testResult_;
        }

        /**
         * Only test_type is required. A message parsed through parsePartialFrom can lack it and
         * answer false here.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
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
            // Computes and memoizes the size before any bytes are written.
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt32(1, testType_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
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
                output.writeBytes(105, getCountsBeforeTestBytes());
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                output.writeBytes(106, getCountsAfterTestBytes());
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeInt32(107, testResult_);
            }
            // Unknown fields go last, after the known fields in field-number order.
            getUnknownFields().writeTo(output);
        }

        /**
         * Example: test_type = 5 costs 1 tag byte plus 1 varint byte, so 2. A negative test_type
         * takes a 10-byte varint. Each float field costs 2 tag bytes plus 4 bytes, so 6.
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
            // Tag 842 needs 2 bytes, then a varint length, then the bytes themselves. An empty
            // string costs 3 bytes in total.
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
            // Unknown fields kept from parsing count toward the size, because writeTo emits them.
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Java serialization of this message is routed through GeneratedMessage.writeReplace.
         */
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * A builder created with a parent reports its changes to that parent, as when it is nested
         * inside another message's builder.
         */
        protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }
    }
}
