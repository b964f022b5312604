// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components): on a radar chart,
// the labels of the spokes.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
