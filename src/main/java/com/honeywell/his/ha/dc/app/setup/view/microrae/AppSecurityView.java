/*
 * Shows app security as a title that wraps its content, a small grey line of explanatory text and
 * a two-option On/Off radio. The constructor builds the content and then calls refresh once, so
 * the listener must already be non-null: neither the selection handler nor refresh checks it. The
 * selected position goes straight to the listener as the security mode, and refresh turns the
 * listener's mode back into the selected index.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class AppSecurityView extends BaseLayout implements Refreshable{

    private AppSecurityListener listener;
    private RadioButtonLayout modeRadio;

    public AppSecurityView(Context context, AppSecurityListener listener, int backgroundColor, boolean enabled) {
        super(context, backgroundColor, false, enabled);
        this.listener = listener;
        // Lets the title row take the height of its content.
        titleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        setSubTitleText(R.string.app_security);
        setTitleColor(R.color.light_grey);
        initContent();
        refreshOnCreate();
    }

    private void initContent() {
        TextView secureContent = new TextView(context);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.five_small_font_size);
        secureContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secureContent.setTextColor(context.getResources().getColor(R.color.light_grey));
        secureContent.setText(R.string.secure_content);
        // Indents the text by marginStart on the left only.
        secureContent.setPadding(marginStart, 0, 0, 0);
        addView(secureContent);
        // Index 0 is On and index 1 is Off, and these indexes are the mode values exchanged with
        // the listener.
        List<String> modeList = new ArrayList<>();
        modeList.add(context.getString(R.string.on));
        modeList.add(context.getString(R.string.security_off));
        modeRadio = new RadioButtonLayout(context, modeList, 2, checkable);
        modeRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int group, int position) {
                listener.setSecurityMode(position);
            }

            @Override
            public void onNothingSelected() {}
        });
        addView(modeRadio);
    }

    private void refreshOnCreate() {
        refresh();
    }

    @Override
    public void refresh() {
        int securityMode = listener.getSecurityMode();
        modeRadio.setRadioSelectIndex(securityMode);
    }

    public interface AppSecurityListener{
        void setSecurityMode(int mode);
        int getSecurityMode();
    }
}
