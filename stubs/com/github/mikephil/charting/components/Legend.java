// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart 3.0.x): when enabled,
// LineChart draws a colour square and the label of each data set along its bottom edge.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
