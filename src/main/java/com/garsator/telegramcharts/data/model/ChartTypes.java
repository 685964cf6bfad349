/*
 * Receives a chart's types object from Gson, one type string per series under keys y0 to y6; the
 * loader builds Gson without an @Expose filter, so only the key names decide which field is
 * filled.
 */
package com.garsator.telegramcharts.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper
 * Holding types of charts
 */
public final class ChartTypes {

  @SerializedName("y0")
  @Expose
  public String y0Type;

  @SerializedName("y1")
  @Expose
  public String y1Type;

  @SerializedName("y2")
  @Expose
  public String y2Type;

  @SerializedName("y3")
  @Expose
  public String y3Type;

  @SerializedName("y4")
  @Expose
  public String y4Type;

  @SerializedName("y5")
  @Expose
  public String y5Type;

  @SerializedName("y6")
  @Expose
  public String y6Type;

}
