package com.honeywell.his.ha.dc.report.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.core.device.DeviceFactory;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.d.n.event.CodeValue;
import com.honeywell.his.ha.dc.c.d.n.model.LegacyMeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.LineChartData;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureDataInfo;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformation;
import com.honeywell.his.ha.dc.c.d.n.model.SensorBasicInformationItem;
import com.honeywell.his.ha.dc.c.d.n.model.SensorReading;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.gasdisplay.GasDisplayManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class PdfReportBuilder {

    /**
     * Resolved once at class load and shared by all tasks and by the directory cleanup.
     */
    private static final String reportDirectory = StoragePaths.getPdfDirectory();
    private static int colorLight = Color.parseColor("#f0f0f0"), colorGrey = Color.parseColor("#c0c0c0"), colorDarkGrey = Color.parseColor("#707070"),
            colorText = Color.parseColor("#303030"), colorWarning = Color.parseColor("#C69A1F"), colorAlarm = Color.parseColor("#EE3124");

    /**
     * Base page size before scaleAll. All sizes below are mutable statics shared by every task.
     */
    private static float pageWidth = 600, pageHeight = 850;
    private static int margin = 20;  // page margin
    private static int headerHeight = 40;   // space reserved at the top and bottom of a page
    private static int spacing = 6;    // footer text offset
    private static int imagePadding = 5;    // image spacing
    private static int textPadding = 5; // text spacing
    private static int titleTopOffset = 2; // title top offset
    private static int separatorThickness = 2; // separator line thickness
    private static int titleTextSize = 15;  // title font size
    private static int bodyTextSize = 12;   // body font size
    private static int smallTextSize = 8;   // normal font size
    private static int tinyTextSize = 6;    // small font size
    private static int captionTextSize = 4; // label font size
    private static int gap = 4;              // general spacing
    private static int sectionGap = 6;
    private static int footerHeight = 40;
    private static int pictureRowHeight = 30;
    private static int cellPadding = 20;
    private static int chartHeight = 90;
    private static int lineHeight = 18;
    private static int noColor = Color.TRANSPARENT;

    private static ReportQueueWorker queueWorker = new ReportQueueWorker();
    private static Thread queueWorkerThread;

    /**
     * Single consumer thread that runs report tasks one at a time. Running them one after another
     * matters because every task scales and resets the same static sizes; two tasks at once would
     * see each other's scaling.
     */
    private static class ReportQueueWorker implements Runnable {
        ArrayBlockingQueue<ReportTask> taskQueue = new ArrayBlockingQueue<ReportTask>(50);

        private void enqueue(ReportTask task) {
            // offer does not block. With 50 tasks already waiting, the new task is not queued, and
            // enqueueReport still returns true.
            taskQueue.offer(task);
        }

        @Override
        public void run() {
            // Runs for the life of the process; no path leaves this loop.
            while (true) {
                LegacyMeasureTable report = null;
                boolean interrupted = false;
                try {
                    ReportTask task = taskQueue.take();
                    if (task != null) {
                        report = task.getReport();
                        task.run();
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                } finally {
                    // Notify once the queue is drained: 1 when interrupted, 0 otherwise
                    if (taskQueue.size() == 0 && report != null) {
                        AppManager.getInstance(MCSApplication.getInstance()).post(new CodeValue(interrupted ? 1 : 0, report, reportDirectory));
                    }
                }
                try {
                    // Pause between tasks. An interrupt during the pause is ignored and the loop
                    // continues.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Renders one LegacyMeasureTable to its own PDF file named after the report. pageIndex is the
     * number printed on the first page's footer.
     */
    private static class ReportTask implements Runnable {
        private Context context;
        private LegacyMeasureTable report;
        private int pageIndex;

        public ReportTask(Context context, LegacyMeasureTable report, int pageIndex) {
            this.context = context;
            this.report = report;
            this.pageIndex = pageIndex;
        }

        public LegacyMeasureTable getReport() {
            return report;
        }

        @Override
        public void run() {
            // Create a new PdfDocument
            PdfDocument document = new PdfDocument();

            // render at 3x scale
            scaleAll(3);

            // Sizes are tripled from here until resetScale at the end, so every drawing call below
            // uses the scaled values.
            PdfPageWriter writer = null;
            try {
                // The constructor opens the first page. drawReportHeader then moves the cursor
                // below the title.
                writer = new PdfPageWriter(document, null, pageIndex, headerHeight);
                // content
                TextPaint textPaint = new TextPaint();
                textPaint.setTextAlign(Paint.Align.LEFT);
                Paint shapePaint = new Paint();
                shapePaint.setStyle(Paint.Style.FILL);

                // The footer is drawn as soon as a page exists, so the band below pageHeight -
                // headerHeight is taken before any content is placed.
                drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), report.getName(), report.getTime());
                drawReportHeader(writer, report.getName(), textPaint);
                if (report != null) {
                    List<MeasureTable> measureData = report.getData().getMeasureTableData();
                    if (measureData != null) {
                        for (int i = 0; i < measureData.size(); i++) {
                            MeasureTable measureTable = measureData.get(i);
                            // Each measure table continues from the writer's cursor on the current
                            // page. drawMeasureRecord starts new pages itself when a block does
                            // not fit.
                            drawMeasureRecord(context, writer, report.getName(), report.getTime(), measureTable, textPaint, shapePaint);
                        }
                    }
                }
            } catch (Exception e) {
                // A drawing failure ends drawing for this report. Whatever pages exist are still
                // finished and written below.
                Log.log(Log.LogLevel.DEBUG, "kkkk", "buildPDF catch Exception: " + e);
            } finally {
                // The order is: finish the open page, then writePdfFile, then close.
                // PdfDocument.writeTo refuses a document with an unfinished page, and a closed
                // document can no longer be written.
                if (writer != null && writer.getPage() != null)
                    writer.finishCurrentPage();
            }

            //write file
            writePdfFile(document, reportDirectory, report.getName());
            context = null;
            report = null;
            // close the document
            try {
                // close finishes any page still open and closes the document. Exceptions from it
                // are ignored.
                writer.close();
            } catch (Exception e) {
            }
            // reset
            resetScale();
            Log.log(Log.LogLevel.ERROR, "kkkk", "test: ");
        }
    }

    /**
     * Restores the unscaled sizes after a task. scaleAll multiplies the shared static fields in
     * place, so without this the next task's scaleAll(3) would start from already tripled values
     * and render at 9×.
     */
    private static void resetScale() {
        pageWidth = 600;
        pageHeight = 850;
        margin = 20;
        headerHeight = 40;
        spacing = 6;
        imagePadding = 5;
        textPadding = 5;
        titleTopOffset = 2;
        separatorThickness = 2;
        titleTextSize = 15;
        bodyTextSize = 12;
        smallTextSize = 8;
        tinyTextSize = 6;
        captionTextSize = 4;
        gap = 4;
        sectionGap = 6;
        footerHeight = 40;
        pictureRowHeight = 30;
        cellPadding = 20;
        chartHeight = 90;
        lineHeight = 18;
    }

    /**
     * write file
     *
     * @param document  doc
     * @param directory target directory
     * @param fileName  filename
     * @return true if the document was written
     */
    public static boolean writePdfFile(PdfDocument document, String directory, String fileName) {
        // Writes to directory/fileName.PDF and never overwrites. If that file exists, "(1)", "(2)"
        // and so on are tried in turn. For a report "R" with R.PDF and R(1).PDF present, the
        // output is R(2).PDF.
        boolean isWriteSuccess;
        String pdfDir = directory;
        File dirFile = new File(pdfDir);

        // The mkdirs result is not checked. A failed creation shows up as an exception below and a
        // false return.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
        File outFile = new File(pdfDir + File.separator + fileName + ".PDF");

        int i = 1;
        while (outFile.exists()) {
            outFile = new File(pdfDir + File.separator + fileName + "(" + i + ").PDF");
            i++;
        }

        try {
            FileOutputStream fos = new FileOutputStream(outFile);
            document.writeTo(fos);
            fos.flush();
            fos.close();
            isWriteSuccess = true;
        } catch (Exception e) {
            isWriteSuccess = false;
            Log.log(Log.LogLevel.DEBUG, "ReportPDFBuildUtils", "writePDF2File Exception:" + e);
        }
        return isWriteSuccess;
    }

    /**
     * Create a PDF document
     *
     * @param context context
     * @param report  report data
     */
    public static boolean generatePdf(Context context, LegacyMeasureTable report) {
        // Clears earlier PDFs from the report directory, then queues the report with page
        // numbering from 1. Returns once the task is queued; the file is written later on the
        // worker thread.
        File dir = new File(reportDirectory);
        if (dir.exists()) {
            // Only files are removed. Subdirectories and the directory itself remain.
            deleteRecursively(dir);
        } else
            dir.mkdirs();
        return enqueueReport(context, report, 1);
    }

    /**
     * Enqueue report tasks. single pdf report
     *
     * @param context   context
     * @param report    report
     * @param pageIndex page index， default 1.
     * @return always true
     */
    public static boolean enqueueReport(Context context, LegacyMeasureTable report, int pageIndex) {
        boolean enqueueSuccess = true;
        // The worker thread is started by the first enqueue and reused for all later reports.
        if (queueWorkerThread == null) {
            queueWorkerThread = new Thread(queueWorker);
            queueWorkerThread.start();
        }
        queueWorker.enqueue(new ReportTask(context, report, pageIndex));
        return enqueueSuccess;
    }

    /**
     * Enqueue report tasks. multiple pdf report
     *
     * @param context context
     * @param reports reports
     * @return always true
     */
    public static boolean enqueueReports(Context context, List<LegacyMeasureTable> reports) {
        if (queueWorkerThread == null) {
            queueWorkerThread = new Thread(queueWorker);
            queueWorkerThread.start();
        }
        // Old files are cleared before queueing. Every report in the list gets its own file with
        // page numbering from 1. A null list queues nothing.
        File dir = new File(reportDirectory);
        if (dir.exists()) {
            deleteRecursively(dir);
        } else
            dir.mkdirs();
        if (reports != null) {
            for (int i = 0; i < reports.size(); i++) {
                LegacyMeasureTable report = reports.get(i);
                queueWorker.enqueue(new ReportTask(context, report, 1));
            }
        }
        return true;
    }

    /**
     * Write record to pdf file
     *
     * @param context    context
     * @param writer     page writer
     * @param reportName report name
     * @param time       pdf create time
     * @param measure    the measure record
     * @param textPaint  text
     * @param shapePaint shape paint
     */
    private static PdfPageWriter drawMeasureRecord(Context context, PdfPageWriter writer, String reportName, long time, MeasureTable measure,
                                                   TextPaint textPaint, Paint shapePaint) {
        // Lays out one measure table in this order: title, separator, sensor information, a
        // two-column block, site pictures two per row, and, for types 1, 3 and 4, a sampling
        // table. The two-column block holds readings on the left and the GPS map on the right.
        // Each block checks whether it fits above pageHeight - headerHeight and otherwise starts a
        // new page with its footer.
        float cellTop = writer.getY();
        int measureType = measure.getType();
        MeasureDataInfo data = measure.getData().getMeasureDataInfo();
        List<SensorReading> samplings = data.getSensorReadingItemDbModels();
        int samplingSize = 0;
        if (samplings != null) {
            samplingSize = samplings.size();
        }
        boolean is3GP = false;
        // Types 0, 2 and 3 never use the 3GP layout, even for a 3GP device name.
        if (measureType != 0 && measureType != 2 && measureType != 3) {
            if (DeviceType.is3GPID(measure.getDeviceName())) {
                is3GP = true;
            }
        }
        // This estimated height only decides whether the title starts on a new page. The sensor
        // section itself is not split across pages.
        float cellHeight = measureTableHeight(textPaint, samplingSize);
        if (cellTop + cellHeight > pageHeight - headerHeight) {
            writer.startNewPage();
            drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
            // After a page break the block starts at headerHeight, the band reserved at the top of
            // every page.
            cellTop = headerHeight;
        }
        // 1.draw table name
        float measureNameBottom = drawTitle(writer.getPage().getCanvas(), cellTop + gap * 2, measure.getName(), textPaint);
        // 2. separator line
        drawColorRect(margin, pageWidth - margin, measureNameBottom + gap, measureNameBottom + gap + separatorThickness,
                writer.getPage().getCanvas(), colorGrey, shapePaint);
        writer.setY(measureNameBottom + gap + separatorThickness);

        // 3. draw Sensor information
        drawSensorSection(context, writer, measure, textPaint, shapePaint);

        //4. draw GPS
        float mapTop = writer.getY();
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Reads only the map's dimensions, to size the block before anything is drawn. The full
        // image is decoded later.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(data.getGpsMapPath(), op);
        float mapItemHeight = measureMapHeight(textPaint, op, samplingSize, is3GP);
        // The block reserves at least the table estimate, so the text column and the map column
        // share one height.
        mapItemHeight = Math.max(cellHeight, mapItemHeight);
        if (mapTop + mapItemHeight > pageHeight - headerHeight) {
            writer.startNewPage();
            drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
            mapTop = headerHeight;
        }
        // Left column: key/value rows stacked from mapTop. The map is drawn in the right half from
        // the same top.
        float currentY = mapTop;
        List<String> colValues = new ArrayList<>();
        // 4.1 draw measurement time
        colValues.add(context.getString(R.string.measurement_time));
        colValues.add(DateUtils.formatTime(DateUtils.getDefaultPattern(), data.getCaptureTime()));
        currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, false);
        colValues.clear();
        // 4.2 draw inspector name
        colValues.add(context.getString(R.string.inspector_name));
        colValues.add(data.getInspectorName());
        currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, false);
        colValues.clear();
        // 4.3 draw site ID
        colValues.add(context.getString(R.string.site_id));
        colValues.add(data.getSiteId());
        currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, false);
        // 4.4 draw TWA/STEL
        SensorReading firstReading = (samplings == null || samplings.isEmpty()) ? null : samplings.get(0);
        String emptyValue = "---";
        // The 3GP layout shows only the first reading's TWA and STEL. A value flagged special, or
        // still at its initial reading, prints as "---".
        if (firstReading == null) {
            // no readings: no reading rows
        } else if (is3GP) {
            colValues.clear();
            colValues.add(context.getString(R.string.twa));
            float twaValue = firstReading.getTwaValue();
            boolean isSpecial = firstReading.isTwaSpecialReading();
            boolean isInit = SensorReading.isInitReading(twaValue);
            String twaString = (isSpecial || isInit) ? emptyValue : FormatUtil.formatWithGrouping(twaValue);
            colValues.add(twaString);
            currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, false);
            colValues.clear();
            colValues.add(context.getString(R.string.stel));
            float stelValue = firstReading.getStelValue();
            isSpecial = firstReading.isStelSpecialReading();
            isInit = SensorReading.isInitReading(stelValue);
            String stelString = (isSpecial || isInit) ? emptyValue : FormatUtil.formatWithGrouping(stelValue);
            colValues.add(stelString);
            currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, false);
        } else {
            // A 3GP device of type 0, 2 or 3 shows the first reading with its unit. Other devices
            // list every reading, colored by level, unless the type is 1, which shows no reading
            // rows here.
            if (DeviceType.is3GPID(measure.getDeviceName())) {
                colValues.clear();
                colValues.add(context.getString(R.string.current_gas_value));
                colValues.add(FormatUtil.formatWithGrouping(firstReading.getReadingValue()));
                colValues.add(firstReading.getReadingUnit());
                currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, true);
            } else if (measure.getType() != 1) {
                colValues.clear();
                colValues.add(context.getString(R.string.current_gas_value));
                colValues.add("");
                currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorDarkGrey, currentY + gap, false);
                for (int i = 0; i < samplings.size(); i++) {
                    SensorReading gas = samplings.get(i);
                    colValues.clear();
                    colValues.add(gas.getLineType());
                    // Negative readings print as "---".
                    colValues.add(gas.getReadingValue() < 0 ? "---" : String.valueOf(gas.getReadingValue()));
                    colValues.add(gas.getReadingUnit());
                    boolean isOxygen = GasDisplayManager.getInstance().isOxygenName(gas.getLineType());
                    int readingColor = GasDisplayManager.getInstance().getStateColor(gas.getReadingLevel(), isOxygen);
                    currentY = drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, readingColor, currentY + gap, true);
                }
            }
        }

        // 4.5 draw comments
        colValues.clear();
        colValues.add(context.getString(R.string.comments));
        colValues.add(data.getComments());
        // The comments row is last in the left column. Its bottom is not kept, because the cursor
        // later advances by mapItemHeight.
        drawKeyValueRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, colorText, currentY + gap, false);

        // 5. draw GPS picture
        currentY = mapTop + gap * 2;
        Bitmap bitmap = BitmapFactory.decodeFile(data.getGpsMapPath());
        if (bitmap != null) { // gps picture
            // The map fills the right half minus margin and padding. At 3× that is 1800/2 - 60 -
            // 30 = 810 wide, starting at x = 915.
            float[] drawnSize = drawBitmapScaled(pageWidth / 2 + imagePadding, currentY, (int) (pageWidth / 2 - margin - imagePadding * 2), bitmap, shapePaint, writer.getPage().getCanvas());
            bitmap.recycle();
            // drawnSize[1] is -1 only when no bitmap was drawn.
            if (drawnSize[1] != -1)
                currentY += drawnSize[1];
        }
        // -1.0 in either coordinate means no position, and the coordinate line is skipped.
        if (data.getLongitude() != -1.0 && data.getLatitude() != -1.0) { // longitude and latitude
            drawPaddedText(pageWidth / 2, gap + currentY, writer.getPage().getCanvas(), textPaint,
                    context.getString(R.string.longitude) + data.getLongitude() + ", " + context.getString(R.string.latitude) + data.getLatitude(),
                    smallTextSize, colorDarkGrey, -1, Typeface.DEFAULT, -1);
        }
        // The writer's cursor is still at the block's top (or at headerHeight after a break). This
        // moves it past the taller of the two columns.
        currentY = writer.getY() + mapItemHeight;
        writer.setY(currentY);
        // 6.Site Picture
        List<String> pictures = data.getSitePicturePaths();
        if (pictures != null) {
            int pictureSize = pictures.size(); // paired counts
            // Two pictures per row: 5 pictures give 3 rows, the last with only a left image.
            int rows = (pictureSize / 2) + (pictureSize % 2 == 1 ? 1 : 0);
            for (int row = 0; row < rows; row++) {
                float pictureRowTop = writer.getY();
                Uri uri1 = Uri.parse(pictures.get(row * 2));
                Uri uri2 = null;
                if ((row * 2 + 1) < pictureSize)
                    uri2 = Uri.parse(pictures.get(row * 2 + 1));
                Bitmap bitmap1 = loadBitmap(context, uri1);
                Bitmap bitmap2 = null;
                if (uri2 != null)
                    bitmap2 = loadBitmap(context, uri2);
                // Height is measured from the decoded bitmaps, so the page-break check covers the
                // whole row, including the heading on the first row.
                float heightItem = measurePictureRowHeight(textPaint, bitmap1, bitmap2, row == 0);
                if (pictureRowTop + heightItem > pageHeight - headerHeight) {
                    writer.startNewPage();
                    drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
                    pictureRowTop = headerHeight;
                }
                // The image area is the row height minus the gaps above and below. The first row
                // also gives up the heading height.
                float bitmapHeight = heightItem - (gap * 4);
                float bitmapTop;
                if (row == 0) {
                    bitmapHeight -= measureTextHeight(textPaint, bodyTextSize);
                    bitmapTop = drawHeading(writer.getPage().getCanvas(), gap * 2 + pictureRowTop, context.getString(R.string.site_pictures), textPaint, false);
                } else {
                    bitmapTop = gap * 2 + pictureRowTop;
                }
                // Half the content width less padding on both sides, the same target side
                // loadBitmap samples down to. At 3× this is 810.
                int maxItemImageWidth = (int) ((pageWidth - margin * 2) / 2 - 2 * imagePadding);
                drawBitmapFit(margin, pageWidth / 2, bitmapTop + gap * 2, gap * 2 + bitmapTop + bitmapHeight, maxItemImageWidth, bitmap1, shapePaint, writer.getPage().getCanvas());
                // Bitmaps are recycled right after drawing, so at most two decoded pictures are
                // held at a time.
                if (bitmap1 != null)
                    bitmap1.recycle();
                if (bitmap2 != null) {
                    drawBitmapFit(pageWidth / 2, pageWidth - margin, bitmapTop + gap * 2, bitmapTop + gap * 2 + bitmapHeight, maxItemImageWidth, bitmap2, shapePaint, writer.getPage().getCanvas());
                    bitmap2.recycle();
                }
                currentY = pictureRowTop + heightItem;
                writer.setY(currentY);
            }
        }
        //7. draw sampling table
        if (measureType == 1 || measureType == 3 || measureType == 4) {
            // For a 3GP device, the first reading's sampling points are listed two per row. Other
            // devices get one column per sensor with TWA/STEL rows.
            if (samplingSize > 0 && DeviceType.is3GPID(measure.getDeviceName()))
                writer.setY(drawSamplingTable(writer, reportName, time, textPaint, shapePaint, currentY, measure.getData().getMeasureDataInfo().getSensorReadingItemDbModels().get(0).getLineChartData()));
            else
                writer.setY(drawTwaStelChart(writer, reportName, time, textPaint, shapePaint, currentY, samplings));
        }
        return writer;
    }

    /**
     * draw TWA and STEL chart
     *
     * @param writer     page writer
     * @param reportName report name
     * @param time       pdf create time
     * @param textPaint  text paint
     * @param shapePaint shape paint
     * @param currentY   top of the chart
     * @param samplings  sensor readings
     * @return bottom of the chart
     */
    private static float drawTwaStelChart(PdfPageWriter writer, String reportName, long time, TextPaint textPaint, Paint shapePaint, float currentY, List<SensorReading> samplings) {
        // Returns the input top unchanged when there are no readings or the first reading has no
        // sampling points. Columns are a time column of weight 2 plus one column per sensor
        // sharing weight 8, for a total of 10.
        if (samplings == null || samplings.size() <= 0 || samplings.get(0).getLineChartData() == null || samplings.get(0).getLineChartData().getSamplings() == null || samplings.get(0).getLineChartData().getSamplings().size() <= 0)
            return currentY;

        int samplingsSize = samplings.size();
        float textTop = currentY;
        List<TextCell> cells = new ArrayList<>();
        List<String> textValues = new ArrayList<>();
        List<Float> colWeights = new ArrayList<>();
        colWeights.add(2f);
        // Example: with 4 sensors each sensor column gets weight 2. Over a 1680-wide content area,
        // one unit is 168, so the time column and each sensor column are 336 wide.
        float scaleWeight = 8.0f / samplingsSize;
        float titleHeight = measureTitleRowHeight(textPaint);
        if (textTop + titleHeight > pageHeight - headerHeight) {
            writer.startNewPage();
            drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
            // Subtracting gap offsets the gap added when the row is drawn.
            textTop = headerHeight - gap;
        }

        // timeCell is the time column. It is empty in the header row, then reset and reused in
        // every data row.
        TextCell timeCell = TextCell.createEmpty();
        timeCell.setWeight(2);
        cells.add(timeCell);   // Empty first column above the time column.
        // draw sensor name
        for (int i = 0; i < samplingsSize; i++) {
            TextCell cell = new TextCell();
            SensorReading sensorReading = samplings.get(i);
            cell.setText(sensorReading.getSensorName());
            cell.setTextSize(smallTextSize);
            cell.setWeight(scaleWeight);
            // The dot takes the alarm color when the sensor's series contains any point with
            // status 1 or 2.
            int dotColor = alarmColorOf(sensorReading.getLineChartData().getSamplings());
            cell.setDotColor(dotColor);
            cell.setTextColor(colorText);
            cell.setBold(true);
            cells.add(cell);
            colWeights.add(scaleWeight);
        }
        // measureTitleRowHeight covers both this name row and the unit row below, so only one page
        // check guards the pair.
        currentY = drawTextRow(cells, 10, textTop + gap * 2, shapePaint, textPaint, writer.getPage().getCanvas(), noColor, 0);

        // draw sensor type(TWA、STEL)
        textValues.clear();
        textValues.add("");
        for (int i = 0; i < samplingsSize; i++) {
            textValues.add(samplings.get(i).getTwaAndStelUnit());
        }
        currentY = drawCellsWithColor(textValues, colWeights, 10, gap / 2 + currentY, shapePaint, textPaint, writer.getPage().getCanvas(), colorText, 0, 0, false,
                tinyTextSize, noColor);

        float textBaseHeight = measureLineHeight(textPaint);
        if (currentY + textBaseHeight > pageHeight - headerHeight) {
            writer.startNewPage();
            drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
            currentY = headerHeight - gap;
        }

        // TWA
        textValues.clear();
        textValues.add(MCSApplication.getInstance().getString(R.string.twa));
        for (int i = 0; i < samplingsSize; i++) {
            float twaValue = samplings.get(i).getTwaValue();
            // -1 means no TWA value and prints as "---". The STEL row below follows the same rule.
            textValues.add(twaValue == -1 ? "---" : String.valueOf(twaValue));
        }
        currentY = drawCellsWithColor(textValues, colWeights, 10, currentY + gap, shapePaint, textPaint, writer.getPage().getCanvas(), colorText, 0, 0, false,
                smallTextSize, noColor);

        if (currentY + textBaseHeight > pageHeight - headerHeight) {
            writer.startNewPage();
            drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
            currentY = headerHeight - gap;
        }
        // STEL
        textValues.clear();
        textValues.add(MCSApplication.getInstance().getString(R.string.stel));
        for (int i = 0; i < samplingsSize; i++) {
            float stelValue = samplings.get(i).getStelValue();
            textValues.add(stelValue == -1 ? "---" : String.valueOf(stelValue));
        }
        currentY = drawCellsWithColor(textValues, colWeights, 10, currentY + gap, shapePaint, textPaint, writer.getPage().getCanvas(), colorText, 0, 0, false,
                smallTextSize, noColor);

        // sampling rows, newest first
        int count = samplings.get(0).getLineChartData().getSamplings().size();

        cells.clear();
        // Newest first: iterates from the last sampling point down to index 0.
        for (int index = count - 1; index >= 0; index--) {
            cells.clear();
            // The timestamp is taken from the first sensor's points only, so all series are read
            // as sharing sampling times.
            String timeString = DateUtils.formatTime("yyyy-MM-dd HH:mm:ss", samplings.get(0).getLineChartData().getSamplings().get(index).getCurrrentMilSecond());
            timeCell.reset();
            timeCell.setText(timeString);
            timeCell.setTextColor(colorText);
            timeCell.setWeight(2);
            timeCell.setTextSize(smallTextSize);
            cells.add(timeCell);
            for (int j = 0; j < samplingsSize; j++) {
                List<com.honeywell.his.ha.dc.sensor.reading.SensorReading> points = samplings.get(j).getLineChartData().getSamplings();
                SensorReading sensorReading = samplings.get(j);
                TextCell cell = new TextCell();
                com.honeywell.his.ha.dc.sensor.reading.SensorReading reading = points.get(index);
                float pointValue = reading.getFormatedPointValue();
                cell.setText(pointValue < 0 ? "---" : String.valueOf(pointValue));
                cell.setWeight(scaleWeight);
                cell.setDotColor(noColor);
                cell.setTextSize(smallTextSize);
                cell.setBold(false);
                int cellColor = colorText;
                // Status 1 is a warning, except for oxygen sensors, where it uses the alarm color.
                // Status 2 always uses the alarm color. Any other status uses the text color.
                switch (reading.getAlarmStatus()) {
                    case 1:
                        cellColor = (sensorReading.isOxy()) ? colorAlarm : colorWarning;
                        break;
                    case 2:
                        cellColor = colorAlarm;
                        break;
                }
                cell.setTextColor(cellColor);
                cells.add(cell);
            }
            if (currentY + textBaseHeight > pageHeight - headerHeight) {
                writer.startNewPage();
                drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
                currentY = headerHeight - gap;
            }

            currentY = drawTextRow(cells, 10, currentY + gap, shapePaint, textPaint, writer.getPage().getCanvas(), noColor, 0);
        }
        return currentY;
    }

    /**
     * Alarm color if any point has status 1 or 2, otherwise noColor, which means no dot is drawn.
     * A null list gives noColor.
     */
    private static int alarmColorOf(List<com.honeywell.his.ha.dc.sensor.reading.SensorReading> points) {
        int result = noColor;
        if (points != null)
            for (int i = 0; i < points.size(); i++) {
                int alarmStatus = points.get(i).getAlarmStatus();
                if (alarmStatus == 1 || alarmStatus == 2) {
                    result = colorAlarm;
                    break;
                }
            }

        return result;
    }

    /**
     * 在一个矩形区域内绘制适合的图片
     *
     * @param left         left
     * @param right        right
     * @param top          top
     * @param bottom       bottom
     * @param predictWidth size of the longer image side
     * @param bitmap       image
     * @param shapePaint   paint
     * @param canvas       canvas
     * @return height of the area
     */
    private static float drawBitmapFit(float left, float right, float top, float bottom, int predictWidth, Bitmap bitmap, Paint shapePaint, Canvas canvas) {
        // Scales so the longer side equals predictWidth and centers the image on the rectangle's
        // center. The rectangle supplies only that center and the return value; the image is not
        // clipped to it. Example: 1600×1200 with predictWidth 810 gives ratio 0.50625 and an
        // 810×607 image. A null bitmap draws nothing and still returns bottom - top.
        if (bitmap != null) { // bitmap
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            float ratio = (bw >= bh) ? ((float) predictWidth / bw) : ((float) predictWidth / bh);
            float halfDrawWidth = bw * ratio / 2;
            float halfDrawHeight = bh * ratio / 2;
            float centerX = (left + right) / 2;
            float centerY = (top + bottom) / 2;
            Rect srcRect = new Rect(0, 0, bw, bitmap.getHeight());
            Rect dstRect = new Rect((int) (centerX - halfDrawWidth), (int) (centerY - halfDrawHeight),
                    (int) (centerX + halfDrawWidth), (int) (centerY + halfDrawHeight));
            canvas.drawBitmap(bitmap, srcRect, dstRect, shapePaint);
        }
        return bottom - top;
    }

    /**
     * Draw image in a fixed width container
     *
     * @param left       left
     * @param top        top
     * @param width      content width
     * @param bitmap     image
     * @param shapePaint paint
     * @param canvas     canvas
     * @return drawn width and height, or -1.0f for both if the bitmap is null
     */
    private static float[] drawBitmapScaled(float left, float top, int width, Bitmap bitmap, Paint shapePaint, Canvas canvas) {
        // The width becomes exactly width and the height keeps the aspect ratio. A 400×300 bitmap
        // at width 810 draws 810×607, returned as {810, 607.5}.
        float drawnSize[] = new float[]{-1.0f, -1.0F};
        if (bitmap != null) { // bitmap
            float ratio = ((float) width / bitmap.getWidth());
            Rect srcRectA = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dstRectA = new Rect((int) left, (int) top, (int) (left + bitmap.getWidth() * ratio), (int) (top + bitmap.getHeight() * ratio));
            canvas.drawBitmap(bitmap, srcRectA, dstRectA, shapePaint);
            drawnSize[0] = bitmap.getWidth() * ratio;
            drawnSize[1] = bitmap.getHeight() * ratio;
        }
        return drawnSize;
    }

    /**
     * Draw header
     *
     * @param writer    report writer
     * @param reportName report name
     * @param textPaint paint
     */
    private static PdfPageWriter drawReportHeader(PdfPageWriter writer, String reportName, TextPaint textPaint) {
        // Report name in bold title size, wrapped to the content width. The cursor is set three
        // gaps below it.
        float textBottom = drawWrappedText(margin, margin + titleTopOffset, writer.getPage().getCanvas(), textPaint, reportName, titleTextSize,
                colorDarkGrey, pageWidth - margin * 2, Typeface.DEFAULT_BOLD, 0, false);
        float currentY = textBottom + gap * 3;
        writer.setY(currentY);
        return writer;
    }

    /**
     * Draw the page footer: separator line, page number, report name and time
     *
     * @param canvas     canvas
     * @param textPaint  paint
     * @param pageIndex  page number
     * @param reportName report name
     * @param time       report time
     */
    private static void drawPageFooter(Canvas canvas, TextPaint textPaint, int pageIndex, String reportName, long time) {
        // The footer sits in the band below pageHeight - headerHeight: a grey line
        // separatorThickness thick, the page number centered, the report name at the left margin
        // and the time right-aligned.
        drawColorRect(margin, pageWidth - margin, pageHeight - headerHeight, separatorThickness + (pageHeight - headerHeight), canvas, colorGrey, textPaint);
        String pageText = String.valueOf(pageIndex);
        textPaint.setTextSize(tinyTextSize);
        float pageTextWidth = textPaint.measureText(pageText);
        // The x passed is the page center minus half the measured width. With left alignment, the
        // number ends up centered.
        drawPaddedText(pageWidth / 2 - pageTextWidth / 2, pageHeight - headerHeight + spacing * 2, canvas, textPaint, pageText,
                tinyTextSize, colorDarkGrey, -1, null, 0);
        textPaint.setTextSize(captionTextSize);
        drawWrappedText(margin, pageHeight - headerHeight + spacing * 2, canvas, textPaint, reportName, smallTextSize,
                colorDarkGrey, -1, null, -1, false);
        String timeText = DateUtils.formatTime(DateUtils.getDefaultPattern(), time);
        textPaint.setTextSize(smallTextSize);
        // Measured at smallTextSize, the size the time is drawn at, so its right edge meets
        // pageWidth - margin.
        float timeTextWidth = textPaint.measureText(timeText);
        drawWrappedText(pageWidth - margin - timeTextWidth, pageHeight - headerHeight + spacing * 2, canvas, textPaint, timeText, smallTextSize,
                colorDarkGrey, -1, null, 0, false);
    }

    /**
     * draw sensor information
     *
     * @param context    context
     * @param writer     page writer
     * @param measure    the measure record
     * @param textPaint  text paint
     * @param shapePaint shape paint
     */
    private static PdfPageWriter drawSensorSection(Context context, PdfPageWriter writer, MeasureTable measure, TextPaint textPaint, Paint shapePaint) {
        // With no readings, nothing is drawn and the cursor is unchanged. One reading gives four
        // two-pair rows. Several readings give a device row plus four rows per sensor, each group
        // followed by a grey separator.
        SensorBasicInformation sensorBasic = measure.getData().getBasicInformation();
        MeasureDataInfo measureData = measure.getData().getMeasureDataInfo();
        List<SensorReading> samplings = measureData.getSensorReadingItemDbModels();
        if (samplings != null) {
            List<String> colValues = new ArrayList<>();
            // Compute the cells height
            float sensorInfoTop = writer.getY(), sensorInfoBottom;
            float textBaseHeight = measureTextHeight(textPaint, smallTextSize);
            float cellHeight = textBaseHeight + gap;
            // Compute total height
            float titleHeight = measureTextHeight(textPaint, bodyTextSize);
            float cellsTop = gap + titleHeight + gap * 2;
            // The total height is computed first so the light background can be painted before the
            // text drawn on top of it.
            float totalHeight;
            if (samplings.size() == 1)
                totalHeight = separatorThickness + cellsTop + cellHeight * 4;
            else
                totalHeight = separatorThickness + cellsTop + cellHeight + separatorThickness + (gap + cellHeight * 4 + separatorThickness) * (samplings.size());
            //draw background
            drawColorRect(margin, pageWidth - margin, sensorInfoTop, sensorInfoTop + totalHeight, writer.getPage().getCanvas(), colorLight, textPaint);
            //1.Sensor section Title
            float sensorBottom = drawTitle(writer.getPage().getCanvas(), sensorInfoTop + gap, context.getString(R.string.sensor_information), textPaint);
            float currentY = sensorBottom;
            if (samplings.size() == 1) {
                String deviceName = sensorBasic.getModelName();
                DeviceType deviceType = DeviceType.fromValue(deviceName);
                // 1.Sensor-Model & Calibration Date
                colValues.add(context.getString(R.string.device));
                colValues.add(deviceType.getDeviceModel());
                colValues.add(context.getString(R.string.calibration_date));
                // Information items are read by the same index as readings, so the list needs at
                // least one entry per reading.
                SensorBasicInformationItem itemInfo = sensorBasic.getSensorBasicInformationItemList().get(0);
                String calDate = itemInfo.getCalibrationDate();
                colValues.add(calDate);
                currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap * 2);
                colValues.clear();
                // 2.Serial Number & Calibration Result
                colValues.add(context.getString(R.string.serial_number));
                colValues.add(DeviceType.getSerialNum(deviceName));
                colValues.add(context.getString(R.string.calibration_result));
                String calResult;
                if (itemInfo.isHasCalibrationResult())
                    calResult = context.getString(itemInfo.isCalibrationDateSuccess() ? R.string.success : R.string.failed);
                else
                    calResult = context.getString(R.string.na);
                colValues.add(calResult);
                currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                colValues.clear();
                // 3. Sensor filed 1: Tested Gas & Last Bump Test
                colValues.add(context.getString(R.string.tested_gas));
                colValues.add(itemInfo.getMeasureGas());
                colValues.add(context.getString(R.string.last_bump_test));
                String bumpTime = itemInfo.getBumpTestDate();
                colValues.add(bumpTime);
                currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                colValues.clear();
                // 4. Sensor field 2: CF & Last Bump Result
                colValues.add(context.getString(R.string.cf));
                colValues.add(itemInfo.getCFValue());
                colValues.add(context.getString(R.string.last_bump_result));
                String bumpResult;
                if (itemInfo.isHasBumpTestResult())
                    bumpResult = context.getString(itemInfo.isBumpTestDateSuccess() ? R.string.success : R.string.failed);
                else
                    bumpResult = context.getString(R.string.na);
                colValues.add(bumpResult);
                currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                sensorInfoBottom = currentY;
            } else {
                // 1.BASE-BLOCK device & serial no. -----------------------------------------
                {
                    String deviceName = sensorBasic.getModelName();
                    BaseDevice deviceBase = DeviceFactory.create(deviceName);
                    colValues.add(context.getString(R.string.device));
                    colValues.add(deviceBase.getDeviceClass().getDeviceModel());
                    colValues.add(context.getString(R.string.serial_number));
                    colValues.add(deviceBase.getSerialNumber());
                    currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap * 2);
                    sensorInfoBottom = currentY + gap + separatorThickness;
                    drawColorRect(margin, pageWidth - margin, currentY + gap, sensorInfoBottom, writer.getPage().getCanvas(), colorGrey, shapePaint);
                    currentY = sensorInfoBottom;
                }

                // 2.Sensor(Multiple)
                for (int i = 0; i < samplings.size(); i++) {
                    colValues.clear();
                    // Item i pairs with reading i; the list must be at least as long as samplings.
                    SensorBasicInformationItem itemInfo = sensorBasic.getSensorBasicInformationItemList().get(i);
                    String sensorName = itemInfo.getSensorName();
                    // 2.1 Sensor & Calibration Date
                    colValues.add(context.getString(R.string.sensor));
                    colValues.add(sensorName);
                    colValues.add(context.getString(R.string.calibration_date));
                    String calDate = itemInfo.getCalibrationDate();
                    colValues.add(calDate);
                    currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                    colValues.clear();
                    // 2.2 Tested Gas & Calibration Result
                    colValues.add(context.getString(R.string.tested_gas1));
                    colValues.add(itemInfo.getMeasureGas());
                    colValues.add(context.getString(R.string.calibration_result));
                    String calResult;
                    if (itemInfo.isHasCalibrationResult())
                        calResult = context.getString(itemInfo.isCalibrationDateSuccess() ? R.string.success : R.string.failed);
                    else
                        calResult = context.getString(R.string.na);
                    colValues.add(calResult);
                    currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                    colValues.clear();
                    // 2.3 Sensor field 1: CF & Last Bump Test
                    colValues.add(context.getString(R.string.cf));
                    colValues.add(itemInfo.getCFValue());
                    colValues.add(context.getString(R.string.last_bump_test));
                    String bumpTime = itemInfo.getBumpTestDate();
                    colValues.add(bumpTime);
                    currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                    colValues.clear();
                    // 2.4 Sensor field 2: Unit & Last Bump Result
                    colValues.add(context.getString(R.string.unit));
                    colValues.add(itemInfo.getUnit());
                    colValues.add(context.getString(R.string.last_bump_result));
                    String bumpResult;
                    if (itemInfo.isHasBumpTestResult())
                        bumpResult = context.getString(itemInfo.isBumpTestDateSuccess() ? R.string.success : R.string.failed);
                    else
                        bumpResult = context.getString(R.string.na);
                    colValues.add(bumpResult);
                    currentY = drawInfoRow(writer.getPage().getCanvas(), colValues, textPaint, shapePaint, currentY + gap);
                    // Draw separator line.
                    sensorInfoBottom = currentY + gap + separatorThickness;
                    drawColorRect(margin, pageWidth - margin, currentY + gap, sensorInfoBottom, writer.getPage().getCanvas(), colorGrey, shapePaint);
                    currentY = sensorInfoBottom;
                }
            }
            writer.setY(sensorInfoBottom);
        }
        return writer;
    }

    /**
     * Draw a row of information
     *
     * @param canvas     canvas
     * @param texts      text group
     * @param textPaint  paint
     * @param shapePaint shape paint
     * @param top        top
     * @return current bottom y
     */
    private static float drawInfoRow(Canvas canvas, List<String> texts, TextPaint textPaint, Paint shapePaint, float top) {
        // texts holds exactly four entries: label, value, label, value. Labels and values are
        // drawn in two passes on one grid with weights 1:2:1:2 (total 6). Labels are grey in
        // columns 0 and 2; values use the text color in columns 1 and 3. At 3× the columns are
        // 280, 560, 280 and 560 wide.
        List<String> keys = new ArrayList<>();
        keys.add(texts.get(0));
        keys.add("");
        keys.add(texts.get(2));
        keys.add("");
        List<String> values = new ArrayList<>();
        values.add("");
        values.add(texts.get(1));
        values.add("");
        values.add(texts.get(3));
        List<Float> weights = new ArrayList<>();
        weights.add(1f);
        weights.add(2f);
        weights.add(1f);
        weights.add(2f);
        drawCellsWithDefaults(keys, weights, 6, top, shapePaint, textPaint, canvas, colorDarkGrey, 0, -1);
        // Both passes start at the same top. The values' bottom is returned as the row bottom.
        return drawCellsWithDefaults(values, weights, 6, top, shapePaint, textPaint, canvas, colorText, 0, -1);
    }

    /**
     * Draw a label and its value in one row
     *
     * @param canvas         canvas
     * @param texts          label, optional value, last text
     * @param textPaint      paint
     * @param shapePaint     shape paint
     * @param valueColor     color of the value column
     * @param top            top
     * @param hasValueColumn whether the second text is drawn as a colored value column
     * @return current bottom y
     */
    private static float drawKeyValueRow(Canvas canvas, List<String> texts, TextPaint textPaint, Paint shapePaint, int valueColor, float top, boolean hasValueColumn) {
        // The first text is the label and the last text fills the right cell. With hasValueColumn,
        // the second text is a narrow value cell in valueColor; otherwise valueColor is not used.
        // Weights sum to 5 (1.6 + 0.4 + 3, or 2 + 3) against a fixed total of 6, so the row covers
        // five sixths of the content width.
        List<TextCell> cells = new ArrayList<>();
        if (hasValueColumn) {
            TextCell keyCell = new TextCell();
            keyCell.setWeight(1.6f);
            keyCell.setText(texts.get(0));
            keyCell.setTextSize(smallTextSize);
            keyCell.setTextColor(colorDarkGrey);
            keyCell.setDotColor(noColor);
            keyCell.setBold(false);
            cells.add(keyCell);
            TextCell valueCell = new TextCell();
            valueCell.setWeight(0.4f);
            valueCell.setText(texts.get(1));
            valueCell.setTextSize(smallTextSize);
            valueCell.setTextColor(valueColor);
            valueCell.setDotColor(noColor);
            valueCell.setBold(false);
            cells.add(valueCell);
        } else {
            TextCell keyCell = new TextCell();
            keyCell.setWeight(2f);
            keyCell.setText(texts.get(0));
            keyCell.setTextSize(smallTextSize);
            keyCell.setTextColor(colorDarkGrey);
            keyCell.setDotColor(noColor);
            keyCell.setBold(false);
            cells.add(keyCell);
        }
        TextCell lastCell = new TextCell();
        lastCell.setWeight(3f);
        lastCell.setTextSize(smallTextSize);
        lastCell.setTextColor(colorDarkGrey);
        lastCell.setText(texts.get(texts.size() - 1));
        lastCell.setDotColor(noColor);
        lastCell.setBold(false);
        cells.add(lastCell);
        return drawTextRow(cells, 6, top, shapePaint, textPaint, canvas, 0, -1);
    }

    /**
     * Draw the sampling table, two samplings per row
     *
     * @param writer        page writer
     * @param reportName    report name
     * @param time          pdf create time
     * @param textPaint     paint
     * @param shapePaint    paint
     * @param currentY      top of the table
     * @param lineChartData sampling data
     * @return current baseline Y
     */
    private static float drawSamplingTable(PdfPageWriter writer, String reportName, long time, TextPaint textPaint, Paint shapePaint, float currentY, LineChartData lineChartData) {
        // Two sampling points per row across six equal columns: time, value, unit, time, value,
        // unit. Null chart data draws nothing and returns the top unchanged.
        List<String> cells = new ArrayList<>();
        List<Float> colWeights = new ArrayList<>();
        float lineHeight = measureLineHeight(textPaint);
        if (lineChartData != null) {
            List<com.honeywell.his.ha.dc.sensor.reading.SensorReading> samplings = lineChartData.getSamplings();
            int length = samplings.size();
            // Ceiling of length/2: 7 points give 4 rows, the last with three empty cells.
            int rowCount = (length / 2) + (length % 2 == 1 ? 1 : 0);
            colWeights.add(2f);
            colWeights.add(2f);
            colWeights.add(2f);
            colWeights.add(2f);
            colWeights.add(2f);
            colWeights.add(2f);
            List<Integer> colorValues = new ArrayList<>();
            for (int i = 0; i < rowCount; i++) {
                if (currentY + lineHeight > pageHeight - headerHeight) {
                    writer.startNewPage();
                    drawPageFooter(writer.getPage().getCanvas(), textPaint, writer.getPageIndex(), reportName, time);
                    // Subtracting gap offsets the gap added when the row is drawn, so the first
                    // row after a break starts at headerHeight.
                    currentY = headerHeight - gap;
                }
                // sampling text cells
                cells.clear();
                colorValues.clear();
                int index = i * 2;
                com.honeywell.his.ha.dc.sensor.reading.SensorReading reading1 = samplings.get(index);
                com.honeywell.his.ha.dc.sensor.reading.SensorReading reading2;
                if (index + 1 < length) {
                    reading2 = samplings.get(index + 1);
                } else {
                    reading2 = null;
                }
                // first sampling
                cells.add(DateUtils.formatTime(DateUtils.getDefaultPattern(), reading1.getCurrrentMilSecond()));
                colorValues.add(colorText);
                // Printed as the normalized value; for example, 2500 with a ppm unit prints 2.5.
                cells.add("" + getNormalizedValue(reading1));
                // Status 1 uses the warning color and status 2 the alarm color. This table makes
                // no oxygen distinction.
                switch (reading1.getAlarmStatus()) {
                    case 1:
                        colorValues.add(colorWarning);
                        break;
                    case 2:
                        colorValues.add(colorAlarm);
                        break;
                    default:
                        colorValues.add(colorText);
                        break;
                }
                cells.add(reading1.getUnit());
                colorValues.add(colorText);
                if (reading2 != null) {
                    cells.add(DateUtils.formatTime(DateUtils.getDefaultPattern(), reading2.getCurrrentMilSecond()));
                    colorValues.add(colorText);
                    cells.add("" + getNormalizedValue(reading2));
                    switch (reading2.getAlarmStatus()) {
                        case 1:
                            colorValues.add(colorWarning);
                            break;
                        case 2:
                            colorValues.add(colorAlarm);
                            break;
                        default:
                            colorValues.add(colorText);
                            break;
                    }
                    cells.add(reading2.getUnit());
                    colorValues.add(colorText);
                } else {
                    cells.add("");
                    colorValues.add(colorText);
                    cells.add("");
                    colorValues.add(colorText);
                    cells.add("");
                    colorValues.add(colorText);
                }
                // allWeight -1 sums the six weights to 12.
                currentY = drawCells(cells, colWeights, -1, currentY + gap, shapePaint, textPaint, writer.getPage().getCanvas(), colorValues, 0, -1, false, smallTextSize, noColor);
            }
        }
        return currentY;
    }

    /**
     * Normalized value.
     *
     * @param r the sampling point
     * @return the normalized value
     */
    public static float getNormalizedValue(com.honeywell.his.ha.dc.sensor.reading.SensorReading r) {
        // Divides by 1000 when the unit contains "ppm" anywhere; otherwise y is returned as is. A
        // null point gives 0.
        if (r == null)
            return 0f;

        float divisor = 1;
        if (r.getUnit().contains("ppm"))
            divisor = 1000f;
        return r.getY() / divisor;
    }

    /**
     * Draw a row of text
     *
     * @param cells       text cells
     * @param allWeight   total weight, or -1 to sum the cell weights
     * @param topHeight   text top
     * @param shapePaint  shape paint
     * @param textPaint   text paint
     * @param canvas      canvas
     * @param bgColor     background color
     * @param contentType 0 centers each cell, any other value left-aligns with padding
     * @return current y
     */
    private static float drawTextRow(List<TextCell> cells, float allWeight, float topHeight, Paint shapePaint, TextPaint textPaint, Canvas canvas, int bgColor, int contentType) {
        // Each cell is laid out by StaticLayout at its share of the content width: (pageWidth -
        // 2*margin) × weight / allWeight. The returned bottom is top plus one line height of the
        // largest font in the row.
        float bottom = topHeight;
        if (cells != null) {
            int originColor = shapePaint.getColor();
            if (bgColor != noColor) {
                shapePaint.setColor(bgColor);
                canvas.drawRect(margin, topHeight, pageWidth - margin, topHeight, shapePaint);
            }
            // -1 means sum the cell weights, so the row spans the full content width. A larger
            // explicit total leaves the right part empty.
            if (allWeight == -1) {
                allWeight = 0.0F;
                for (int i = 0; i < cells.size(); i++) {
                    allWeight += cells.get(i).getWeight();
                }
            }
            float weightSingle = (pageWidth - 2 * margin) / allWeight;
            float previousOffsetX = 0;
            for (int i = 0; i < cells.size(); i++) { // cells
                textPaint.setTextSize(cells.get(i).getTextSize());
                textPaint.setFakeBoldText(cells.get(i).isBold());
                float textHeight = textPaint.descent() - textPaint.ascent();
                bottom = (bottom > (topHeight + textHeight)) ? bottom : (topHeight + textHeight); // Record the maximum value
                int cellTextColor = cells.get(i).getTextColor();
                textPaint.setColor(cellTextColor);
                float cellWidth = weightSingle * cells.get(i).getWeight();
                // The x offset of cell i is the sum of the widths of cells 0..i-1. With weights 2,
                // 2, 2, a total of 10 and a width of 1680, the offsets are 0, 336 and 672.
                float cellOffsetX = previousOffsetX; // increment x
                if (i == 0)
                    cellOffsetX = 0;
                else
                    cellOffsetX += (cells.get(i - 1).getWeight()) * weightSingle;
                previousOffsetX = cellOffsetX;
                String content = cells.get(i).getText();
                if (content == null)
                    content = "";
                Log.log(Log.LogLevel.DEBUG, "kkkk", "drawOneRawText: content" + content + "---" + cells);
                float measureWidth = textPaint.measureText(content);
                float startX;
                StaticLayout textLayout = null;
                if (contentType != 0) {
                    // left aligned
                    startX = margin + textPadding + cellOffsetX;
                    if (i == 0)
                        Log.log(Log.LogLevel.ERROR, "kkkk", "drawOneRawText: upStartX: " + startX);
                } else {
                    // Centered: half of the cell's leftover width is added to its left edge.
                    startX = margin + cellOffsetX + ((pageWidth - 2 * margin) * cells.get(i).getWeight() / allWeight - measureWidth) / 2;
                }
                textLayout = new StaticLayout(content == null ? "" : content, textPaint, (int) cellWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                canvas.save();
                canvas.translate(startX, topHeight);
                textLayout.draw(canvas);
                canvas.restore();
                // dot
                if (cells.get(i).getDotColor() != noColor) {
                    shapePaint.setColor(cells.get(i).getDotColor());
                    canvas.drawCircle(startX + (cellWidth < measureWidth ? cellWidth : measureWidth) + gap,
                            topHeight, gap / 2, shapePaint);
                }
            }
            // The shape paint's color is restored. The text paint keeps the last cell's size,
            // color and bold flag.
            shapePaint.setColor(originColor);
        }
        return bottom;
    }


    /**
     * Draw text in a table with the default text size
     *
     * @param cells     text values
     * @param weights   column weights
     * @param allWeight total weight, or -1 to sum the weights
     * @param topHeight text top
     * @param textColor text color
     * @param bgColor   background color
     * @param contentType content type: 0 centers each cell, any other value left-aligns
     */
    private static float drawCellsWithDefaults(List<String> cells, List<Float> weights, float allWeight, float topHeight, Paint shapePaint,
                                               TextPaint textPaint, Canvas canvas, int textColor, int bgColor, int contentType) {
        // Small text size, not bold, no dot.
        return drawCellsWithColor(cells, weights, allWeight, topHeight, shapePaint, textPaint, canvas, textColor, bgColor, contentType,
                false, smallTextSize, noColor);
    }


    /**
     * Draw text in a table with one text color
     *
     * @param cells     text values
     * @param weights   column weights
     * @param allWeight total weight, or -1 to sum the weights
     * @param topHeight text top
     * @param textColor text color
     * @param bgColor   background color
     * @param contentType content type: 0 centers each cell, any other value left-aligns
     * @param isBold    if is bold.
     * @param textSize  text size
     * @param dotColor  dot color
     */
    private static float drawCellsWithColor(List<String> cells, List<Float> weights, float allWeight, float topHeight, Paint shapePaint,
                                            TextPaint textPaint, Canvas canvas, int textColor, int bgColor, int contentType, boolean isBold, int textSize, int dotColor) {
        // One color for every cell.
        List<Integer> colorList = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) {
            colorList.add(textColor);
        }

        return drawCells(cells, weights, allWeight, topHeight, shapePaint, textPaint, canvas, colorList, bgColor, contentType, isBold, textSize, dotColor);
    }

    /**
     * Draw text in a table
     *
     * @param cells      text values
     * @param weights    column weights; columns without text are left empty
     * @param allWeight  total weight, or -1 to sum the weights
     * @param topHeight  text top
     * @param textColors text color per cell
     * @param bgColor    background color
     * @param contentType content type: 0 centers each cell, any other value left-aligns
     * @param isBold     if is bold.
     * @param textSize   text size
     * @param dotColor   dot color
     */
    private static float drawCells(List<String> cells, List<Float> weights, float allWeight, float topHeight, Paint shapePaint,
                                   TextPaint textPaint, Canvas canvas, List<Integer> textColors, int bgColor, int contentType, boolean isBold, int textSize, int dotColor) {
        float bottom = topHeight;
        // cells may be fewer than weights; missing columns become empty cells of text size 0. More
        // cells than weights, or a color list of a different length, draws nothing and returns
        // top.
        if (cells == null || weights == null || textColors == null || cells.size() > weights.size() || cells.size() != textColors.size()) {
            return bottom;
        }

        List<TextCell> textCells = new ArrayList<>();
        for (int i = 0; i < weights.size(); i++) {
            if (cells.size() > i) {
                TextCell c = new TextCell();
                c.setText(cells.get(i));
                c.setTextSize(textSize);
                c.setWeight(weights.get(i));
                c.setTextColor(textColors.get(i));
                c.setBold(isBold);
                c.setDotColor(dotColor);
                textCells.add(c);
            } else {
                TextCell c = TextCell.createEmpty();
                c.setWeight(weights.get(i));
                textCells.add(c);
            }
        }
        return drawTextRow(textCells, allWeight, topHeight, shapePaint, textPaint, canvas, bgColor, contentType);

    }

    /**
     * Draw a color rectangle
     *
     * @param left   left
     * @param right  right
     * @param top    top
     * @param bottom bottom
     * @param canvas Canvas
     * @param color  Color
     * @param paint  paint
     * @return bottom of the rectangle
     */
    private static float drawColorRect(float left, float right, float top, float bottom, Canvas canvas, int color, Paint paint) {
        // Sets the given paint's color and leaves it set. Callers that pass the text paint rely on
        // later text drawing setting its own color.
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
        return bottom;
    }

    /**
     * Draw column title.
     *
     * @param canvas    Canvas.
     * @param top       top Coordinates of title
     * @param item      title
     * @param textPaint Text parameter used
     * @return Current Y bottom ordinate
     */
    private static float drawTitle(Canvas canvas, float top, String item, TextPaint textPaint) {
        return drawHeading(canvas, top, item, textPaint, true);
    }

    /**
     * header of pdf content.
     *
     * @param canvas         drawing utility
     * @param top            top coordinate
     * @param item           item need to draw.
     * @param textPaint      textPaint
     * @param linePaddingTop whether the title is moved down by titleTopOffset
     * @return content bottom coordinate calculated by (top coordinate + actual height of content).
     */
    private static float drawHeading(Canvas canvas, float top, String item, TextPaint textPaint, boolean linePaddingTop) {
        //left align:
        float x = margin + textPadding, titleTop = top + (linePaddingTop ? titleTopOffset : 0);
        return drawWrappedText(x, titleTop, canvas, textPaint, item, bodyTextSize,
                colorDarkGrey, -1, Typeface.DEFAULT_BOLD, -1, false);
    }

    /**
     * Draw a text with padding.
     *
     * @param left              left x-coordinate
     * @param top               top y-coordinate
     * @param canvas            Canvas.
     * @param textPaint         Drawing utility.
     * @param item              text content
     * @param contentFontSize   Text size
     * @param color             text color
     * @param givenContentWidth content width, or -1 to use the text width
     * @param rawTypeface       Use this to set the associated typeface
     * @param contentType       -1 left, 0 centered, 1 right aligned
     * @return Current Y bottom ordinate
     */
    private static float drawPaddedText(float left, float top, Canvas canvas, TextPaint textPaint, String item,
                                          int contentFontSize, int color, float givenContentWidth, Typeface rawTypeface, int contentType) {
        // Same as drawWrappedText, but with text padding on both sides. Alignment comes from
        // contentType.
        return drawWrappedText(left, top, canvas, textPaint, item, contentFontSize, color, givenContentWidth, rawTypeface, contentType, true);
    }

    /**
     * Draw a text
     *
     * @param left              left x-coordinate
     * @param top               top y-coordinate
     * @param canvas            Canvas.
     * @param textPaint         Drawing utility.
     * @param item              text content
     * @param contentFontSize   Text size
     * @param color             text color
     * @param givenContentWidth content width, or -1 to use the text width
     * @param rawTypeface       Use this to set the associated typeface
     * @param contentType       -1 left, 0 centered, 1 right aligned
     * @param hasPadding        whether the text padding is applied
     * @return Current Y bottom ordinate
     */
    private static float drawWrappedText(float left, float top, Canvas canvas, TextPaint textPaint, String item,
                                         int contentFontSize, int color, float givenContentWidth, Typeface rawTypeface, int contentType, boolean hasPadding) {
        // Empty text draws nothing and returns the top. Text wraps at the content width:
        // givenContentWidth minus padding, or the text's own width when -1. Returns top + lines ×
        // line height. The typeface is restored; size and color stay on the paint.
        float bottom = top;
        if (StringUtil.isEmpty(item))
            return bottom;
        int padding = 0;
        if (hasPadding)
            padding = textPadding;

        textPaint.setTextSize(contentFontSize);
        Typeface oldTypeface = textPaint.getTypeface();
        if (rawTypeface != null)
            textPaint.setTypeface(rawTypeface);
        textPaint.setColor(color);
        float textWidth = textPaint.measureText(item);
        float oneItemContentWidth = (givenContentWidth == -1) ? (int) textWidth + 2 * padding : givenContentWidth;
        int contentWidth = (int) (oneItemContentWidth - 2 * padding);
        float effectiveContentWidth = contentWidth;
        int leftWidth = (int) textWidth % contentWidth;
        StaticLayout textLayout = new StaticLayout(item, textPaint, contentWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        // Alignment applies only when the text is narrower than the content width. Wider text is
        // drawn from the left edge plus padding.
        if (contentType != -1 && !(textWidth >= effectiveContentWidth)) {
            if (contentType == 0) {
                // For example, a width of 300 and text of 200 shift the text right by 50.
                canvas.translate(left + (oneItemContentWidth - textWidth) / 2, top);
            } else if (contentType == 1) {
                canvas.translate(left + oneItemContentWidth - textWidth - padding, top);
            }
        } else {
            canvas.translate(left + padding, top);
        }
        textLayout.draw(canvas);
        canvas.restore();
        textPaint.setTypeface(oldTypeface);
        float textHeight = textPaint.descent() - textPaint.ascent();
        bottom += textHeight * textLayout.getLineCount();
        return bottom;
    }

    /**
     * Scale all page dimensions
     *
     * @param scaleFactor scale factor
     */
    public static void scaleAll(int scaleFactor) {
        //page
        pageWidth *= scaleFactor;
        pageHeight *= scaleFactor;
        margin *= scaleFactor;
        headerHeight *= scaleFactor;
        //spacing
        spacing *= scaleFactor;
        imagePadding *= scaleFactor;
        textPadding *= scaleFactor;
        titleTopOffset *= scaleFactor;
        // Separator thickness uses integer division with a floor of 2. With factor 3, 2*3/4 = 1,
        // so separatorThickness stays 2 instead of scaling.
        separatorThickness = (separatorThickness * scaleFactor / 4 >= 2) ? (separatorThickness * scaleFactor / 4) : 2;
        //font size
        titleTextSize *= scaleFactor;
        bodyTextSize *= scaleFactor;
        smallTextSize *= scaleFactor;
        tinyTextSize *= scaleFactor;
        captionTextSize *= scaleFactor;
        gap *= scaleFactor;
        sectionGap *= scaleFactor;
        footerHeight *= scaleFactor;
        pictureRowHeight *= scaleFactor;
        cellPadding *= scaleFactor;
        chartHeight *= scaleFactor;
        lineHeight *= scaleFactor;
    }

    /**
     * Delete old PDF document
     *
     * @param file old file
     */
    private static void deleteRecursively(File file) {
        // Deletes files only. Directories, including the one passed in, are kept.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) deleteRecursively(children[i]);
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Read the bitmap content.
     *
     * @param context context
     * @param fileUri image uri
     * @return Bitmap object, or null if it cannot be read
     */
    @SuppressWarnings("deprecation")
    private static Bitmap loadBitmap(Context context, Uri fileUri) {
        // Decodes in two passes: bounds first, then a sampled decode. The stream is opened twice
        // because the first pass consumes it. Returns null when the bounds cannot be read or on
        // IOException.
        Bitmap bitmap = null;
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(fileUri);
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            if (bitmapWidth == -1 || bitmapHeight == -1)
                return null;

            int longerSide = bitmapWidth > bitmapHeight ? bitmapWidth : bitmapHeight;
            // Sample down so the longer side fits half of the content width
            int scale = (int) (longerSide / ((pageWidth - margin * 2) / 2 - 2 * imagePadding));
            scale = scale <= 0 ? 1 : scale;
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            in = context.getContentResolver().openInputStream(fileUri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (IOException e) {
            // unreadable image: no bitmap
        }
        return bitmap;
    }

    /**
     * lineHeight.
     *
     * @param paint paint
     * @return height of one table line
     */
    private static float measureLineHeight(TextPaint paint) {
        // One table line: a gap above plus the small text height, matching rows drawn at currentY
        // + gap.
        return gap + measureTextHeight(paint, smallTextSize);
    }

    /**
     * caculate picture row height
     *
     * @param textPaint paint
     * @param bitmap1   left picture
     * @param bitmap2   right picture
     * @param drawTitle whether the row has the section title
     * @return row height
     */
    private static float measurePictureRowHeight(Paint textPaint, Bitmap bitmap1, Bitmap bitmap2, boolean drawTitle) {
        // Row height is the taller of the two pictures plus text space: heading and four gaps on
        // the first row, four gaps on the others. Landscape images use their height scaled to the
        // column width (1000×500 at 810 gives 405). Portrait or square images use the larger of
        // the column width and the pixel height. Two null bitmaps give 0.
        float textHeight = 0;
        if (drawTitle) {
            float titleHeight = measureTextHeight(textPaint, bodyTextSize);
            textHeight = gap * 2 + titleHeight + gap * 2;
        } else {
            textHeight = gap * 4;
        }
        float leftHeight = 0, rightHeight = 0, maxItemImageWidth = (pageWidth - 2 * margin) / 2 - 2 * imagePadding;
        if (bitmap1 != null) { //bitmap1
            int height = bitmap1.getHeight();
            int width = bitmap1.getWidth();
            leftHeight = textHeight + ((height >= width) ? (maxItemImageWidth < height ? height : maxItemImageWidth) : ((height / ((float) width)) * maxItemImageWidth));
        }
        if (bitmap2 != null) {//bitmap2
            int height = bitmap2.getHeight();
            int width = bitmap2.getWidth();
            rightHeight = textHeight + ((height >= width) ? (maxItemImageWidth < height ? height : maxItemImageWidth) : ((height / ((float) width)) * maxItemImageWidth));
        }
        return (leftHeight > rightHeight) ? leftHeight : rightHeight;
    }

    /**
     * Height of the sensor name row with its unit row
     *
     * @param textPaint paint
     * @return row height
     */
    private static float measureTitleRowHeight(TextPaint textPaint) {
        // Matches the two header rows in drawTwaStelChart: the name row two gaps down, the unit
        // row gap/2 below it, and one gap after.
        return gap * 2 + measureTextHeight(textPaint, smallTextSize) + gap / 2 + measureTextHeight(textPaint, tinyTextSize) + gap;
    }

    /**
     * caculate height of table
     *
     * @param textPaint paint
     * @param count     sensor count
     * @return table height.
     */
    private static float measureTableHeight(TextPaint textPaint, int count) {
        // Compute the height of the cell
        float textBaseHeight = measureTextHeight(textPaint, bodyTextSize);
        // The estimate is used only for the page-break check before a measure table's title.
        float title = gap * 2 + textBaseHeight + gap + separatorThickness;
        textBaseHeight = measureTextHeight(textPaint, smallTextSize);
        float lineHeight = textBaseHeight + gap;
        float content = 0;

        if (count == 1)
            content = gap + measureTextHeight(textPaint, bodyTextSize) + gap * 2 + lineHeight * 4;
        else
            content = gap + measureTextHeight(textPaint, bodyTextSize) + gap * 2 + lineHeight + separatorThickness +
                    (gap * 4 + lineHeight * 4 + separatorThickness) * count;
        return title + content;
    }

    /**
     * caculate height of map
     *
     * @param textPaint paint parameters
     * @param op        decoded bounds of the map image
     * @param count     sensor count
     * @param is3GP     if 3GP device?
     * @return map height.
     */
    private static float measureMapHeight(TextPaint textPaint, BitmapFactory.Options op, int count, boolean is3GP) {
        // Returns the taller of the left text column and the right map column. 3GP adds two rows
        // (TWA, STEL); otherwise count + 1 reading rows are reserved.
        float textBaseHeight = measureTextHeight(textPaint, smallTextSize);
        float textColumnHeight = gap + textBaseHeight * 4 + gap * 4;
        // record height of text
        if (is3GP)
            textColumnHeight += (gap + textBaseHeight) * 2;
        else
            textColumnHeight += (gap + textBaseHeight) * (count + 1);
        textColumnHeight += gap * 2;
        float mapColumnHeight;
        // image height
        int width = op.outWidth;
        int height = op.outHeight;
        // gps map width
        float imageDrawWidth = (pageWidth - 2 * margin) / 2 - 2 * imagePadding;
        float imageHeight = 0;
        // Zero width means no bounds were read, and the map then reserves no image height.
        if (width != 0)
            imageHeight = imageDrawWidth / width * height;

        mapColumnHeight = gap * 2 + imageHeight + gap + textBaseHeight + gap;

        if (textColumnHeight > mapColumnHeight)
            return textColumnHeight;
        else
            return mapColumnHeight;
    }

    /**
     * Structured text
     */
    public static class TextCell {
        /**
         * getText never returns null, even when text was set to null.
         */
        private String text;
        private float weight;
        private int textColor;
        private int dotColor;
        private int textSize;
        private boolean bold;

        /**
         * Create an empty cell
         *
         * @return TextCell
         */
        public static TextCell createEmpty() {
            TextCell textCell = new TextCell();
            textCell.reset();
            return textCell;
        }

        /**
         * Weight and text size become 0. The bold flag is left as it was.
         */
        private void reset() {
            setText("");
            setWeight(0f);
            setTextColor(noColor);
            setDotColor(noColor);
            setTextSize(0);
        }

        public String getText() {
            return text == null ? "" : text;
        }

        public int getDotColor() {
            return dotColor;
        }

        public int getTextColor() {
            return textColor;
        }

        /**
         * get text size
         *
         * @return textSize
         */
        public int getTextSize() {
            return textSize;
        }


        public float getWeight() {
            return weight;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setDotColor(int dotColor) {
            this.dotColor = dotColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        /**
         * Set the text size
         *
         * @param textSize text size
         */
        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

    }

    /**
     * utility function
     *
     * @param paint   text parameters
     * @param newSize text size
     * @return measure text height.
     */
    private static float measureTextHeight(Paint paint, float newSize) {
        // Sets the size temporarily and restores it, so measuring never changes the paint's
        // current size.
        float size = paint.getTextSize();
        paint.setTextSize(newSize);
        float height = paint.descent() - paint.ascent();
        //reset
        paint.setTextSize(size);
        return height;
    }

    /**
     * Page Handling
     */
    private static class PdfPageWriter {
        /**
         * Holds the single open page, the page number shown in the footer and the vertical cursor
         * for the next block.
         */
        private PdfDocument document;
        private PdfDocument.Page page;
        private int pageIndex = 0;
        private float cursorY;

        /**
         * The page argument is replaced: the constructor always starts a fresh page at the
         * current, scaled size, so it must be created after scaleAll.
         */
        public PdfPageWriter(PdfDocument document, PdfDocument.Page page, int pageIndex, float cursorY) {
            this.document = document;
            this.page = page;
            this.pageIndex = pageIndex;
            this.cursorY = cursorY;
            // The PageInfo number is always 1. The printed number comes from pageIndex.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) pageWidth, (int) pageHeight, 1).create();
            this.page = document.startPage(pageInfo);
        }

        private void close() {
            finishCurrentPage();
            document.close();
        }

        /**
         * end page
         */
        private void finishCurrentPage() {
            if (this.page != null) {
                document.finishPage(page);
                page = null;
            }
        }

        /**
         * new page
         *
         * @return new page
         */
        private PdfDocument.Page startNewPage() {
            // The current page is finished before the next one starts, since PdfDocument allows
            // only one open page at a time.
            finishCurrentPage();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) pageWidth, (int) pageHeight, 1).create();
            page = document.startPage(pageInfo);
            pageIndex++;
            // Content on a new page starts below the top band of headerHeight.
            cursorY = headerHeight;
            return page;
        }

        public float getY() {
            return cursorY;
        }

        public PdfDocument.Page getPage() {
            return page;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setY(float cursorY) {
            this.cursorY = cursorY;
        }
    }
}
