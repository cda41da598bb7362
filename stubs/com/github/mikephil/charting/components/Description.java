// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart 3.0.x). The app
// sets no description text, so an enabled description draws nothing either.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
