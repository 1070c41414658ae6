/*
 * Shows the sign-in form and trades an email and password for a user record. Sign In checks that
 * both fields are filled, then callLoginAPI posts them. On success it saves the first returned
 * user and has MainActivity switch to its splash-or-home fragment and request a registration
 * token. Views are bound in onActivityCreated, and only the button gets this fragment as its click
 * listener. The bottom bar is hidden from onStart on, and the keyboard is closed on stop.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import java.net.ConnectException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginScreen extends Fragment implements View.OnClickListener {
    private Button btnSignIn;
    private RelativeLayout rlLogin;
    private ImageView imgLogo;
    private EditText edtEmail, edtPassword;

    public LoginScreen() {

    }

    public static LoginScreen newInstance() {
        return new LoginScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            rlLogin = getView().findViewById(R.id.rlLogin);
            imgLogo = getView().findViewById(R.id.imgLogo);
            edtEmail = getView().findViewById(R.id.edtName);
            edtPassword = getView().findViewById(R.id.edtPassword);
            btnSignIn = getView().findViewById(R.id.btnSignIn);
            // Only the button listens, so onClick compares against it alone.
            btnSignIn.setOnClickListener(this);

        }
    }

    public void onClick(View v) {
        if (v == btnSignIn) {
            // Length is taken before trimming, so a field holding "  " passes this check and is
            // then sent as an empty string by callLoginAPI.
            if (edtEmail.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter email", Toast.LENGTH_LONG).show();
            } else if (edtPassword.getText().toString().length() == 0) {
                Toast.makeText(getActivity(), "Enter password", Toast.LENGTH_LONG).show();
            } else {
                callLoginAPI();
            }
        }
    }




    @Override
    public void onStart() {
        super.onStart();
        // Hides the bottom bar on the login screen; onStop here does not show it again.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideBottomBar();
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard the text fields may have left open.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            UIUtils.hideKeyboard(mainActivity);
        }
    }



    /**
     * Posts email and password without an auth token, since this call is what returns the user
     * record.
     */
    public void callLoginAPI() {
        if (UIUtils.isConnected(getActivity())) {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> data = new HashMap<>();
            data.put("email", edtEmail.getText().toString().trim());
            data.put("password", edtPassword.getText().toString().trim());
            Call<LoginResponseModel> call = ApiClient.getClient().login(data);
            call.enqueue(new Callback<LoginResponseModel>() {
                             @Override
                             public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                                 Log.v("Response:", "--" + response.body());
                                 // The dialog closes before any branch runs.
                                 UIUtils.hideProgressDialog();
                                 if (response.isSuccessful()) {
                                     // Success needs a 2xx reply, a body whose error code and
                                     // status pass UIUtils.isSuccess, and at least one user;
                                     // element 0 is stored.
                                     if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())
                                             && response.body().getUser() != null && response.body().getUser().size() > 0) {
                                         // The user is stored before MainActivity switches
                                         // fragments and requests the registration token.
                                         LoginResponseModel.setUser(getActivity(), response.body().getUser().get(0));
                                         if (getActivity() instanceof MainActivity) {
                                             MainActivity mainActivity = (MainActivity) getActivity();
                                             mainActivity.setSplashORHomeFragment();
                                             mainActivity.getRegToken();
                                         }
                                     } else {
                                         if (getActivity() != null) {
                                             Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                                         }
                                     }
                                 } else {
                                     // Any non-2xx status is shown as a credential mismatch,
                                     // whatever the actual code.
                                     if (getActivity() != null) {
                                         Toast.makeText(getActivity(), "Email and Password does not match", Toast.LENGTH_LONG).show();
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                                 UIUtils.hideProgressDialog();
                                 // A ConnectException gets the no-internet message; any other
                                 // failure gets the generic toast.
                                 if (t instanceof ConnectException) {
                                     UIUtils.showNoInternetConnectionMessage(getActivity());
                                 } else {
                                     if (getActivity() != null) {
                                         Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                                     }
                                 }
                             }
                         }
            );
        } else {
            UIUtils.showNoInternetConnectionMessage(getActivity());
        }
    }


}
