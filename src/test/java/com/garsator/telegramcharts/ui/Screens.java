package com.garsator.telegramcharts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garsator.com.charts.R;

/**
 * Test helper: opens a chart screen the way a user does (MainActivity starts, the entry is tapped
 * and the activity it starts is created, laid out and loaded), sends touches and draws views.
 */
public final class Screens {
    /** The start screen's entries, chart 1 to 5. */
    static final int[] ENTRIES = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5};

    private Screens() {}

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(int chart) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ENTRIES[chart - 1]).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs posted work and animations to their end. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down in the plot and moved a little: the line charts pick the point then. */
    public static void press(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }

    /** A finger put down at one point and moved to another. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        settle();
    }

    public static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    /** The text that the view draws, in drawing order. */
    public static List<String> texts(View view) {
        ShadowLegacyCanvas canvas = draw(view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The numbers that the view draws at x, such as the value labels at the plot's left. */
    public static List<Long> numbersAt(View view, float x) {
        ShadowLegacyCanvas canvas = draw(view);
        List<Long> numbers = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).x == x && canvas.getDrawnTextEvent(i).text.matches("-?\\d+")) {
                numbers.add(Long.parseLong(canvas.getDrawnTextEvent(i).text));
            }
        }
        return numbers;
    }

    /** Taps the moon twice: the chart and the background turn to night, then back to day. */
    public static void assertMoonSwitches(Activity screen, View chart, View background) {
        int night = Color.parseColor("#1d2733");
        screen.findViewById(R.id.moon).performClick();
        assertTrue(draw(chart).getDescription().contains("draw color " + night));
        assertEquals(night, ((ColorDrawable) background.getBackground()).getColor());
        screen.findViewById(R.id.moon).performClick();
        assertTrue(draw(chart).getDescription().contains("draw color " + Color.WHITE));
        assertEquals(Color.WHITE, ((ColorDrawable) background.getBackground()).getColor());
    }
}
