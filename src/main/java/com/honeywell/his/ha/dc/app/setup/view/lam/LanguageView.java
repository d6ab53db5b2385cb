/*
 * Shows a titled radio group of 19 languages, sets the selected flag on each entry whose code
 * appears in the LanguageProvider's language list, and sends the user's choice back to the
 * provider. The constructor builds the title layout and the radio layout in initViews, then runs
 * refresh. refresh rebuilds the entry list and selects the button given by getLanguageIndex. With
 * a null provider the list is still shown, but no entry is flagged and no selection is read or
 * written.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;

import java.util.ArrayList;
import java.util.List;

public class LanguageView extends ViewEnableLinearLayout implements Refreshable {
    protected BaseLayout baseLayout;
    private RadioButtonLayout radioLayout;//radiobutton线性布局

    /**
     * May be null; every use checks for that, and a null source gives an empty language list.
     */
    private LanguageProvider languageSource;

    public LanguageView(Context context, LanguageProvider source, int color, boolean isUIEnabled) {
        super(context, isUIEnabled);
        setBackgroundColor(color);
        setOrientation(VERTICAL);
        // Assigned before initViews because building the list and the first refresh both read it.
        this.languageSource = source;
        initViews(color);
    }

    //设置多少种语言的radio显示
    private List<ValueEntry> getLanguageRadioInfoList() {

        // Builds a fresh list on each call. The 19 entries are added in rows of three whose codes
        // step by 6 (0x00, 0x06, 0x0C, then 0x01, 0x07, 0x0D, and so on), with turkish 0x12 last,
        // so list order differs from code order.
        byte[] languageList;
        if (languageSource == null) {
            languageList = new byte[0];
        } else {
            languageList = languageSource.getLanguageList();
        }

        List<ValueEntry> list = new ArrayList<>();
        list.add(new ValueEntry(context.getString(R.string.english), 0x00));
        list.add(new ValueEntry(context.getString(R.string.russian), 0x06));
        list.add(new ValueEntry(context.getString(R.string.swedish), 0x0C));

        list.add(new ValueEntry(context.getString(R.string.spanish), 0x01));
        list.add(new ValueEntry(context.getString(R.string.portuguese), 0x07));
        list.add(new ValueEntry(context.getString(R.string.norwegian), 0x0D));

        list.add(new ValueEntry(context.getString(R.string.french), 0x02));
        list.add(new ValueEntry(context.getString(R.string.korean), 0x08));
        list.add(new ValueEntry(context.getString(R.string.danish), 0x0E));

        list.add(new ValueEntry(context.getString(R.string.german), 0x03));
        list.add(new ValueEntry(context.getString(R.string.dutch), 0x09));
        list.add(new ValueEntry(context.getString(R.string.indonesian), 0x0F));

        list.add(new ValueEntry(context.getString(R.string.chinese), 0x04));
        list.add(new ValueEntry(context.getString(R.string.japanese), 0x0A));
        list.add(new ValueEntry(context.getString(R.string.polish), 0x10));

        list.add(new ValueEntry(context.getString(R.string.italian), 0x05));
        list.add(new ValueEntry(context.getString(R.string.arabic), 0x0B));
        list.add(new ValueEntry(context.getString(R.string.czech), 0x11));

        list.add(new ValueEntry(context.getString(R.string.turkish), 0x12));


        // Flags each entry whose code occurs in languageList; for example, a list {0x00, 0x04}
        // flags english and chinese. Duplicate codes change nothing, because the inner loop stops
        // at the first match.
        for (int i = 0; i < list.size(); ++i) {
            ValueEntry entry = list.get(i);
            for (int j = 0; j < languageList.length; ++j) {

                if (languageList[j] == entry.getCode()) {
                    entry.setSelected(true);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Rebuilds the entries so that changes to the provider's language list show up, then selects
     * the button at getLanguageIndex(). The selection step is skipped when the provider is null.
     */
    @Override
    public void refresh() {

        baseLayout.setSubTitleText(context.getString(R.string.language));

        List<ValueEntry> list = getLanguageRadioInfoList();
        radioLayout.setRadioInfos(list);

        if (languageSource != null) {
            byte language = languageSource.getLanguageIndex();
            radioLayout.setRadioSelectIndex(language);
        }
    }

    protected void initViews(int color) {

        // Both layouts must exist before refreshViews runs at the end, since refresh uses
        // baseLayout and radioLayout. context and enabled are not declared in this class and are
        // inherited.
        baseLayout = new BaseLayout(context, color, false, enabled);
        addView(baseLayout);

        List<ValueEntry> list = getLanguageRadioInfoList();

        radioLayout = new RadioButtonLayout(context, list, enabled, 4);
        addView(radioLayout);
        radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
            @Override
            public void onNothingSelected() {

            }

            // Passes the layout's button index cast to a byte, not the entry's code, to the
            // provider; nothing is sent when the provider is null.
            @Override
            public void onSelectionChanged(int oldSelectButtonIndex, int currentSelectButtonIndex) {
                if (languageSource != null) {
                    languageSource.selectLanguage((byte) currentSelectButtonIndex);
                }
            }
        });

        refreshViews();
    }

    protected void refreshViews() {

        refresh();
    }

    /**
     * 设置语言主标题的颜色
     * the color of the subTitle
     */
    public void setTitleColor(int color) {
        baseLayout.setTitleColor(color);
    }

    /**
     * getLanguageList supplies the codes to flag, getLanguageIndex the button to select, and
     * selectLanguage receives the chosen button index.
     */
    public interface LanguageProvider {
        void selectLanguage(byte index);

        byte getLanguageIndex();

        byte[] getLanguageList();
    }
}
