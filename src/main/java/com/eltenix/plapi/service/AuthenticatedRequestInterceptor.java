package com.eltenix.plapi.service;

import android.util.Base64;

import java.nio.charset.Charset;

import retrofit.RequestInterceptor;

/**
 * Adds HTTP Basic authentication to every request, e.g. "Authorization: Basic dXNlcjpwYXNz" for
 * user "user" and password "pass".
 */
public class AuthenticatedRequestInterceptor implements RequestInterceptor {
    private final String authorization;

    public AuthenticatedRequestInterceptor(String username, String password) {
        String credentials = username + ":" + password;
        authorization = "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Authorization", authorization);
    }
}
