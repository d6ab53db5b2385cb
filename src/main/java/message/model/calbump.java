package message.model;

import com.google.protobuf.AbstractMessageLite;

import message.raeinstrument;

public final class calbump {
    private static com.google.protobuf.Descriptors.Descriptor internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
    private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internal_static_message_model_calbump_InstrumentCalBumpReports_fieldAccessorTable;

    public interface InstrumentCalBumpReportsOrBuilder extends
            com.google.protobuf.MessageOrBuilder {

        boolean hasInstrumentCommonInfo();

        raeinstrument.InstrumentCommonInfo getInstrumentCommonInfo();

        raeinstrument.InstrumentCommonInfoOrBuilder getInstrumentCommonInfoOrBuilder();

        java.util.List<InstrumentCalBumpReport>
        getCalbumpReportsList();

        InstrumentCalBumpReport getCalbumpReports(int index);

        int getCalbumpReportsCount();

        java.util.List<? extends InstrumentCalBumpReportOrBuilder>
        getCalbumpReportsOrBuilderList();

        InstrumentCalBumpReportOrBuilder getCalbumpReportsOrBuilder(
                int index);
    }

    /**
     * Immutable message; its fields are only assigned by Builder.buildPartial.
     */
    public static final class InstrumentCalBumpReports extends
            com.google.protobuf.GeneratedMessage implements
            InstrumentCalBumpReportsOrBuilder {
        private java.util.List<InstrumentCalBumpReport> calbumpReports_;
        private raeinstrument.InstrumentCommonInfo instrumentCommonInfo_;
        /**
         * Only bit 0x1 is used here: whether instrumentCommonInfo was set.
         */
        private int bitField0_;

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static final class Builder extends
                com.google.protobuf.GeneratedMessage.Builder<Builder> implements
                InstrumentCalBumpReportsOrBuilder {
            public static final com.google.protobuf.Descriptors.Descriptor
            getDescriptor() {
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
            }

            protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internalGetFieldAccessorTable() {
                // Reflection accessors are bound on first use; both the message and builder
                // classes must match the descriptor's fields.
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                InstrumentCalBumpReports.class, Builder.class);
            }

            private Builder() {
                // Runs after the builder fields above are initialized, so the field builders are
                // built from the default values.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                // When this flag is set, both nested builders are created up front, so every
                // accessor runs through the builder path.
                if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
                    getInstrumentCommonInfoFieldBuilder();
                    getCalbumpReportsFieldBuilder();
                }
            }
            private static Builder create() {
                return new Builder();
            }

            public Builder clear() {
                super.clear();
                if (instrumentCommonInfoBuilder_ == null) {
                    instrumentCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
                } else {
                    instrumentCommonInfoBuilder_.clear();
                }
                // The presence bit is cleared in both modes; a nested builder only resets its own
                // contents.
                bitField0_ = (bitField0_ & ~0x00000001);
                if (calbumpReportsBuilder_ == null) {
                    calbumpReports_ = java.util.Collections.emptyList();
                    // Only the plain list needs bit 0x2 reset; in builder mode the repeated field
                    // builder tracks its own copy.
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    calbumpReportsBuilder_.clear();
                }
                return this;
            }

            public Builder clone() {
                // Goes through buildPartial, so cloning works on an uninitialized builder; it also
                // freezes this builder's list, so its next edit makes a fresh copy.
                return create().mergeFrom(buildPartial());
            }

            public com.google.protobuf.Descriptors.Descriptor
            getDescriptorForType() {
                return calbump.internal_static_message_model_calbump_InstrumentCalBumpReports_descriptor;
            }

            public InstrumentCalBumpReports getDefaultInstanceForType() {
                return InstrumentCalBumpReports.getDefaultInstance();
            }

            public InstrumentCalBumpReports build() {
                InstrumentCalBumpReports result = buildPartial();
                if (!result.isInitialized()) {
                    // Fails when instrumentCommonInfo was never set or a nested message is
                    // incomplete.
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public InstrumentCalBumpReports buildPartial() {
                // Unlike build(), this skips the required-field check, so the result may lack
                // instrumentCommonInfo.
                InstrumentCalBumpReports result = new InstrumentCalBumpReports(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                if (instrumentCommonInfoBuilder_ == null) {
                    result.instrumentCommonInfo_ = instrumentCommonInfo_;
                } else {
                    result.instrumentCommonInfo_ = instrumentCommonInfoBuilder_.build();
                }
                // In plain-list mode the frozen list is shared with the message rather than
                // copied.
                if (calbumpReportsBuilder_ == null) {
                    // Freeze the list so the built message can share it.
                    if (((bitField0_ & 0x00000002) == 0x00000002)) {
                        calbumpReports_ = java.util.Collections.unmodifiableList(calbumpReports_);
                        // Clearing the bit makes the next edit copy the list first, so later
                        // builder calls never change the list the built message now holds.
                        bitField0_ = (bitField0_ & ~0x00000002);
                    }
                    result.calbumpReports_ = calbumpReports_;
                } else {
                    result.calbumpReports_ = calbumpReportsBuilder_.build();
                }
                // Only bit 0x1 (common info present) carries over to the message; bit 0x2 only
                // records that the builder's own list is a private copy.
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(com.google.protobuf.Message other) {
                if (other instanceof InstrumentCalBumpReports) {
                    return mergeFrom((InstrumentCalBumpReports)other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public final boolean isInitialized() {
                // instrumentCommonInfo is required, and every nested message must be initialized
                // too; an empty report list passes.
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
             * Bit 0x1 means instrumentCommonInfo was set; bit 0x2 means calbumpReports_ is a
             * private mutable copy.
             */
            private int bitField0_;

            private raeinstrument.InstrumentCommonInfo instrumentCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
            private com.google.protobuf.SingleFieldBuilder<
                    raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder> instrumentCommonInfoBuilder_;

            public boolean hasInstrumentCommonInfo() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public raeinstrument.InstrumentCommonInfo getInstrumentCommonInfo() {
                if (instrumentCommonInfoBuilder_ == null) {
                    return instrumentCommonInfo_;
                } else {
                    return instrumentCommonInfoBuilder_.getMessage();
                }
            }

            public Builder setInstrumentCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (instrumentCommonInfoBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    instrumentCommonInfo_ = value;
                    onChanged();
                } else {
                    instrumentCommonInfoBuilder_.setMessage(value);
                }
                // The presence bit is set in both modes, after the value has passed the null
                // check.
                bitField0_ |= 0x00000001;
                return this;
            }

            public Builder mergeInstrumentCommonInfo(raeinstrument.InstrumentCommonInfo value) {
                if (instrumentCommonInfoBuilder_ == null) {
                    // Merges field by field only when a value is already set and is not the shared
                    // default instance; otherwise the incoming value simply replaces the current
                    // one.
                    if (((bitField0_ & 0x00000001) == 0x00000001) &&
                            instrumentCommonInfo_ != raeinstrument.InstrumentCommonInfo.getDefaultInstance()) {
                        instrumentCommonInfo_ =
                                raeinstrument.InstrumentCommonInfo.newBuilder(instrumentCommonInfo_).mergeFrom(value).buildPartial();
                    } else {
                        instrumentCommonInfo_ = value;
                    }
                    onChanged();
                } else {
                    instrumentCommonInfoBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000001;
                return this;
            }

            public Builder clearInstrumentCommonInfo() {
                if (instrumentCommonInfoBuilder_ == null) {
                    instrumentCommonInfo_ = raeinstrument.InstrumentCommonInfo.getDefaultInstance();
                    onChanged();
                } else {
                    instrumentCommonInfoBuilder_.clear();
                }
                // The value resets to the default instance and the field reads as absent.
                bitField0_ = (bitField0_ & ~0x00000001);
                return this;
            }

            public raeinstrument.InstrumentCommonInfo.Builder getInstrumentCommonInfoBuilder() {
                // The field counts as present as soon as its builder is requested, even if nothing
                // is ever set on it.
                bitField0_ |= 0x00000001;
                onChanged();
                return getInstrumentCommonInfoFieldBuilder().getBuilder();
            }

            public raeinstrument.InstrumentCommonInfoOrBuilder getInstrumentCommonInfoOrBuilder() {
                // In builder mode this may return a live nested builder rather than a built
                // message.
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
                    instrumentCommonInfoBuilder_ = new com.google.protobuf.SingleFieldBuilder<
                            raeinstrument.InstrumentCommonInfo, raeinstrument.InstrumentCommonInfo.Builder, raeinstrument.InstrumentCommonInfoOrBuilder>(
                            instrumentCommonInfo_,
                            getParentForChildren(),
                            isClean());
                    // The plain field is nulled so every later read and write must go through the
                    // nested builder; the null checks on instrumentCommonInfoBuilder_ pick the
                    // mode.
                    instrumentCommonInfo_ = null;
                }
                return instrumentCommonInfoBuilder_;
            }

            /**
             * Starts as the shared immutable empty list and is copied only on the first edit.
             */
            private java.util.List<InstrumentCalBumpReport> calbumpReports_ =
                    java.util.Collections.emptyList();
            // Bit 0x2 marks that calbumpReports_ is a private, mutable copy.
            private void ensureCalbumpReportsIsMutable() {
                if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                    // The default and frozen lists are immutable, so without this copy the first
                    // add on a new or just-built builder would throw
                    // UnsupportedOperationException.
                    calbumpReports_ = new java.util.ArrayList<InstrumentCalBumpReport>(calbumpReports_);
                    bitField0_ |= 0x00000002;
                }
            }

            private com.google.protobuf.RepeatedFieldBuilder<
                    InstrumentCalBumpReport, InstrumentCalBumpReport.Builder, InstrumentCalBumpReportOrBuilder> calbumpReportsBuilder_;

            public java.util.List<InstrumentCalBumpReport> getCalbumpReportsList() {
                if (calbumpReportsBuilder_ == null) {
                    // A read-only view of the current list, not a copy; if the list is already a
                    // private copy, later edits show through it.
                    return java.util.Collections.unmodifiableList(calbumpReports_);
                } else {
                    return calbumpReportsBuilder_.getMessageList();
                }
            }

            public int getCalbumpReportsCount() {
                if (calbumpReportsBuilder_ == null) {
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

            public Builder setCalbumpReports(
                    int index, InstrumentCalBumpReport value) {
                if (calbumpReportsBuilder_ == null) {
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
                if (calbumpReportsBuilder_ == null) {
                    ensureCalbumpReportsIsMutable();
                    // build() on the nested builder throws if that report is not initialized, so
                    // an incomplete report is never stored.
                    calbumpReports_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    calbumpReportsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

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

            public Builder addAllCalbumpReports(
                    Iterable<? extends InstrumentCalBumpReport> values) {
                if (calbumpReportsBuilder_ == null) {
                    ensureCalbumpReportsIsMutable();
                    // Appends in iteration order onto the private copy made just above.
                    AbstractMessageLite.Builder.addAll(values, calbumpReports_);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.addAllMessages(values);
                }
                return this;
            }

            public Builder clearCalbumpReports() {
                if (calbumpReportsBuilder_ == null) {
                    // Returns to the shared empty list and drops the copy flag, so the next add
                    // copies again.
                    calbumpReports_ = java.util.Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000002);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.clear();
                }
                return this;
            }

            public Builder removeCalbumpReports(int index) {
                if (calbumpReportsBuilder_ == null) {
                    ensureCalbumpReportsIsMutable();
                    // An index outside 0..count-1 throws IndexOutOfBoundsException; the list is
                    // copied even then.
                    calbumpReports_.remove(index);
                    onChanged();
                } else {
                    calbumpReportsBuilder_.remove(index);
                }
                return this;
            }

            public InstrumentCalBumpReport.Builder getCalbumpReportsBuilder(
                    int index) {
                // Any call for an element builder switches the list to builder mode for the rest
                // of this builder's life.
                return getCalbumpReportsFieldBuilder().getBuilder(index);
            }

            public InstrumentCalBumpReportOrBuilder getCalbumpReportsOrBuilder(
                    int index) {
                if (calbumpReportsBuilder_ == null) {
                    return calbumpReports_.get(index);  } else {
                    return calbumpReportsBuilder_.getMessageOrBuilder(index);
                }
            }

            public java.util.List<? extends InstrumentCalBumpReportOrBuilder>
            getCalbumpReportsOrBuilderList() {
                // Builder mode returns views backed by the nested builders; plain mode returns a
                // read-only view of the list.
                if (calbumpReportsBuilder_ != null) {
                    return calbumpReportsBuilder_.getMessageOrBuilderList();
                } else {
                    return java.util.Collections.unmodifiableList(calbumpReports_);
                }
            }

            public InstrumentCalBumpReport.Builder addCalbumpReportsBuilder() {
                // Appends a default report and hands back its builder, so the list grows by one
                // even if the caller sets nothing.
                return getCalbumpReportsFieldBuilder().addBuilder(
                        InstrumentCalBumpReport.getDefaultInstance());
            }

            public InstrumentCalBumpReport.Builder addCalbumpReportsBuilder(
                    int index) {
                return getCalbumpReportsFieldBuilder().addBuilder(
                        index, InstrumentCalBumpReport.getDefaultInstance());
            }

            public java.util.List<InstrumentCalBumpReport.Builder>
            getCalbumpReportsBuilderList() {
                return getCalbumpReportsFieldBuilder().getBuilderList();
            }
            // Lazily switches the list to a repeated field builder; the plain list is then unused.
            private com.google.protobuf.RepeatedFieldBuilder<
                    InstrumentCalBumpReport, InstrumentCalBumpReport.Builder, InstrumentCalBumpReportOrBuilder>
            getCalbumpReportsFieldBuilder() {
                if (calbumpReportsBuilder_ == null) {
                    calbumpReportsBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
                            InstrumentCalBumpReport, InstrumentCalBumpReport.Builder, InstrumentCalBumpReportOrBuilder>(
                            calbumpReports_,
                            ((bitField0_ & 0x00000002) == 0x00000002),
                            getParentForChildren(),
                            isClean());
                    calbumpReports_ = null;
                }
                return calbumpReportsBuilder_;
            }
        }

    }

}
