/*
 * Edits a welcome message that must fit a byte limit set by a WelcomeMessageData source. refresh
 * loads the message into the input row. Each edit passes through the watcher to setMessage, which
 * trims characters from the end until the encoded length fits getMaxBytes. If anything was cut, it
 * writes the trimmed text back to the field, then reports the result to the source.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎信息的UI
 */
public class WelcomeMSGView extends BaseLayout implements Refreshable {
    private TwoItemHeightView messageInput;
    private WelcomeMessageData source;


    TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String message = s.toString();
            setMessage(message);
        }
    };

    public WelcomeMSGView(Context context, WelcomeMessageData source, int color, boolean isUIEnabled) {
        super(context, color, false, isUIEnabled);
        setBackgroundColor(color);
        setOrientation(VERTICAL);

        // Assigned before initViews, whose refresh reads the current message from it.
        this.source = source;

        setSubTitleText(R.string.welcome_message);
        initViews(color);
    }

    private void initViews(int color) {

        messageInput = new TwoItemHeightView(context, color, enabled);
        messageInput.setTitleColor(R.color.text_dark);

        messageInput.getEditText().addTextChangedListener(messageWatcher);
        addView(messageInput);

        refreshData();
    }

    private void refreshData() {
        refresh();
    }

    /**
     * Returns without doing anything when the source or the message is null.
     */
    private void setMessage(String message) {

        if (source == null || message == null) {
            return;
        }

        //去除末尾不合规的字符
        int changed = 0;
        // Counts bytes with String.getBytes in the default charset, so one multi-byte character
        // can take more than one byte. For example, with maxBytes 10, the ASCII text abcdefghijkl
        // (12 bytes) loses two characters and becomes abcdefghij.
        while (message.getBytes().length > source.getMaxBytes()) {
            message = message.substring(0, message.length() - 1);
            changed = 1;
        }

        if (changed != 0) {
            // setText fires the watcher again. The nested setMessage finds the text within the
            // limit, reports it, and does not call setText, which ends the recursion. The cursor
            // is then placed at the end of the trimmed text.
            messageInput.getEditText().setText(message);
            messageInput.getEditText().setSelection(message.length());
        }

        source.onMessageChanged(message);
    }

    @Override
    public void refresh() {

        List<String> texts = new ArrayList<>();
        texts.add(getContext().getString(R.string.welcome_message_label));
        // The row takes three texts: the label, the current message and the hint.
        texts.add(source.getMessage());
        texts.add(getContext().getString(R.string.welcome_message_hint));
        messageInput.setTexts(texts);

    }

    public interface WelcomeMessageData {
        String getMessage();

        int getMaxBytes();

        void onMessageChanged(String message);
    }
}
