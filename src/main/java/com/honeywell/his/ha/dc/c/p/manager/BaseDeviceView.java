/*
 * Base for device review screens that list the configuration changes held by a ConfigTaskBase.
 * Subclasses gather commands into lists through the add* helpers, which keep only the items the
 * task reports as changed. They then build sections: addSectionIfNotEmpty resolves a title and
 * passes the list to the subclass's addReviewItems, while addSectionHeader and addSectionView
 * append views to one vertical container in call order. ReviewAction links a review row back to
 * its command, so a change in the row can call revertItem on it.
 */
package com.honeywell.his.ha.dc.c.p.manager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.libraries.maps.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.DimensionCache;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ReviewItem;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDeviceView implements SetupItem {

    protected ConfigTaskBase task;

    protected List<AbstractCalCommand> items = new ArrayList<>();

    protected List<AbstractCalCommand> otherItems = new ArrayList<>();

    protected Context context;

    /**
     * Left padding for subtitle text, read once from DimensionCache when the view is constructed.
     */
    protected int indent;

    protected LinearLayout container;

    public BaseDeviceView(Context context, ConfigTaskBase task) {
        this.context = context;
        this.task = task;
        container = new LinearLayout(this.context);
        container.setOrientation(LinearLayout.VERTICAL);
        indent = DimensionCache.getSpacing();
    }

    /**
     * generate an item by config id
     *
     * @param resultList
     * @param cmdId      the related command id
     */
    protected void addCommandItems(List<AbstractCalCommand> resultList, int cmdId) {
        // Uses the item the task already holds for this id. Nothing is added when the item is
        // missing or unchanged.
        AbstractCalCommand item = task.findItemByCmd(cmdId);
        addIfValid(resultList, item);
    }

    /**
     * Asks the task to create a new item for an id plus an index, and skips a null result.
     */
    protected void addCommandItemForIndex(List<AbstractCalCommand> resultList, int cmdId, byte index) {
        AbstractCalCommand item = task.createItem(cmdId, index);
        if (item != null) {
            addIfValid(resultList, item);
        }
    }

    protected void addCommandItemWithValues(List<AbstractCalCommand> resultList, int cmdId, byte bValue, byte eValue) {
        AbstractCalCommand item = task.createItemWithValues(cmdId, bValue, eValue);
        if (item != null) {
            addIfValid(resultList, item);
        }
    }

    /**
     * Adds only non-null items whose isChanged is true, so the review shows changed settings only.
     * Duplicates are not filtered, so adding the same item twice lists it twice.
     */
    protected void addIfValid(List<AbstractCalCommand> resultList, AbstractCalCommand item) {
        if (item != null && item.isChanged()) {
            resultList.add(item);
        }
    }

    protected void addSubtitle(LinearLayout list, String text) {
        BaseLayout settingView = new BaseLayout(context, LinearLayout.LayoutParams.MATCH_PARENT, false, false);
        settingView.setSubTitleText(text);
        settingView.getSubTitleText().setPadding(indent, 0, 0, 0);
        list.addView(settingView);
    }

    protected void addSectionView(View view) {
        if (view != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(view, lp);
        }
    }

    protected void addSectionByResId(List<AbstractCalCommand> items, int resId, LinearLayout list) {
        String title = context.getString(resId);
        addReviewItems(items, title, list);
    }

    protected abstract void addReviewItems(List<AbstractCalCommand> items, String title, LinearLayout list);

    /**
     * An empty list produces no section, so a title never appears without items under it.
     */
    protected void addSectionIfNotEmpty(LinearLayout list, List<AbstractCalCommand> items, int resId) {
        if (items.size() > 0) {
            addSectionByResId(items, resId, list);
        }
    }

    protected void addSectionHeader(String title) {
        TextView headerView = new TextView(context);
        headerView.setText(title);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Sets 5 dp of padding on the left, top and bottom, converted to pixels for the screen
        // density. Right padding is 0.
        headerView.setPadding(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5), 0, DensityUtil.dpToPx(context, 5));
        headerView.setBackgroundColor(context.getResources().getColor(R.color.dark_blue));
        headerView.setTextColor(context.getResources().getColor(R.color.plain_white));
        // The dimension comes back in pixels, but setTextSize(float) reads its value as sp. It is
        // converted back to sp so the text keeps its designed size.
        headerView.setTextSize(DensityUtil.pxToSp(context, context.getResources().getDimensionPixelSize(R.dimen.section_header_text_size)));
        container.addView(headerView);
    }

    protected AbstractCalCommand createCommandItem(Command id, int index) {
        // The index is narrowed to a byte, so 300 becomes 44 (300 − 256) and 200 becomes −56.
        return task.createItem(id.getCmdIndex(), (byte) index);
    }

    /**
     * Listener bound to one command and one value. When its review row changes, onChanged calls
     * revertItem(value) on that command and skips it if it is null.
     */
    public class ReviewAction implements ReviewItem.ChangeListener {

        private List<AbstractCalCommand> items = new ArrayList<>();

        private int value;

        public ReviewAction(AbstractCalCommand item, int action) {
            items.add(item);
            value = action;
        }

        @Override
        public void onChanged() {
            for (AbstractCalCommand item : items) {
                if (item != null) {
                    item.revertItem(value);
                }
            }
        }
    }
}
