/*
 * A horizontal LinearLayout, built in code, holding a check ImageView followed by a text label.
 * Each constructor calls initResources, then initClickListener, then initViews. That order matters
 * because initViews reads the loaded dimensions and attaches the internalClickListener created
 * just before. Tapping the icon toggles the state through setChecked, which swaps the image and
 * notifies the change listener. After that, the listener stored by the overridden
 * setOnClickListener is called.
 */
package com.honeywell.his.ha.dc.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;

public class MyCheckBox extends LinearLayout {
    public interface OnCheckedChangeListener{
        public void onCheckedChanged(boolean isChecked);
    }
    private TextView label;
    private boolean checked;
    private ImageView checkIcon;
    private float iconPadding;
    private float iconSize;
    private int checkedIconRes;
    private int uncheckedIconRes;
    private OnCheckedChangeListener checkedChangeListener;

    /**
     * userClickListener is filled only by the setOnClickListener override. It is invoked from the
     * icon's click handler, never by the layout itself.
     */
    private OnClickListener userClickListener;
    private OnClickListener internalClickListener;
    private Context context;
    public MyCheckBox(Context context) {
        super(context);
        initResources(context);
        initClickListener();
        initViews(null);
    }

    private void initResources(Context context) {
        this.context=context;
        // Dimensions come back in pixels as floats and are truncated to int where they are used.
        iconPadding = context.getResources().getDimension(R.dimen.common_layout_padding);
        context.getResources().getDimension(R.dimen.common_layout_padding);
        iconSize = context.getResources().getDimension(R.dimen.device_icon_size);
        context.getResources().getDimension(R.dimen.tab_label_text_size);
        checkedIconRes = R.drawable.ic_select;
        uncheckedIconRes = R.drawable.ic_unselect;
    }

    /**
     * 初始化子控件
     */
    private void initViews(AttributeSet attrs) {
        //图标
        checkIcon = new ImageView(context);
        // The padding sits inside the iconSize by iconSize box, so the image area is iconSize
        // minus twice the padding on each side.
        checkIcon.setPadding((int)iconPadding , (int)iconPadding , (int)iconPadding , (int)iconPadding);
        // checked is still false here, so a new box always starts out showing the unchecked image.
        updateIcon();
        LayoutParams checkIconParams = new LayoutParams((int) iconSize, (int) iconSize);
        checkIconParams.gravity = Gravity.CENTER_VERTICAL;
        // Only the icon gets the toggle handler, so tapping the label text changes nothing.
        checkIcon.setOnClickListener(internalClickListener);
        this.addView(checkIcon, checkIconParams);

        //显示文本
        label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        // Only an attribute named exactly "text" that holds a resource reference sets the label. A
        // literal string has no resource id, so the default -1 is returned and the label stays
        // empty.
        if(attrs!=null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attrName = attrs.getAttributeName(i);
                if (attrName.equals("text")) {
                    int textResId=attrs.getAttributeResourceValue(i, -1);
                    if(textResId!=-1){
                        label.setText(textResId);
                    }

                }
            }
        }

        this.addView(label, labelParams);
    }

    /**
     * 更新选择图标
     */
    private void updateIcon() {
        checkIcon.setImageResource(checked ? checkedIconRes : uncheckedIconRes);
    }

    private void initClickListener() {
        internalClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle goes through setChecked, so the checked-change listener runs before
                // the user's click listener.
                setChecked(!checked);
                //用户输入的click
                if (userClickListener != null) {
                    // The user's listener receives the whole MyCheckBox, not the icon view that
                    // was tapped.
                    userClickListener.onClick(MyCheckBox.this);
                }
            }
        };
    }

    public boolean isChecked() {
        return checked;
    }

    public OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedChangeListener;
    }

    public void setChecked(boolean isChecked) {
        // Setting the current value again does nothing and fires no callback; for example,
        // setChecked(false) on a new box is silent.
        if (this.checked != isChecked) {
            this.checked = isChecked;
            updateIcon();
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this.checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * 保存用户输入的OnClickListener，因为当前类会重写该方法，因此用户的方式要进行屏蔽
     *
     * @param listener
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // super is not called, so the layout gets no click handler of its own. The listener runs
        // only through a tap on the icon.
        this.userClickListener = listener;
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
        initClickListener();
        initViews(attrs);
    }

    public MyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
        initClickListener();
        initViews(attrs);
    }
}
