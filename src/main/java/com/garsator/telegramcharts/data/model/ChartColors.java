/*
 * Receives a chart's colors object from Gson as one string per series, under keys y0 to y6; a key
 * missing from the file leaves its field null, since Gson skips fields with no matching key.
 */
package com.garsator.telegramcharts.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper
 * Holding colors of charts
 */
public final class ChartColors {

  @SerializedName("y0")
  @Expose
  public String y0Color;

  @SerializedName("y1")
  @Expose
  public String y1Color;

  @SerializedName("y2")
  @Expose
  public String y2Color;

  @SerializedName("y3")
  @Expose
  public String y3Color;

  @SerializedName("y4")
  @Expose
  public String y4Color;

  @SerializedName("y5")
  @Expose
  public String y5Color;

  @SerializedName("y6")
  @Expose
  public String y6Color;

}
