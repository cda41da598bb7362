/*
 * Formats chart values by rounding them to a whole number and, on Lollipop and later, appending
 * one fixed suffix character.
 */
package com.gardadex.weather.forecast.awaraapps.pro.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public class ChartValueFormatter implements IValueFormatter {

    private Context context;

    public ChartValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        StringBuilder val = new StringBuilder();
        // Math.round rounds half up: 21.5 gives 22, 21.4 gives 21, and -0.5 gives 0.
        val.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            val.append("\u1D52");
        return val.toString().trim();
    }
}
