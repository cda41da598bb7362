// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart 3.0.x): a vertical axis,
// on the left or the right of the content area. The left axis sets the vertical range of the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
