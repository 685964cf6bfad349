/*
 * Checks that the loader finds a day's file from any moment within that day and returns null for a
 * day with no file. It also checks this when the default time zone lies west of UTC and when the
 * default locale writes digits differently.
 */
package com.garsator.telegramcharts.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garsator.telegramcharts.data.model.ChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChartDataLoaderTest {
    /**
     * Used as given; every time below is an offset from it in milliseconds.
     */
    private static final long NOV_5_2026 = 1793836800000L;

    @Test
    public void anyTimeOfADayFindsItsFileAndADayWithoutOneGivesNull() {
        ChartDataLoader loader = ChartDataLoader.getInstance(RuntimeEnvironment.getApplication());
        // Thirteen hours past the day's start must still resolve to that day's file, whose first
        // column's second entry is that start as text.
        ChartData day = loader.loadDayTwo(NOV_5_2026 + 13 * 3600_000L);
        assertEquals(String.valueOf(NOV_5_2026), day.columns.get(0).get(1));
        assertEquals("Shares", day.names.y1Name);
        assertNull(loader.loadDayOne(NOV_5_2026 + 40 * 24 * 3600_000L));
    }

    @Test
    public void aDayFindsItsFileWestOfUtcAndInALocaleWithOtherDigits() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // The loader is a singleton kept in this static field; setting it to null makes
        // getInstance build a new one under the changed defaults.
        Field instance = ChartDataLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            instance.set(null, null);
            ChartData day = ChartDataLoader.getInstance(RuntimeEnvironment.getApplication()).loadDayOne(NOV_5_2026);
            assertEquals(String.valueOf(NOV_5_2026), day.columns.get(0).get(1));

            Locale.setDefault(Locale.forLanguageTag("fa-IR"));
            instance.set(null, null);
            day = ChartDataLoader.getInstance(RuntimeEnvironment.getApplication()).loadDayOne(NOV_5_2026);
            assertEquals(String.valueOf(NOV_5_2026), day.columns.get(0).get(1));
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
            instance.set(null, null);
        }
    }
}
