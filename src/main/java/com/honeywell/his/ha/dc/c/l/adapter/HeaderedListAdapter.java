/*
 * Feeds a RecyclerView with one header row at position 0 followed by one row per MeasureTable, all
 * inflated from the same layout. Header rows use HeaderHolder, which hides the delete and expand
 * icons and reports info clicks as title clicks. Item rows use ItemHolder, whose delete icon
 * reports the item and whose expand icon toggles a detail panel built on first use. Holder
 * callbacks go to the single ItemClickListener given to the constructor, and the adapter-wide
 * detailMode and collapsed flags reach every row on the next bind after setDetailState.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.measurement.view.MeasureItemDetailLayout;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;

import java.util.ArrayList;
import java.util.List;

public class HeaderedListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Title shown in the header; applied on every header bind and pushed straight to the header
     * view by setTitle.
     */
    private String title = "";
    private String previousTitle = "";
    /**
     * Last header holder created, kept so setTitle can update the visible header without a rebind.
     */
    private HeaderedListAdapter.HeaderHolder headerHolder;
    private HeaderedListAdapter.ItemClickListener listener;
    private List<MeasureTable> items = new ArrayList<>();
    /**
     * 0 leaves each row's detail panel as it is, 1 expands all panels and 2 collapses them,
     * through showDetail.
     */
    private int detailMode = 0;
    /**
     * When true, the info and delete icons are made INVISIBLE, which keeps their space in the row.
     */
    private boolean collapsed = false;

    public interface ItemClickListener {
        public void onTitleClick(String value);

        public void onItemClick(MeasureTable item);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected ImageView expandIcon;
        protected ImageView infoIcon;
        protected ImageView deleteIcon;

        protected HeaderedListAdapter.ItemHolder.ItemActionListener itemListener;
        private MeasureTable item;

        private FrameLayout detailContainer;
        private MeasureItemDetailLayout detailLayout;

        private View.OnClickListener deleteClickListener;
        private View.OnClickListener expandClickListener;

        public ItemHolder(View itemView, HeaderedListAdapter.ItemHolder.ItemActionListener listener) {
            super(itemView);
            // createListeners must run before bindViews, since bindViews attaches the listener
            // fields; in the reverse order null listeners would be attached.
            this.itemListener = listener;
            createListeners();
            bindViews();
        }

        /**
         * Builds the detail layout on first use, then expands (1) or collapses (2) only if the
         * panel is not already in that state; any other mode changes nothing after the build.
         */
        private void showDetail(int viewMode) {
            if (detailContainer.getChildCount() == 0) {
                detailLayout = new MeasureItemDetailLayout(itemView.getContext(), true);
                detailContainer.addView(detailLayout);
                detailLayout.bind(null, item, null);
                detailLayout.disableEditing();
            }

            if (viewMode == 1) {
                // expand
                if (detailContainer.getVisibility() == View.GONE) {
                    detailContainer.setVisibility(View.VISIBLE);
                    // Data is refreshed each time the panel opens, so it shows the holder's
                    // current item.
                    detailLayout.setData(item, true);
                    expandIcon.setImageResource(R.drawable.ic_expand_less);
                }
            } else if (viewMode == 2) {
                // collapse
                if (detailContainer.getVisibility() == View.VISIBLE) {
                    detailContainer.setVisibility(View.GONE);
                    expandIcon.setImageResource(R.drawable.ic_expand_more);
                }
            }
        }

        private void bindViews() {
            titleView = (TextView)itemView.findViewById(R.id.tv_text);
            titleView.getBackground();
            titleView.setBackground(null);
            deleteIcon = (ImageView)itemView.findViewById(R.id.icon_delete);
            deleteIcon.setOnClickListener(deleteClickListener);
            infoIcon = (ImageView) itemView.findViewById(R.id.icon_info);
            expandIcon = (ImageView)itemView.findViewById(R.id.expand_icon);
            expandIcon.setOnClickListener(expandClickListener);
            detailContainer = (FrameLayout)itemView.findViewById(R.id.detail_container);
        }

        private void createListeners() {
            this.deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete icon reports through onItemClick, which the adapter passes on to
                    // ItemClickListener.onItemClick.
                    if (itemListener != null) {
                        itemListener.onItemClick(item);
                    }
                }
            };

            this.expandClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same first-use build as showDetail; the panel is created with the holder's
                    // current item and editing disabled.
                    if (detailContainer.getChildCount() == 0) {
                        detailLayout = new MeasureItemDetailLayout(itemView.getContext(), true);
                        detailContainer.addView(detailLayout);
                        detailLayout.bind(null, item, null);
                        detailLayout.disableEditing();
                    }
                    // Toggles on the current visibility, so repeated taps alternate between open
                    // and closed.
                    if (detailContainer.getVisibility() == View.VISIBLE) {
                        detailContainer.setVisibility(View.GONE);
                        expandIcon.setImageResource(R.drawable.ic_expand_more);
                    } else {
                        detailContainer.setVisibility(View.VISIBLE);
                        detailLayout.setData(item, true);
                        expandIcon.setImageResource(R.drawable.ic_expand_less);
                    }
                }
            };
        }

        interface ItemActionListener {
            public void onItemClick(MeasureTable item);
        }
    }

    public static class HeaderHolder extends HeaderedListAdapter.ItemHolder {
        private HeaderActionListener headerListener;

        public HeaderHolder(View itemView, HeaderActionListener listener){
            super(itemView, listener);
            // Header rows reuse the item layout, so the delete and expand icons are hidden and the
            // info icon reports the title text instead.
            this.deleteIcon.setVisibility(View.GONE);
            this.infoIcon.setImageResource(R.drawable.information);
            this.headerListener = listener;

            this.infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (headerListener != null) {
                        headerListener.onTitleClick(titleView.getText().toString());
                    }
                }
            });

            this.expandIcon.setVisibility(View.GONE);
        }

        public static interface HeaderActionListener extends HeaderedListAdapter.ItemHolder.ItemActionListener {
            public void onTitleClick(String title);
        }


    }

    public HeaderedListAdapter(Context context, HeaderedListAdapter.ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<MeasureTable> getItems() {
        return items;
    }

    /**
     * Replaces the contents without notifying the RecyclerView; rows change on the next notify,
     * such as the one in setDetailState.
     */
    public void setItems(List<MeasureTable> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setDetailState(int mode, boolean collapse) {
        this.detailMode = mode;
        this.collapsed = collapse;
        notifyDataSetChanged();
    }

    /**
     * One header row plus the items.
     */
    @Override
    public int getItemCount() {
        // With three items this returns 4; an empty list still shows the header.
        return items.size() + 1;
    }

    public void clear(){

    }

    public void setTitle(String title) {
        // previousTitle keeps the old value so the header view is touched only when the title
        // really changes and a header holder exists; otherwise the next header bind shows it.
        previousTitle = this.title;
        this.title = title;
        if (headerHolder != null && !previousTitle.equals(title)) {
            headerHolder.titleView.setText(title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header at position 0; every later position is type 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(context).inflate(R.layout.headered_list_item, parent, false);
                // The header listener ignores item clicks and forwards only title clicks; the
                // holder is stored for setTitle.
                headerHolder = new HeaderedListAdapter.HeaderHolder(headerView, new HeaderedListAdapter.HeaderHolder.HeaderActionListener() {
                    @Override
                    public void onItemClick(MeasureTable item) {
                    }

                    @Override
                    public void onTitleClick(String value) {
                        if (listener != null) {
                            listener.onTitleClick(value);
                        }
                    }
                });
                return headerHolder;
            default:
                View v = LayoutInflater.from(context).inflate(R.layout.headered_list_item, parent, false);
                return new HeaderedListAdapter.ItemHolder(v, new HeaderedListAdapter.ItemHolder.ItemActionListener() {
                    @Override
                    public void onItemClick(MeasureTable item) {
                        if(listener != null) {
                            listener.onItemClick(item);
                        }
                    }

                });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case 0:
                HeaderedListAdapter.HeaderHolder vh = (HeaderedListAdapter.HeaderHolder)holder;
                vh.titleView.setText(this.title);
                vh.infoIcon.setVisibility(this.collapsed?View.INVISIBLE:View.VISIBLE);
                break;
            case 1:
                HeaderedListAdapter.ItemHolder itemHolder = (HeaderedListAdapter.ItemHolder)holder;
                // Positions are shifted by one for the header, so position 1 shows items[0].
                MeasureTable item = items.get(position - 1);      // 处理越界问题
                itemHolder.titleView.setText(item.getName());
                // The holder's item is replaced before the refresh, so a recycled holder with an
                // existing detail panel shows the new item rather than the old one.
                itemHolder.item = item;
                if (itemHolder.detailLayout != null) {
                    itemHolder.detailLayout.setData(itemHolder.item, true);
                }
                // Mode 0 skips showDetail, leaving a row's panel as the user left it.
                if (this.detailMode != 0) {
                    itemHolder.showDetail(this.detailMode);
                }
                itemHolder.infoIcon.setVisibility(this.collapsed?View.INVISIBLE:View.VISIBLE);
                itemHolder.deleteIcon.setVisibility(this.collapsed?View.INVISIBLE:View.VISIBLE);
                break;
        }

    }

}
