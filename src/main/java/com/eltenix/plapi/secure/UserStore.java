/*
 * Keeps the signed-in user's name and password in a SharedPreferences wrapper and reads the rest
 * of the user from the first row of the ActiveAndroid User table. loadStoredUser joins the two
 * sources. saveUser and clearStoredUser write or blank only the two preference entries and leave
 * the database row alone.
 */
package com.eltenix.plapi.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.activeandroid.query.Select;
import com.eltenix.plapi.models.User;
import com.eltenix.plmobile.R;

import java.util.List;

/*
Class for managing the storage and retrieval of User data
The name and password are stored in obscured SharedPreferences. Everything else is stored in regular SQLite storage.
 */
public class UserStore {
    private static final String PASS_KEY = "obscured_key";
    private static final String NAME_KEY = "obscured_name_key";

    /**
     * Built once from the first Context passed in; later calls reuse it whatever Context they are
     * given.
     */
    private static SharedPreferences sharedPrefs;

    private static SharedPreferences getSharedPrefs(Context ctx) {
        if (sharedPrefs == null) {
            sharedPrefs = new ObscuredSharedPreferences(ctx, ctx.getSharedPreferences(ctx.getString(R.string.store_prefs), Context.MODE_PRIVATE));
        }

        return sharedPrefs;
    }

    public static User loadStoredUser(Context ctx) {
        User storedUser = null;

        // Only the first stored row is used; with no rows the method returns null without reading
        // preferences.
        List<User> storedUsers = new Select().from(User.class).execute();
        if (storedUsers.size() > 0) {
            storedUser = storedUsers.get(0);

            try {
                storedUser.setPassword(getSharedPrefs(ctx).getString(PASS_KEY, null));
                storedUser.setUserName(getSharedPrefs(ctx).getString(NAME_KEY, null));
            } catch (Exception e) {
                Log.e(UserStore.class.getSimpleName(), "Exception", e);
                // A failure reading either preference discards the row and reports no stored user.
                storedUser = null;
            }
        }

        return storedUser;
    }

    public static void saveUser(User u, Context ctx) {
        getSharedPrefs(ctx).edit().putString(PASS_KEY, u.getPassword()).apply();
        getSharedPrefs(ctx).edit().putString(NAME_KEY, u.getUserName()).apply();
    }

    public static void clearStoredUser(Context ctx) {
        getSharedPrefs(ctx).edit().putString(PASS_KEY, null).apply();
        getSharedPrefs(ctx).edit().putString(NAME_KEY, null).apply();
    }
}
