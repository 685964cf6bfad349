/*
 * Shows the percentage chart with a row of legend toggles. The moon icon switches both the chart
 * and the legend between day and night. The legend is filled in a posted task that also hands the
 * series to the chart. Each legend tap is passed back to the chart as an index and a visibility
 * flag. The legend items come from the same series list as the chart, in the same order, so a
 * legend index names the same series in both views.
 */
package com.garsator.telegramcharts.ui;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garsator.telegramcharts.data.ChartDataLoader;
import com.garsator.telegramcharts.data.model.ChartData;
import com.garsator.telegramcharts.ui.mapper.ChartDataMapper;
import com.garsator.telegramcharts.ui.custom_view.ChartCheckView;
import com.garsator.telegramcharts.ui.custom_view.PercentChartsView;
import com.garsator.telegramcharts.ui.custom_view.chart.Chart;
import com.garsator.telegramcharts.ui.custom_view.chart.Theme;
import com.garsator.telegramcharts.ui.custom_view.legend.ChartLegend;

import java.util.ArrayList;
import java.util.List;

import garsator.com.charts.R;

public class Chart5Activity extends AppCompatActivity { //КРУГОВАЯ ДИАГРАММА

    private PercentChartsView percentChartsView;
    private ChartCheckView checkView;

    private boolean isDay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart_5);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        percentChartsView = findViewById(R.id.percentChartsView);
        ImageView image = findViewById(R.id.moon);
        // The handler reads checkView when tapped, not when created, so assigning the field a few
        // lines below is enough; taps only arrive after onCreate.
        image.setOnClickListener((view) -> {
            if (isDay) {
                percentChartsView.applyTheme(Theme.NIGHT);
                checkView.setTheme(Theme.NIGHT);
                isDay = false;
            } else {
                percentChartsView.applyTheme(Theme.DAY);
                checkView.setTheme(Theme.DAY);
                isDay = true;
            }
        });

        checkView = findViewById(R.id.checkView);
        // Posted so the legend's height, which the text size below depends on, has been measured
        // when this runs.
        checkView.post(() -> {
            ChartDataLoader chartDataLoader = ChartDataLoader.getInstance(Chart5Activity.this);
            ChartData chartData = chartDataLoader.loadOverviewFive();
            List<Chart> chartsData = ChartDataMapper.toChartSeries(chartData);
            percentChartsView.setData(chartsData);
            List<ChartLegend> items = new ArrayList<>();
            // The legend text size is 15% of the legend view's height. For a 200 px tall view
            // this gives 30, which makes each item 60 px tall.
            int textSize = (int) (checkView.getHeight() * 0.15);
            // Each legend item copies name, colour and visibility from its series, keeping list
            // order.
            for (int i = 0; i < chartsData.size(); i++) {
                ChartLegend item = new ChartLegend();
                item.name = chartsData.get(i).name;
                item.color = chartsData.get(i).color;
                item.visible = chartsData.get(i).visible;
                item.textSize = textSize;
                items.add(item);
            }
            checkView.setData(items);

            // The theme may have been switched before this ran, so the legend is recoloured to the
            // current theme once its items exist.
            Theme currentTheme = isDay ? Theme.DAY : Theme.NIGHT;
            checkView.setTheme(currentTheme);
        });

        // Legend taps pass the series index straight to the chart, whose list has the same order.
        checkView.setListener((index, isChecked) -> percentChartsView.toggleChart(index, isChecked));
    }
}
