/*
 * Hosts every screen in one container and routes between them: bottom-bar tabs replace the base
 * screen, while order and profile screens are added over it on the back stack. Order lists are
 * fetched here into one shared model that the list and the map read through
 * getPickUpAndDropOffResponseModel. After every fetch, whatever its outcome, the screens are told
 * through MapScreenInterface and PickUpDropOffInterface. Results from other activities arrive in
 * onActivityResult: a picked image is copied to a cache file for the screen on top, and a scanned
 * code is stored on the order saved by addScannerScreen before the receiver screen opens.
 */
package com.brisarix.hpcourierboy;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisarix.hpcourierboy.Fragment.BillingInformationScreen;
import com.brisarix.hpcourierboy.Fragment.CancelOrderScreen;
import com.brisarix.hpcourierboy.Fragment.ChangePasswordScreen;
import com.brisarix.hpcourierboy.Fragment.DigitalSignatureScreen;
import com.brisarix.hpcourierboy.Fragment.EditProfileScreen;
import com.brisarix.hpcourierboy.Fragment.LoginScreen;
import com.brisarix.hpcourierboy.Fragment.MapScreen;
import com.brisarix.hpcourierboy.Fragment.PickUpDropOffListScreen;
import com.brisarix.hpcourierboy.Fragment.ReceiverNameNumberScreen;
import com.brisarix.hpcourierboy.Model.ChangePasswordResponseModel;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Model.MapScreenInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The one activity: a fragment container with the bottom bar (Orders, Map, Profile, Password).
 * It holds the fetched orders for the list and the map, and hands the scanner's and the image
 * picker's results to the screen that asked for them.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code that separates the image picker's result from the scanner's in
     * onActivityResult.
     */
    private static final int SELECT_IMAGE_REQUEST = 1;
    /**
     * Expected number of items per page; an appended page shorter than this stops further loading
     * for that list.
     */
    private static final int PAGE_SIZE = 10;

    private LinearLayout llBottomBar;
    private TextView tvOrders, tvMap, tvProfile, tvPassword;
    /**
     * The fetched orders, null until the first successful fetch; first-page fetches replace it and
     * later pages append to its lists.
     */
    private PickUpDropOffResponseModel pickUpDropOffResponseModel;
    /**
     * The order and list callback passed to addScannerScreen, kept here because the scan result
     * comes back to this activity rather than to the caller.
     */
    private PickUpDropOffResponseModel.PickUpDropOffModel scanningModel;
    private PickUpDropOffInterface scanningInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        llBottomBar = findViewById(R.id.ll_bottom_bar);
        tvOrders = findViewById(R.id.tvOrders);
        tvMap = findViewById(R.id.tvMap);
        tvProfile = findViewById(R.id.tvProfile);
        tvPassword = findViewById(R.id.tvPassword);
        tvOrders.setOnClickListener(this);
        tvMap.setOnClickListener(this);
        tvProfile.setOnClickListener(this);
        tvPassword.setOnClickListener(this);
        // Chooses the first screen based on the stored login.
        setSplashORHomeFragment();
    }

    /**
     * Login while nobody is stored, else the Orders tab; the back stack is cleared either way.
     */
    public void setSplashORHomeFragment() {
        // Popping inclusively empties the back stack, so nothing added earlier stays above the new
        // screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (LoginResponseModel.getUser(this) == null) {
            replaceScreen(LoginScreen.newInstance());
        } else {
            replaceScreen(PickUpDropOffListScreen.newInstance(""));
        }
    }

    @Override
    public void onClick(View v) {
        // Orders and Map swap the base screen; Profile and Password are added over it, so back
        // returns to the tab below.
        if (v == tvOrders) {
            replaceScreen(PickUpDropOffListScreen.newInstance(""));
        } else if (v == tvMap) {
            replaceScreen(MapScreen.newInstance());
        } else if (v == tvProfile) {
            addScreen(EditProfileScreen.newInstance());
        } else if (v == tvPassword) {
            addScreen(ChangePasswordScreen.newInstance());
        }
    }

    /**
     * Replaces the container's base screen without a back-stack entry, so back does not return to
     * the previous one.
     */
    private void replaceScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Adds the screen over the current one with a back-stack entry; back removes it and shows the
     * screen below.
     */
    private void addScreen(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void hideBottomBar() {
        llBottomBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        llBottomBar.setVisibility(View.VISIBLE);
    }

    public void addCancelOrderScreen(PickUpDropOffResponseModel.PickUpDropOffModel model, PickUpDropOffInterface parentInterface) {
        addScreen(CancelOrderScreen.newInstance(model, parentInterface));
    }

    public void addReceiverNameNumberScreen(PickUpDropOffResponseModel.PickUpDropOffModel model, PickUpDropOffInterface parentInterface) {
        addScreen(ReceiverNameNumberScreen.newInstance(model, parentInterface));
    }

    public void addBillingInformationScreen(PickUpDropOffResponseModel.PickUpDropOffModel model, PickUpDropOffInterface parentInterface) {
        addScreen(BillingInformationScreen.newInstance(model, parentInterface));
    }

    public void addDigitalSignatureScreen(PickUpDropOffResponseModel.PickUpDropOffModel model, PickUpDropOffInterface parentInterface) {
        addScreen(DigitalSignatureScreen.newInstance(model, parentInterface));
    }

    /**
     * Opens the barcode scanner; the code read becomes the order's barcode in onActivityResult.
     */
    public void addScannerScreen(PickUpDropOffResponseModel.PickUpDropOffModel model, PickUpDropOffInterface parentInterface) {
        // Stored before the scan starts, because the result arrives later in onActivityResult.
        scanningModel = model;
        scanningInterface = parentInterface;
        new IntentIntegrator(this).initiateScan();
    }

    public void selectImage() {
        // Any app that provides images may answer; the chosen content Uri comes back under
        // SELECT_IMAGE_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super lets fragments that started their own requests receive their results.
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result always returns here; a cancel or a missing Uri does nothing.
        if (requestCode == SELECT_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                receivedImage(data.getData());
            }
            return;
        }
        // parseActivityResult gives null for request codes that are not the scanner's, and
        // getContents is null when the scan is cancelled; in either case nothing changes.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null && scanningModel != null) {
            scanningModel.setBarcode(result.getContents());
            // The scanned code goes onto the saved order, then the receiver name and number screen
            // opens for it.
            addReceiverNameNumberScreen(scanningModel, scanningInterface);
        }
    }

    /**
     * Copies the picked image to a file and hands it to the screen on top.
     */
    private void receivedImage(Uri uri) {
        // A timestamped name gives each picked image its own file in the cache directory.
        File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        // Both streams close after the copy; any exception while opening or copying shows the
        // message and hands nothing on.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read stops returning bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
            return;
        }
        // findFragmentById returns the screen most recently added to the container, which is the
        // one on top.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the profile and receiver screens take the file; with any other screen on top, the
        // copy is left unused.
        if (fragment instanceof EditProfileScreen) {
            ((EditProfileScreen) fragment).receivedImageFromSource(BitmapFactory.decodeFile(file.getPath()));
            ((EditProfileScreen) fragment).uploadCourierBoyImage(file);
        } else if (fragment instanceof ReceiverNameNumberScreen) {
            ((ReceiverNameNumberScreen) fragment).updatePicture(file);
        }
    }

    /**
     * Null until a fetch has succeeded.
     */
    public PickUpDropOffResponseModel getPickUpAndDropOffResponseModel() {
        return pickUpDropOffResponseModel;
    }

    /**
     * Fetches page 1 of both lists into the model held here.
     */
    public void callGetPickupDropOffList(MapScreenInterface mapScreenInterface, PickUpDropOffInterface pickUpDropOffInterface) {
        // Page 1 with no type asks for both lists at once, and the answer replaces the held model.
        getPickupDropOffList(null, 1, mapScreenInterface, pickUpDropOffInterface);
    }

    /**
     * Fetches the page after pageNo of one list and appends it to the model held here.
     */
    public void getSinglePickUpORDropOff(boolean isDropOff, int pageNo, MapScreenInterface mapScreenInterface, PickUpDropOffInterface pickUpDropOffInterface) {
        // pageNo is the last page loaded, so pageNo + 1 is requested; for example, isDropOff true
        // and pageNo 1 asks for drop_off page 2.
        getPickupDropOffList(isDropOff ? "drop_off" : "pick_up", pageNo + 1, mapScreenInterface, pickUpDropOffInterface);
    }

    private void getPickupDropOffList(final String type, int page, final MapScreenInterface mapScreenInterface, final PickUpDropOffInterface pickUpDropOffInterface) {
        // When offline, the callers are still notified so they refresh from whatever model is
        // held.
        if (!UIUtils.isConnected(this)) {
            UIUtils.showNoInternetConnectionMessage(this);
            notifyScreens(mapScreenInterface, pickUpDropOffInterface);
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        // Requires a stored user, because getUser returns null when nobody is logged in.
        data.put("courier_boy_id", LoginResponseModel.getUser(this).getId());
        data.put("page", String.valueOf(page));
        // Without a type, the server is asked for both lists.
        if (type != null) {
            data.put("type", type);
        }
        ApiClient.getClient().get_pickup_dropoff_list(LoginResponseModel.getAuthToken(this), data).enqueue(new Callback<PickUpDropOffResponseModel>() {
            @Override
            public void onResponse(Call<PickUpDropOffResponseModel> call, Response<PickUpDropOffResponseModel> response) {
                PickUpDropOffResponseModel body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Toast.makeText(MainActivity.this, "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                } else if (!UIUtils.isSuccess(MainActivity.this, body.getErrorCode(), body.getStatus())) {
                    Toast.makeText(MainActivity.this, body.getMessage(), Toast.LENGTH_LONG).show();
                } else if (type == null || pickUpDropOffResponseModel == null) {
                    pickUpDropOffResponseModel = body;
                } else {
                    // Only the matching list from the answer's first entry is appended. For
                    // example, if 7 drop-offs arrive for page 2, they join the held drop_off list,
                    // the page number is increased, and because 7 is less than PAGE_SIZE, loading
                    // more drop-offs is turned off. A full page of 10 keeps loading on, so only a
                    // shorter page, which may be empty, stops it.
                    boolean isDropOff = type.equals("drop_off");
                    PickUpDropOffResponseModel.PickUpDropOffArrayModel held = pickUpDropOffResponseModel.getResult().get(0);
                    PickUpDropOffResponseModel.PickUpDropOffArrayModel received = body.getResult().get(0);
                    ArrayList<PickUpDropOffResponseModel.PickUpDropOffModel> page = isDropOff ? received.getDrop_off() : received.getPick_up();
                    (isDropOff ? held.getDrop_off() : held.getPick_up()).addAll(page);
                    if (pickUpDropOffInterface != null) {
                        pickUpDropOffInterface.increasePageNumber(isDropOff);
                        if (page.size() < PAGE_SIZE) {
                            pickUpDropOffInterface.updateCanLoadMore(isDropOff, false);
                        }
                    }
                }
                // Every answer, good or bad, ends by telling both screens to refresh.
                notifyScreens(mapScreenInterface, pickUpDropOffInterface);
            }

            @Override
            public void onFailure(Call<PickUpDropOffResponseModel> call, Throwable t) {
                if (t instanceof ConnectException) {
                    UIUtils.showNoInternetConnectionMessage(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this, "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                }
                notifyScreens(mapScreenInterface, pickUpDropOffInterface);
            }
        });
    }

    /**
     * Either callback may be null; the map and the list are refreshed independently.
     */
    private void notifyScreens(MapScreenInterface mapScreenInterface, PickUpDropOffInterface pickUpDropOffInterface) {
        if (mapScreenInterface != null) {
            mapScreenInterface.updateMapScreen();
        }
        if (pickUpDropOffInterface != null) {
            pickUpDropOffInterface.notifyList();
        }
    }

    /**
     * Sends this device's push token for the logged-in courier.
     */
    public void getRegToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        LoginResponseModel.UserBean user = LoginResponseModel.getUser(this);
        // Returns without a request when there is no token yet, no stored user or no connection.
        if (token == null || user == null || !UIUtils.isConnected(this)) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("courier_boy_id", user.getId());
        data.put("device_token", token);
        data.put("device_type", "android");
        // The answer is only logged; nothing is retried or shown.
        ApiClient.getClient().update_device_token(LoginResponseModel.getAuthToken(this), data).enqueue(new Callback<ChangePasswordResponseModel>() {
            @Override
            public void onResponse(Call<ChangePasswordResponseModel> call, Response<ChangePasswordResponseModel> response) {
                Log.v("Response:", "--" + response.body());
            }

            @Override
            public void onFailure(Call<ChangePasswordResponseModel> call, Throwable t) {
                Log.v("Response:", "--" + t);
            }
        });
    }
}
