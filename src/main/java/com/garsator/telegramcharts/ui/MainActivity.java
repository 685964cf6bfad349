/*
 * Serves as the start screen. It sets up the toolbar with white title text and wires five text
 * entries so that each opens its own chart screen through an explicit intent. It loads no data and
 * keeps no state of its own.
 */
package com.garsator.telegramcharts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garsator.com.charts.R;

public class MainActivity extends AppCompatActivity {

    /**
     * The class's simple name, usable as a log tag.
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        // Entries and target screens pair up by number, chart1 opening Chart1Activity through
        // chart5 opening Chart5Activity.
        TextView chart1 = findViewById(R.id.chart1);
        chart1.setOnClickListener((view) -> {
            Intent intent = new Intent(MainActivity.this, Chart1Activity.class);
            startActivity(intent);
        });

        TextView chart2 = findViewById(R.id.chart2);
        chart2.setOnClickListener((view) -> {
            Intent intent = new Intent(MainActivity.this, Chart2Activity.class);
            startActivity(intent);
        });

        TextView chart3 = findViewById(R.id.chart3);
        chart3.setOnClickListener((view) -> {
            Intent intent = new Intent(MainActivity.this, Chart3Activity.class);
            startActivity(intent);
        });

        TextView chart4 = findViewById(R.id.chart4);
        chart4.setOnClickListener((view) -> {
            Intent intent = new Intent(MainActivity.this, Chart4Activity.class);
            startActivity(intent);
        });

        TextView chart5 = findViewById(R.id.chart5);
        chart5.setOnClickListener((view) -> {
            Intent intent = new Intent(MainActivity.this, Chart5Activity.class);
            startActivity(intent);
        });
    }
}
