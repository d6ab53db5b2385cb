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
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import message.raeinstrument;

public final class calbump
{
	/**
	 * Shared by every SensorCalBumpReport. getDescriptor and internalGetFieldAccessorTable read
	 * these fields.
	 */
	private static Descriptors.Descriptor	internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
	private static GeneratedMessage.FieldAccessorTable	internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable;
	
	/**
	 * Read side of a raw calibration or bump record. For each optional field, get returns the type
	 * default when has is false. Strings are offered as String and as raw UTF-8 bytes.
	 */
	public interface CalBumpRawInfoOrBuilder extends MessageOrBuilder {
		
		boolean hasCountsBeforeTest();
		String getCountsBeforeTest();
		ByteString getCountsBeforeTestBytes();
		
		boolean hasCountsAfterTest();
		String getCountsAfterTest();
		ByteString getCountsAfterTestBytes();
		
		boolean hasReadingBeforeTest();
		float getReadingBeforeTest();
		
		boolean hasReadingAfterTest();
		float getReadingAfterTest();
		
		boolean hasSensitivityValue();
		float getSensitivityValue();
		
		boolean hasStandardReading();
		float getStandardReading();
		
		boolean hasTestResult();
		int getTestResult();
		
		boolean hasTestTemperature();
		float getTestTemperature();
		
		boolean hasTestType();
		int getTestType();
	}
	
	public static final class InstrumentCalBumpReport extends GeneratedMessage implements InstrumentCalBumpReportOrBuilder
	{
		public static Parser< InstrumentCalBumpReport > PARSER = new AbstractParser< InstrumentCalBumpReport >()
		{
			@Override
			public InstrumentCalBumpReport parsePartialFrom( CodedInputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException
			{
				return new InstrumentCalBumpReport( input , extensionRegistry );
			}
		};
		
		public static final class Builder extends GeneratedMessage.Builder< Builder > implements InstrumentCalBumpReportOrBuilder {
			@Override
			public Builder mergeFrom( CodedInputStream input , ExtensionRegistryLite extensionRegistry ) throws IOException
			{
				// Stays null if the parser fails without an unfinished message, in which case
				// nothing is merged.
				InstrumentCalBumpReport parsedMessage = null;
				try
				{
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
					// This runs on success and on failure. After an
					// InvalidProtocolBufferException, the fields read before the error are merged
					// into this builder and the exception still propagates.
					if ( parsedMessage != null )
					{
						mergeFrom( parsedMessage );
					}
				}
				return this;
			}
		}
	}
	
	/**
	 * Read side of an instrument-level report. The repeated sensor reports have no has method, and
	 * an empty list means none.
	 */
	public interface InstrumentCalBumpReportOrBuilder extends MessageOrBuilder {
		
		boolean hasDockstationCommonInfo();
		raeinstrument.InstrumentCommonInfo getDockstationCommonInfo();
		raeinstrument.InstrumentCommonInfoOrBuilder getDockstationCommonInfoOrBuilder();
		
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
		
		boolean hasTestReport();
		String getTestReport();
		ByteString getTestReportBytes();
		
		boolean hasCsaBumpTest();
		String getCsaBumpTest();
		ByteString getCsaBumpTestBytes();
		
		boolean hasIntelliflashTestResult();
		String getIntelliflashTestResult();
		ByteString getIntelliflashTestResultBytes();
		
		boolean hasAudioSensorTestResult();
		String getAudioSensorTestResult();
		ByteString getAudioSensorTestResultBytes();
		
		boolean hasVibratorTestResult();
		String getVibratorTestResult();
		ByteString getVibratorTestResultBytes();
		
		boolean hasVisualSensorTestResult();
		String getVisualSensorTestResult();
		ByteString getVisualSensorTestResultBytes();
		
		boolean hasOverallTestResult();
		String getOverallTestResult();
		ByteString getOverallTestResultBytes();
		
		/**
		 * Index arguments must lie in 0 to getSensorCalBumpReportCount minus 1.
		 */
		List< SensorCalBumpReport > getSensorCalBumpReportList();
		SensorCalBumpReport getSensorCalBumpReport( int index );
		int getSensorCalBumpReportCount();
		List<? extends SensorCalBumpReportOrBuilder > getSensorCalBumpReportOrBuilderList();
		SensorCalBumpReportOrBuilder getSensorCalBumpReportOrBuilder( int index );
	}
	
	public static final class SensorCalBumpReport extends GeneratedMessage implements SensorCalBumpReportOrBuilder {
		private static final long serialVersionUID = 0L;
		/**
		 * Unknown fields come from the builder, so they survive build.
		 */
		private SensorCalBumpReport( GeneratedMessage.Builder< ? > builder ) {
			super( builder );
			this.unknownFields = builder.getUnknownFields();
		}
		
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
		static {
			// Built without a builder, then given defaults. bitField0_ stays 0, so every has
			// method returns false here.
			defaultInstance = new SensorCalBumpReport( true );
			defaultInstance.initFields();
		}
		
		public static final Descriptors.Descriptor getDescriptor() {
			return internal_static_message_model_calbump_SensorCalBumpReport_descriptor;
		}
		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			// Binds the reflection accessors to this class and its Builder on first use. Later
			// calls reuse them.
			return internal_static_message_model_calbump_SensorCalBumpReport_fieldAccessorTable.ensureFieldAccessorsInitialized(
					SensorCalBumpReport.class , SensorCalBumpReport.Builder.class );
		}
		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}
		
		private final UnknownFieldSet unknownFields;
		
		private int bitField0_;
		public static final int SENSOR_CONFIG_INFO_FIELD_NUMBER = 1;
		private raeinstrument.SensorConfigInfo sensorConfigInfo_;
		/**
		 * When false, getSensorConfigInfo yields the SensorConfigInfo default instance on the
		 * default message rather than null.
		 */
		public boolean hasSensorConfigInfo() {
			return ( ( bitField0_ & 0x00000001 ) == 0x00000001 );
		}
		public raeinstrument.SensorConfigInfo getSensorConfigInfo() {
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
		/**
		 * Presence bits follow declaration order, not field number. Field 100 is the fifth field
		 * and uses bit 0x10, and field 106 uses 0x400.
		 */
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
		private Object zeroStatus_;
		public boolean hasZeroStatus() {
			return ( ( bitField0_ & 0x00000200 ) == 0x00000200 );
		}
		/**
		 * Returns the cached String, or decodes the stored bytes as UTF-8. The decoded String
		 * replaces the bytes only when they are valid UTF-8. Invalid bytes are decoded again on
		 * every call, and getZeroStatusBytes keeps returning them unchanged.
		 */
		public String getZeroStatus() {
			Object ref = zeroStatus_;
			if ( ref instanceof String ) {
				return (String) ref;
			} else {
				ByteString bs = ( (ByteString) ref );
				String s = bs.toStringUtf8();
				if ( bs.isValidUtf8() ) {
					zeroStatus_ = s;
				}
				return s;
			}
		}
		/**
		 * Encodes a stored String once and keeps the ByteString in its place, so repeated
		 * serialization does not re-encode. A later getZeroStatus call decodes it back.
		 */
		public ByteString getZeroStatusBytes() {
			Object ref = zeroStatus_;
			if ( ref instanceof String ) {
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
		/**
		 * Same lazy String and ByteString caching as getZeroStatus. Only valid UTF-8 is cached as
		 * a String.
		 */
		public String getOverallTestResult() {
			Object ref = overallTestResult_;
			if ( ref instanceof String ) {
				return (String) ref;
			} else {
				ByteString bs = ( (ByteString) ref );
				String s = bs.toStringUtf8();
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
		private List< CalBumpRawInfo > rawInfo_;
		/**
		 * Returns the message's own list, which is an unmodifiable empty list when nothing was
		 * added.
		 */
		public List< CalBumpRawInfo > getRawInfoList() {
			return rawInfo_;
		}
		public List<? extends CalBumpRawInfoOrBuilder > getRawInfoOrBuilderList() {
			return rawInfo_;
		}
		public int getRawInfoCount() {
			return rawInfo_.size();
		}
		/**
		 * Throws IndexOutOfBoundsException when index is negative or not below getRawInfoCount.
		 */
		public CalBumpRawInfo getRawInfo( int index ) {
			return rawInfo_.get( index );
		}
		public CalBumpRawInfoOrBuilder getRawInfoOrBuilder( int index ) {
			return rawInfo_.get( index );
		}
		
		/**
		 * Defaults for an unset message: 0 for numbers, "" for strings, the SensorConfigInfo
		 * default instance, and an empty, unmodifiable raw info list.
		 */
		private void initFields() 
		{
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
		
		/**
		 * -1 means not yet checked, 0 means missing a required field, and 1 means complete. Fields
		 * are only read here, so the first answer is kept for the life of the message.
		 */
		private byte memoizedIsInitialized = -1;
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			if ( isInitialized != -1 ) {
				return isInitialized == 1;
			}
			
			// Fields 1 to 4 are required. The default instance has no presence bits set, so it
			// always fails this check.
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
			// Nested messages must be complete too. A set sensorConfigInfo or any rawInfo entry
			// with missing required fields makes this message incomplete.
			if ( !getSensorConfigInfo().isInitialized() ) {
				memoizedIsInitialized = 0;
				return false;
			}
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
			// Computes and memoizes the total size before any bytes are written. This keeps later
			// size queries consistent with what writeTo emits.
			getSerializedSize();
			// Each field is written only when its presence bit is set. A field explicitly set to 0
			// or "" is therefore still written, while an unset one is skipped. The conditions here
			// must match getSerializedSize exactly.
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
				output.writeFloat( 102 , lowerBumptestLimit_ );
			}
			if ( ( ( bitField0_ & 0x00000080 ) == 0x00000080 ) ) {
				output.writeFloat( 103 , upperBumptestLimit_ );
			}
			if ( ( ( bitField0_ & 0x00000100 ) == 0x00000100 ) ) {
				output.writeFloat( 104 , finalReading_ );
			}
			if ( ( ( bitField0_ & 0x00000200 ) == 0x00000200 ) ) {
				output.writeBytes( 105 , getZeroStatusBytes() );
			}
			if ( ( ( bitField0_ & 0x00000400 ) == 0x00000400 ) ) {
				output.writeBytes( 106 , getOverallTestResultBytes() );
			}

			// Repeated entries carry no presence bit. Each one is written as a separate field 200
			// in list order, and an empty list writes nothing.
			for ( int i = 0; i < rawInfo_.size(); i++ ) {
				output.writeMessage( 200 , rawInfo_.get( i ) );
			}
			
			// Unknown fields read during parsing are written back last, so data from newer senders
			// is kept on re-serialization.
			getUnknownFields().writeTo( output );
		}
		
		/**
		 * -1 means not computed. The first result is cached, so it is only valid because the
		 * message's set fields do not change afterwards.
		 */
		private int memoizedSerializedSize = -1;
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
				size += CodedOutputStream.computeMessageSize( 200 , rawInfo_.get( i ) );
			}
			
			// This must include the unknown fields that writeTo emits after the known ones.
			size += getUnknownFields().getSerializedSize();
			memoizedSerializedSize = size;
			return size;
		}
		
		@Override
		protected Object writeReplace() throws java.io.ObjectStreamException {
			return super.writeReplace();
		}
		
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
		public static SensorCalBumpReport parseFrom( InputStream input ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( input );
		}
		public static SensorCalBumpReport parseFrom( InputStream input , ExtensionRegistryLite extensionRegistry ) throws InvalidProtocolBufferException {
			return PARSER.parseFrom( input , extensionRegistry );
		}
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
		
		public static Builder newBuilder() { return Builder.create(); }
		@Override
		public Builder newBuilderForType() { return newBuilder(); }
		
		/**
		 * The new builder starts with every set field and list entry of prototype.
		 */
		public static Builder newBuilder( SensorCalBumpReport prototype ) {
			return newBuilder().mergeFrom( prototype );
		}
		
		@Override
		public Builder toBuilder() { return newBuilder( this ); }
		
		@Override
		protected Builder newBuilderForType( BuilderParent parent ) {
			Builder builder = new Builder( parent );
			return builder;
		}
	}
	
}
