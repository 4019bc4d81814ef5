// Stand-in for MPAndroidChart's Legend (the library is not served): only its on/off switch; the
// stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
