package com.garsator.telegramcharts.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garsator.telegramcharts.data.model.ChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartDataLoaderTest {
    private static final long NOV_5_2026 = 1793836800000L;

    @Test
    public void anyTimeOfADayFindsItsFileAndADayWithoutOneGivesNull() {
        ChartDataLoader loader = ChartDataLoader.getInstance(RuntimeEnvironment.getApplication());
        ChartData day = loader.loadDayTwo(NOV_5_2026 + 13 * 3600_000L);
        assertEquals(String.valueOf(NOV_5_2026), day.columns.get(0).get(1));
        assertEquals("Shares", day.names.y1Name);
        assertNull(loader.loadDayOne(NOV_5_2026 + 40 * 24 * 3600_000L));
    }
}
