/*
 * Shows the bar chart screen. The toolbar gets white title text, and a moon icon switches the bar
 * chart view and its container between day and night colours. The chart data is loaded in a task
 * posted to the view: the shared loader reads the data set, the mapper turns its raw columns into
 * one series per value column, and the view receives that list.
 */
package com.garsator.telegramcharts.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garsator.telegramcharts.data.ChartDataLoader;
import com.garsator.telegramcharts.data.model.ChartData;
import com.garsator.telegramcharts.ui.mapper.ChartDataMapper;
import com.garsator.telegramcharts.ui.custom_view.BarChartsView;
import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;

import java.util.List;

import garsator.com.charts.R;

public class Chart4Activity extends AppCompatActivity { //СТОЛБЧАТАЯ ДИАГРАММА

    private BarChartsView barChartsView;

    /**
     * Tracks which theme is showing; it starts true, so the first tap switches to night.
     */
    private boolean isDay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_4);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        barChartsView = findViewById(R.id.barChartsView);
        ConstraintLayout container = findViewById(R.id.container);

        ImageView image = findViewById(R.id.moon);
        // Each tap flips the chart theme and the container background together, so the two never
        // disagree.
        image.setOnClickListener((view) -> {
            if (isDay) {
                barChartsView.applyTheme(Theme.NIGHT);
                container.setBackgroundColor(Color.parseColor("#1d2733"));
                isDay = false;
            } else {
                barChartsView.applyTheme(Theme.DAY);
                container.setBackgroundColor(Color.WHITE);
                isDay = true;
            }
        });

        // The load is queued on the UI thread rather than run inline, so it happens after onCreate
        // returns and the view has been attached.
        barChartsView.post(() -> {
            ChartDataLoader chartDataLoader = ChartDataLoader.getInstance(Chart4Activity.this);
            ChartData chartData = chartDataLoader.loadOverviewFour();
            List<Chart> chartsData = ChartDataMapper.toChartSeries(chartData);
            barChartsView.setData(chartsData);
        });
    }
}
