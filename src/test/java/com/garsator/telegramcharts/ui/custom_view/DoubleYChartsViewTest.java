package com.garsator.telegramcharts.ui.custom_view;

import static com.garsator.telegramcharts.ui.Screens.drag;
import static com.garsator.telegramcharts.ui.Screens.numbersAt;
import static com.garsator.telegramcharts.ui.Screens.settle;
import static com.garsator.telegramcharts.ui.Screens.texts;
import static com.garsator.telegramcharts.ui.Screens.touch;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.point;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.top;
import static com.garsator.telegramcharts.ui.custom_view.ChartsViewTest.xs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;

import com.garsator.telegramcharts.ui.Chart2Activity;
import com.garsator.telegramcharts.ui.Screens;
import com.garsator.telegramcharts.ui.custom_view.chart.ChartPoint2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import garsator.com.charts.R;

@RunWith(RobolectricTestRunner.class)
public class DoubleYChartsViewTest {
    private Chart2Activity screen;
    private DoubleYChartsView view;
    private ChartCheckView legend;

    @Before
    public void openChart2() {
        screen = Screens.open(2);
        view = screen.findViewById(R.id.chartsView);
        legend = screen.findViewById(R.id.checkView);
    }

    @Test
    public void showsBothSeriesEachOnItsOwnScale() {
        assertEquals(2, view.states.size());
        assertEquals(14, view.states.get(1).values.size());
        assertEquals(2, legend.getChildCount());
        for (int i = 0; i < 2; i++) {
            for (float y : ys(i)) {
                assertTrue(y >= view.plotTop - 0.5f && y <= view.plotBottom + 0.5f);
            }
        }
        assertEquals(7, numbersAt(view, view.plotLeft).size());
        assertEquals(7, numbersAt(view, view.plotRight).size());
    }

    @Test
    public void draggingTheRightEdgeZoomsIntoTheStartOfTheWindow() {
        float stripY = view.getHeight() * 0.925f;
        drag(view, view.selectionEnd - 2, stripY, view.getWidth() / 2f, stripY);
        assertEquals(view.getWidth() / 2f, view.selectionEnd, 0f);
        List<Float> xs = xs(view.states.get(0));
        assertTrue(xs.get(13) > view.plotRight);
        assertTrue(xs.get(3) > view.plotLeft && xs.get(3) < view.plotRight);
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);
    }

    @Test
    public void touchInThePlotShowsTheValuesUnderTheFinger() {
        touchAt(xs(view.states.get(0)).get(6));
        List<String> texts = texts(view);
        assertTrue(texts.contains("Views"));
        assertTrue(texts.contains(String.valueOf(point(view.states.get(0), 6).value)));
        assertTrue(texts.contains("Shares"));
        assertTrue(texts.contains(String.valueOf(point(view.states.get(1), 6).value)));
    }

    @Test
    public void tooltipTapLoadsThatDayAndATapAboveThePlotGoesBack() {
        long day = point(view.states.get(0), 9).time;
        touchAt(xs(view.states.get(0)).get(9));
        RectF tooltip = Screens.draw(view).getLastDrawnRoundRect().rect;
        touch(view, MotionEvent.ACTION_DOWN, tooltip.centerX(), tooltip.centerY());
        settle();
        assertEquals(24, view.states.get(1).values.size());
        for (ChartPoint2 hour : view.states.get(1).values.keySet()) {
            assertTrue(hour.time >= day && hour.time < day + 24 * 3600_000L);
        }

        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.plotTop / 2f);
        settle();
        assertEquals(14, view.states.get(1).values.size());
    }

    @Test
    public void moonSwitchesChartAndLegendBetweenDayAndNight() {
        int night = Color.parseColor("#1d2733");
        screen.findViewById(R.id.moon).performClick();
        assertTrue(Screens.draw(view).getDescription().contains("draw color " + night));
        assertEquals(night, ((ColorDrawable) legend.getBackground()).getColor());
        screen.findViewById(R.id.moon).performClick();
        assertTrue(Screens.draw(view).getDescription().contains("draw color " + Color.WHITE));
    }

    @Test
    public void legendHidesASeriesWithItsAxisAndShowsItAgain() {
        legend.getChildAt(0).performClick();
        settle();
        assertFalse(view.states.get(0).enabled);
        assertFalse(view.visiblePaths.get(0).visible);
        assertFalse(view.linePaths.get(0).visible);
        assertTrue(numbersAt(view, view.plotLeft).isEmpty());
        assertEquals(7, numbersAt(view, view.plotRight).size());
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);

        legend.getChildAt(0).performClick();
        settle();
        assertTrue(view.states.get(0).enabled);
        assertTrue(view.visiblePaths.get(0).visible);
        assertEquals(7, numbersAt(view, view.plotLeft).size());
    }

    @Test
    public void hidingEverySeriesShowsNoDataUntilOneComesBack() {
        legend.getChildAt(0).performClick();
        settle();
        legend.getChildAt(1).performClick();
        settle();
        assertTrue(texts(view).contains("NO DATA"));

        legend.getChildAt(0).performClick();
        settle();
        assertFalse(texts(view).contains("NO DATA"));
        assertEquals(view.plotTop, top(view.states, view.plotLeft, view.plotRight), 0.5f);
    }

    private List<Float> ys(int series) {
        List<Float> ys = new java.util.ArrayList<>();
        for (android.util.Pair<Float, Float> xy : view.states.get(series).values.values()) ys.add(xy.second);
        return ys;
    }

    private void touchAt(float x) {
        float y = (view.plotTop + view.plotBottom) / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }
}
