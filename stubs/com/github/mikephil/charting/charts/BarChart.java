/* Stand-in for MPAndroidChart's BarChart (the chart library is not served): the day summary declares one and calls nothing on it. */
package com.github.mikephil.charting.charts;

public class BarChart {
}
