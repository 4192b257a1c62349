/*
 * Declares the Retrofit endpoints for the signed-in user, monthly reports and GR4 charts. Each
 * method returns void and hands its parsed result, or the failure, to the given Callback
 * asynchronously.
 */
package com.eltenix.plapi.service;

import com.eltenix.plapi.models.GR4;
import com.eltenix.plapi.models.MonthlyReport;
import com.eltenix.plapi.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

interface ServiceInterface {

    /**
     * Sends device_token and type as form-encoded POST fields and parses the reply into a User.
     */
    @FormUrlEncoded
    @POST("/user")
    void updateCurrentUser(@Field("device_token") String deviceToken, @Field("type") String type,Callback<User> callback);

    @GET("/user")
    void getCurrentUser(Callback<User> callback);

    @GET("/infografico/monthly_reports")
    void getMonthlyReports(Callback<List<MonthlyReport>> callback);

    @GET("/gr4charts")
    void getGR4Charts(Callback<List<GR4>> callback);

}
