/*
 * Stacks a date-and-language header panel and the clock, date/time format and language views in
 * one vertical column, all sharing one background value and enabled flag. The constructor stores
 * the three listeners before calling addViews, because addViews passes them to the child
 * constructors. addViews ends with updateLayout, which by default calls refresh to set the header
 * and clock titles and refresh each child. refresh uses every child, so it can only run after
 * addViews.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.lam.DateAndTimeFormatView;
import com.honeywell.his.ha.dc.app.setup.view.lam.LanguageView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ClockInformationView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;

public class DateLanguageView extends ViewEnableLinearLayout implements Refreshable {

  protected BaseLayout dateLayout;

  private ClockInformationView clockInfoView;

  private DateAndTimeFormatView dateFormatView;

  private LanguageView languageView;

  private ClockInformationView.DateListener clockListener;

  private DateAndTimeFormatView.FormatListener dateFormatListener;

  private LanguageView.LanguageProvider languageListener;

  public DateLanguageView(
      Context context,
      ClockInformationView.DateListener dateListener,
      DateAndTimeFormatView.FormatListener dateFormatListener,
      LanguageView.LanguageProvider languageProvider,
      int colorResId, boolean isEnabled
  ) {
    super(context, isEnabled);

    setBackgroundColor(colorResId);
    setOrientation(LinearLayout.VERTICAL);

    this.clockListener = dateListener;
    this.dateFormatListener = dateFormatListener;
    this.languageListener = languageProvider;

    addViews(colorResId);
  }

  @Override public void refresh() {
    dateLayout.setSubTitleText(context.getString(R.string.date_and_language));
    clockInfoView.refresh();
    clockInfoView.setTitle(context.getString(R.string.date_and_time));
    dateFormatView.refresh();
    languageView.refresh();
  }

  public void addViews(int bgColor) {
    dateLayout = new BaseLayout(context, bgColor, false, enabled);//时间语言区域面板
    addView(dateLayout);

    // Children are appended below the header in display order. Each one receives the listener the
    // constructor stored.
    clockInfoView = new ClockInformationView(context, clockListener, bgColor, enabled);
    clockInfoView.setTitleColor(R.color.text_dark);
    addView(clockInfoView);

    dateFormatView = new DateAndTimeFormatView(context, dateFormatListener, bgColor, enabled);
    addView(dateFormatView);

    languageView = new LanguageView(context, languageListener, bgColor, enabled);
    languageView.setTitleColor(R.color.text_dark);
    addView(languageView);
    updateLayout();
  }

  /**
   * This is the last step of addViews. An override that skips refresh leaves the header subtitle
   * and clock title unset until refresh is called.
   */
  protected void updateLayout() {
    refresh();
  }
}
