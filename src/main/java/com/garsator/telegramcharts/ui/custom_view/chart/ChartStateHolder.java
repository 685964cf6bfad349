/*
 * Mirrors ChartState keyed by ChartPoint, with no equals or hashCode, so instances compare by
 * identity.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ChartStateHolder {
    /**
     * ChartPoint keys hash by value, so changing a key's fields after insertion hides its entry.
     */
    public Map<ChartPoint, Pair<Float, Float>> values  = new LinkedHashMap<>();
    public Integer                             color   = -1;
    public String                              name    = "";
    public String                              type    = "";
    public Boolean                             enabled = Boolean.TRUE;

    public ChartStateHolder() {}
}
