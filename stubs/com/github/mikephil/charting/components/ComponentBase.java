// Stand-in for com.github.mikephil.charting.components.ComponentBase (MPAndroidChart 3.0.x): the part
// every chart component shares, whether it is drawn at all.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
