package com.brisarix.hpcourierboy.Rest;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients. Both base URLs are settings: point them at the courier server and
 * the Directions service in use. Callbacks run on the main looper, since the screens touch views
 * in them.
 */
public class ApiClient {
    public static String BASE_URL = "http://localhost:8080/api/";
    public static String GOOGLE_BASE_URL = "http://localhost:8080/maps/api/";

    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final String[] COURIER_STATUS = {"", "Assigned", "Work In Progress", "Picked Up",
            "Out For Delivery", "Delivered", "Cancelled", "Cancelled By Customer"};

    public static ApiInterface getClient() {
        return create(BASE_URL);
    }

    public static ApiInterface getGoogleRetrofit() {
        return create(GOOGLE_BASE_URL);
    }

    private static ApiInterface create(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiInterface.class);
    }

    /**
     * Title of an order status, 1 to 7; the status menu matches its choices by these titles.
     */
    public static String getCourierStatus(int status) {
        return status > 0 && status < COURIER_STATUS.length ? COURIER_STATUS[status] : "";
    }
}
