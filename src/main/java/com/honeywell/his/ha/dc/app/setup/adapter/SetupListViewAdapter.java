/*
 * Lays out a device's setup screen as a vertical stack of collapsible groups, one per section
 * title in items, each group holding a header at child index 0 and a content layout with id
 * group_content after it. Subclasses supply the titles in initItems and build the groups in
 * buildViews, registering each in groups under its title. Header clicks and the expand and
 * collapse methods switch content visibility, and updateExpandState folds all groups into the
 * single expanded flag reported to the ExpandListener. Validation, data refresh and the enabled
 * flag all walk the same groups map.
 */
package com.honeywell.his.ha.dc.app.setup.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckListener;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class SetupListViewAdapter extends LinearLayout {

    protected Activity                context;

    protected DeviceConfigController  info;

    /**
     * Section titles, filled by initItems during the constructor; their order is the order in
     * which a subclass builds its sections.
     */
    protected List<String>            items = new ArrayList<>();

    /**
     * Maps each title to its group layout; a rebuild that reuses the same titles overwrites the
     * old entries.
     */
    protected HashMap<String, LinearLayout> groups;

    public interface ExpandListener {

        void onExpandChanged(boolean expanded, boolean userEvent);

        void onContentChanged();
    }

    /**
     * Background color for the next row added; resetColor and toggleColor switch it between
     * defaultColor and highlightColor so neighbouring rows differ.
     */
    protected int currentColor;

    protected int highlightColor;

    protected int defaultColor;

    private ExpandListener listener;

    protected boolean      enabled  = false;

    /**
     * True while at least one group's content is visible, as last computed by updateExpandState.
     */
    private boolean        expanded = false;

    public SetupListViewAdapter(Activity context, DeviceConfigController info) {
        super(context);
        this.context = context;
        this.info = info;
        this.defaultColor = context.getResources().getColor(R.color.configItemBackGround);
        this.currentColor = this.highlightColor = context.getResources().getColor(R.color.configItemHighLight);
        // initItems runs here, before any subclass constructor body and before groups exists, so
        // an override may use only items, context and info.
        initItems();
        setOrientation(LinearLayout.VERTICAL);
        groups =new HashMap<>();
    }

    /**
     * Replaces the contents of items with the elements of the given list, keeping the same items
     * object.
     */
    private void setList(List<String> list) {
        items.clear();
        items.addAll(list);
    }

    protected abstract void initItems();

    /**
     * The click handler toggles the view that follows the header in its parent, so callers must
     * add the header first and the content second to the same LinearLayout.
     */
    protected RelativeLayout createHeader(String title) {
        final RelativeLayout header = (RelativeLayout) View.inflate(context, R.layout.setup_header, null);
        ((TextView) header.findViewById(R.id.text)).setText(title);
        ((ImageView) header.findViewById(R.id.arrow)).setImageResource(R.drawable.arrow_right);
        header.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewParent parent = header.getParent();
                if (parent != null) {
                    if (parent instanceof LinearLayout) {
                        LinearLayout group = (LinearLayout) parent;
                        // the content list follows the header in its group
                        View list = group.getChildAt(1);
                        if (list != null) {
                            // GONE means collapsed, so the group expands; any other visibility,
                            // INVISIBLE included, collapses it.
                            if (list.getVisibility() == View.GONE) {
                                expandGroup(group);
                            } else {
                                collapseGroup(group);
                            }
                            // onContentChanged fires on every toggle; onExpandChanged fires only
                            // if the overall flag flips inside updateExpandState.
                            if (listener != null) {
                                listener.onContentChanged();
                            }
                        }
                    }
                }
            }
        });
        return header;
    }

    public abstract void buildViews();

    /**
     * Sets expanded to true as soon as one group's content is visible and to false otherwise,
     * including when groups is empty; every group must contain a group_content view.
     */
    public void updateExpandState() {

        for (String key : groups.keySet()) {
            LinearLayout block = groups.get(key);
            if (block != null) {
                View content = block.findViewById(R.id.group_content);
                if (content.getVisibility() == View.VISIBLE) {
                    setExpand(true );
                    return;
                }
            }
        }

        setExpand(false);
    }

    public void collapseAll() {
        for (String key : groups.keySet()) {
            LinearLayout group = groups.get(key);
            // Per-group updates are skipped and one updateExpandState runs after the loop, so the
            // listener hears at most one change.
            setGroupCollapsed(group, false, false, false);
        }
        updateExpandState();
    }

    /**
     * Used by header clicks; updateExpand is true so the overall flag follows each single
     * collapse.
     */
    public void collapseGroup(LinearLayout group) {
        setGroupCollapsed(group, true, true, true);

    }

    protected void setGroupCollapsed(LinearLayout group, boolean updateExpand, boolean delay, boolean anim) {
        if (group != null) {
            group.findViewById(R.id.group_content).setVisibility(View.GONE);
            ((ImageView) group.findViewById(R.id.arrow)).setImageResource(R.drawable.arrow_right);
            if (updateExpand) {
                updateExpandState();
            }
        }

    }

    public void expandAll() {
        for (String key : groups.keySet()) {
            LinearLayout group = groups.get(key);
            setGroupExpanded(group, false, false, false);
        }
        updateExpandState();
    }

    public void expandGroup(LinearLayout group) {
        setGroupExpanded(group, true, true, true);

    }

    protected void setGroupExpanded(LinearLayout group, boolean updateExpand, boolean delay, boolean anim) {
        if (group != null) {
            group.findViewById(R.id.group_content).setVisibility(View.VISIBLE);
            ((ImageView) group.findViewById(R.id.arrow)).setImageResource(R.drawable.arrow_down);
            if (updateExpand) {
                updateExpandState();
            }
        }
    }

    /**
     * Walks the whole subtree. An edit field fails the group only when its input is invalid and
     * isTextChanged() is true, and a failing nested group fails its parent.
     */
    protected boolean isGroupValid(ViewGroup group) {
        // An empty group, or one without edit fields, counts as valid.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                if (isGroupValid((ViewGroup) view)) {
                    continue;
                }
                return false;
            } else if (view instanceof BlackBorderEditText) {
                BlackBorderEditText edit = (BlackBorderEditText) view;
                if (!edit.getInputIsValid() && edit.isTextChanged()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True if any registered group fails isGroupValid; false when groups is empty.
     */
    public boolean hasInvalidInput() {
        Collection<LinearLayout> groups = this.groups.values();
        Iterator<LinearLayout> it = groups.iterator();
        while (it.hasNext()) {
            LinearLayout group = it.next();
            if (!this.isGroupValid(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called at the start of each section so that its first row gets defaultColor.
     */
    protected void resetColor() {
        currentColor = defaultColor;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Only the direct children of each group's content are visited; Refreshable ones reload their
     * values, and any other child is logged as an error and skipped.
     */
    public void resetData() {
        if (groups.size() > 0) {
            Collection<LinearLayout> groups = this.groups.values();
            Iterator<LinearLayout> itrt = groups.iterator();
            while (itrt.hasNext()) {
                LinearLayout group = itrt.next();
                View content = group.findViewById(R.id.group_content);
                if (content != null) {
                    LinearLayout linearLayout = (LinearLayout) content;
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View view = linearLayout.getChildAt(i);
                        if (view instanceof Refreshable) {
                            Refreshable data = (Refreshable) view;
                            data.refresh();
                        } else {
                            Log.log(Log.LogLevel.ERROR, view.getClass().getName(), "Current view do not implement ResetDataInterface!");
                        }
                    }
                }
            }
        }
    }

    public void refresh() {
        // Old views are removed first so buildViews can add a fresh set; updateExpandState then
        // recomputes the flag for the new groups.
        removeAllViews();
        buildViews();
        updateExpandState();
    }

    /**
     * Example: from defaultColor this yields highlightColor, and a second call returns to
     * defaultColor.
     */
    protected void toggleColor() {
        currentColor = (currentColor == highlightColor ? defaultColor : highlightColor);
    }

    /**
     * Flips the flag, pushes it to every group's rows, and returns the new value.
     */
    public boolean toggleEnabled() {
        enabled = !enabled;
        applyEnableState();
        return enabled;
    }

    protected void applyEnableState() {
        Collection<LinearLayout> groups = this.groups.values();
        Iterator<LinearLayout> itrt = groups.iterator();
        while (itrt.hasNext()) {
            LinearLayout group = itrt.next();
            setEnableOrDisable(group);
        }
    }

    /**
     * Only the direct children of the content that implement CheckListener get onCheckChanged with
     * the current enabled flag; nested views are not reached here.
     */
    protected void setEnableOrDisable(LinearLayout group) {
        LinearLayout content = (LinearLayout) group.findViewById(R.id.group_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View e = content.getChildAt(i);
            if (e instanceof CheckListener) {
                CheckListener cl = (CheckListener) e;
                cl.onCheckChanged(e, enabled);
            }
        }
    }

    /**
     * The listener is told only when the value actually changes, and the same value is passed as
     * both expanded and userEvent.
     */
    public void setExpand(boolean expanded) {
        boolean changed = this.expanded!=expanded;
        this.expanded = expanded;
        if(listener!=null && changed) {
            listener.onExpandChanged(expanded, expanded);
        }
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }
}
