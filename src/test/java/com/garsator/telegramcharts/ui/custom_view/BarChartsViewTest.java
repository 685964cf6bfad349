/*
 * Drives bar chart screens 3 and 4 through Screens and reads the view's fields and drawn text
 * back. The tests cover bars that start from zero and fill the plot to its top, drags on the
 * preview window that zoom and pan, and setData run again or before layout. They also cover a tap
 * that lists every series' value, the moon's colour switch, and the legend hiding and showing
 * series.
 */
package com.garsator.telegramcharts.ui.custom_view;

import static com.garsator.telegramcharts.ui.Screens.drag;
import static com.garsator.telegramcharts.ui.Screens.numbersAt;
import static com.garsator.telegramcharts.ui.Screens.settle;
import static com.garsator.telegramcharts.ui.Screens.texts;
import static com.garsator.telegramcharts.ui.Screens.touch;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.max;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.point;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.top;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.xs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.garsator.telegramcharts.data.ChartDataLoader;
import com.garsator.telegramcharts.ui.Screens;
import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.mapper.ChartDataMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import garsator.com.charts.R;

@RunWith(RobolectricTestRunner.class)
public class BarChartsViewTest {
    @Test
    public void chart3ShowsItsBarsFromZeroWithALegend() {
        BarChartsView view = Screens.open(3).findViewById(R.id.barChartsView);
        assertEquals(3, view.visibleLayers.size());
        assertEquals(14, view.visibleLayers.get(2).values.size());
        // A lowest left label of 0 shows the scale starts at zero; the tallest enabled bar between
        // the plot's sides reaching plotTop within half a pixel shows the scale fits the data.
        assertEquals(Long.valueOf(0), numbersAt(view, view.plotLeft).get(0));
        assertEquals(view.plotTop, top(view.visibleLayers, view.plotLeft, view.plotRight), 0.5f);
    }

    @Test
    public void chart4DraggingTheWindowPansAndItsEdgeZooms() {
        Activity screen = Screens.open(4);
        BarChartsView view = screen.findViewById(R.id.barChartsView);
        assertEquals(1, view.visibleLayers.size());
        // 0.925 of the height is a y inside the preview strip below the plot; every drag in these
        // tests uses it.
        float stripY = view.getHeight() * 0.925f;
        // Grabbing just inside the window's right edge and pulling it to the middle narrows the
        // window, so the bars spread and point 13 lands past the plot's right side.
        drag(view, view.sliderEndX - 2, stripY, view.getWidth() / 2f, stripY);
        float zoomed = xs(view.visibleLayers.get(0)).get(3);
        assertTrue(xs(view.visibleLayers.get(0)).get(13) > view.plotRight);

        // Dragging from the window's middle moves the whole window 40 pixels later; the bars shift
        // left, so point 3's x drops below the value recorded after the zoom.
        float middle = (view.sliderStartX + view.sliderEndX) / 2f;
        drag(view, middle, stripY, middle + 40, stripY);
        assertTrue(xs(view.visibleLayers.get(0)).get(3) < zoomed);
        assertEquals(view.plotTop, top(view.visibleLayers, view.plotLeft, view.plotRight), 0.5f);
    }

    @Test
    public void setDataAgainReplacesTheBarsAndNeedsNoLayoutToRun() {
        Activity screen = Screens.open(4);
        BarChartsView view = screen.findViewById(R.id.barChartsView);
        List<Chart> charts = new ChartDataMapper().toChartSeries(ChartDataLoader.getInstance(screen).loadOverviewFour());
        // Setting the data again on a shown view must replace the layers, leaving one visible and
        // one mini layer rather than two of each.
        view.setData(charts);
        assertEquals(1, view.visibleLayers.size());
        assertEquals(1, view.miniLayers.size());
        // A view that was never laid out must take the data without throwing; the test passes on
        // no exception.
        new BarChartsView(screen, null).setData(charts);
    }

    @Test
    public void tapOnABarShowsEverySeriesValueOfThatDay() {
        BarChartsView view = Screens.open(3).findViewById(R.id.barChartsView);
        float x = xs(view.visibleLayers.get(0)).get(8);
        // A single ACTION_DOWN selects bar 8 here, while the line chart tests use press, which
        // adds a move.
        touch(view, MotionEvent.ACTION_DOWN, x, (view.plotTop + view.plotBottom) / 2f);
        List<String> texts = texts(view);
        String[] names = {"Apples", "Oranges", "Lemons"};
        for (int i = 0; i < names.length; i++) {
            assertTrue(texts.contains(names[i]));
            assertTrue(texts.contains(String.valueOf(point(view.visibleLayers.get(i), 8).value)));
        }
    }

    @Test
    public void moonSwitchesTheChartsAndTheirBackgrounds() {
        Activity chart3 = Screens.open(3);
        Screens.assertMoonSwitches(chart3, chart3.findViewById(R.id.barChartsView), chart3.findViewById(R.id.checkView));
        Activity chart4 = Screens.open(4);
        Screens.assertMoonSwitches(chart4, chart4.findViewById(R.id.barChartsView), chart4.findViewById(R.id.container));
    }

    @Test
    public void legendHidesASeriesRefitsTheLabelsAndShowsItAgain() {
        Activity screen = Screens.open(3);
        BarChartsView view = screen.findViewById(R.id.barChartsView);
        ChartCheckView legend = screen.findViewById(R.id.checkView);
        // rest is the highest value of series 1 and 2; while series 0 is shown the top label
        // exceeds it, so series 0 sets the scale.
        long rest = Math.max(max(view.visibleLayers.get(1)), max(view.visibleLayers.get(2)));
        assertTrue(Collections.max(numbersAt(view, view.plotLeft)) > rest);

        // Hiding series 0 clears its layer's enabled flag and the visible flags of its detail and
        // preview series, and the labels refit to at most rest.
        legend.getChildAt(0).performClick();
        settle();
        assertFalse(view.visibleLayers.get(0).enabled);
        assertFalse(view.detailSeries.get(0).visible);
        assertFalse(view.previewSeries.get(0).visible);
        assertTrue(Collections.max(numbersAt(view, view.plotLeft)) <= rest);
        assertEquals(view.plotTop, top(view.visibleLayers, view.plotLeft, view.plotRight), 0.5f);

        legend.getChildAt(0).performClick();
        settle();
        assertTrue(view.visibleLayers.get(0).enabled);
        assertTrue(view.previewSeries.get(0).visible);
        assertTrue(Collections.max(numbersAt(view, view.plotLeft)) > rest);
    }

    @Test
    public void hidingEverySeriesShowsNoDataUntilOneComesBack() {
        Activity screen = Screens.open(3);
        BarChartsView view = screen.findViewById(R.id.barChartsView);
        ChartCheckView legend = screen.findViewById(R.id.checkView);
        for (int i = 0; i < 3; i++) {
            legend.getChildAt(i).performClick();
            settle();
        }
        // With all three hidden the view draws NO DATA; showing series 2 again removes that text
        // and refits the plot to its top.
        assertTrue(texts(view).contains("NO DATA"));

        legend.getChildAt(2).performClick();
        settle();
        assertFalse(texts(view).contains("NO DATA"));
        assertEquals(view.plotTop, top(view.visibleLayers, view.plotLeft, view.plotRight), 0.5f);
    }
}
