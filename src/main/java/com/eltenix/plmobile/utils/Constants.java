/*
 * Bundle and intent extra keys shared by fragments and activities to pass a construction, chart
 * type and pane mode.
 */
package com.eltenix.plmobile.utils;

/**
 * Constants used for fragment arguments
 */
public class Constants
{
  public static final String ARG_CONSTRUCTION_ID = "argument_construction_id";
  public static final String ARG_CONSTRUCTION_NAME = "argument_construction_name";
  public static final String ARG_CHART_TYPE = "argument_chart_type";
  public static final String ARG_TWO_PANE = "argument_two_pane";
}
