/*
 * Loads setup-screen pixel sizes from app resources on first use and caches them in static fields
 * that every caller shares. Each getter reads its resource on the first call and returns the
 * stored value afterward, with -1 marking a field not yet loaded. Only the layout width can be
 * recomputed later, through refreshLayoutWidth.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.ScreenUtil;

public class DimensionCache {

  private static int fieldMargin = -1;
  private static int rowHeight = -1;
  private static int layoutWidth = -1;
  private static int textSize = -1;
  private static int spacing = -1;
  private static int verticalInset = -1;

  public static int getRowHeight() {
    if (rowHeight == -1) {
      rowHeight = MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_label_width);
    }
    return rowHeight;
  }

  public static int getVerticalInset() {
    if (verticalInset == -1) {
      verticalInset = MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_item_height);
    }
    return verticalInset;
  }

  // Uses the fixed width, capped at two fifths of the screen width
  public static int getLayoutWidth() {
    if (layoutWidth == -1) {
      int fixValue = MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_layout_width);
      int autoValue = ScreenUtil.getScreenWidth(MCSApplication.getInstance()) * 2 / 5;
      // Example: a 1080 px wide screen gives an automatic value of 432, so a fixed 500 yields 432
      // while a fixed 300 stays 300.
      layoutWidth = fixValue >= autoValue ? autoValue : fixValue;
    }
    return layoutWidth;
  }

  public static int getFieldMargin() {
    if (fieldMargin == -1) {
      fieldMargin = MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_title_width);
    }
    return fieldMargin;
  }

  public static int getTextSize() {
    if (textSize == -1) {
      // Stored in sp rather than pixels, converted from the pixel offset by DensityUtil.pxToSp.
      textSize = DensityUtil.pxToSp(MCSApplication.getInstance(), MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_text_size));
    }
    return textSize;
  }

  public static int getSpacing() {
    if (spacing == -1) {
      spacing = MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_spacing);
    }
    return spacing;
  }

  /**
   * Recomputes without the -1 check, so the current screen width replaces the value getLayoutWidth
   * would otherwise keep returning.
   */
  public static void refreshLayoutWidth() {
    int fixValue = MCSApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.setup_layout_width);
    int autoValue = ScreenUtil.getScreenWidth(MCSApplication.getInstance()) * 2 / 5;
    layoutWidth = fixValue >= autoValue ? autoValue : fixValue;
  }

}
