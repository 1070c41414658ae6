/*
 * Stores the logged-in user as Gson JSON under one key in a private SharedPreferences file and
 * reads it back on demand. Each getUser(Context) parses a new UserBean, so a change to a returned
 * bean lasts only once setUser writes it back.
 */
package com.brisarix.hpcourierboy.Model;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Answer of login and the profile calls. The logged-in user is kept as JSON in SharedPreferences;
 * getUser(Context) is null while nobody is logged in.
 */
public class LoginResponseModel extends BaseResponseModel {
    private static final String PREFERENCES = "hp_courier_boy";
    private static final String KEY_USER = "user";

    /**
     * The user list from the answer itself; setUser stores a single bean separately.
     */
    private ArrayList<UserBean> user;

    public ArrayList<UserBean> getUser() {
        return user;
    }

    public static void setUser(Context context, UserBean userBean) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER, new Gson().toJson(userBean)).apply();
    }

    public static UserBean getUser(Context context) {
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER, null);
        // A missing key means nobody is logged in, so null is returned.
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }

    public static String getAuthToken(Context context) {
        UserBean userBean = getUser(context);
        // Never returns null: no user or no token gives an empty string.
        return userBean == null || userBean.getAuth_token() == null ? "" : userBean.getAuth_token();
    }

    public static class UserBean {
        private String id, name, email, mobile, address, image, auth_token;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getImage() {
            return image;
        }

        public String getAuth_token() {
            return auth_token;
        }

        public void setAuth_token(String auth_token) {
            this.auth_token = auth_token;
        }
    }
}
