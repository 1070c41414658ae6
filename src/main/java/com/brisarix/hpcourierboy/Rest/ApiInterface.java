/*
 * Declares the courier server's endpoints and one directions lookup as Retrofit calls. ApiClient
 * builds this same interface against either base URL, so each relative path resolves under the
 * chosen base: "login" under a base ending in "api/" becomes "api/login". Most calls send form
 * fields through @FieldMap, two send multipart bodies and one sends a JSON body. Each returns a
 * Call that the caller must enqueue or execute before anything is sent.
 */
package com.brisarix.hpcourierboy.Rest;

import com.brisarix.hpcourierboy.Model.CancelReasonResponseModel;
import com.brisarix.hpcourierboy.Model.ChangePasswordResponseModel;
import com.brisarix.hpcourierboy.Model.GSTAmountResponseModel;
import com.brisarix.hpcourierboy.Model.GoogleDrawLineResponseModel;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.Model.UpdateOrderStatusResponseModel;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * The courier server's calls; all but login carry the user's auth_token as Authorization.
 */
public interface ApiInterface {
    /**
     * Sends form fields with no Authorization header; its answer carries the user whose auth_token
     * the later calls pass along.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponseModel> login(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("change_password")
    Call<ChangePasswordResponseModel> change_password(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("get_by_default_status")
    Call<CancelReasonResponseModel> get_by_default_status(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("get_courier_boys_detail")
    Call<LoginResponseModel> get_courier_boys_detail(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("courier_boys_profile_update")
    Call<LoginResponseModel> courier_boys_profile_update(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("get_gst_amount")
    Call<GSTAmountResponseModel> get_gst_amount(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("get_pickup_dropoff_list")
    Call<PickUpDropOffResponseModel> get_pickup_dropoff_list(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("update_device_token")
    Call<ChangePasswordResponseModel> update_device_token(@Header("Authorization") String token, @FieldMap Map<String, String> data);

    /**
     * This call is not form-encoded. The map goes through the Gson converter as a JSON object, and
     * the caller supplies the Content-Type header value itself.
     */
    @POST("update_order_status")
    Call<UpdateOrderStatusResponseModel> update_order_status(@Header("Authorization") String token, @Header("Content-Type") String contentType,
                                                             @Body Map<String, String> data);

    /**
     * A single multipart part carries the picture; the part's name and file come from the caller's
     * MultipartBody.Part.
     */
    @Multipart
    @POST("update_profile_pic")
    Call<LoginResponseModel> update_profile_pic(@Header("Authorization") String token, @Part MultipartBody.Part courier_boys_image);

    /**
     * The text fields travel as RequestBody parts from the map, next to two file parts for the
     * signature image and the courier image.
     */
    @Multipart
    @POST("complete_order")
    Call<UpdateOrderStatusResponseModel> complete_order(@Header("Authorization") String token, @PartMap Map<String, RequestBody> data,
                                                        @Part MultipartBody.Part signature, @Part MultipartBody.Part courier_image);

    /**
     * Carries no Authorization header and builds its query string from the map. Called through
     * getGoogleRetrofit, it resolves under a base ending in "maps/api/".
     */
    @GET("directions/json")
    Call<GoogleDrawLineResponseModel> get_google_maps_points(@QueryMap Map<String, String> params);
}
