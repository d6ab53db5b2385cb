package com.honeywell.his.ha.dc.framework.view.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.util.DensityUtil;

/**
 * A menu row bound to one MenuEntry. The LINE entry inflates a separator layout only, so its
 * title, icon and badge views stay null.
 */
public class ResideMenuItem extends LinearLayout {
    private int activeIcon = -1;
    private ImageView badgeView;
    private int inactiveIcon = -1;
    private OnLayoutChangedListener listener;
    private MenuEntry menu;
    private boolean selected;
    private TextView titleText;

    private Context context;

    private ImageView icon;

    public interface OnLayoutChangedListener {
        void onChanged();
    }


    /**
     * create a menu item for the given menu entry with the default title and no icons
     *
     * @param context the context
     * @param menu the menu entry
     */
    public ResideMenuItem(Context context, MenuEntry menu) {
        // Both icons are -1, so refreshState never swaps the icon image for an item built this
        // way.
        this(context, menu, R.string.app_name, -1, -1);

    }

    /**
     * create menu item with image style, or with a line style for the line entry.
     *
     * @param context the context
     * @param menu the menu entry
     * @param title the title string resource
     * @param activeIcon the icon shown while selected
     * @param inactiveIcon the icon shown while not selected
     */
    public ResideMenuItem(Context context, MenuEntry menu, int title, int activeIcon, int inactiveIcon) {
        super(context);
        this.context = context;
        // For LINE, initViews is skipped. Call setTitle, setIcon, setIconLeftMargin and
        // calculateCenteredMargin only on non-line items.
        if (menu == MenuEntry.LINE){
            this.menu = menu;
            inflateLineLayout(context);
        } else {
            // initViews must run first, because the title, refreshState and badge lines below use
            // the views it looks up.
            initViews(context);
            this.menu = menu;
            this.titleText.setText(getContext().getString(title));
            this.activeIcon = activeIcon;
            this.inactiveIcon = inactiveIcon;
            refreshState();
            // INVISIBLE hides the badge but keeps its space in the row.
            this.badgeView.setVisibility(INVISIBLE);
        }
    }

    /**
     * create menu item with image style
     *
     * @param context the context
     */

    public ResideMenuItem(Context context) {
        // The menu entry stays null here, so getActivityClass returns null until setMenu is
        // called. Both icons stay -1.
        super(context);
        this.context = context;
        initViews(context);
    }

    // inflate a linear layout while creating the line menu item
    private void inflateLineLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reside_menu_item, this);
    }

    /**
     * calculate the horizontal margin in case the width is not enough
     * @param linearWidth the available width
     * @return half of the remaining space, or -1 if there is enough room
     */
    public int calculateCenteredMargin(int linearWidth) {
        // The minimum is 40dp on each side. Example at density 1: width 300, icon 48, gap 13 and
        // text 200 leave 39, which is below 80, so the method returns 19. A negative remainder
        // gives a negative margin.
        int horizontalMinMargin = DensityUtil.dpToPx(context, 40f) * 2;

        // The icon's width must be an explicit pixel value. MATCH_PARENT and WRAP_CONTENT are
        // negative constants and would skew the sum. titleText must already be measured.
        int remainedHorizontalSpace = linearWidth -
                ((RelativeLayout.LayoutParams)icon.getLayoutParams()).width -
                DensityUtil.dpToPx(context, 13f) -  // margin between icon and text
                titleText.getMeasuredWidth();

        if (remainedHorizontalSpace < horizontalMinMargin) {
            return remainedHorizontalSpace / 2;
        }

        return -1;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reside_menu_item_selected, this);
        RelativeLayout rl_item = (RelativeLayout)findViewById(R.id.menu_item_layout);
        this.titleText = (TextView) findViewById(R.id.menu_item_title);
        // This fires on every layout pass of the view tree, not only when the title changes. The
        // listener is read when the callback fires, so setListener may be called later.
        this.titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });


        this.icon = (ImageView) findViewById(R.id.menu_item_icon);
        this.badgeView = (ImageView) findViewById(R.id.menu_item_badge);
    }

    /**
     * sets the title of the item.
     *
     * @param title the item title
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitle(int title) {
        titleText.setText(title);
    }

    /**
     * sets the image icon of the item.
     *
     * @param icon the item icon
     */
    public void setIcon(int icon) {
        this.icon.setImageResource(icon);
    }

    /**
     * set margin to icon
     * @param leftMargin the left margin of the icon
     */
    public void setIconLeftMargin(int leftMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // The params are changed in place, so the new margin appears on the next layout pass.
        params.setMargins(leftMargin, 0, 0, 0);
    }

    /**
     * decide how to represent selected or inactive state
     */
    private void refreshState() {
        if (titleText != null) {
            titleText.setTextColor(getResources().getColor(selected ? R.color.accent_blue : R.color.text_gray));
        }

        // The icon is swapped only when both icons were supplied. The 0.8 alpha is applied on
        // every refresh.
        if (activeIcon != -1 && inactiveIcon != -1) {
            int iconResId = selected ? activeIcon : inactiveIcon;
            this.icon.setImageResource(iconResId);
            this.icon.setAlpha(0.8f);
        }

    }

    @Override
    public void setSelected(boolean selected) {
        // This skips the refresh when the state is unchanged. super.setSelected is not called, so
        // isSelected() and state-list drawables do not follow this flag.
        if (this.selected == selected) {
            return;
        }

        this.selected = selected;

        refreshState();
    }

    public void setListener(OnLayoutChangedListener listener) {
        this.listener = listener;
    }

    public MenuEntry getMenu() {
        return menu;
    }

    public void setMenu(MenuEntry menu) {
        this.menu = menu;
    }

    public Class<? extends Activity> getActivityClass() {
        // Returns null for LINE, whose activity class is null.
        if (menu != null) {
            return menu.getActivityClass();
        }

        return null;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getTitleText() {
        return titleText;
    }
}
