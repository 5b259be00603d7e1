// Stand-in for MPAndroidChart's Legend (the chart library is not served here): while enabled the
// chart draws a colour box and label per entry under itself.

package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
