/*
 * Builds a panel with a short explanation and a two-option radio group for mesh security: mixed
 * mode at position 0 and encrypted mesh at position 1. A choice sends its position to the
 * listener, and refresh selects the position that the listener reports. Unlike the other panels,
 * neither path checks for a null listener, so a listener must be supplied.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.ArrayList;
import java.util.List;

public class MeshSecurityView extends BaseLayout implements Refreshable{

    public interface SecurityListener {
        void onSecurityChanged(int index);
        int getSecurityIndex();
    }

    private SecurityListener listener;
    private RadioButtonLayout securityRadio;

    public MeshSecurityView(Context context, SecurityListener listener, int color, boolean enabled) {
        super(context, color, false, enabled);
        this.listener = listener;
        titleParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        setSubTitleText(R.string.mobile_settings_mesh_security_title);
        setTitleColor(R.color.whited);
        addSecurityOptions();
        initView();
    }

    private void addSecurityOptions() {
        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_content));
        content.setTextColor(context.getResources().getColor(R.color.whited));
        content.setText(R.string.mobile_settings_mesh_security_content);
        content.setPadding(marginStart, 0, 0, 0);
        addView(content);
        List<String> options = new ArrayList<>();
        // List order fixes the positions that onSecurityChanged and getSecurityIndex use.
        options.add(context.getString(R.string.mobile_settings_mesh_security_mixed_mode));
        options.add(context.getString(R.string.mobile_settings_mesh_security_encrypted_mesh));
        securityRadio = new RadioButtonLayout(context, options, 2, checkable);
        securityRadio.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onSelectionChanged(int section, int position) {
                // The listener is called without a null check, so a null listener fails on the
                // first selection.
                listener.onSecurityChanged(position);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        addView(securityRadio);
    }

    private void initView() {
        refresh();
    }

    @Override
    public void refresh() {
        // A null listener throws here during construction, because initView calls refresh.
        securityRadio.setRadioSelectIndex(listener.getSecurityIndex());
    }
}
