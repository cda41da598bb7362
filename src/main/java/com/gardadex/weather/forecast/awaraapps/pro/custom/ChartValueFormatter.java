package com.gardadex.weather.forecast.awaraapps.pro.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.e.f;

/**
 * Formats chart values as rounded integers, adding a suffix character on newer platforms.
 */
public class ChartValueFormatter implements f {

    private Context context;

    public ChartValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String a(float value, i entry, int dataSetIndex, com.github.mikephil.charting.j.i viewPortHandler) {
        StringBuilder val = new StringBuilder();
        // Math.round(float) gives an int: for example, 21.5 becomes 22 and -0.5 becomes 0.
        val.append(Math.round(value));
        // The suffix is added only on API 21 and above; older versions show the bare number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            val.append("\u1D52");
        return val.toString().trim();
    }
}
