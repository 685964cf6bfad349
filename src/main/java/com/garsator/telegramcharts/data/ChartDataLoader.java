package com.garsator.telegramcharts.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garsator.telegramcharts.data.model.ChartData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The data loading manager
 * Load data from assets to gson type wrapper
 */
public final class ChartDataLoader {

  /**
   * Only the application context of the first getInstance call is kept for the life of the
   * process, so no Activity outlives its screen; contexts passed on later calls are ignored.
   */
  @SuppressLint("StaticFieldLeak")
  private static ChartDataLoader instance;

  /**
   * Both formats read the time in UTC, where the data's days begin, and write ASCII digits, so a
   * day's time selects the same file on every device whatever its time zone and locale.
   */
  @SuppressLint("SimpleDateFormat") private SimpleDateFormat monthFormat =
      new SimpleDateFormat("yyyy-MM", Locale.US);

  /**
   * Day of month, zero-padded to two digits: day 7 becomes "07".
   */
  @SuppressLint("SimpleDateFormat") private SimpleDateFormat dayFormat =
      new SimpleDateFormat("dd", Locale.US);

  private Context context;

  private ChartDataLoader(Context context) {
    this.context = context;
    monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Get instance method
   * @param context - context whose application context opens the assets
   * @return - ChartDataLoader instance
   */
  public static ChartDataLoader getInstance(Context context) {
    if (instance == null) {
      instance = new ChartDataLoader(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Load overview chart for chart 3
   * @return - ChartData
   */
  public ChartData loadOverviewThree() {
    try {
      InputStream is = context.getAssets().open("data/3/overview.json");
      // No charset is given, so the platform default charset decodes the asset.
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader reader = new BufferedReader(isr);

      StringBuilder sb = new StringBuilder();
      // readLine drops line terminators, so lines are joined with nothing between them.
      String line = reader.readLine();
      while (line != null) {
        sb.append(line);
        line = reader.readLine();
      }

      is.close();
      isr.close();

      String json = sb.toString();
      return new GsonBuilder().create().fromJson(json, ChartData.class);
    } catch (IOException e) {
      e.printStackTrace();
      // A missing or unreadable asset gives null instead of an exception, and callers pass that
      // null on.
      return null;
    }
  }

  /**
   * Load overview or one day chart for chart 2 (double Y)
   * @param date - time of the day to load, 0 loads the overview
   * @return - ChartData
   */
  public ChartData loadDayTwo(long date) {
    try {
      // The date is formatted even when it is 0, but then the overview path is used. Otherwise the
      // file is data/2/<yyyy-MM>/<dd>.json.
      String month = monthFormat.format(new Date(date));
      String day = dayFormat.format(new Date(date));
      InputStream is = context.getAssets()
          .open(date == 0 ? "data/2/overview.json" : ("data/2/" + month + "/" + day + ".json"));
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader reader = new BufferedReader(isr);

      StringBuilder sb = new StringBuilder();
      String line = reader.readLine();
      while (line != null) {
        sb.append(line);
        line = reader.readLine();
      }

      is.close();
      isr.close();

      String json = sb.toString();
      return new GsonBuilder().create().fromJson(json, new TypeToken<ChartData>() {
      }.getType());
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Load overview chart for chart 4
   * @return - asset file json wrapper to type
   */
  public ChartData loadOverviewFour() {
    try {
      InputStream is = context.getAssets().open("data/4/overview.json");
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader reader = new BufferedReader(isr);

      StringBuilder sb = new StringBuilder();
      String line = reader.readLine();
      while (line != null) {
        sb.append(line);
        line = reader.readLine();
      }

      is.close();
      isr.close();

      String json = sb.toString();
      return new GsonBuilder().create().fromJson(json, ChartData.class);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Load overview or one day chart for chart 1
   * @param date - time of the day to load, 0 loads the overview
   * @return - ChartData
   */
  public ChartData loadDayOne(long date) {
    try {
      // Same path rule as chart 2: 0 selects the overview, any other time selects
      // data/1/<yyyy-MM>/<dd>.json.
      String month = monthFormat.format(new Date(date));
      String day = dayFormat.format(new Date(date));
      InputStream is = context.getAssets()
          .open(date == 0 ? "data/1/overview.json" : ("data/1/" + month + "/" + day + ".json"));
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader reader = new BufferedReader(isr);

      StringBuilder sb = new StringBuilder();
      String line = reader.readLine();
      while (line != null) {
        sb.append(line);
        line = reader.readLine();
      }

      is.close();
      isr.close();

      String json = sb.toString();
      return new GsonBuilder().create().fromJson(json, ChartData.class);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Load overview chart for chart 5
   * @return - asset file json wrapper to type
   */
  public ChartData loadOverviewFive() {
    try {
      InputStream is = context.getAssets().open("data/5/overview.json");
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader reader = new BufferedReader(isr);

      StringBuilder sb = new StringBuilder();
      String line = reader.readLine();
      while (line != null) {
        sb.append(line);

        line = reader.readLine();
      }

      is.close();
      isr.close();

      String json = sb.toString();
      return new GsonBuilder().create().fromJson(json, ChartData.class);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
