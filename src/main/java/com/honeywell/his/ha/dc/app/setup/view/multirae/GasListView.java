/*
 * Shows one pager page per configured gas, each page holding three stacked spinners: the sensor
 * mode, the one-based library index and the gas name with its formula in parentheses. reloadItems
 * reads the items from the GasListener, fills in names, labels and library indexes through
 * refreshGasItems, and keeps one copy of each item in editedItems. It also builds per-page index
 * and name choice lists, keyed by page position. bindRow fills a page's spinners from those lists.
 * The select listeners made in createPage write user choices into editedItems and push them back
 * through the listener's setMode, setGasIndex and updateItem. Choices are acted on only after a
 * touch on a spinner has set the shown flag on every spinner in the row, and bindRow clears that
 * flag again.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.manager.multirae.DefaultMultiRAEGasManager;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SpinnerEditText;
import com.honeywell.his.ha.dc.settings.GasConfig;
import com.honeywell.his.ha.dc.core.config.model.sensor.GasInfo;
import com.honeywell.his.ha.dc.core.config.model.sensor.SensorType;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GasListView extends CustomeGasBaseView<GasInfo> implements Refreshable {
    /**
     * Items as read from the listener, then updated with names, labels and library indexes by
     * refreshGasItems; they are the source for the copies in editedItems.
     */
    private List<GasInfo> items = new ArrayList<>();
    /**
     * Working copies, one per item and in the same order as items. Every selection handler indexes
     * this list with getCurrentItemIndex(), and it is the list handed to setRealDateReading.
     */
    private List<GasInfo> editedItems = new ArrayList<>();
    /**
     * Type names for every SensorType position from 0 to getTotalCount() - 1. A mode spinner
     * position is used directly both as a SensorType mode position and as an index into this list.
     */
    private List<String> modeNames = new ArrayList<>();
    /**
     * Per page position, the one-based library indexes offered by the index spinner. Entry i here
     * and entry i in gasNameChoices describe the same gas, which is why both spinners can share
     * applyGasSelection.
     */
    Map<Integer, List<String>> gasIndexChoices = new HashMap<>();
    Map<Integer, List<String>> gasNameChoices = new HashMap<>();
    /**
     * True only while refresh() runs. While it is set, bindRow rewrites spinners that already hold
     * items instead of leaving them alone.
     */
    private boolean reloading = false;
    private GasListener listener;
    private boolean strongDisable;

    /**
     * The order of calls matters here. init sizes the pager and sets the row tags before
     * reloadItems loads the data and hands it to the base view. The trailing empty TextView adds a
     * blank view one rowHeight tall after the pager.
     */
    public GasListView(Context context, GasListener listener, int color, boolean enabled, String subTitle, boolean strongDisable) {
        super(context, color, false, enabled);
        this.listener = listener;
        this.strongDisable = strongDisable;
        setSubTitleText(subTitle);
        init();
        reloadItems();
        addView(new TextView(this.context), FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
    }

    private void init() {
        initRowTags();
    }

    /**
     * Builds the index and name choice lists for one mode and stores them under currentItemIndex,
     * replacing any earlier lists for that page. CUSTOM lists come from the listener's custom
     * gases, and every other mode comes from the manager's index table for that mode. Shown
     * indexes are one-based, so library index 4 appears as "5". A formula that is empty or
     * contains "---" is dropped; any other formula is appended in parentheses, so name X with
     * formula Y is shown as "X(Y)".
     */
    private void loadChoices(int modeIndex,int currentItemIndex) {
        List<String> indexList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();

        if (modeIndex ==  SensorType.CUSTOM.getIndex()) {
            for (GasConfig gasConfig: listener.getCustomGases()) {
                indexList.add(String.valueOf(gasConfig.getGasIndex() + 1));
                String abb = gasConfig.getFomula();
                if (StringUtil.isEmpty(abb) || abb.contains("---")) {
                    abb = "";
                } else {
                    abb = "(" + abb + ")";
                }
                nameList.add(gasConfig.getGasName() + abb);
            }
        } else {
            // Each entry in gases is a library index, and the gas record is looked up by that
            // library index rather than by table position.
            int[] gases = DefaultMultiRAEGasManager.getInstance().getGasIndexes(modeIndex);
            for (int i = 0; i < gases.length; i++) {
                indexList.add(String.valueOf(gases[i] + 1));
                String abb;
                if (modeIndex == SensorType.CUSTOM.getIndex()) {
                    GasConfig gasConfig =  listener.getCustomGases().get(i);
                    abb = gasConfig.getFomula();
                    if (StringUtil.isEmpty(abb) || abb.contains("---")) {
                        abb = "";
                    } else {
                        abb = "(" + abb + ")";
                    }
                    nameList.add(gasConfig.getGasName() + abb);
                } else {
                    DefaultMultiRAEGasManager.MultiRAEGasInfo multiRAEGasInfo = DefaultMultiRAEGasManager.getInstance().getGasInfoByLibIndex(modeIndex, gases[i]);
                    abb = multiRAEGasInfo.getFormula();
                    if (StringUtil.isEmpty(abb) || abb.contains("---")) {
                        abb = "";
                    } else {
                        abb = "(" + abb + ")";
                    }
                    nameList.add(multiRAEGasInfo.getName() + abb);
                }


            }
        }

        // The lists are stored per page, so two pages in the same mode each hold their own copy,
        // and a mode change on one page leaves the others untouched.
        gasIndexChoices.put(currentItemIndex, indexList);
        gasNameChoices.put(currentItemIndex, nameList);
    }

    /**
     * Clearing first keeps repeated refreshes from appending duplicate names.
     */
    private void loadModeNames() {
        modeNames.clear();
        for (int i = 0; i < SensorType.getTotalCount(); i++) {
            modeNames.add(SensorType.getMode(i).getTypeName());
        }
    }

    /**
     * Fills in each item's name, label and library index from its type and table position. For
     * CUSTOM, the table position indexes the listener's custom gas list, and that gas's own index
     * becomes the library index. For other modes, the manager maps the type and table position to
     * a library index and to the gas record. This runs before reloadItems copies the items, so
     * editedItems start from these values.
     */
    private void refreshGasItems() {
        for (GasInfo item : items) {
            if (SensorType.getMode(item.getTypeIndex()) == SensorType.CUSTOM) {
                GasConfig config = listener.getCustomGases().get(item.getIndexInTable());
                item.setGasName(config.getGasName());
                item.setLabel(config.getFomula());
                item.setLibIndex(config.getGasIndex());
            } else {
                item.setLibIndex(DefaultMultiRAEGasManager.getInstance().getLibIndex( item.getTypeIndex(), item.getIndexInTable()));
                DefaultMultiRAEGasManager.MultiRAEGasInfo info = DefaultMultiRAEGasManager.getInstance().getGas(item.getTypeIndex(), item.getIndexInTable());
                item.setGasName(info.getName());
                item.setLabel(info.getFormula());
            }
        }
    }

    /**
     * Clearing the shown flag on all three spinners means their select listeners ignore choices
     * until the user touches the row again.
     */
    private void bindRow(final LinearLayout row, GasInfo gasInfo, final int rowIndex) {
        SpinnerEditText gasInfoChoiceText = (SpinnerEditText) row.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_info));
        gasInfoChoiceText.setHasShow(false);
        SpinnerEditText gasIndexChoiceText = (SpinnerEditText) row.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_index));
        gasIndexChoiceText.setHasShow(false);
        SpinnerEditText gasNameChoiceText = (SpinnerEditText) row.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_list));
        gasNameChoiceText.setHasShow(false);
        // Spinners are filled only when the mode spinner has no items yet, unless refresh() is
        // running, so a page that is bound again keeps whatever it last showed. The index spinner
        // shows libIndex + 1 to match the one-based choice lists, and the name text uses the same
        // formula rule as loadChoices.
        if ((gasInfoChoiceText.getList().size() == 0) || reloading) {
            gasInfoChoiceText.setText(gasInfo.getGasTable());
            gasInfoChoiceText.setItems(modeNames);

            gasIndexChoiceText.setText(String.valueOf(gasInfo.getLibIndex() + 1));
            gasIndexChoiceText.setItems(gasIndexChoices.get(rowIndex));

            String abb = gasInfo.getLabel();
            if (StringUtil.isEmpty(abb) || abb.contains("---")) {
                abb = "";
            } else {
                abb = "(" + abb + ")";
            }
            gasNameChoiceText.setText(gasInfo.getGasName() + abb);
            gasNameChoiceText.setItems(gasNameChoices.get(rowIndex));
        }
    }

    /**
     * Builds a page of three spinners and tags each one, so that bindRow and the handlers can find
     * them by tag; the tags are the same strings passed to setTitles in initRowTags. No content is
     * set here, because bindPage fills the page later.
     */
    @Override
    protected LinearLayout createPage(GasInfo item) {
        LinearLayout newRow = new LinearLayout(this.context);

        newRow.setOrientation(LinearLayout.VERTICAL);
        // One params object serves all three spinners. Height rowHeight - 2*verticalInset plus
        // verticalInset margins above and below gives each spinner exactly rowHeight. That matches
        // the pager height of rowHeight * 3 set in initRowTags.
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(layoutWidth, rowHeight - verticalInset*2);
        spinnerParams.gravity = Gravity.CENTER_HORIZONTAL;
        spinnerParams.setMargins(0, verticalInset, 0, verticalInset);
        final SpinnerEditText gasInfoChoiceText = new SpinnerEditText(this.context);
        gasInfoChoiceText.setTag(context.getString(R.string.row_spinner_tag_gas_info));
        gasInfoChoiceText.setStrongDisable(strongDisable);
        gasInfoChoiceText.setHasShow(false);
        newRow.addView(gasInfoChoiceText, spinnerParams);

        // On a user mode change, the listener is told first. Then this page's choice lists are
        // rebuilt for the new mode, both spinners are reset to the first entry of the new lists,
        // and applyModeSelection records table position 0 and the first name in the edited copy.
        gasInfoChoiceText.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int position, int id) {
                if (gasInfoChoiceText.isHasShown()) {
                    listener.setMode(getCurrentItemIndex(), position);
                    loadChoices(position,getCurrentItemIndex());

                    SpinnerEditText spinner = (SpinnerEditText) newRow.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_index));
                    spinner.setText(gasIndexChoices.get(getCurrentItemIndex()).get(0));
                    spinner = (SpinnerEditText) newRow.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_index));
                    spinner.setItems(gasIndexChoices.get(getCurrentItemIndex()));


                    spinner = (SpinnerEditText) newRow.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_list));

                    spinner.setText(gasNameChoices.get(getCurrentItemIndex()).get(0));
                    spinner = (SpinnerEditText) newRow.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_list));
                    spinner.setItems(gasNameChoices.get(getCurrentItemIndex()));
                    applyModeSelection(position,0,0);
                }
            }
        });
        // Touching any spinner sets the shown flag on every child of parent, which arms all three
        // select listeners. Each child is cast to SpinnerEditText, so the row must hold only
        // spinners.
        gasInfoChoiceText.setSpinnerTouchEvent(new SpinnerEditText.SpinnerTouchListener() {
            @Override
            public void onSpinnerTouched(LinearLayout parent) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    SpinnerEditText spinnerEditText = (SpinnerEditText) parent.getChildAt(i);
                    spinnerEditText.setHasShow(true);
                }
            }
        });


        final SpinnerEditText gasIndexChoiceText = new SpinnerEditText(this.context);
        gasIndexChoiceText.setTag(context.getString(R.string.row_spinner_tag_gas_index));
        gasIndexChoiceText.setStrongDisable(strongDisable);
        gasIndexChoiceText.setHasShow(false);
        newRow.addView(gasIndexChoiceText, spinnerParams);

        // The index and name spinners call the same method, because a position in either list
        // names the same gas.
        gasIndexChoiceText.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int position, int id) {
                if (gasIndexChoiceText.isHasShown()) {
                    applyGasSelection(newRow, position);
                }
            }
        });

        gasIndexChoiceText.setSpinnerTouchEvent(new SpinnerEditText.SpinnerTouchListener() {
            @Override
            public void onSpinnerTouched(LinearLayout parent) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    SpinnerEditText spinnerEditText = (SpinnerEditText) parent.getChildAt(i);
                    spinnerEditText.setHasShow(true);
                }
            }
        });


        final SpinnerEditText gasNameChoiceText = new SpinnerEditText(this.context);
        gasNameChoiceText.setTag(context.getString(R.string.row_spinner_tag_gas_list));
        gasNameChoiceText.setStrongDisable(strongDisable);
        gasNameChoiceText.setHasShow(false);
        newRow.addView(gasNameChoiceText, spinnerParams);

        gasNameChoiceText.setItemSelectListener(new SpinnerEditText.ItemSelectListener() {
            @Override
            public void onItemChosen(int position, int id) {
                if (gasNameChoiceText.isHasShown()) {
                    applyGasSelection(newRow, position);
                }
            }
        });
        gasNameChoiceText.setSpinnerTouchEvent(new SpinnerEditText.SpinnerTouchListener() {
            @Override
            public void onSpinnerTouched(LinearLayout parent) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    SpinnerEditText spinnerEditText = (SpinnerEditText) parent.getChildAt(i);
                    spinnerEditText.setHasShow(true);
                }
            }
        });
        return newRow;
    }

    /**
     * Keeps both spinners in step and records the choice. The position is the table position
     * within the current mode. The library index is recovered by parsing the one-based index text
     * and subtracting one, so "12" gives 11. The stored name is the display string, formula suffix
     * included. setGasIndex is called before the edited copy changes, and updateItem then sends
     * the changed copy.
     */
    private void applyGasSelection(LinearLayout row, int position) {
        listener.setGasIndex(getCurrentItemIndex(), position);
        SpinnerEditText spinner = (SpinnerEditText) row.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_index));
        spinner.setText(gasIndexChoices.get(getCurrentItemIndex()).get(position));
        spinner = (SpinnerEditText) row.findViewWithTag(context.getString(R.string.row_spinner_tag_gas_list));
        spinner.setText(gasNameChoices.get(getCurrentItemIndex()).get(position));

        editedItems.get(getCurrentItemIndex()).setIndexInTable(position);
        editedItems.get(getCurrentItemIndex()).setLibIndex(Integer.valueOf(gasIndexChoices.get(getCurrentItemIndex()).get(position)) - 1);
        editedItems.get(getCurrentItemIndex()).setGasName(gasNameChoices.get(getCurrentItemIndex()).get(position));
        listener.updateItem(getCurrentItemIndex(), editedItems.get(getCurrentItemIndex()));
    }

    /**
     * Rebuilds all state from the listener. For each item it makes a copy in editedItems, passes
     * that copy back with updateItem so the listener holds the same object this view edits, and
     * builds the page's choice lists for the item's current type. Mode names are loaded last, and
     * then editedItems go to setRealDateReading. With a null listener, items stay empty, so
     * neither refreshGasItems nor the loop makes any listener call.
     */
    private void reloadItems() {
        items.clear();
        editedItems.clear();
        if (listener != null) {
            items.addAll(listener.getItems());
        }
        refreshGasItems();
        int index = 0;
        for (GasInfo item : items) {
            GasInfo editedItem = GasInfo.copyOf(item);
            editedItems.add(editedItem);
            listener.updateItem(index, editedItem);
            loadChoices(editedItems.get(index).getTypeIndex(), index);
            index++;
        }
        loadModeNames();
        setRealDateReading(editedItems);
    }

    /**
     * Callbacks to the owner of the gas configuration. Every index argument is a page position,
     * the same key used for the choice maps and editedItems.
     */
    public interface GasListener {
        List<GasInfo> getItems();
        void setMode(int index, int mode);
        void setGasIndex(int gasInfoIndex, int gasIndex);
        List<GasConfig> getCustomGases();
        void updateItem(int index, GasInfo item);
    }

    /**
     * For CUSTOM the library index is the list position itself. Other modes map the position
     * through the manager's table. namePosition picks the displayed name from this page's name list.
     */
    private void applyModeSelection(int modePosition, int position, int namePosition) {
        if (modePosition >= 0) {
            editedItems.get(getCurrentItemIndex()).setTypeIndex(SensorType.getMode(modePosition).getIndex());
            editedItems.get(getCurrentItemIndex()).setGasTable(modeNames.get(modePosition));
        }
        int libIndex;
        libIndex = (SensorType.getMode(modePosition) == SensorType.CUSTOM) ?
                position: DefaultMultiRAEGasManager.getInstance().getLibIndex(SensorType.getMode(modePosition).getIndex(),position);

        // The edited copy is sent to the listener only after all of its fields have been set, so
        // updateItem receives the complete new selection.
        editedItems.get(getCurrentItemIndex()).setIndexInTable(position);
        editedItems.get(getCurrentItemIndex()).setLibIndex(libIndex);
        editedItems.get(getCurrentItemIndex()).setGasName(gasNameChoices.get(getCurrentItemIndex()).get(namePosition));
        listener.updateItem(getCurrentItemIndex(), editedItems.get(getCurrentItemIndex()));
    }

    /**
     * The same three tag strings serve as the row titles and as the lookup tags that createPage
     * assigns to the spinners.
     */
    private void initRowTags() {
        List<String> tags = new ArrayList<>();
        tags.add(context.getString(R.string.row_spinner_tag_gas_info));
        tags.add(context.getString(R.string.row_spinner_tag_gas_index));
        tags.add(context.getString(R.string.row_spinner_tag_gas_list));
        setTitles(tags);
        // Three spinner rows of rowHeight each.
        pager.getLayoutParams().height = rowHeight * tags.size();
    }

    @Override
    public void bindPage(LinearLayout page, GasInfo item, int currentItemIndex) {
        bindRow(page, item, currentItemIndex);
    }

    /**
     * The flag is set only around reloadItems, so bindRow overwrites spinners that are already
     * filled only during a refresh.
     */
    @Override
    public void refresh() {
        reloading = true;
        reloadItems();
        reloading = false;
    }

    @Override
    public void onPageShown(LinearLayout page) {
                onCheckChanged(page, enabled);
    }

    @Override
    public void onPageChanged() {
    }
}
