// Stand-in for com.github.mikephil.charting.components.XAxis (MPAndroidChart 3.0.x): the horizontal
// axis, drawn along the bottom of the content area.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
