// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components): on a radar chart,
// the value range from the centre (minimum) to the outer web (maximum).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
