package com.eltenix.plmobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eltenix.plapi.models.User;
import com.eltenix.plapi.secure.UserStore;
import com.eltenix.plapi.service.Service;
import com.eltenix.plmobile.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in screen. On success the credentials are stored, DID_LOGIN_NOTIFICATION is broadcast and
 * the activity finishes with RESULT_OK; on failure the user stays here with a message.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The action MainActivity listens for on the application context's LocalBroadcastManager.
     */
    public static final String DID_LOGIN_NOTIFICATION = "DID_LOGIN_NOTIFICATION";

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private Button mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUserNameEditText = (EditText) findViewById(R.id.login_user_name);
        mPasswordEditText = (EditText) findViewById(R.id.login_password);
        mLoginButton = (Button) findViewById(R.id.login_button);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        final String userName = mUserNameEditText.getText().toString();
        final String password = mPasswordEditText.getText().toString();

        // Service.getStoredUser treats empty credentials as signed out, so they are refused here
        // before any request is made.
        if (TextUtils.isEmpty(userName)) {
            mUserNameEditText.setError(getString(R.string.login_error_empty_field));
            Toast.makeText(this, R.string.login_error_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.login_error_empty_field));
            Toast.makeText(this, R.string.login_error_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled while the request runs, so a second tap cannot store the user twice.
        mLoginButton.setEnabled(false);

        Service.getUser(userName, password, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The response converter has already written the user's row; the credentials are
                // not columns and go into the obscured store.
                user.setUserName(userName);
                user.setPassword(password);
                UserStore.saveUser(user, LoginActivity.this);

                Intent notification = new Intent(DID_LOGIN_NOTIFICATION);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(notification);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                mLoginButton.setEnabled(true);

                int status = 0;
                if (error != null && error.getResponse() != null) {
                    status = error.getResponse().getStatus();
                }

                if (status == 401 || status == 403) {
                    Toast.makeText(LoginActivity.this, R.string.login_error_wrong_credentials, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.login_error_connection, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
