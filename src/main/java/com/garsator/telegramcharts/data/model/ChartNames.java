/*
 * Receives a chart's names object from Gson, the display name of each series under keys y0 to y6;
 * any series the file lacks keeps a null name in this holder.
 */
package com.garsator.telegramcharts.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper
 * Holding names of charts
 */
public final class ChartNames {

  @SerializedName("y0")
  @Expose
  public String y0Name;

  @SerializedName("y1")
  @Expose
  public String y1Name;

  @SerializedName("y2")
  @Expose
  public String y2Name;

  @SerializedName("y3")
  @Expose
  public String y3Name;

  @SerializedName("y4")
  @Expose
  public String y4Name;

  @SerializedName("y5")
  @Expose
  public String y5Name;

  @SerializedName("y6")
  @Expose
  public String y6Name;
}
