/*
 * Checks the path from the start screen: each of the five entries starts its own chart activity.
 * Each chart screen, opened as a user would, must inflate a toolbar, a moon button, its chart view
 * and the view below that chart.
 */
package com.garsator.telegramcharts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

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
        Class<?>[] screens = {Chart1Activity.class, Chart2Activity.class, Chart3Activity.class,
                Chart4Activity.class, Chart5Activity.class};
        // getNextStartedActivity takes the oldest pending intent off the queue, so each pass sees
        // the intent of the click just made.
        for (int i = 0; i < Screens.ENTRIES.length; i++) {
            // performClick returns true only when a click listener ran, so an entry without one
            // fails here.
            assertTrue(main.findViewById(Screens.ENTRIES[i]).performClick());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void eachChartScreenInflatesItsViews() {
        // ids and charts are parallel arrays read at n - 1; screens 1 and 2 share an id but must
        // hold different view classes.
        int[] ids = {R.id.chartsView, R.id.chartsView, R.id.barChartsView, R.id.barChartsView, R.id.percentChartsView};
        Class<?>[] charts = {ChartsView.class, DoubleYChartsView.class, BarChartsView.class, BarChartsView.class,
                PercentChartsView.class};
        for (int n = 1; n <= 5; n++) {
            Activity screen = Screens.open(n);
            assertTrue(screen.findViewById(R.id.toolbar) instanceof Toolbar);
            assertTrue(screen.findViewById(R.id.moon) instanceof ImageView);
            assertTrue(charts[n - 1].isInstance(screen.findViewById(ids[n - 1])));
            // Screen 4 has no legend; the view below its chart is the container layout, so that
            // screen expects a ConstraintLayout here instead of a ChartCheckView.
            View below = screen.findViewById(n == 4 ? R.id.container : R.id.checkView);
            assertTrue(n == 4 ? below instanceof ConstraintLayout : below instanceof ChartCheckView);
        }
    }
}
