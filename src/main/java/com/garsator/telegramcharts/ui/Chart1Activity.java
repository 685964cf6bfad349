/*
 * Shows chart 1 and swaps in one day's data when the charts view reports a date. Once the check
 * view is laid out, ChartDataLoader loads the overview, ChartDataMapper turns it into Chart
 * series, and the series go to the charts view and become one legend entry each in the check view.
 * A tick repeats these steps for that date's file. Legend toggles are forwarded to the charts view
 * by index, and the moon button flips the shared isDay flag and themes both views.
 */
package com.garsator.telegramcharts.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garsator.telegramcharts.data.ChartDataLoader;
import com.garsator.telegramcharts.data.model.ChartData;
import com.garsator.telegramcharts.ui.mapper.ChartDataMapper;
import com.garsator.telegramcharts.ui.custom_view.ChartCheckView;
import com.garsator.telegramcharts.ui.custom_view.ChartsView;
import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;
import com.garsator.telegramcharts.ui.custom_view.legend.ChartLegend;
import com.garsator.telegramcharts.ui.listener.TickListener;

import java.util.ArrayList;
import java.util.List;

import garsator.com.charts.R;

/**
 * Activity of chart 1
 * Loads the chart data from assets, using events from the custom view widgets
 */
public class Chart1Activity extends AppCompatActivity {
  /**
   * Assigned only after the tick and moon listeners are registered; those listeners read the field
   * through the activity when they fire, not when they are created.
   */
  private ChartCheckView checkView;
  private ChartsView chartsView;
  /**
   * True while the day theme is shown; each data load reads it, so a rebuilt legend keeps the
   * theme the moon button last chose.
   */
  private boolean isDay = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chart_1);

    // setup toolbar layout
    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitleTextColor(
        getResources().getColor(android.R.color.white));
    setSupportActionBar(toolbar);

    chartsView = findViewById(R.id.chartsView);
    chartsView.setOnItemClickListener(new TickListener() {
      @Override
      public void onTick(long date) {
        ChartData chartData = ChartDataLoader.getInstance(Chart1Activity.this).loadDayOne(date);
        List<Chart> seriesChart = ChartDataMapper.toChartSeries(chartData);
        chartsView.setData(seriesChart);

        List<ChartLegend> chartLegendList = new ArrayList<>();
        // Legend text is 15% of the check view's height, truncated to int: a 140 px tall view
        // gives 21.
        int textSize = (int) (checkView.getHeight() * 0.15);
        for (Chart c : seriesChart) {
          ChartLegend legend = new ChartLegend();
          legend.name = c.name;
          legend.color = c.color;
          legend.visible = c.visible;
          legend.textSize = textSize;

          chartLegendList.add(legend);
        }
        checkView.setData(chartLegendList);
        checkView.setTheme(isDay ? Theme.DAY : Theme.NIGHT);
      }
    });
    ImageView nightModeButton = findViewById(R.id.moon);
    nightModeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isDay) {
          chartsView.applyTheme(Theme.NIGHT);
          checkView.setTheme(Theme.NIGHT);
          isDay = false;
        } else {
          chartsView.applyTheme(Theme.DAY);
          checkView.setTheme(Theme.DAY);
          isDay = true;
        }
      }
    });
    checkView = findViewById(R.id.checkView);
    // load the overview once the check view is laid out and its height is known
    checkView.post(new Runnable() {
      @Override
      public void run() {
        // Date 0 makes loadDayOne open the overview file rather than a month and day file.
        ChartData chartData = ChartDataLoader.getInstance(Chart1Activity.this).loadDayOne(0);
        List<Chart> seriesChart = ChartDataMapper.toChartSeries(chartData);
        chartsView.setData(seriesChart);

        List<ChartLegend> chartLegendList = new ArrayList<>();
        int textSize = (int) (checkView.getHeight() * 0.15);
        for (Chart c : seriesChart) {
          ChartLegend legend = new ChartLegend();
          legend.name = c.name;
          legend.color = c.color;
          legend.visible = c.visible;
          legend.textSize = textSize;

          chartLegendList.add(legend);
        }
        checkView.setData(chartLegendList);
        checkView.setTheme(isDay ? Theme.DAY : Theme.NIGHT);
      }
    });
    // Legend entries are built in series order, so chartIndex names the same series the charts
    // view received in setData; oldState is passed on unchanged.
    checkView.setListener(new ChartCheckView.ToggleListener() {
      @Override
      public void onItemToggled(int chartIndex, boolean oldState) {
        chartsView.onItemToggled(chartIndex, oldState);
      }
    });
  }
}
