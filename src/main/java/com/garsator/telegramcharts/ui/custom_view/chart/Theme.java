/*
 * Two display themes; ordinal order follows declaration, DAY then NIGHT.
 */
package com.garsator.telegramcharts.ui.custom_view.chart;

public enum Theme {
    DAY, NIGHT
}
