/*
 * Shows a list of Option objects as radio buttons and tracks two separate states on them. The
 * checked option is stored in each option's enabled flag and shown by its radio button, and the
 * selected option is stored in its selected flag and shown by a label. A tap checks one row
 * through the holder's ChoiceClickListener, which clears every other enabled flag; selectOption
 * marks one option selected the same way and rebinds. checkedItem, selectedItem and their holders
 * are refreshed during binding so they follow the visible rows.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.model.Option;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ChoiceHolder> {
    private Context context;
    private Option checkedItem;
    private Option selectedItem;
    /**
     * Holder currently showing the checked option, used to uncheck its radio button when another
     * row is tapped; cleared when that holder is rebound to an unchecked option.
     */
    private ChoiceHolder checkedHolder;
    private ChoiceHolder selectedHolder;
    private SingleChoiceAdapter.ChoiceListener changeListener;
    private List<Option> options = new ArrayList<>();

    public interface ChoiceListener {
        public void onSelectionChanged(Option previousSelection, Option newSelection);

        public void onOptionChecked(Option checkedOption);
    }

    public SingleChoiceAdapter(Context context, SingleChoiceAdapter.ChoiceListener listener) {
        this.context = context;
        this.changeListener = listener;
    }

    public void selectOption(Option option) {
        if(changeListener != null) {
            // The listener sees the previous selection before it is replaced.
            changeListener.onSelectionChanged(selectedItem, option);
        }

        applySelection(option);
    }

    /**
     * The option must be in the list, found by equals. selectedItem is updated here and again
     * when the rows are rebound.
     */
    private void applySelection(Option option) {
        for (Option item : options) {
            item.setSelected(false);
        }

        // The stored selection is the list's own element equal to the argument, which may be a
        // different instance.
        selectedItem = options.get(options.indexOf(option));
        selectedItem.setSelected(true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public void addOption(Option option) {
        options.add(option);
        notifyDataSetChanged();
    }

    /**
     * Returns a copy of the options list.
     */
    public List<Option> getOptions() {
        // Only the list is new; the Option objects are shared, so changing their flags affects the
        // adapter.
        return new ArrayList<>(options);
    }

    /**
     * check option unique
     */
    public boolean isUnique(Option option) {
        // Uniqueness is judged by Option.equals.
        return !options.contains(option);
    }

    public void setOptions(List<Option> options) {
        // checkedItem is cleared and set again when a row with an enabled option binds;
        // selectedItem is kept until a selected option binds.
        this.checkedItem = null;
        this.options.clear();
        this.options.addAll(options);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SingleChoiceAdapter.ChoiceHolder holder, int position) {
        Option option = options.get(position);
        holder.radioButton.setText(option.getName());
        boolean isChecked = option.isEnabled();

        // check manage
        holder.option = option;
        // The option is given to the holder just above because a change to checked fires the radio
        // listener, which reports holder.option; assigned later, the previous option would be
        // checked.
        holder.radioButton.setChecked(isChecked);
        if(isChecked) {
            this.checkedItem = option;
            this.checkedHolder = holder;
        } else if(this.checkedHolder == holder) {
            this.checkedHolder = null;
        }

        // selection manage
        boolean isSelected = option.isSelected();
        holder.label.setVisibility(isSelected?View.VISIBLE:View.INVISIBLE);
        if(isSelected) {
            this.selectedItem = option;
            this.selectedHolder = holder;
        } else if(this.selectedHolder == holder) {
            this.selectedHolder = null;
        }
    }

    @Override
    public SingleChoiceAdapter.ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.choice_item, parent, false);
        return new SingleChoiceAdapter.ChoiceHolder(view, new SingleChoiceAdapter.ChoiceHolder.ChoiceClickListener() {
            @Override
            public void onOptionChecked(SingleChoiceAdapter.ChoiceHolder choiceHolder, Option option) {
                // Keeps one checked option: every enabled flag is cleared, then only the tapped
                // option's flag is set.
                for (Option item : options) {
                    item.setEnabled(false);
                }

                checkedItem = option;
                checkedItem.setEnabled(true);

                if (checkedHolder != null) {
                    // Unchecking the old button fires its listener with isChecked false, which
                    // ChoiceHolder ignores, so this does not recurse.
                    checkedHolder.radioButton.setChecked(false);
                }

                checkedHolder = choiceHolder;
                checkedHolder.radioButton.setChecked(true);

                if(changeListener != null) {
                    changeListener.onOptionChecked(option);
                }
            }
        });
    }

    public void removeOption(Option option) {
        this.options.remove(option);
        notifyDataSetChanged();
    }

    public static class ChoiceHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView label;
        private SingleChoiceAdapter.ChoiceHolder.ChoiceClickListener listener;
        private Option option;

        public ChoiceHolder(View view, SingleChoiceAdapter.ChoiceHolder.ChoiceClickListener listener) {
            super(view);

            this.listener = listener;
            this.radioButton = (RadioButton)view.findViewById(R.id.option);
            this.label = (TextView)view.findViewById(R.id.tv_selected);

            this.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only changes to checked are reported, and the reported option is whatever
                    // was bound last.
                    if(isChecked && listener != null) {
                        listener.onOptionChecked(ChoiceHolder.this, option);
                    }
                }
            });
        }

        interface ChoiceClickListener {
            public void onOptionChecked(SingleChoiceAdapter.ChoiceHolder choiceHolder, Option option);
        }
    }
}
