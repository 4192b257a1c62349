/*
 * Gson target for a response body whose monthly_reports array is read into a list of MonthlyReport
 * objects.
 */
package com.eltenix.plapi.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.eltenix.plapi.models.MonthlyReport;

import java.util.List;

public class MonthlyReportsResponse {
    @SerializedName("monthly_reports")
    @Expose
    public List<MonthlyReport> monthlyReports;
}
