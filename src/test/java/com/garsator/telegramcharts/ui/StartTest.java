package com.garsator.telegramcharts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garsator.telegramcharts.ui.custom_view.BarChartsView;
import com.garsator.telegramcharts.ui.custom_view.ChartCheckView;
import com.garsator.telegramcharts.ui.custom_view.ChartsView;
import com.garsator.telegramcharts.ui.custom_view.DoubleYChartsView;
import com.garsator.telegramcharts.ui.custom_view.PercentChartsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garsator.com.charts.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void eachEntryStartsItsChartScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5};
        Class<?>[] screens = {Chart1Activity.class, Chart2Activity.class, Chart3Activity.class,
                Chart4Activity.class, Chart5Activity.class};
        for (int i = 0; i < ids.length; i++) {
            assertTrue(main.findViewById(ids[i]).performClick());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void eachChartScreenInflatesItsViews() {
        for (int n = 1; n <= 5; n++) {
            Activity screen = Screens.open(n);
            assertNotNull(screen.findViewById(R.id.toolbar));
            assertNotNull(screen.findViewById(R.id.moon));
        }
        assertTrue(Screens.open(1).findViewById(R.id.chartsView) instanceof ChartsView);
        assertTrue(Screens.open(2).findViewById(R.id.chartsView) instanceof DoubleYChartsView);
        assertTrue(Screens.open(3).findViewById(R.id.barChartsView) instanceof BarChartsView);
        assertTrue(Screens.open(4).findViewById(R.id.barChartsView) instanceof BarChartsView);
        assertNotNull(Screens.open(4).findViewById(R.id.container));
        assertTrue(Screens.open(5).findViewById(R.id.percentChartsView) instanceof PercentChartsView);
        for (int n : new int[]{1, 2, 3, 5}) {
            View legend = Screens.open(n).findViewById(R.id.checkView);
            assertTrue(legend instanceof ChartCheckView);
        }
    }
}
