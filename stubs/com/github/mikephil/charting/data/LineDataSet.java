// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart 3.0.x): the entries of
// one line and how LineChart draws them (line, circles, fill and value labels).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final String label;
    private List<Entry> values;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;
    /**
     * Unlike MPAndroidChart, whose data sets start with the colour Color.rgb(140, 234, 255), this
     * default is a different blue, and the fill colour below copies it.
     */
    private int color = Color.rgb(0x44, 0x8A, 0xFF);
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    /**
     * Starts at 4 here; the library's LineDataSet starts its circle radius at 8 dp.
     */
    private float circleRadius = 4f;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private int fillColor = color;
    private int fillAlpha = 85;
    /**
     * Starts at 12 here; the library's data sets start their value text size at 17 dp.
     */
    private float valueTextSize = 12f;
    private int valueTextColor = Color.BLACK;
    private IValueFormatter valueFormatter;

    public LineDataSet(List<Entry> values, String label) {
        this.label = label;
        setValues(values);
    }

    /** Replaces the entries and recomputes the data set's extents. */
    public void setValues(List<Entry> values) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        calcMinMax();
    }

    private void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (Entry entry : values) {
            xMin = Math.min(xMin, entry.getX());
            xMax = Math.max(xMax, entry.getX());
            yMin = Math.min(yMin, entry.getY());
            yMax = Math.max(yMax, entry.getY());
        }
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** Drawn in the area under the line; takes the place of the fill colour. */
    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Gives null when no formatter was set, unlike the library, which then hands out its
        // default value formatter.
        return valueFormatter;
    }
}
