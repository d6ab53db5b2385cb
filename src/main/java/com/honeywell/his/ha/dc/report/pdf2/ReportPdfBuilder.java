/*
 * Lays out bump test, calibration and policy violation reports on pages of an Android PdfDocument,
 * and can save the finished document to a file. Each public draw method builds JSON from a
 * ReportData through ReportJsonBuilder and parses it with org.json. It then draws sections from
 * top to bottom while tracking a y coordinate on the current page. Before a section it adds a
 * predicted height from one of the height helpers and calls startPageIfNeeded, which numbers and
 * finishes the page and opens a new one when that predicted bottom passes the bottom margin; the
 * next section starts at the prediction rather than at the drawn bottom. Tables are staged in the
 * static lists cellPairs, cellTexts and columnWeights plus rowWeightSum, which clearCells empties
 * before each table and the row helpers read. All sizes are static fields that scale multiplies
 * and resetDimensions restores, and they apply to every page opened after the change.
 */
package com.honeywell.his.ha.dc.report.pdf2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.ReportJsonBuilder;
import com.honeywell.his.ha.dc.c.n.c.report.ReportBodyData;
import com.honeywell.his.ha.dc.framework.app.ReportData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the dimensions and the staging lists are shared by every call in the
 * process, and a draw method sees whatever scale, resetDimensions or the previous table left in
 * them. The content width used in all column math is pageWidth - 2 * sideMargin, which is 520 with
 * the defaults.
 */
public class ReportPdfBuilder {
    /** PDF页面宽度 */
    private static float pageWidth = 600;
    /** PDF页面高度 */
    private static float pageHeight = 850;
    /** 左右页边距 */
    private static int sideMargin = 40;
    /** 上下页边距 */
    private static int verticalMargin = 40;
    /** 分隔线粗细 */
    private static int separatorThickness = 2;
    /** 标题文字大小 */
    private static int titleTextSize = 10;
    /** 正文文字大小 */
    private static int bodyTextSize = 8;
    /** 小号文字大小 */
    private static int smallTextSize = 8;
    /** 页脚文字大小 */
    private static int footerTextSize = 8;
    /** 行间距 */
    private static int rowSpacing = 15;
    /** 图标尺寸 */
    private static int iconSize = 25;
    /** 标题栏高度 */
    private static int titleBarHeight = 20;
    /** 表格分隔符线宽 */
    private static float ruleWidth = 3;
    /** 单元格内边距 */
    private static int cellPadding = 5;
    /** 内部元素间距 */
    private static int innerPadding = 3;

    /**
     * Total weight the row helpers divide by. It may exceed the sum of the staged weights to leave
     * the right part of a row empty: one weight of 1 over a sum of 2 gives a 260-wide cell on the
     * default page. Zero makes the helpers add up columnWeights instead.
     */
    private static float rowWeightSum = 0.0f;
    /**
     * Key-value pairs for drawKeyValueTable, with the key at index 0 and the value at index 1.
     * Pair i takes its width from columnWeights entry i.
     */
    private static List<String[]> cellPairs = new ArrayList<>();
    /**
     * Cell strings for drawTableRow and drawMultiColumnRow. Entry i lines up with columnWeights
     * entry i.
     */
    private static List<String> cellTexts = new ArrayList<>();
    /**
     * Shared by both kinds of table, so it is filled together with whichever of cellPairs or
     * cellTexts is being staged. Centred cells need one weight per cell. Left-aligned cells need
     * one fewer, since only the widths of earlier columns are added up.
     */
    private static List<Float> columnWeights = new ArrayList<>();

    /**
     * Sets textPaint to textSize as a side effect, so measurements taken on the same paint
     * afterwards use that size. Returns one line's height, descent minus ascent, which is the L of
     * the height helpers.
     */
    private static float measureLineHeight(Paint textPaint, int textSize) {
        textPaint.setTextSize(textSize);
        return textPaint.descent() - textPaint.ascent();
    }

    /**
     * role 按比例缩放所有尺寸
     */
    public static void scale(int ratio) {
        // Multiplies in place, so two calls with 2 leave every size at four times its default
        // until resetDimensions runs. Int fields stay exact because ratio is an int. Pages that
        // are already open keep the size they were created with.
        pageWidth *= ratio;
        pageHeight *= ratio;
        sideMargin *= ratio;
        verticalMargin *= ratio;
        // separatorThickness grows at a quarter of the ratio and never drops below 2. Ratio 4
        // gives 2 * 4 / 4 = 2, ratio 8 gives 4, and ratio 1 gives 0, which stays at 2.
        separatorThickness = (separatorThickness * ratio / 4) >= 2 ? (separatorThickness * ratio / 4) : 2;
        titleTextSize *= ratio;
        bodyTextSize *= ratio;
        smallTextSize *= ratio;
        footerTextSize *= ratio;
        rowSpacing *= ratio;
        iconSize *= ratio;
        titleBarHeight *= ratio;
        ruleWidth *= ratio;
        cellPadding *= ratio;
        innerPadding *= ratio;
    }

    /**
     * role 恢复默认值
     */
    public static void resetDimensions() {
        // These literals must match the field initialisers, or a report drawn after a reset would
        // be laid out differently from the first one.
        pageWidth = 600;
        pageHeight = 850;
        sideMargin = 40;
        verticalMargin = 40;
        separatorThickness = 2;
        titleTextSize = 10;
        bodyTextSize = 8;
        smallTextSize = 8;
        footerTextSize = 8;
        rowSpacing = 15;
        iconSize = 25;
        titleBarHeight = 20;
        ruleWidth = 3;
        cellPadding = 5;
        innerPadding = 3;
    }

    /**
     * role 清除所有添加到表格变量中的元素
     */
    protected static void clearCells() {
        // Each table is built by appending, so this must run before one is staged. It also sets
        // rowWeightSum back to 0, which the row helpers read as a request to sum the weights
        // themselves.
        rowWeightSum = 0.0f;
        cellPairs.clear();
        cellTexts.clear();
        columnWeights.clear();
    }

    /**
     * Returns true only once writeTo, flush and close have all completed. Any exception from the
     * stream or from PdfDocument.writeTo is logged at debug level and gives false. writeTo needs
     * every page finished, which the draw methods do before they return; the document is not
     * closed here, so the caller still owns it.
     */
    public static boolean writePdfToFile(PdfDocument pdfDocument, String fileName) {
        boolean result = false;
        File file = new File(fileName);
        try {
            // the export directory (DeviceConfigurator under the app's storage root) may not
            // exist yet: nothing else creates it
            File dir = file.getParentFile();
            // The result of mkdirs is not checked. If the folder still cannot be made, opening the
            // stream throws and the method returns false.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Opening the stream creates the file or truncates an existing one, so a second write
            // to the same name replaces the earlier PDF.
            FileOutputStream fos = new FileOutputStream(file);
            pdfDocument.writeTo(fos);
            fos.flush();
            fos.close();
            // Reached only when writing and closing both succeeded.
            result = true;
        } catch (Exception e) {
            Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "writePDF2File Exception:" + e);
        }
        return result;
    }

    /**
     * role 页面处理（创建新页/切页）
     */
    protected static int startPageIfNeeded(PdfDocument pdfDocument, int curPageNum, float curY,
                                           List<PdfDocument.PageInfo> pageInfos, List<PdfDocument.Page> pages, int pageIndicator) {
        // True only on the first call of a draw method, while both lists are still empty.
        // curPageNum is 0 then, so pageInfos.get(curPageNum) is the PageInfo just added.
        if (0 == pageInfos.size() && 0 == pages.size()) {
            // Sizes are cast to int because PdfDocument.PageInfo takes int dimensions. Each page
            // gets the size that is current when it is opened.
            pageInfos.add(new PdfDocument.PageInfo.Builder((int) pageWidth, (int) pageHeight, 1).create());
            pages.add(pdfDocument.startPage(pageInfos.get(curPageNum)));
            // The returned index is 0 after this first call, whatever value the caller passed.
            curPageNum = 0;
        }
        // Opens at most one new page per call. A block whose predicted bottom lies below
        // pageHeight - verticalMargin (810 with the defaults) moves to a fresh page. A block taller
        // than a whole page is still drawn on that one page and runs past its bottom. The outgoing
        // page gets its number before finishPage, because a finished page's canvas can no longer
        // be drawn on.
        if (curY > pageHeight - verticalMargin) {
            // This is the same formula a draw method uses for its last page, so page k of one call
            // gets pageIndicator + k + 1.
            drawPageNumber(pages.get(curPageNum).getCanvas(), pageIndicator + curPageNum + 1);
            pdfDocument.finishPage(pages.get(curPageNum));
            // pageInfos and pages grow in step, one entry per page, so curPageNum indexes the same
            // page in both lists.
            curPageNum++;
            pageInfos.add(new PdfDocument.PageInfo.Builder((int) pageWidth, (int) pageHeight, 1).create());
            pages.add(pdfDocument.startPage(pageInfos.get(curPageNum)));
        }
        // Returns the index of the open page. Callers detect a break by comparing it with the
        // index they passed in, then move their y values onto the new page.
        return curPageNum;
    }

    /**
     * Used only for the page-break check of the settings table. rowSpacing / 2 is integer division,
     * so it is 7 with the default 15. Example: 3 rows give titleBarHeight + 3 * (rowSpacing + L) + 7.
     */
    private static float getRowOffset(TextPaint textPaint, int count) {
        textPaint.setTextSize(bodyTextSize);
        return titleBarHeight + (rowSpacing
                + (textPaint.descent() - textPaint.ascent())) * count + rowSpacing / 2;
    }

    /**
     * role 计算一段行高
     */
    private static float getRowsBlockHeight(TextPaint textPaint, int realMeasuredCount) {
        // Height of the title bar plus, per instrument, a subtitle bar, two key-value tables (4L +
        // 2 * innerPadding) and 2.5 * rowSpacing of gaps. The first instrument has no gap above its
        // subtitle, so the estimate ends one rowSpacing below the drawn rows. Zero instruments give
        // just the title bar.
        textPaint.setTextSize(bodyTextSize);
        // Example for two instruments with the defaults: 20 + (20 + 37.5 + 4L + 6) * 2 = 147 + 8L.
        return titleBarHeight * 1 + (titleBarHeight * 1
                + rowSpacing * 2.5f
                + (textPaint.descent() - textPaint.ascent()) * 4
                + innerPadding * 2) * realMeasuredCount;
    }

    /**
     * Height of a title bar followed by one key-value table. It is titleBarHeight for the bar,
     * rowSpacing/2 before the table, the table's 2L + innerPadding, and a rowSpacing gap after.
     * Leaves textPaint at bodyTextSize.
     */
    private static float getSectionHeight(TextPaint textPaint) {
        textPaint.setTextSize(bodyTextSize);
        // With the defaults this is 20 + 22.5 + 2L + 3 = 45.5 + 2L.
        return titleBarHeight + 1.5f * rowSpacing
                + (textPaint.descent() - textPaint.ascent()) * 2 + innerPadding;
    }

    /**
     * Returns exactly what getSectionHeight returns: a title bar over one key-value table. The
     * bump report predicts its calibration summary section with it, and that section draws one
     * table under its bar.
     */
    private static float getSummaryHeight(TextPaint textPaint) {
        textPaint.setTextSize(bodyTextSize);
        return titleBarHeight + 1.5f * rowSpacing
                + (textPaint.descent() - textPaint.ascent()) * 2 + innerPadding;
    }

    /**
     * Height of a title bar followed by two stacked key-value tables. The gaps are rowSpacing/2
     * before the first table, rowSpacing between the tables, and rowSpacing after. That gives
     * titleBarHeight + 2.5 * rowSpacing + 4L + 2 * innerPadding.
     */
    private static float getResultHeaderHeight(TextPaint textPaint) {
        // With the defaults this is 20 + 37.5 + 4L + 6 = 63.5 + 4L. The calibration report uses it
        // for its summary section, which draws two tables.
        textPaint.setTextSize(bodyTextSize);
        return titleBarHeight + rowSpacing * 2.5f
                + (textPaint.descent() - textPaint.ascent()) * 4 + innerPadding * 2;
    }

    /**
     * infoCount includes the header row, so callers pass entries + 1. The regular height is the
     * title bar, rowSpacing/2 before the header row and rowSpacing between rows, plus one extra
     * rowSpacing. The fixed minimum 1.5 * rowSpacing + 2L + innerPadding is used instead whenever it
     * is larger.
     */
    private static float getInfoListHeight(TextPaint textPaint, int infoCount) {
        textPaint.setTextSize(bodyTextSize);
        // measureLineHeight sets body size again, so both candidates use the same line height L.
        float irregular = rowSpacing * 1.5f + measureLineHeight(textPaint, bodyTextSize) * 2 + innerPadding;
        // Example with two information entries, so infoCount is 3: 20 + 15 * 3.5 + 3L = 72.5 + 3L.
        // That is larger than the minimum 25.5 + 2L, so the regular value is returned.
        float regular = titleBarHeight * 1 + rowSpacing * (infoCount + 0.5f) + (textPaint.descent() - textPaint.ascent()) * infoCount;
        return (irregular < regular) ? regular : irregular;
    }

    /**
     * Returns the same value as getResultHeaderHeight: a title bar over two stacked key-value
     * tables with their gaps. It predicts the instrument-tested section of the bump and
     * calibration reports and the revised instrument section of the policy report.
     */
    private static float getTableHeaderHeight(TextPaint textPaint) {
        textPaint.setTextSize(bodyTextSize);
        return titleBarHeight + 2.5f * rowSpacing
                + (textPaint.descent() - textPaint.ascent()) * 4 + innerPadding * 2;
    }

    /**
     * Height of two header bars (titleBarHeight each) plus n rows, with a rowSpacing/2 gap before the
     * first row and rowSpacing between rows. The extra rowSpacing leaves a gap after the table. An
     * empty result list gives 2 * titleBarHeight + rowSpacing/2.
     */
    private static float getResultRowHeight(TextPaint textPaint, int realRowCount) {
        textPaint.setTextSize(bodyTextSize);
        // Example with three result rows: 40 + 15 * 3.5 + 3L = 92.5 + 3L.
        return titleBarHeight * 2 + rowSpacing * (realRowCount + 0.5f) + (textPaint.descent() - textPaint.ascent()) * realRowCount;
    }

    /**
     * Predicts one policy result block of alarmCount rows. Drawn, the block reaches its top plus 3
     * * rowSpacing + title height + (alarmCount + 1) * L + separatorThickness + (alarmCount + 5) *
     * innerPadding. With a one-line title that is this formula less 1.5 * rowSpacing, which
     * remains inside the background band as bottom padding.
     */
    private static float getSensorBlockHeight(TextPaint textPaint, int alarmCount) {
        textPaint.setTextSize(bodyTextSize);
        // Example with the defaults and two rows: 67.5 + 4L + 2 + 21 = 90.5 + 4L.
        return rowSpacing * 4.5f
                + (textPaint.descent() - textPaint.ascent()) * (alarmCount + 2)
                + separatorThickness + (alarmCount + 5) * innerPadding;
    }

    /**
     * role 计算多行传感器Table的占用高度
     */
    private static float getSensorRowsHeight(TextPaint textPaint, int alarmCount) {
        // Height of the title bar plus, per sensor, two key-value tables and 2 * rowSpacing of
        // gaps, plus half a rowSpacing. The first sensor's gap above is only rowSpacing/2, so the
        // estimate ends one rowSpacing below the last drawn table. Callers skip the section when
        // there are no sensors.
        textPaint.setTextSize(bodyTextSize);
        // Example: three sensors with the defaults give 20 + (30 + 4L + 6) * 3 + 7 = 135 + 12L,
        // where rowSpacing / 2 truncates to 7.
        return titleBarHeight * 1 + (titleBarHeight * 0 + rowSpacing * 2
                + (textPaint.descent() - textPaint.ascent()) * 4
                + innerPadding * 2) * alarmCount + rowSpacing / 2;
    }

    /**
     * role 计算多行文本占用高度
     */
    private static float getWrappedTextHeight(TextPaint textPaint, String text) {
        // Counts the description's lines as floor(text width / content width) + 1 at
        // smallTextSize. The count uses raw width, not word breaks. Example: 1100 px of text on a
        // 520 content width counts as 2 + 1 = 3 lines. The rest is the title bar, 2.5 * rowSpacing,
        // three body lines and 4 * innerPadding. The paint ends at bodyTextSize.
        textPaint.setTextSize(smallTextSize);
        int width = (int)(textPaint.measureText(text));
        float blockHeight = (textPaint.descent() - textPaint.ascent())
                * ((int) (width / (pageWidth - sideMargin * 2)) + 1);
        textPaint.setTextSize(bodyTextSize);
        // For a three-line description with the defaults this is 20 + 37.5 + 3S + 3L + 12, where S
        // is one line at smallTextSize. Both sizes are 8 by default, so S equals L.
        return titleBarHeight + rowSpacing * 2.5f
                + blockHeight + (textPaint.descent() - textPaint.ascent()) * 3
                + innerPadding * 4;
    }

    /**
     * Draws the bump test report on as many pages as its sections need. The sections are a centred
     * header, the calibration summary, the instrument tested, a list of further instruments,
     * detail results, an information list, then per-sensor tables and alarm settings. indicator
     * offsets the page numbers. On success the last page is numbered and finished, and
     * pageIndicator + index + 1 is returned, the same value given to drawPageNumber. After a
     * JSONException the open page is finished and -1 is returned; pages finished at earlier breaks
     * stay in pdfDocument either way.
     */
    public static int drawBumpTestPage(PdfDocument pdfDocument, ReportData reportData, int indicator) {
        int index = 0;
        int pageIndicator = indicator;

        // The first section starts at the top margin. From here on yPosition holds the top of the
        // section being drawn.
        float yPosition = verticalMargin;
        List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
        List<PdfDocument.Page> pages = new ArrayList<>();
        // The application instance supplies the localized strings and colours. Every label text
        // comes from string resources and every value from the JSON.
        Context context = MCSApplication.getInstance();
        Resources resources = context.getResources();
        // The report is serialized by ReportJsonBuilder and parsed back below, so the JSON's keys,
        // not ReportData's fields, decide what is drawn. A missing key raises JSONException and
        // ends drawing.
        String jsonForBumpTest = ReportJsonBuilder.getInstance().withReportData(reportData).toJson();
        // Logged in two halves split at length / 2, so the two lines together hold the whole
        // string.
        Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawBumpTestPage jsonForBumpTest:" + jsonForBumpTest.substring(0, jsonForBumpTest.length() / 2));
        Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawBumpTestPage jsonForBumpTest:" + jsonForBumpTest.substring(jsonForBumpTest.length() / 2, jsonForBumpTest.length()));
        try {
            /** step 1:解析JSON并设定画笔 */
            JSONObject jsonObject = new JSONObject(jsonForBumpTest);
            // One TextPaint is shared by every helper in this method. The helpers set the size and
            // weight they need, so the paint's state changes with each call.
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(bodyTextSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Paint paint = new Paint();
            // One fill paint serves every rectangle and divider. Each helper sets its colour right
            // before drawing, so no colour carries over between helpers.
            paint.setStyle(Paint.Style.FILL);

            // 新建第一页
            index = startPageIfNeeded(pdfDocument, index, yPosition, pageInfos, pages, pageIndicator);
            // This cannot be true after that first call. The same guard follows every later page
            // check.
            if (index > 0) {
                yPosition = verticalMargin;
            }
            int oldIndex;
            Canvas canvas;
            float nextY;
            float rowY;

            /** step 2:Header区域页面绘制* */
            {
                // The header needs both title and subTitle keys; if either one is missing, drawing
                // ends with a JSONException.
                JSONObject head = jsonObject.getJSONObject("header");
                String headerTitle = head.getString("title");
                String subTitle = head.getString("subTitle");
                canvas = pages.get(index).getCanvas();
                // drawTitle leaves the paint bold at title size. drawCenteredLine sets it back to
                // body size without bold and returns the subtitle's bottom, and one rowSpacing
                // below that the first section begins.
                float titleBottom = drawTitle(headerTitle, canvas, textPaint, yPosition);
                yPosition = drawCenteredLine(subTitle, canvas, textPaint, titleBottom) + rowSpacing;

                // nextY is the predicted bottom of the summary section that starts at yPosition,
                // and it becomes the start of the next section.
                nextY = yPosition + getSummaryHeight(textPaint);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    // Keeps the section's height while moving it to the new page: a section
                    // predicted from 780 to 850 becomes 40 to 110.
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }
            }

            /** step 3:Calibration区域页面绘制* */
            {
                canvas = pages.get(index).getCanvas();
                // Reads summary.calibrationSummary. Its three strings fill the first three cells
                // of the table.
                JSONObject calibrationSummary = jsonObject.getJSONObject("summary").getJSONObject("calibrationSummary");
                // drawCellText returns the bottom of the title bar. The table starts rowSpacing /
                // 2 below it, which is 7 with the defaults.
                rowY = drawCellText(context.getString(R.string.calibration_summary),
                        resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition, paint, textPaint, canvas,
                        resources.getColor(R.color.colorPrimary));

                clearCells();
                cellPairs.add(new String[]{context.getString(R.string.bump_performed_on), calibrationSummary.getString("calibrationPerformedOn")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.bump_fresh_air), calibrationSummary.getString("freshAirCalibration")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.recommend_action), calibrationSummary.getString("RecommendedAction")});
                columnWeights.add(1.0f);
                // The blank fourth pair keeps each filled pair at a quarter of the content width,
                // 520 / 4 = 130 with the defaults, and leaves the last quarter empty.
                cellPairs.add(new String[]{"", ""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                // Its bottom is discarded. The next section starts at nextY, so the height helper,
                // not the drawn table, sets the gap after a section.
                drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing / 2, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
            }

            JSONObject test = jsonObject.getJSONObject("test");
            String testTitle = test.getString("title");
            JSONObject instrumentTested = test.getJSONObject("instrumentTested");
            textPaint.setTextSize(bodyTextSize);
            // Moves to the predicted bottom of the summary section.
            yPosition = nextY;
            nextY = yPosition + getTableHeaderHeight(textPaint);
            oldIndex = index;
            index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
            if (index > oldIndex) {
                nextY = nextY - yPosition + verticalMargin;
                yPosition = verticalMargin;
            }

            /** step 4 : test,检测对象区域页面绘制* */
            {
                canvas = pages.get(index).getCanvas();
                rowY = drawCellText(testTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white), titleBarHeight,
                        yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));

                clearCells();
                cellPairs.add(new String[]{context.getString(R.string.product_name), instrumentTested.getString("productName")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.model_name), instrumentTested.getString("modelName")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.serial_number), instrumentTested.getString("serialNumber")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                // The bottom of the first table is kept so that the second table can be placed
                // below it.
                rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing / 2, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                // Two blank pairs put the firmware pair in the third quarter, under the serial
                // number of the table above.
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.firmware), instrumentTested.getString("firmWare")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                // The full rowSpacing between the tables matches the 2.5 * rowSpacing that
                // getTableHeaderHeight counts: a half above the first table, one between the
                // tables, and one after.
                drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
            }

            /** step 5 autorae region page generate * */
            {
                // This object holds a title and a list of instruments, each with a subtitle and an
                // instrumentTested object.
                JSONObject autorae = jsonObject.getJSONObject("autorae");
                String autoraeTitle = autorae.getString("title");
                JSONArray autoraeList = autorae.getJSONArray("autoraeList");
                // With no entries only the section title bar is drawn, and getRowsBlockHeight
                // returns just titleBarHeight.
                int realMeasuredCount = autoraeList.length();
                yPosition = nextY;
                // The whole list is predicted as one block, so it moves to a new page as a unit
                // rather than being split between pages.
                nextY = yPosition + getRowsBlockHeight(textPaint, realMeasuredCount);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }

                canvas = pages.get(index).getCanvas();
                rowY = drawCellText(autoraeTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));
                // rowY carries the bottom of each instrument's second table into the next
                // iteration, where the next subtitle bar starts.
                for (int i = 0; i < realMeasuredCount; i++) {
                    JSONObject autoraeObj = autoraeList.getJSONObject(i);
                    JSONObject autoraeInstrument = autoraeObj.getJSONObject("instrumentTested");
                    String subTitle = autoraeObj.getString("subtitle");

                    // Later instruments are a rowSpacing below the previous instrument's second
                    // table. The first sits directly under the section title bar.
                    float subTitleBottom = drawCellText(subTitle, resources.getColor(R.color.colorOrgPreviousButtonColor), resources.getColor(R.color.colorPrimary),
                            titleBarHeight, rowY + ((i == 0) ? 0 : rowSpacing), paint, textPaint, canvas,
                            resources.getColor(R.color.colorOrgPreviousButtonColor));

                    clearCells();
                    cellPairs.add(new String[]{context.getString(R.string.product_name), autoraeInstrument.getString("productName")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{context.getString(R.string.model_name), autoraeInstrument.getString("modelName")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{context.getString(R.string.serial_number), autoraeInstrument.getString("serialNumber")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    rowWeightSum = 4.0f;
                    // firstBottom holds the first table's bottom so the second table follows it.
                    // rowY is updated only by the second table.
                    float firstBottom = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, subTitleBottom + rowSpacing / 2, paint, textPaint,
                            canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                    clearCells();
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{context.getString(R.string.firmware), autoraeInstrument.getString("firmWare")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    rowWeightSum = 4.0f;
                    rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, firstBottom + rowSpacing, paint, textPaint,
                            canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                }
            }
            /** step 6 bump detail region page generate * */
            {
                JSONObject calibrationDetailResults = jsonObject.getJSONObject("detail").getJSONObject("calibrationDetailResults");
                String calibrationDetailResultsTitle = context.getString(R.string.calibration_details_results);
                textPaint.setTextSize(bodyTextSize);
                yPosition = nextY;
                // A title bar plus one key-value table, which matches the detail section drawn
                // below.
                nextY = yPosition + getSectionHeight(textPaint);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }

                canvas = pages.get(index).getCanvas();
                rowY = drawCellText(calibrationDetailResultsTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));

                clearCells();
                cellPairs.add(new String[]{context.getString(R.string.audible_alarm), calibrationDetailResults.getString("audibleAlarm")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.visual_alarm), calibrationDetailResults.getString("visualAlarm")});
                columnWeights.add(1.0f);
                // The two blank pairs keep the audible and visual alarm cells at quarter width.
                cellPairs.add(new String[]{ "",  ""});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{ "", ""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing / 2, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
            }

            /** step 7 information region page generate * */
            {
                // Each element becomes one data row below a header bar and a row of column titles.
                JSONArray information = jsonObject.getJSONArray("information");
                String infoTitle = context.getString(R.string.info_list);
                int realMeasuredCount = information.length();
                yPosition = nextY;
                // realMeasuredCount + 1 counts the column title row together with the data rows.
                nextY = yPosition + getInfoListHeight(textPaint, realMeasuredCount + 1);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }

                canvas = pages.get(index).getCanvas();

                clearCells();
                cellTexts.add(infoTitle);
                // Weights 4.5, 2 and 2 over 8.5 split the 520 content width into about 275.3,
                // 122.4 and 122.4.
                columnWeights.add(9.0f / 2);
                cellTexts.add(context.getString(R.string.calibration_inlet));
                columnWeights.add(2.0f);
                cellTexts.add(context.getString(R.string.concentration));
                columnWeights.add(2.0f);
                rowWeightSum = 17.0f / 2;
                rowY = drawMultiColumnRow(cellTexts, resources.getColor(R.color.colorOrgPreviousButtonColor),
                        resources.getColor(R.color.colorOrgLevel2ContainerColor),
                        titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary),
                        columnWeights, rowWeightSum, -1);
                // Fills from the header bar's bottom to the predicted end of the section. It is
                // drawn before the rows so they paint over it, and its height follows
                // getInfoListHeight rather than the rows actually drawn.
                drawHorizontalRule(rowY, nextY, canvas, resources.getColor(R.color.colorPrimary), paint);

                clearCells();
                cellTexts.add(context.getString(R.string.inlet));
                columnWeights.add(1.0f);
                cellTexts.add(context.getString(R.string.calibration_lot_no));
                columnWeights.add(1.0f);
                cellTexts.add(context.getString(R.string.expiration_date));
                // 1 + 1 + 2.5 equals the 4.5 of the header's first cell, and the blank cell of
                // weight 4 spans the two 2-weight header cells, so the column titles line up with
                // the header bar above.
                columnWeights.add(5.0f / 2);
                cellTexts.add("");
                columnWeights.add(4.0f);
                rowWeightSum = 17.0f / 2;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + rowSpacing / 2, paint, textPaint, canvas, context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                // Each lot number is compared only with the row directly before it, so a lot
                // number that comes back after a different one is printed again.
                String lastLotNO = "";
                for (int i = 0; i < realMeasuredCount; i++) {
                    clearCells();
                    JSONObject info = information.getJSONObject(i);
                    String inlet = info.getString("inlet");
                    String lotNO = info.getString("lotNO");
                    String expirationDate = info.getString("expirationDate");
                    String gas = info.getString("gas");
                    String concentration = info.getString("concentration");
                    // 同一批号只显示一次批号信息
                    if (lastLotNO.equals(lotNO)) {
                        // Weights 1, 1, 2.5, 2 and 2 over 8.5 put gas and concentration under the
                        // two 2-weight header cells. Weights are added in the same order as texts,
                        // so index i of both lists belongs to one cell.
                        columnWeights.add(1.0f);
                        cellTexts.add("");
                        columnWeights.add(1.0f);
                        cellTexts.add("");
                        columnWeights.add(5.0f / 2);
                        cellTexts.add("");
                        columnWeights.add(2.0f);
                        cellTexts.add(gas);
                        columnWeights.add(2.0f);
                        cellTexts.add(concentration);
                    } else {
                        columnWeights.add(1.0f);
                        cellTexts.add(inlet);
                        columnWeights.add(1.0f);
                        cellTexts.add(lotNO);
                        columnWeights.add(5.0f / 2);
                        cellTexts.add(expirationDate);
                        columnWeights.add(2.0f);
                        cellTexts.add(gas);
                        columnWeights.add(2.0f);
                        cellTexts.add(concentration);
                    }
                    rowWeightSum = 17.0f / 2;
                    // Data rows are a full rowSpacing apart, while the column title row sat only
                    // rowSpacing / 2 under the header bar.
                    rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                            rowY + rowSpacing, paint, textPaint, canvas, context.getResources().getColor(R.color.white),
                            context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    // Remembered even when this row's lot was blanked, so a run of equal lot
                    // numbers stays blanked after its first row.
                    lastLotNO = lotNO;
                }
            }

            // The 20 is a literal and does not follow scale(): at ratio 2 this gap stays 20 while
            // titleBarHeight becomes 40.
            yPosition = nextY + 20;

            /** step 8 sensor region page generate* */
            {
                // Resets body size before the sensor height is predicted and the section is drawn.
                textPaint.setTextSize(bodyTextSize);
                // An array of per-sensor objects. Its length decides whether the section is drawn
                // at all.
                JSONArray sensorInformation = jsonObject.getJSONArray("sensorInformation");
                int realMeasuredCount = sensorInformation.length();
                // An empty list draws nothing here, and yPosition stays at nextY + 20 for the
                // settings table.
                if (realMeasuredCount > 0) {
                    // Predicted from the section's start, which is 20 below the information
                    // section's predicted end.
                    nextY = yPosition + getSensorRowsHeight(textPaint, realMeasuredCount);
                    oldIndex = index;
                    index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                    // 切换页面后的处理
                    if (index > oldIndex) {
                        nextY = nextY - yPosition + verticalMargin;
                        yPosition = verticalMargin;
                    }

                    canvas = pages.get(index).getCanvas();

                    rowY = drawCellText(context.getString(R.string.calibration_sensors_information),
                            resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorOrgPreviousButtonColor),
                            titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));
                    for (int i = 0; i < realMeasuredCount; i++) {
                        if (i % 2 == 1) {
                            // Every second sensor gets a colorPrimary band, drawn before its rows.
                            // With L as one body line, the two key-value tables span rowSpacing +
                            // (2L + innerPadding) + rowSpacing + (2L + innerPadding) from rowY.
                            // Ending the band at rowY + 2.5 * rowSpacing + 4L + 2 * innerPadding
                            // leaves half a rowSpacing below the last line, matching the half
                            // rowSpacing above.
                            drawHorizontalRule(rowSpacing / 2 + rowY, rowSpacing * 2.5f + rowY
                                            + measureLineHeight(textPaint, bodyTextSize) * 4 + innerPadding * 2, canvas,
                                    resources.getColor(R.color.colorPrimary), paint);
                        }
                        JSONObject sensorInfo = sensorInformation.getJSONObject(i);
                        clearCells();
                        cellPairs.add(new String[]{context.getString(R.string.sensor_installed), sensorInfo.getString("sensorInstalled")});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{context.getString(R.string.serial_number), sensorInfo.getString("serialNumber")});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{context.getString(R.string.status), sensorInfo.getString("status")});
                        columnWeights.add(3.0f/2);
                        cellPairs.add(new String[]{context.getString(R.string.calibration_next_calibration_due), sensorInfo.getString("nextCalibrationDue")});
                        columnWeights.add(5.0f/2);
                        cellPairs.add(new String[]{context.getString(R.string.due), sensorInfo.getString("due")});
                        columnWeights.add(2.0f);
                        // Weights 2, 2, 1.5, 2.5 and 2 over 10 give cells of 104, 104, 78, 130 and
                        // 104 on the 520 content width.
                        rowWeightSum = 10.0f;
                        // The first sensor's table sits half a rowSpacing below the title bar, and
                        // later sensors a full rowSpacing below the previous one.
                        float firstBottom = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum,
                                rowY + ((i == 0) ? rowSpacing / 2 : rowSpacing), paint, textPaint, canvas,
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                        clearCells();
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(3.0f/2);
                        // Placed in the fourth column, under next calibration due in the table
                        // above.
                        cellPairs.add(new String[]{context.getString(R.string.warranty_expires), sensorInfo.getString("warrantyExpires")});
                        columnWeights.add(5.0f/2);
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(2.0f);
                        rowWeightSum = 10.0f;
                        rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum,
                                firstBottom + rowSpacing, paint, textPaint, canvas,
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    }
                    // Settings start at the predicted end of the sensor section, not at its drawn
                    // bottom.
                    yPosition = nextY;
                }

                // This key is read even when the sensor list was empty, so it must be present
                // either way.
                JSONArray settings = jsonObject.getJSONArray("settings");
                realMeasuredCount = settings.length();
                if (realMeasuredCount > 0) {
                    oldIndex = index;
                    // Only the page check uses this predicted height. nextY is not updated because
                    // nothing after this table reads it.
                    index = startPageIfNeeded(pdfDocument, index, yPosition + getRowOffset(textPaint, realMeasuredCount),
                            pageInfos, pages, pageIndicator);

                    // 切换页面后的处理
                    if (index > oldIndex) {
                        // Only yPosition moves on a break, since no later section reads nextY.
                        yPosition = verticalMargin;
                    }

                    canvas = pages.get(index).getCanvas();

                    clearCells();
                    cellTexts.add(context.getString(R.string.gas));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_low));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_high));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_stel));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_twa));
                    columnWeights.add(1.0f);
                    // Five equal weights make each column 520 / 5 = 104 wide.
                    rowWeightSum = 5.0f;
                    rowY = drawMultiColumnRow(cellTexts, resources.getColor(R.color.colorOrgPreviousButtonColor),
                            resources.getColor(R.color.colorOrgLevel2ContainerColor),
                            titleBarHeight, yPosition, paint, textPaint, canvas,
                            resources.getColor(R.color.colorPrimary),
                            columnWeights, rowWeightSum, -1);
                    for (int i = 0; i < realMeasuredCount; i++) {
                        if (i % 2 == 1) {
                            // An odd row starts at rowY + rowSpacing and is one line tall. The band
                            // therefore reaches half a rowSpacing above and below it. It must be
                            // drawn before the row so the row paints on top.
                            drawHorizontalRule(rowSpacing / 2 + rowY, rowSpacing * 1.5f + rowY + measureLineHeight(textPaint, bodyTextSize),
                                    canvas, resources.getColor(R.color.colorPrimary), paint);
                        }
                        JSONObject info = settings.getJSONObject(i);
                        clearCells();
                        cellTexts.add(info.getString("alarmName"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("low"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("high"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("stel"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("twa"));
                        columnWeights.add(1.0f);
                        rowWeightSum = 5.0f;
                        // The first row sits half a rowSpacing under the column title bar, and
                        // later rows are a full rowSpacing apart.
                        rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                                rowY + ((i == 0) ? rowSpacing / 2 : rowSpacing), paint, textPaint, canvas,
                                context.getResources().getColor(R.color.white),
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    }
                }
            }

            // 写入页码
            int realPageNumber = pageIndicator + index + 1;
            // canvas belongs to the open page, because every startPageIfNeeded call above is
            // followed by a fresh getCanvas before drawing.
            drawPageNumber(canvas, realPageNumber);

            // 结束当前页
            pdfDocument.finishPage(pages.get(index));
            return realPageNumber;

        } catch (JSONException e) {
            Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawBumpTestPage JSONException:" + e);
        }
        // After a JSONException the open page is finished without a page number. Pages left at
        // earlier breaks already carry theirs, and -1 tells the caller the report is incomplete.
        pdfDocument.finishPage(pages.get(index));
        return -1;
    }

    /**
     * Draws the calibration report with the same pagination scheme as drawBumpTestPage. The
     * sections are the header, a two-table calibration summary, the instrument tested, the
     * instrument list unless reportData is a ReportBodyData, detail results, the information list,
     * one result table per sensor, sensor information and alarm settings. It returns the number
     * given to the last page, or -1 after a JSONException, as the bump report does.
     */
    public static int drawCalibrationPage(PdfDocument pdfDocument, ReportData reportData, int indicator) {
        int index = 0;
        int pageIndicator = indicator;

        float yPosition = verticalMargin;
        List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
        List<PdfDocument.Page> pages = new ArrayList<>();
        Context context = MCSApplication.getInstance();
        Resources resources = context.getResources();
        // The flag picks the JSON variant, and step 5 applies the same instanceof test to decide
        // whether the instrument list is drawn.
        String jsonForCalibration = ReportJsonBuilder.getInstance().withReportData(reportData).toCalibrationJson(reportData instanceof ReportBodyData);
        Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawCalibrationPage jsonForCalibration:" + jsonForCalibration.substring(0, jsonForCalibration.length() / 2));
        Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawCalibrationPage jsonForCalibration:" + jsonForCalibration.substring(jsonForCalibration.length() / 2, jsonForCalibration.length()));
        try {

            /** step 1:解析JSON并设定画笔 */
            JSONObject jsonObject = new JSONObject(jsonForCalibration);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(bodyTextSize);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            // 新建第一页
            index = startPageIfNeeded(pdfDocument, index, yPosition, pageInfos, pages, pageIndicator);
            if (index > 0) {
                yPosition = verticalMargin;
            }
            int oldIndex;
            Canvas canvas;
            float nextY;
            float rowY;

            /** step 2:Header区域页面绘制* */
            {
                JSONObject head = jsonObject.getJSONObject("header");
                String headerTitle = head.getString("title");
                String subTitle = head.getString("subTitle");
                canvas = pages.get(index).getCanvas();
                float titleBottom = drawTitle(headerTitle, canvas, textPaint, yPosition);
                yPosition = drawCenteredLine(subTitle, canvas, textPaint, titleBottom) + rowSpacing;

                // The calibration summary draws two key-value tables, so it is predicted with the
                // two-table height rather than getSummaryHeight.
                nextY = yPosition + getResultHeaderHeight(textPaint);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }
            }

            /** step 3:Calibration区域页面绘制* */
            {
                canvas = pages.get(index).getCanvas();
                JSONObject calibrationSummary = jsonObject.getJSONObject("summary").getJSONObject("calibrationSummary");
                rowY = drawCellText(context.getString(R.string.calibration_summary_title),
                        resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition, paint, textPaint, canvas,
                        resources.getColor(R.color.colorPrimary));

                clearCells();
                cellPairs.add(new String[]{context.getString(R.string.calibration_performed_on), calibrationSummary.getString("calibrationPerformedOn")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.fresh_air_calibration), calibrationSummary.getString("freshAirCalibration")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.recommend_action), calibrationSummary.getString("RecommendedAction")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"", ""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                // Unlike the bump report, the first table's bottom is kept here because a second
                // table follows.
                rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing / 2, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                // Zero, span and span 2 results fill the first three quarters, under the three
                // entries of the table above.
                cellPairs.add(new String[]{context.getString(R.string.zero_calibration), calibrationSummary.getString("zeroCalibration")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.span_calibration), calibrationSummary.getString("spanCalibration")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.span_2_calibration), calibrationSummary.getString("span2Calibration")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"", ""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
            }

            JSONObject test = jsonObject.getJSONObject("test");
            String testTitle = test.getString("title");
            JSONObject instrumentTested = test.getJSONObject("instrumentTested");
            // The test section starts at the summary section's predicted end.
            yPosition = nextY;
            nextY = yPosition + getTableHeaderHeight(textPaint);
            oldIndex = index;
            index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
            if (index > oldIndex) {
                nextY = nextY - yPosition + verticalMargin;
                yPosition = verticalMargin;
            }

            /** step 4 : test,检测对象区域页面绘制* */
            {
                canvas = pages.get(index).getCanvas();
                rowY = drawCellText(testTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));

                clearCells();
                cellPairs.add(new String[]{context.getString(R.string.product_name), instrumentTested.getString("productName")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.model_name), instrumentTested.getString("modelName")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.serial_number), instrumentTested.getString("serialNumber")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing / 2, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.firmware), instrumentTested.getString("firmWare")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{"" ,""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
            }

            /** step 5 autorae region page generate * */
            if (!(reportData instanceof ReportBodyData)) {
                JSONObject autorae = jsonObject.getJSONObject("autorae");
                String autoraeTitle = autorae.getString("title");
                JSONArray autoraeList = autorae.getJSONArray("autoraeList");
                int realMeasuredCount = autoraeList.length();
                yPosition = nextY;
                nextY = yPosition + getRowsBlockHeight(textPaint, realMeasuredCount);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }

                canvas = pages.get(index).getCanvas();

                rowY = drawCellText(autoraeTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition,
                        paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));
                for (int i = 0; i < realMeasuredCount; i++) {
                    JSONObject autoraeObj = autoraeList.getJSONObject(i);
                    JSONObject autoraeInstrument = autoraeObj.getJSONObject("instrumentTested");
                    String subTitle = autoraeObj.getString("subtitle");

                    float subTitleBottom = drawCellText(subTitle, resources.getColor(R.color.colorOrgPreviousButtonColor), resources.getColor(R.color.colorPrimary),
                            titleBarHeight, rowY + ((i == 0) ? 0 : rowSpacing), paint, textPaint, canvas,
                            resources.getColor(R.color.colorOrgPreviousButtonColor));

                    clearCells();
                    cellPairs.add(new String[]{context.getString(R.string.product_name), autoraeInstrument.getString("productName")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{context.getString(R.string.model_name), autoraeInstrument.getString("modelName")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{context.getString(R.string.serial_number), autoraeInstrument.getString("serialNumber")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    rowWeightSum = 4.0f;
                    float firstBottom = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, subTitleBottom + rowSpacing / 2, paint, textPaint,
                            canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                    clearCells();
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{context.getString(R.string.firmware), autoraeInstrument.getString("firmWare")});
                    columnWeights.add(1.0f);
                    cellPairs.add(new String[]{"" ,""});
                    columnWeights.add(1.0f);
                    rowWeightSum = 4.0f;
                    rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, firstBottom + rowSpacing, paint, textPaint,
                            canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                }
            }

            {
                JSONObject calibrationDetailResults = jsonObject.getJSONObject("detail").getJSONObject("calibrationDetailResults");
                String calibrationDetailResultsTitle = context.getString(R.string.calibration_details);
                // Detail starts after the instrument list or, when that list was skipped, after
                // the test section.
                yPosition = nextY;
                nextY = yPosition + getSectionHeight(textPaint);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }

                canvas = pages.get(index).getCanvas();
                rowY = drawCellText(calibrationDetailResultsTitle,
                        resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));

                clearCells();
                cellPairs.add(new String[]{context.getString(R.string.audible_alarm), calibrationDetailResults.getString("audibleAlarm")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{context.getString(R.string.visual_alarm), calibrationDetailResults.getString("visualAlarm")});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{ "",  ""});
                columnWeights.add(1.0f);
                cellPairs.add(new String[]{ "", ""});
                columnWeights.add(1.0f);
                rowWeightSum = 4.0f;
                drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum, rowY + rowSpacing / 2, paint, textPaint,
                        canvas, context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
            }

            /** step 7 information region page generate * */
            {
                JSONArray information = jsonObject.getJSONArray("information");
                int realMeasuredCount = information.length();
                yPosition = nextY;
                nextY = yPosition + getInfoListHeight(textPaint, realMeasuredCount + 1);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }

                canvas = pages.get(index).getCanvas();

                clearCells();
                String infoTitle = context.getString(R.string.info_list);
                cellTexts.add(infoTitle);
                columnWeights.add(9.0f / 2);
                cellTexts.add(context.getString(R.string.calibration_inlet));
                columnWeights.add(2.0f);
                cellTexts.add(context.getString(R.string.concentration));
                columnWeights.add(2.0f);
                rowWeightSum = 17.0f / 2;
                rowY = drawMultiColumnRow(cellTexts, resources.getColor(R.color.colorOrgPreviousButtonColor),
                        resources.getColor(R.color.colorOrgLevel2ContainerColor),
                        titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary),
                        columnWeights, rowWeightSum, -1);
                // The same band as in the bump report, from the header's bottom to the predicted
                // end of the section.
                drawHorizontalRule(rowY, nextY, canvas, resources.getColor(R.color.colorPrimary), paint);

                clearCells();
                cellTexts.add(context.getString(R.string.inlet));
                columnWeights.add(1.0f);
                cellTexts.add(context.getString(R.string.calibration_lot_no));
                columnWeights.add(1.0f);
                cellTexts.add(context.getString(R.string.expiration_date));
                columnWeights.add(5.0f / 2);
                cellTexts.add("");
                columnWeights.add(4.0f);
                rowWeightSum = 17.0f / 2;

                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + rowSpacing / 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                String lastLotNO = "";
                for (int i = 0; i < realMeasuredCount; i++) {
                    clearCells();
                    JSONObject info = information.getJSONObject(i);
                    String inlet = info.getString("inlet");
                    String lotNO = info.getString("lotNO");
                    String expirationDate = info.getString("expirationDate");
                    String gas = info.getString("gas");
                    String concentration = info.getString("concentration");
                    // 同一批号只显示一次批号信息
                    if (lastLotNO.equals(lotNO)) {
                        columnWeights.add(1.0f);
                        cellTexts.add("");
                        columnWeights.add(1.0f);
                        cellTexts.add("");
                        columnWeights.add(5.0f / 2);
                        cellTexts.add("");
                        columnWeights.add(2.0f);
                        cellTexts.add(gas);
                        columnWeights.add(2.0f);
                        cellTexts.add(concentration);
                    } else {
                        columnWeights.add(1.0f);
                        cellTexts.add(inlet);
                        columnWeights.add(1.0f);
                        cellTexts.add(lotNO);
                        columnWeights.add(5.0f / 2);
                        cellTexts.add(expirationDate);
                        columnWeights.add(2.0f);
                        cellTexts.add(gas);
                        columnWeights.add(2.0f);
                        cellTexts.add(concentration);
                    }
                    rowWeightSum = 17.0f / 2;
                    rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                            rowY + rowSpacing, paint, textPaint, canvas, context.getResources().getColor(R.color.white),
                            context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    lastLotNO = lotNO;
                }
            }

            /** step 6 result region page generate* */
            {
                // Result tables start 20 below the information section's predicted end, the same
                // gap the bump report leaves before its sensor section.
                yPosition = nextY + 20;
                textPaint.setTextSize(bodyTextSize);
                // Empties the staging lists. The group and title rows here use the local lists
                // below instead.
                clearCells();
                List<String> columnTitles = new ArrayList<>();
                List<String> groupTitles = new ArrayList<>();
                // Index 0 is replaced by each sensor's title in the loop. The two Reading cells
                // sit over the before and after columns.
                groupTitles.add("");
                groupTitles.add("Reading");
                groupTitles.add("Reading");
                List<Float> columnWidths = new ArrayList<>();
                List<Float> groupWidths = new ArrayList<>();

                // 列宽取各列标题文字宽度
                String sensorsTitle = context.getString(R.string.sensors_name);
                columnTitles.add(sensorsTitle);
                float sensorsWidth = textPaint.measureText(sensorsTitle);
                columnWidths.add(sensorsWidth);
                String gasTitle = context.getString(R.string.calibration_result_gas_type);
                columnTitles.add(gasTitle);
                float gasWidth = textPaint.measureText(gasTitle);
                columnWidths.add(gasWidth);
                String resultTitle = context.getString(R.string.summary_table_column_result);
                columnTitles.add(resultTitle);
                float resultWidth = textPaint.measureText(resultTitle);
                columnWidths.add(resultWidth);
                String concentrationTitle = context.getString(R.string.concentration);
                columnTitles.add(concentrationTitle);
                float concentrationWidth = textPaint.measureText(concentrationTitle);
                // Column widths are the measured widths of the header titles, so columns keep the
                // proportions of their titles. The group cell over sensor, gas, result and
                // concentration gets the sum of their widths. Both reading columns take the wider
                // of the before and after titles. This way the three-cell group row and the
                // six-cell title row line up under the shared widthSum. Example: widths 40,
                // 30, 35 and 60, with before 30 and after 25, give a group of 165, two reading
                // columns of 30 and a sum of 225. On a 520-wide content area the group cell is
                // then 520 * 165 / 225, about 381.
                float firstGroupWidth = 0.0f + sensorsWidth + gasWidth + resultWidth + concentrationWidth;
                columnWidths.add(concentrationWidth);
                groupWidths.add(firstGroupWidth);
                String beforeTitle = context.getString(R.string.result_before);
                columnTitles.add(beforeTitle);
                float readingWidth = textPaint.measureText(beforeTitle);
                String afterTitle = context.getString(R.string.result_after);
                columnTitles.add(afterTitle);
                float afterWidth = textPaint.measureText(afterTitle);
                if (!(readingWidth >= afterWidth)) {
                    readingWidth = afterWidth;
                }
                columnWidths.add(readingWidth);
                groupWidths.add(readingWidth);
                columnWidths.add(readingWidth);
                float widthSum = firstGroupWidth + readingWidth + readingWidth;
                groupWidths.add(readingWidth);

                // Each element is one sensor: a group header bar, a column title bar, and one row
                // per entry of its resultList.
                JSONArray results = jsonObject.getJSONArray("result");
                // A sensor with an empty resultList still draws its two header bars.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject sensorInfo = results.getJSONObject(i);
                    String sensorTitle = sensorInfo.getString("title");
                    JSONArray sensorResultList = sensorInfo.getJSONArray("resultList");
                    // Each sensor's table is predicted on its own, so tables move to a new page
                    // one at a time and a single table is not split.
                    nextY = yPosition + getResultRowHeight(textPaint, sensorResultList.length());
                    oldIndex = index;
                    index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                    // 切换页面后的处理
                    if (index > oldIndex) {
                        nextY = nextY - yPosition + verticalMargin;
                        yPosition = verticalMargin;
                    }
                    canvas = pages.get(index).getCanvas();
                    // Replaces the placeholder rather than appending, so the group row always has
                    // three cells to match the three entries of groupWidths.
                    groupTitles.remove(0);
                    groupTitles.add(0, sensorTitle);
                    // Both bars divide by widthSum, so the group row's three cells end where the
                    // fourth, fifth and sixth title cells end. The title row starts at the group
                    // row's bottom.
                    float groupBottom = drawMultiColumnRow(groupTitles, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorOrgPreviousButtonColor),
                            titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary), groupWidths, widthSum, -1);
                    rowY = drawMultiColumnRow(columnTitles, resources.getColor(R.color.colorOrgPreviousButtonColor), resources.getColor(R.color.colorOrgLevel2ContainerColor),
                            titleBarHeight, groupBottom, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary), columnWidths, widthSum, -1);
                    for (int j = 0; j < sensorResultList.length(); j++) {
                        clearCells();
                        JSONObject resultRow = sensorResultList.getJSONObject(j);
                        // Six texts in the order of columnTitles, matching the six entries of
                        // columnWidths.
                        cellTexts.add(resultRow.getString("sensorsName"));
                        cellTexts.add(resultRow.getString("gasValue"));
                        cellTexts.add(resultRow.getString("resultsValue"));
                        cellTexts.add(resultRow.getString("concentrationValue"));
                        cellTexts.add(resultRow.getString("beforeValue"));
                        cellTexts.add(resultRow.getString("afterValue"));
                        if (j % 2 == 1) {
                            // Same banding as the settings rows. The band is half a rowSpacing
                            // wider than the row on each side and is drawn before the row.
                            drawHorizontalRule(rowSpacing / 2 + rowY, measureLineHeight(textPaint, bodyTextSize) + rowY + rowSpacing * 1.5f,
                                    canvas, resources.getColor(R.color.colorPrimary), paint);
                        }
                        // The first data row sits half a rowSpacing under the title row; later rows
                        // sit a full rowSpacing apart.
                        float offsetJ = ((j == 0) ? rowSpacing / 2 : rowSpacing);
                        rowY = drawTableRow(cellTexts, columnWidths, widthSum, rowY + offsetJ, paint, textPaint, canvas,
                                context.getResources().getColor(R.color.white),
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    }
                    // The next sensor starts at this table's predicted end.
                    yPosition = nextY;
                }

                JSONArray sensorInformations = jsonObject.getJSONArray("sensorInformation");
                int realMeasuredCount = sensorInformations.length();
                if (realMeasuredCount > 0) {
                    // Predicted from the end of the last result table, or from 20 below the
                    // information section when the result list is empty.
                    nextY = yPosition + getSensorRowsHeight(textPaint, realMeasuredCount);
                    oldIndex = index;
                    index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                    // 切换页面后的处理
                    if (index > oldIndex) {
                        nextY = nextY - yPosition + verticalMargin;
                        yPosition = verticalMargin;
                    }

                    canvas = pages.get(index).getCanvas();
                    rowY = drawCellText(context.getString(R.string.calibration_sensors_information),
                            resources.getColor(R.color.colorPrimary), resources.getColor(R.color.colorOrgPreviousButtonColor),
                            titleBarHeight, yPosition, paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));

                    for (int i = 0; i < realMeasuredCount; i++) {
                        if (i % 2 == 1) {
                            // Same band size as in the bump report: half a rowSpacing above and
                            // below the sensor's two key-value tables.
                            drawHorizontalRule(rowSpacing / 2 + rowY, rowSpacing * 2.5f + rowY
                                            + measureLineHeight(textPaint, bodyTextSize) * 4 + innerPadding * 2, canvas,
                                    resources.getColor(R.color.colorPrimary), paint);
                        }

                        JSONObject sensorInfo = sensorInformations.getJSONObject(i);
                        clearCells();
                        cellPairs.add(new String[]{context.getString(R.string.sensor_installed), sensorInfo.getString("sensorInstalled")});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{context.getString(R.string.serial_number), sensorInfo.getString("serialNumber")});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{context.getString(R.string.status), sensorInfo.getString("status")});
                        columnWeights.add(3.0f/2);
                        cellPairs.add(new String[]{context.getString(R.string.calibration_next_calibration_due), sensorInfo.getString("nextCalibrationDue")});
                        columnWeights.add(5.0f/2);
                        cellPairs.add(new String[]{context.getString(R.string.due), sensorInfo.getString("due")});
                        columnWeights.add(2.0f);
                        rowWeightSum = 10.0f;
                        float firstBottom = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum,
                                rowY + ((i == 0) ? rowSpacing / 2 : rowSpacing), paint, textPaint, canvas,
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                        clearCells();
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(2.0f);
                        cellPairs.add(new String[]{"", ""});
                        columnWeights.add(3.0f/2);
                        cellPairs.add(new String[]{context.getString(R.string.warranty_expires), sensorInfo.getString("warrantyExpires")});
                        columnWeights.add(5.0f/2);
                        // Unlike the bump report, the fifth column of the second table shows dueIn
                        // under due.
                        cellPairs.add(new String[]{context.getString(R.string.due), sensorInfo.getString("dueIn")});
                        columnWeights.add(2.0f);
                        rowWeightSum = 10.0f;
                        rowY = drawKeyValueTable(context, cellPairs, columnWeights, rowWeightSum,
                                firstBottom + rowSpacing, paint, textPaint, canvas,
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    }
                    yPosition = nextY;
                }

                JSONArray settings = jsonObject.getJSONArray("settings");
                int settingsCount = settings.length();
                if (settingsCount > 0) {
                    oldIndex = index;
                    index = startPageIfNeeded(pdfDocument, index, yPosition + getRowOffset(textPaint, settingsCount),
                            pageInfos, pages, pageIndicator);
                    // 切换页面后的处理
                    if (index > oldIndex) {
                        // Only yPosition moves on a break, since nothing after this table reads
                        // nextY.
                        yPosition = verticalMargin;
                    }

                    canvas = pages.get(index).getCanvas();

                    clearCells();

                    cellTexts.add(context.getString(R.string.gas));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_low));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_high));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_stel));
                    columnWeights.add(1.0f);
                    cellTexts.add(context.getString(R.string.alarm_twa));
                    columnWeights.add(1.0f);
                    rowWeightSum = 5.0f;
                    rowY = drawMultiColumnRow(cellTexts, resources.getColor(R.color.colorOrgPreviousButtonColor),
                            resources.getColor(R.color.colorOrgLevel2ContainerColor),
                            titleBarHeight, yPosition, paint, textPaint, canvas,
                            resources.getColor(R.color.colorPrimary),
                            columnWeights, rowWeightSum, -1);
                    for (int i = 0; i < settingsCount; i++) {
                        if (i % 2 == 1) {
                            // Band for odd settings rows, half a rowSpacing beyond the one-line row
                            // on each side.
                            drawHorizontalRule(rowSpacing / 2 + rowY, rowSpacing * 1.5f + rowY + measureLineHeight(textPaint, bodyTextSize),
                                    canvas, resources.getColor(R.color.colorPrimary), paint);
                        }
                        JSONObject info = settings.getJSONObject(i);
                        clearCells();
                        cellTexts.add(info.getString("alarmName"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("low"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("high"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("stel"));
                        columnWeights.add(1.0f);
                        cellTexts.add(info.getString("twa"));
                        columnWeights.add(1.0f);
                        rowWeightSum = 5.0f;
                        rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                                rowY + ((i == 0) ? rowSpacing / 2 : rowSpacing), paint, textPaint, canvas,
                                context.getResources().getColor(R.color.white),
                                context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    }
                }
            }

            // 写入页码
            int realPageNumber = pageIndicator + index + 1;
            // As in the bump report, canvas is the open page's canvas at this point.
            drawPageNumber(canvas, realPageNumber);

            // 结束当前页
            pdfDocument.finishPage(pages.get(index));
            return realPageNumber;

        } catch (JSONException e) {
            Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawCalibrationPage JSONException:" + e);
        }
        // After a JSONException the open page is finished without a number and -1 is returned.
        pdfDocument.finishPage(pages.get(index));
        return -1;
    }

    /**
     * Draws the drawable scaled into an iconSize square with its top-left corner at (x, y), and
     * returns its right and bottom edges. When the resource does not decode to a bitmap, nothing
     * is drawn and both values are -1.
     */
    private static float[] drawIcon(float x, float y, Resources resources, int iconResId, Paint paint, Canvas canvas) {

        float[] iconSizeWithOffset = new float[]{-1, -1};
        Bitmap bitmap = BitmapFactory.decodeResource(resources, iconResId);
        if (null != bitmap) {
            // The source rectangle is the whole bitmap, so a bitmap of any size is stretched to
            // iconSize by iconSize.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect((int) x, (int) y, (int) (x + iconSize), (int) (y + iconSize)), paint);
            iconSizeWithOffset[0] = x + iconSize;
            iconSizeWithOffset[1] = y + iconSize;
        }

        return iconSizeWithOffset;
    }

    /**
     * Draws one body-size row: a background band one line tall across the full content width, then
     * each cell's text at a column start derived from the weights. align 0 centres each text in
     * its column; any other value left-aligns it cellPadding in. Returns the band's bottom,
     * yPosition + L.
     */
    private static float drawTableRow(List<String> cellTexts,
                                     List<Float> columnWeights, float weightSum, float yPosition,
                                     Paint paint, TextPaint textPaint, Canvas canvas, int colorText,
                                     int colorBackground, int align) {
        textPaint.setTextSize(bodyTextSize);
        textPaint.setColor(colorText);
        // Turns off the bold that the title helpers leave on, because rows are always drawn in
        // regular weight.
        textPaint.setFakeBoldText(false);

        float textlineHeight = textPaint.descent() - textPaint.ascent();
        float endY = yPosition + textlineHeight;
        paint.setColor(colorBackground);
        // The band ignores the weights and always spans the whole content width, even when
        // rowWeightSum leaves the right part of the row without cells.
        canvas.drawRect(sideMargin, yPosition, pageWidth - sideMargin, endY, paint);

        float startX = 0.0f;

        // Only a zero weightSum triggers the sum. A nonzero value is used as given.
        if (0.0f == weightSum && null != columnWeights) {
            for (int i = 0; i < columnWeights.size(); i++) {
                weightSum += columnWeights.get(i);
            }
        }

        // The loop runs over cellTexts. For left alignment it reads only the widths of earlier
        // columns, so the last cell needs no weight of its own.
        for (int i = 0; i < cellTexts.size(); i++) {
            float textCellLeft;
            if (0 == i) {
                startX = 0.0f;
            }
            else {
                // 向右增长
                startX += (pageWidth - sideMargin * 2) * columnWeights.get(i - 1) / weightSum;
            }
            if (align != 0) {
                textCellLeft = sideMargin + cellPadding + startX;
            }
            else {
                // 居中
                textCellLeft = sideMargin + startX
                        + ((pageWidth - sideMargin * 2) * columnWeights.get(i) / weightSum
                        - textPaint.measureText(cellTexts.get(i))) / 2.0f;
            }
            // The layout width is the whole page width, so a cell's text is not wrapped to its
            // column.
            StaticLayout staticLayout = new StaticLayout(cellTexts.get(i), textPaint, (int) pageWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(textCellLeft, yPosition);
            staticLayout.draw(canvas);
            canvas.restore();
        }

        return endY;
    }

    /**
     * Draws pageNumber + 1 between dashes, centred, with its top half a verticalMargin above the page
     * bottom (830 on the default 850 page). It uses its own TextPaint, so the caller's paint is
     * left unchanged.
     */
    private static void drawPageNumber(Canvas canvas, int pageNumber) {
        String pageNumStr = "-" + (pageNumber + 1) + "-";

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(MCSApplication.getInstance().getResources().getColor(R.color.colorOrgPreviousButtonColor));
        textPaint.setTextSize(footerTextSize);
        StaticLayout staticLayout = new StaticLayout(pageNumStr, textPaint, (int) pageWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        float width = textPaint.measureText(pageNumStr);
        // Centred by measured width: a 20-wide string starts at (600 - 20) / 2 = 290 on the
        // default page.
        float left = (pageWidth - width) / 2;
        float top = pageHeight - (verticalMargin / 2);
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the policy violation report. The sections are a header with the report time; a summary
     * holding a resource description plus date, product and serial number; the revised instrument
     * fields; then separate result blocks for the calibration and bump results in the JSON, each
     * skipped when its list is empty. Labels sit in the left half of a row and values in the right
     * half. Returns the last page's number, or -1 after a JSONException, as the other draw methods
     * do.
     */
    public static int drawPolicyPage(PdfDocument pdfDocument, ReportData reportData, int indicator) {
        int index = 0;
        int pageIndicator = indicator;

        float yPosition = verticalMargin;
        List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
        List<PdfDocument.Page> pages = new ArrayList<>();
        Context context = MCSApplication.getInstance();
        Resources resources = context.getResources();
        // Unlike the other two reports, the whole JSON is logged on one line.
        String jsonForPolicyViolation = ReportJsonBuilder.getInstance().withReportData(reportData).toReportJson();
        Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawPolicyPage jsonForPolicyViolation:" + jsonForPolicyViolation);
        try {
            JSONObject jsonObject = new JSONObject(jsonForPolicyViolation);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(bodyTextSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            // 新建第一页
            index = startPageIfNeeded(pdfDocument, index, yPosition, pageInfos, pages, pageIndicator);
            if (index > 0) {
                yPosition = verticalMargin;
            }
            int oldIndex;
            Canvas canvas;
            float nextY;
            float rowY;
            String description;

            /** step 1:Header区域页面绘制* */
            {
                String headerTitle = context.getString(R.string.policy_viloation_title);
                // The subtitle joins a localized prefix with the time string from the JSON.
                String subTitle = context.getString(R.string.timePrefix) + jsonObject.getString("time");
                canvas = pages.get(index).getCanvas();
                float titleBottom = drawTitle(headerTitle, canvas, textPaint, yPosition);
                yPosition = drawCenteredLine(subTitle, canvas, textPaint, titleBottom) + rowSpacing;

                description = context.getString(R.string.policy_viloation_description);
                // The summary section's predicted height grows with the description's estimated
                // line count, because the description is drawn inside that section.
                nextY = yPosition + getWrappedTextHeight(textPaint, description);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }
            }

            /** step 2:summary,数据概览区域页面绘制* */
            JSONObject instrument;
            String instrumentTitle;
            {
                canvas = pages.get(index).getCanvas();
                JSONObject summary = jsonObject.getJSONObject("summary");
                String summaryTitle = context.getString(R.string.report_summary);
                rowY = drawCellText(summaryTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white), titleBarHeight,
                        yPosition, paint, textPaint, canvas,
                        resources.getColor(R.color.colorPrimary)) + rowSpacing / 2;
                // drawCellText left the paint bold, and the description is drawn in normal weight.
                textPaint.setFakeBoldText(false);
                // drawWrappedText returns its estimated height, which moves rowY below the
                // description. It leaves the paint at smallTextSize and that colour, and
                // drawTableRow resets both.
                rowY += drawWrappedText(sideMargin, rowY, canvas, textPaint, description, smallTextSize,
                        resources.getColor(R.color.colorOrgPreviousButtonColor),
                        pageWidth - sideMargin * 2);

                clearCells();
                cellTexts.add(context.getString(R.string.report_time));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                // The label row's bottom is discarded, so the value row below is drawn on the same
                // line. The label text starts at 40 + 5 = 45, and the value, in the second of two
                // half-width cells, at 40 + 260 + 5 = 305.
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + rowSpacing, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(summary.getString("violationDate"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + rowSpacing, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add(context.getString(R.string.product_name));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                // Later pairs sit 2 * innerPadding, 6 with the defaults, below the previous pair's
                // bottom, while the first pair sat one rowSpacing below the description.
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding * 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(summary.getString("productName"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding * 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add(context.getString(R.string.serial_number));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding * 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(summary.getString("serialNumber"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding * 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                instrument = jsonObject.getJSONObject("instrument");
                instrumentTitle = context.getString(R.string.instrument_revised);
                // The summary's drawn bottom is ignored, and the instrument section starts at its
                // predicted end.
                yPosition = nextY;
                nextY = yPosition + getTableHeaderHeight(textPaint);
                oldIndex = index;
                index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);
                if (index > oldIndex) {
                    nextY = nextY - yPosition + verticalMargin;
                    yPosition = verticalMargin;
                }
            }

            /** step 3 : instrument,测试仪区域页面绘制* */
            JSONObject result;
            {
                canvas = pages.get(index).getCanvas();
                rowY = drawCellText(instrumentTitle, resources.getColor(R.color.colorPrimary), resources.getColor(R.color.white),
                        titleBarHeight, yPosition,
                        paint, textPaint, canvas, resources.getColor(R.color.colorPrimary));

                clearCells();
                cellTexts.add(context.getString(R.string.product_name));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                // The first pair sits rowSpacing / 2 below the title bar. Each later pair sits
                // innerPadding below the one before.
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + rowSpacing / 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(instrument.getString("productName"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + rowSpacing / 2, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add(context.getString(R.string.model_name));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(instrument.getString("modelName"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add(context.getString(R.string.firmware));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(instrument.getString("firmWare"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add(context.getString(R.string.serial_number));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(instrument.getString("serialNumber"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add(context.getString(R.string.sensor_installed));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.white),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);

                clearCells();
                cellTexts.add("");
                columnWeights.add(1.0f);
                cellTexts.add(instrument.getString("sensorsInstalled"));
                columnWeights.add(1.0f);
                rowWeightSum = 2.0f;
                drawTableRow(cellTexts, columnWeights, rowWeightSum,
                        rowY + innerPadding, paint, textPaint, canvas,
                        context.getResources().getColor(R.color.colorOrgPreviousButtonColor),
                        context.getResources().getColor(R.color.colorSuccessfulBackgroundColor), -1);
                result = jsonObject.getJSONObject("result");
            }

            /** step 4 : result,关键数据区域页面绘制* */
            {
                // The result blocks start at the instrument section's predicted end.
                yPosition = nextY;
                JSONObject calibrationResult = result.getJSONObject("calibrationResult");
                JSONArray calibrationResults = calibrationResult.getJSONArray("result");
                int calibrationResultCount = calibrationResults.length();

                // An empty result list skips the block entirely, leaving yPosition and nextY as
                // they are for the bump block.
                if (calibrationResultCount > 0) {
                    // The block title is the results format string filled with the JSON title.
                    String calibrationResultTitle = context.getString(R.string.results, calibrationResult.getString("title"));
                    // Predicted height of the block. It is used both for the page check and as the
                    // bottom of the background band.
                    nextY = yPosition + getSensorBlockHeight(textPaint, calibrationResultCount);
                    oldIndex = index;
                    index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);

                    // 切换页面后的处理
                    if (index > oldIndex) {
                        nextY = nextY - yPosition + verticalMargin;
                        yPosition = verticalMargin;
                    }

                    canvas = pages.get(index).getCanvas();

                    // Background for the whole predicted block, drawn first so the icon, title and
                    // rows paint on top of it.
                    drawHorizontalRule(yPosition, nextY, canvas, resources.getColor(R.color.colorTableTitleBackground), paint);
                    // The icon's top sits one rowSpacing below the block's top, at the left text
                    // inset.
                    float[] iconSizeWithOffset = drawIcon(sideMargin + cellPadding, rowSpacing + yPosition,
                            resources, R.drawable.recommend, paint, canvas);
                    textPaint.setTextSize(bodyTextSize);
                    // The title is centred against the icon: with a 25 icon and a 10 line the
                    // offset is 7.5. It starts at the icon's right edge, 40 + 5 + 25 = 70 on the
                    // default page, wraps at 600 - 40 - 70 = 490, and drawWrappedText shifts it a
                    // further cellPadding right.
                    float titleHeight = drawWrappedText(iconSizeWithOffset[0],
                            yPosition + rowSpacing + (iconSize - (textPaint.descent() - textPaint.ascent())) / 2.0f,
                            canvas, textPaint, calibrationResultTitle, bodyTextSize,
                            resources.getColor(R.color.colorPrimary),
                            pageWidth - sideMargin - iconSizeWithOffset[0]);

                    // Measured from the icon's top without the centring offset: the block's top
                    // plus one rowSpacing plus the title height.
                    rowY = titleHeight + yPosition + rowSpacing;

                    clearCells();
                    cellTexts.add(context.getString(R.string.sensor));
                    columnWeights.add(2.0f);
                    cellTexts.add(context.getString(R.string.calibration_due_in));
                    columnWeights.add(2.0f);
                    // Weights 2 and 2 over 5 give two 208-wide cells and leave the last fifth of
                    // the row empty. The second column's text starts at 40 + 208 + 5 = 253.
                    rowWeightSum = 5.0f;
                    float headerBottom = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                            rowY + rowSpacing * 2, paint, textPaint, canvas,
                            resources.getColor(R.color.colorPrimary),
                            resources.getColor(R.color.colorSuccessfulBackgroundColor), -1);

                    // The rule is separatorThickness thick and starts 3 * innerPadding below the header
                    // row.
                    // It is indented cellPadding/2 from each margin.
                    float ruleBottom = headerBottom + innerPadding * 3 + separatorThickness;
                    // With the defaults cellPadding / 2 truncates to 2, so the rule runs from x 42
                    // to 558, starting 9 below the header row.
                    fillRect(cellPadding / 2 + sideMargin, pageWidth - sideMargin - cellPadding / 2,
                            headerBottom + innerPadding * 3, ruleBottom, canvas,
                            resources.getColor(R.color.colorPrimary), paint);

                    rowY = ruleBottom;
                    for (int i = 0; i < calibrationResultCount; i++) {
                        JSONObject resultObj = calibrationResults.getJSONObject(i);
                        clearCells();
                        cellTexts.add(resultObj.getString("title"));
                        columnWeights.add(2.0f);
                        cellTexts.add(resultObj.getString("text"));
                        columnWeights.add(2.0f);
                        rowWeightSum = 5.0f;
                        // The first row sits 3 * innerPadding below the rule, and later rows are
                        // innerPadding apart.
                        rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                                rowY + ((i == 0) ? innerPadding * 3 : innerPadding), paint, textPaint,
                                canvas, resources.getColor(R.color.colorPrimary),
                                resources.getColor(R.color.colorSuccessfulBackgroundColor), -1);
                    }
                    yPosition = nextY;
                }

                {
                    // Same layout as the calibration block. It starts at that block's predicted
                    // end, or at the instrument section's end when there were no calibration
                    // results.
                    JSONObject bumpResult = result.getJSONObject("bumpResult");
                    JSONArray bumpResults = bumpResult.getJSONArray("result");
                    int bumpResultCount = bumpResults.length();

                    if (bumpResultCount > 0) {
                        String bumpResultTitle = context.getString(R.string.results, bumpResult.getString("title"));
                        nextY = yPosition + getSensorBlockHeight(textPaint, bumpResultCount);
                        oldIndex = index;
                        index = startPageIfNeeded(pdfDocument, index, nextY, pageInfos, pages, pageIndicator);

                        // 切换页面后的处理
                        if (index > oldIndex) {
                            nextY = nextY - yPosition + verticalMargin;
                            yPosition = verticalMargin;
                        }

                        canvas = pages.get(index).getCanvas();

                        drawHorizontalRule(yPosition, nextY, canvas, resources.getColor(R.color.colorTableTitleBackground), paint);
                        float[] iconSizeWithOffset = drawIcon(sideMargin + cellPadding, rowSpacing + yPosition,
                                resources, R.drawable.recommend, paint, canvas);
                        textPaint.setTextSize(bodyTextSize);
                        float titleHeight = drawWrappedText(iconSizeWithOffset[0],
                                yPosition + rowSpacing + (iconSize - (textPaint.descent() - textPaint.ascent())) / 2.0f,
                                canvas, textPaint, bumpResultTitle, bodyTextSize,
                                resources.getColor(R.color.colorPrimary),
                                pageWidth - sideMargin - iconSizeWithOffset[0]);

                        rowY = titleHeight + yPosition + rowSpacing;

                        clearCells();
                        cellTexts.add(context.getString(R.string.sensor));
                        columnWeights.add(2.0f);
                        cellTexts.add(context.getString(R.string.calibration_due_in));
                        columnWeights.add(2.0f);
                        rowWeightSum = 5.0f;
                        float headerBottom = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                                rowY + rowSpacing * 2, paint, textPaint, canvas,
                                resources.getColor(R.color.colorPrimary),
                                resources.getColor(R.color.colorSuccessfulBackgroundColor), -1);

                        float ruleBottom = headerBottom + innerPadding * 3 + separatorThickness;
                        fillRect(cellPadding / 2 + sideMargin, pageWidth - sideMargin - cellPadding / 2,
                                headerBottom + innerPadding * 3, ruleBottom, canvas,
                                resources.getColor(R.color.colorPrimary), paint);

                        rowY = ruleBottom;
                        for (int i = 0; i < bumpResultCount; i++) {
                            JSONObject resultObj = bumpResults.getJSONObject(i);
                            clearCells();
                            cellTexts.add(resultObj.getString("title"));
                            columnWeights.add(2.0f);
                            cellTexts.add(resultObj.getString("text"));
                            columnWeights.add(2.0f);
                            rowWeightSum = 5.0f;
                            rowY = drawTableRow(cellTexts, columnWeights, rowWeightSum,
                                    rowY + ((i == 0) ? innerPadding * 3 : innerPadding), paint, textPaint,
                                    canvas, resources.getColor(R.color.colorPrimary),
                                    resources.getColor(R.color.colorSuccessfulBackgroundColor), -1);
                        }
                    }
                }
            }

            // 写入页码
            int realPageNumber = pageIndicator + index + 1;
            drawPageNumber(canvas, realPageNumber);

            // 结束当前页
            pdfDocument.finishPage(pages.get(index));
            return realPageNumber;

        } catch (JSONException e) {
            Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "drawPolicyPage JSONException:" + e);
        }
        pdfDocument.finishPage(pages.get(index));
        return -1;
    }

    /**
     * Draws a single-cell title bar. With no weights and one text, drawMultiColumnRow takes its
     * one-column branch, so lineColor is not used.
     */
    private static float drawCellText(String cellText, int textColor, int backgroundColor, float barHeight, float yPosition, Paint paint, TextPaint textPaint,
                                      Canvas canvas, int lineColor) {
        List<String> cellTexts = new ArrayList<>();
        cellTexts.add(cellText);
        return drawMultiColumnRow(cellTexts, textColor, backgroundColor, barHeight,
                yPosition, paint, textPaint, canvas, lineColor, null, 0.0f, -1);
    }

    /**
     * Draws a bold, title-size bar barHeight tall across the content width, with vertical dividers
     * between columns and each text centred vertically in the bar. Returns the bar's bottom.
     */
    private static float drawMultiColumnRow(List<String> cellTexts, int textColor, int backgroundColor, float barHeight, float yPosition,
                                            Paint paint, TextPaint textPaint, Canvas canvas, int lineColor,
                                            List<Float> columnWeights, float weightSum, int align) {
        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(textColor);
        textPaint.setFakeBoldText(true);

        // When weights are given they decide the column count. Texts beyond the weights are then
        // not drawn, and columns beyond the texts get a divider but no text.
        int columnCount = (null != columnWeights) ? columnWeights.size() : cellTexts.size();
        paint.setColor(backgroundColor);
        float endY = yPosition + barHeight;
        canvas.drawRect(sideMargin, yPosition, pageWidth - sideMargin, endY, paint);

        if (columnCount > 1) {
            paint.setColor(lineColor);
            // 各列右边界相对于左页边距的横坐标
            List<Float> columnEnds = new ArrayList<>();
            if (null == columnWeights) {
                float startX = 0.0f;
                float columnWidth = (pageWidth - sideMargin * 2) / columnCount;
                for (int i = 0; i < columnCount; i++) {
                    startX += columnWidth;
                    columnEnds.add(startX);
                }
            }
            else {
                if (0.0f == weightSum) {
                    for (int i = 0; i < columnCount; i++) {
                        weightSum += columnWeights.get(i);
                    }
                }
                for (int i = 0; i < columnCount; i++) {
                    // Cumulative right edges: weights 4.5, 2 and 2 over 8.5 give ends of about
                    // 275.3, 397.6 and 520.
                    columnEnds.add((i == 0 ? 0.0f : columnEnds.get(i - 1))
                            + (pageWidth - sideMargin * 2) * columnWeights.get(i) / weightSum);
                }

                float previousPosition = 0.0f;
                for (int i = 0; i < columnCount; i++) {
                    if (i > 0) {
                        // A divider sits at the left edge of each column after the first, shifted
                        // half a ruleWidth left. With an end of 275.3 it lands at 40 + 275.3 - 1.5
                        // = 313.8.
                        float lineXOffset = sideMargin + columnEnds.get(i - 1) - ruleWidth / 2.0f;
                        canvas.drawLine(lineXOffset, yPosition, lineXOffset, endY, paint);
                    }
                    if (i < cellTexts.size()) {
                        canvas.save();
                        StaticLayout staticLayout = new StaticLayout(cellTexts.get(i), textPaint, (int) pageWidth,
                                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                        // Left alignment applies to any value other than 0 and 1, and every caller
                        // passes -1.
                        if (align != 0) {
                            if (align != 1) {
                                // 居左
                                canvas.translate(sideMargin + cellPadding + (i == 0 ? 0.0f : columnEnds.get(i - 1)),
                                        yPosition + (barHeight + textPaint.ascent() - textPaint.descent()) / 2.0f);
                            }
                            else {
                                // 居右
                                canvas.translate(sideMargin + columnEnds.get(i) - cellPadding
                                                - textPaint.measureText(cellTexts.get(i)),
                                        yPosition + (barHeight + textPaint.ascent() - textPaint.descent()) / 2.0f);
                            }
                        }
                        else {
                            // 居中
                            float left = sideMargin + columnEnds.get(i)
                                    - (columnEnds.get(i) - previousPosition + textPaint.measureText(cellTexts.get(i))) / 2.0f;
                            previousPosition = columnEnds.get(i);
                            canvas.translate(left, yPosition + (barHeight + textPaint.ascent()
                                    - textPaint.descent()) / 2.0f);
                        }
                        staticLayout.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
        else {
            // With one column the text sits cellPadding from the left margin, vertically centred
            // like the cells of the multi-column branch.
            textPaint.setTextSize(titleTextSize);
            textPaint.setColor(textColor);
            textPaint.setFakeBoldText(true);
            StaticLayout staticLayout = new StaticLayout(cellTexts.get(0), textPaint, (int) pageWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(sideMargin + cellPadding, yPosition + (barHeight +
                    textPaint.ascent() - textPaint.descent()) / 2.0f);
            staticLayout.draw(canvas);
            canvas.restore();
        }

        return endY;
    }

    /**
     * Fills an axis-aligned rectangle and returns its bottom, so callers can continue below it.
     */
    private static float fillRect(float xLeft, float xRight, float yTop, float yBottom, Canvas canvas, int color, Paint paint) {
        paint.setColor(color);
        canvas.drawRect(xLeft, yTop, xRight, yBottom, paint);
        return yBottom;
    }

    /**
     * A band across the full content width from yTop to yBottom, used for section backgrounds and
     * for the bands behind every second row.
     */
    private static void drawHorizontalRule(float yTop, float yBottom, Canvas canvas, int color, Paint paint) {
        fillRect(sideMargin, pageWidth - sideMargin, yTop, yBottom, canvas, color, paint);
    }

    /**
     * Draws a body-size, non-bold line centred on the page, with its top half a line below top.
     * Returns top + 1.5 lines, which is the line's bottom.
     */
    private static float drawCenteredLine(String line, Canvas canvas, TextPaint textPaint, float top) {
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(bodyTextSize);
        float lineWidth = textPaint.measureText(line);
        StaticLayout staticLayout = new StaticLayout(line, textPaint, (int) lineWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        float left = (pageWidth - lineWidth) / 2.0f;
        float lineTop = (float) (top + (textPaint.descent() - textPaint.ascent()) * 0.5);
        canvas.save();
        canvas.translate(left, lineTop);
        staticLayout.draw(canvas);
        canvas.restore();
        return (lineTop + (textPaint.descent() - textPaint.ascent()));
    }

    /**
     * Draws text wrapped to width at top, starting cellPadding right of left, in the given size
     * and colour. Returns an estimated height.
     */
    private static float drawWrappedText(float left, float top, Canvas canvas, TextPaint textPaint, String text,
                                         int textSize, int color, float width) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(left + cellPadding, top);
        staticLayout.draw(canvas);
        canvas.restore();
        int textWidth = (int)(textPaint.measureText(text));
        // Lines are counted from the raw text width rather than from the layout's breaks: 700 px
        // of text on a 490 width gives 1 + 1 = 2 lines.
        int lineCount = (int) (textWidth / width) + 1;
        return (textPaint.descent() - textPaint.ascent()) * lineCount;
    }

    /**
     * Draws the title bold at title size, centred by its measured width. The layout wraps at
     * content width, but the returned bottom, top plus one line height, counts a single line. It
     * leaves the paint bold, which drawCenteredLine clears.
     */
    private static float drawTitle(String title, Canvas canvas, TextPaint textPaint, float top) {
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(titleTextSize);
        StaticLayout staticLayout = new StaticLayout(title, textPaint, (int) (pageWidth - sideMargin * 2),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        float textWidth = textPaint.measureText(title);
        float left = (pageWidth - textWidth) / 2;
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
        return (top + (textPaint.descent() - textPaint.ascent()));
    }

    /**
     * Draws a two-line table on a containerColor band: each pair's key on the first line and its
     * value on the second, in the same column. Returns the band's bottom, yPosition + 2L +
     * innerPadding.
     */
    private static float drawKeyValueTable(
                    Context context,
                    List<String[]> cellPairs, List<Float> columnWeights, float weightSum, float yPosition,
                    Paint paint, TextPaint textPaint, Canvas canvas, int containerColor, int align) {
        textPaint.setTextSize(bodyTextSize);
        textPaint.setFakeBoldText(false);
        float tableBottom = innerPadding + yPosition + (textPaint.descent() - textPaint.ascent()) * 2;
        paint.setColor(containerColor);
        canvas.drawRect(sideMargin, yPosition, pageWidth - sideMargin, tableBottom, paint);

        // Only a zero weightSum is replaced by the sum of the weights.
        if (0.0f == weightSum && null != columnWeights) {
            for (int i = 0; i < columnWeights.size(); i++) {
                weightSum += columnWeights.get(i);
            }
        }

        float startX = 0.0f;
        for (int i = 0; i < cellPairs.size(); i++) {
            float xLeft, xRight;
            if (0 == i) {
                startX = 0.0f;
            }
            else {
                startX += (pageWidth - sideMargin * 2) * columnWeights.get(i - 1) / weightSum;
            }
            // Left alignment puts key and value at the same x. With align 0 each is centred by its
            // own width.
            if (align != 0) {
                xLeft = sideMargin + cellPadding + startX;
                xRight = xLeft;
            }
            else {
                xLeft = sideMargin + startX
                        + ((pageWidth - sideMargin * 2) * columnWeights.get(i) / weightSum
                            - textPaint.measureText(cellPairs.get(i)[0])) / 2.0f;
                xRight = sideMargin + startX
                        + ((pageWidth - sideMargin * 2) * columnWeights.get(i) / weightSum
                        - textPaint.measureText(cellPairs.get(i)[1])) / 2.0f;
            }
            StaticLayout staticLayout = new StaticLayout(cellPairs.get(i)[0], textPaint, (int) pageWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // StaticLayout reads the paint when it is drawn, so setting the colour after building
            // the layout and before draw still colours the key white.
            textPaint.setColor(context.getResources().getColor(R.color.white));
            canvas.save();
            canvas.translate(xLeft, yPosition);
            staticLayout.draw(canvas);
            canvas.restore();

            // The value line starts one line plus innerPadding below the key line.
            float valueTop = yPosition - textPaint.ascent() + textPaint.descent() + innerPadding;
            StaticLayout textLayout = new StaticLayout(cellPairs.get(i)[1], textPaint, (int) pageWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // The value colour stays on the paint after the method returns.
            textPaint.setColor(context.getResources().getColor(R.color.colorOrgPreviousButtonColor));
            canvas.save();
            canvas.translate(xRight, valueTop);
            textLayout.draw(canvas);
            canvas.restore();
        }

        return tableBottom;
    }
}
