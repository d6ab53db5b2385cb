/*
 * Draws a centred content area between a left and a right arrow image, with the content chosen by
 * type. Type 1 gives a single bordered edit field, type 2 gives two stacked centred text lines,
 * and any other value throws. Arrow clicks go to the listener, and the arrows can be hidden or
 * shown without moving the content. setTexts fills the content views in the order they were
 * created.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;

import java.util.ArrayList;
import java.util.List;

public class ArrowLayout extends RelativeLayout{
    private ArrowClickListener arrowListener;
    /**
     * type is fixed by the constructor and decides which of textViews or editTexts gets filled;
     * the other list stays empty.
     */
    private int type, textSize;
    private List<TextView> textViews = new ArrayList<>();
    private List<EditText> editTexts = new ArrayList<>();
    private final ImageView leftArrow, rightArrow;
    private Context context;

    public ArrowLayout(Context context, int type, int textSize, ArrowClickListener arrowListener) {
        super(context);
        this.context = context;
        this.textSize = textSize;
        this.arrowListener = arrowListener;
        // Both sizes are read once here, so later changes in DimensionCache do not resize an
        // existing layout.
        int rowHeight = DimensionCache.getRowHeight();
        int verticalInset = DimensionCache.getVerticalInset();
        this.type = type;
        switch (type) {
            case 1:
                // The field is rowHeight minus two vertical insets tall, with one vertical inset of
                // margin above and below, so the block still fills rowHeight. For example, with
                // rowHeight 120 and verticalInset 30: 120 - 2*30 = 60, plus 30 + 30 of margin.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight - verticalInset * 2);
                layoutParams.setMargins(0, verticalInset, 0, verticalInset);
                layoutParams.addRule(CENTER_IN_PARENT);
                EditText editText = new BlackBorderEditText(this.context, "test");
                editText.setTextSize(this.textSize);
                addView(editText, layoutParams);
                editTexts.add(editText);
                break;
            case 2:
                // Type 2 gets the full rowHeight and no margins, and its two lines stack in a
                // vertical LinearLayout centred in this layout.
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
                layoutParams.addRule(CENTER_IN_PARENT);
                LinearLayout doubleRow = new LinearLayout(this.context);
                doubleRow.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(this.context);
                textView.setTextColor(this.context.getResources().getColor(R.color.font_main));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(this.textSize);
                doubleRow.addView(textView);
                textViews.add(textView);
                // The second line uses the grey text colour, so textViews holds the main-colour
                // line at index 0 and the grey line at index 1.
                textView = new TextView(this.context);
                textView.setTextColor(this.context.getResources().getColor(R.color.text_grey));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(this.textSize);
                doubleRow.addView(textView);
                addView(doubleRow, layoutParams);
                textViews.add(textView);
                break;
            default:
                // Any type other than 1 or 2 fails construction here, before the arrows are
                // created.
                throw new RuntimeException("Wrong type in new ArrowLayout(Context context, int type, String[] texts)!");
        }
        // The same padding on all four sides makes each arrow's clickable area larger than its
        // icon.
        int arrowPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.five_small_margin);
        leftArrow = new ImageView(this.context);
        leftArrow.setImageResource(R.mipmap.icon_single_arrow_left);
        leftArrow.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The arrows are pinned to the start and end edges and centred vertically, while the
        // content is centred in the parent. They overlap only if the content is wide enough to
        // reach them.
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftArrow, leftParams);

        rightArrow = new ImageView(this.context);
        rightArrow.setImageResource(R.mipmap.icon_single_arrow_right);
        rightArrow.setPadding(arrowPadding, arrowPadding, arrowPadding, arrowPadding);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_END);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightArrow, rightParams);
        // With a null listener the arrows are still drawn but have no click handlers.
        if (arrowListener != null) {
            leftArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arrowListener.onLeftClick();
                }
            });
            rightArrow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    arrowListener.onRightClick();
                }
            });
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the layout, so hiding one does not
     * shift anything positioned against it.
     */
    private void setArrowVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void hideLeftArrow() {
        setArrowVisible(leftArrow, false);
    }

    public void hideRightArrow() {
        setArrowVisible(rightArrow, false);
    }

    public void showLeftArrow() {
        setArrowVisible(leftArrow, true);
    }

    public void showRightArrow() {
        setArrowVisible(rightArrow, true);
    }

    /**
     * labels is read at the index of each content view, so it needs at least one entry for type 1
     * and two for type 2. A shorter array throws ArrayIndexOutOfBoundsException, and extra entries
     * are ignored. For type 2, labels[0] goes to the main line and labels[1] to the grey line.
     */
    public void setTexts(String[] labels) {
        if (type == 2) {
            for (int i = 0; i < textViews.size(); i++) {
                textViews.get(i).setText(labels[i]);
            }
        } else if (type == 1) {
            for (int i = 0; i < editTexts.size(); i++) {
                editTexts.get(i).setText(labels[i]);
            }
        }
    }

    public interface ArrowClickListener {
        void onRightClick();
        void onLeftClick();
    }
}
