/*
 * Shows a list of names from which one can be chosen, with a text field and button for adding
 * more. The constructor creates the listeners and then inflates the layout, which wires a
 * RecyclerView to a SingleChoiceAdapter and the add button to a click handler. Selection and check
 * events from the adapter go to the NameInfoListener given at construction, when it is not null.
 * Typed names pass through addNameInfo, which asks the adapter whether they are unique before
 * telling the listener.
 */
package com.honeywell.his.ha.dc.app.measurement.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.l.adapter.SingleChoiceAdapter;
import com.honeywell.his.model.Option;

import java.util.List;

/**
 * Users can input names and choose one of them as a default name for the inspector's side.
 */
public class InspectorSideIdSelectView extends FrameLayout {
    /**
     * Kept so initViews can inflate the layout and build the layout manager and adapter after the
     * constructor stores it.
     */
    private Context context;
    private EditText inputEditText;
    private ImageView addButton;

    private RecyclerView recyclerView;
    private SingleChoiceAdapter adapter;

    /**
     * May be null; every call on it is guarded, so the view works without anyone listening.
     */
    private NameInfoListener listener;
    private SingleChoiceAdapter.ChoiceListener adapterListener;

    public interface NameInfoListener {
        void onNameInfoChanged(Option oldInfo, Option newInfo);

        void onNameInfoChecked(Option nameInfo);

        void onNameInfoAdded(Option nameInfo);
    }

    public InspectorSideIdSelectView(Context context, NameInfoListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // Listeners must exist before initViews, which hands adapterListener to the adapter and
        // addClickListener to the button; swapping these calls would install null listeners.
        initListeners();
        initViews();
    }

    private void initListeners() {
        // Relays the adapter's events unchanged to the outer listener.
        adapterListener = new SingleChoiceAdapter.ChoiceListener() {
            @Override
            public void onSelectionChanged(Option oldInfo, Option newInfo) {
                if (listener != null) listener.onNameInfoChanged(oldInfo, newInfo);
            }

            @Override
            public void onOptionChecked(Option nameInfo) {
                if (listener != null) listener.onNameInfoChecked(nameInfo);
            }
        };

        addClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEditText.getText().toString();
                // Empty input is ignored, so no Option is built and the listener is not called.
                if (StringUtil.isEmpty(text)) return;

                Option nameInfo = new Option(text, false);
                boolean result = addNameInfo(nameInfo);

                // The field is cleared only when the name was accepted, so a duplicate stays
                // visible for editing.
                if (result) {
                    inputEditText.setText("");
                }
            }
        };
    }

    private void initViews() {
        inflate(context, R.layout.dc_view_selectable_list, this);

        recyclerView = (RecyclerView) findViewById(R.id.dc_view_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SingleChoiceAdapter(context, adapterListener);
        recyclerView.setAdapter(adapter);

        inputEditText = (EditText) findViewById(R.id.dc_et_item_name);

        addButton = (ImageView) findViewById(R.id.dc_btn_add_item);
        addButton.setOnClickListener(addClickListener);
    }

    /**
     * Goes through addOption, not selectOption; setDefaultNameInfo is the method that selects.
     */
    public void setSelectedNameInfo(Option nameInfo) {
        if (adapter != null) {
            adapter.addOption(nameInfo);
        }
    }

    public void setNameInfos(List<Option> nameInfos) {
        adapter.setOptions(nameInfos);
    }

    public void removeNameInfo(Option nameInfo) {
        adapter.removeOption(nameInfo);
    }

    public List<Option> getNameInfos() {
        return adapter.getOptions();
    }

    /**
     * Returns the adapter's uniqueness verdict, and the listener hears onNameInfoAdded only when
     * that verdict is true. This method does not put the option into the adapter itself.
     */
    public boolean addNameInfo(Option nameInfo) {
        boolean result = adapter.isUnique(nameInfo);

        if (result) {
            if (listener != null) listener.onNameInfoAdded(nameInfo);
        }

        return result;
    }

    public void setDefaultNameInfo(Option nameInfo) {
        adapter.selectOption(nameInfo);
    }

    /**
     * Declared here but assigned in initListeners, before initViews hands it to the add button.
     */
    private View.OnClickListener addClickListener;
}
