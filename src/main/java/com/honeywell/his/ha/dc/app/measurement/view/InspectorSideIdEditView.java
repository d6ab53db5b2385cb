/*
 * Shows a list of side IDs through a RadioSelectAdapter and passes the adapter's delete and select
 * events on to the SideIdEditListener given at construction. setSideIds replaces the records
 * shown, and a null listener drops the events.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.l.adapter.RadioSelectAdapter;
import com.honeywell.his.model.Option;

import java.util.List;

public class InspectorSideIdEditView extends FrameLayout {

    public interface SideIdEditListener {
        void onDelete(Option item);

        void onSelect(Option item);
    }

    private SideIdEditListener listener;
    private Context context;
    private RadioSelectAdapter adapter;
    private RecyclerView recyclerView;
    private RadioSelectAdapter.RadioSelectListener adapterListener;

    public InspectorSideIdEditView(Context context, SideIdEditListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        // The adapter listener must exist before initViews, which passes it to the new adapter.
        initAdapterListener();
        initViews();
    }

    private void initAdapterListener() {
        // Each callback forwards the same Option to the outer listener, with no change of its own.
        adapterListener = new RadioSelectAdapter.RadioSelectListener() {
            @Override
            public void onDelete(Option item) {
                if (listener != null) {
                    listener.onDelete(item);
                }
            }

            @Override
            public void onSelect(Option item) {
                if (listener != null) {
                    listener.onSelect(item);
                }
            }

        };
    }

    private void initViews() {
        View.inflate(this.context, R.layout.side_id_edit_view, this);
        this.recyclerView = findViewById(R.id.side_ids);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new RadioSelectAdapter(context, adapterListener);
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Hands the whole list to the adapter as its records; it can be called at any time after
     * construction, since the adapter is built there.
     */
    public void setSideIds(List<Option> sideIds) {
        this.adapter.setRecords(sideIds);
    }
}
