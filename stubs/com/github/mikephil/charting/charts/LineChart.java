// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart 3.0.x; the library is not
// served here). A plain View that draws the data sets of its LineData: the line, the circles, the fill
// under it and each value's label made by the data set's IValueFormatter, plus the grid background,
// axis lines, grid lines and legend when they are enabled. The vertical range comes from the left
// axis (its fixed minimum/maximum, else the data), the horizontal range from the data. It has no
// drag, zoom or highlight gestures; with touch disabled it leaves touches to its parents.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class LineChart extends View {

    private static final float OFFSET_DP = 15f;
    private static final int Y_GRID_LINES = 6;
    private static final float LEGEND_FORM_DP = 8f;
    private static final float LEGEND_TEXT_DP = 11f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint gridBackgroundPaint = new Paint();
    private final DecimalFormat defaultFormat = new DecimalFormat("0.0");
    private LineData data;
    private boolean touchEnabled = true;
    private boolean drawGridBackground = false;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp(1f));
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The stand-in has no drag gesture: nothing to switch. */
    public void setDragEnabled(boolean enabled) {
    }

    /** The stand-in has no zoom gesture: nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in has no zoom gesture: nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    /** The stand-in has no fling after a drag: nothing to switch. */
    public void setDragDecelerationEnabled(boolean enabled) {
    }

    /** With touch disabled the chart takes no touch, so its parents get them all. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Recomputes the ranges from the data and the axes; call invalidate() to redraw. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        xMin = data.getXMin();
        xMax = data.getXMax();
        // Unlike MPAndroidChart, the vertical range adds no top or bottom spacing to the data's
        // limits, and data sets that depend on the right axis are scaled by the left axis here,
        // since the right axis never sets a range.
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : data.getYMin();
        yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : data.getYMax();
        if (xMax <= xMin) {
            xMin -= 1f;
            xMax += 1f;
        }
        if (yMax <= yMin) {
            yMin -= 1f;
            yMax += 1f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offset = dp(OFFSET_DP);
        float bottomOffset = offset;
        if (legend.isEnabled() && data != null) {
            bottomOffset += dp(LEGEND_TEXT_DP) + dp(4f);
        }
        viewPortHandler.setChartDimens(getWidth(), getHeight());
        viewPortHandler.restrainViewPort(offset, offset, offset, bottomOffset);
        RectF content = viewPortHandler.getContentRect();

        if (drawGridBackground) {
            canvas.drawRect(content, gridBackgroundPaint);
        }
        if (data == null || data.getXMin() > data.getXMax()) {
            return;
        }
        drawGridLines(canvas, content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(canvas, content, data.getDataSetByIndex(i));
        }
        drawAxisLines(canvas, content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawValues(canvas, data.getDataSetByIndex(i), i);
        }
        // Axis labels and the description are never drawn in this stub, unlike MPAndroidChart,
        // which draws them when they are enabled.
        if (legend.isEnabled()) {
            drawLegend(canvas, content);
        }
    }

    private void drawGridLines(Canvas canvas, RectF content) {
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            gridPaint.setColor(xAxis.getGridColor());
            for (float x = (float) Math.ceil(xMin); x <= xMax; x++) {
                canvas.drawLine(toPixelX(x), content.top, toPixelX(x), content.bottom, gridPaint);
            }
        }
        YAxis[] axes = {axisLeft, axisRight};
        for (YAxis axis : axes) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                gridPaint.setColor(axis.getGridColor());
                // Always six evenly spaced lines from bottom to top, unlike the library, which
                // places them at rounded values that depend on the axis label count.
                for (int i = 0; i < Y_GRID_LINES; i++) {
                    float y = content.bottom - content.height() * i / (Y_GRID_LINES - 1);
                    canvas.drawLine(content.left, y, content.right, y, gridPaint);
                }
            }
        }
    }

    private void drawAxisLines(Canvas canvas, RectF content) {
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            gridPaint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, gridPaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            gridPaint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(content.left, content.top, content.left, content.bottom, gridPaint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            gridPaint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(content.right, content.top, content.right, content.bottom, gridPaint);
        }
    }

    private void drawDataSet(Canvas canvas, RectF content, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        Path line = new Path();
        // Entries are always joined by straight segments, unlike the library, which also draws
        // cubic and stepped lines according to the data set's mode.
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(toPixelX(entry.getX()), toPixelY(entry.getY()));
            } else {
                line.lineTo(toPixelX(entry.getX()), toPixelY(entry.getY()));
            }
        }

        if (set.isDrawFilledEnabled()) {
            float firstX = toPixelX(set.getEntryForIndex(0).getX());
            float lastX = toPixelX(set.getEntryForIndex(count - 1).getX());
            Path fill = new Path(line);
            // The fill always runs down to the bottom of the content area, unlike the library,
            // which fills to the level its fill formatter gives, zero by default when the data
            // crosses it.
            fill.lineTo(lastX, content.bottom);
            fill.lineTo(firstX, content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) firstX, (int) content.top, (int) Math.ceil(lastX), (int) Math.ceil(content.bottom));
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, fillPaint);
            }
        }

        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, linePaint);

        if (set.isDrawCirclesEnabled()) {
            fillPaint.setColor(set.getColor());
            // Each circle is a solid dot in the line colour, unlike the library, which uses the
            // data set's circle colours and draws a hole in the middle.
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                canvas.drawCircle(toPixelX(entry.getX()), toPixelY(entry.getY()), dp(set.getCircleRadius()), fillPaint);
            }
        }
    }

    private void drawValues(Canvas canvas, ILineDataSet set, int dataSetIndex) {
        valuePaint.setColor(set.getValueTextColor());
        valuePaint.setTextSize(dp(set.getValueTextSize()));
        IValueFormatter formatter = set.getValueFormatter();
        float lift = dp(4f) + (set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : dp(set.getLineWidth()) / 2f);
        // Values are drawn for every data set here, even ones that have value drawing turned off
        // or are hidden, which the library skips.
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            String label = formatter != null
                    ? formatter.getFormattedValue(entry.getY(), entry, dataSetIndex, viewPortHandler)
                    : defaultFormat.format(entry.getY());
            canvas.drawText(label, toPixelX(entry.getX()), toPixelY(entry.getY()) - lift, valuePaint);
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        float form = dp(LEGEND_FORM_DP);
        valuePaint.setTextSize(dp(LEGEND_TEXT_DP));
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.LEFT);
        float x = content.left;
        float baseline = content.bottom + dp(4f) + dp(LEGEND_TEXT_DP);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - form, x + form, baseline, fillPaint);
            x += form + dp(4f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, baseline, valuePaint);
            x += valuePaint.measureText(label) + dp(8f);
        }
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    private float toPixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toPixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
