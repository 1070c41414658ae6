/*
 * Changes the logged-in courier's password. The three fields are read when Save is pressed and
 * checked in order for emptiness and for a match between the new and confirm values. Only then
 * does submitData post the courier id, the old password and the new password with the stored auth
 * token. On a success reply the server's message is shown and the screen goes back; other replies
 * and failures show a message and stay. The bottom bar is hidden while the screen is resumed and
 * shown again when it stops.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.ChangePasswordResponseModel;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import java.net.ConnectException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordScreen extends Fragment implements View.OnClickListener
{
    private EditText edtOldPassword,edtNewPassword,edtConfirmNewPassword;
    private Button btnSave;
    private LinearLayout llBack;

    public ChangePasswordScreen()
    {

    }

    /**
     * Takes no arguments; all input comes from the three text fields.
     */
    public static ChangePasswordScreen newInstance()
    {
        return new ChangePasswordScreen();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Binds the three inputs and both click targets from the inflated layout; onClick reads
        // the inputs through these fields.
        if(getView()!=null)
        {
            edtOldPassword = getView().findViewById(R.id.edtOldPassword);
            edtNewPassword = getView().findViewById(R.id.edtNewPassword);
            edtConfirmNewPassword = getView().findViewById(R.id.edtConfirmNewPassword);
            btnSave = getView().findViewById(R.id.btnSave);
            btnSave.setOnClickListener(this);

            llBack = getView().findViewById(R.id.ll_back);
            llBack.setOnClickListener(this);
        }
    }
    @Override
    public void onClick(View view)
    {
        if (view == btnSave)
        {
            if (getActivity() != null && getActivity() instanceof MainActivity)
            {
                // Values are trimmed before the checks and before sending, so a whitespace-only
                // entry counts as empty and " abc " matches "abc".
                String oldPassword = edtOldPassword.getText().toString().trim();
                String newPassword = edtNewPassword.getText().toString().trim();
                String confirmNewPassword = edtConfirmNewPassword.getText().toString().trim();

                // Only the first failing check is reported; for example, an empty old password is
                // shown even when the new and confirm values also differ.
                if (oldPassword.isEmpty())
                {
                    Toast.makeText(getActivity(), "Please enter your old password", Toast.LENGTH_LONG).show();
                }
                else if (newPassword.isEmpty())
                {
                    Toast.makeText(getActivity(), "Please enter your new password", Toast.LENGTH_LONG).show();
                }
                else if (confirmNewPassword.isEmpty())
                {
                    Toast.makeText(getActivity(), "Please enter your confirm new password", Toast.LENGTH_LONG).show();
                }
                else if (!newPassword.equals(confirmNewPassword))
                {
                    Toast.makeText(getActivity(), "New Password And Confirm Password Not Matched", Toast.LENGTH_LONG).show();
                }
                else
                {
                    submitData(oldPassword, newPassword);
                }
            }
        } else if (view == llBack)
        {
            getActivity().onBackPressed();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideBottomBar();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (getActivity() != null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showBottomBar();
            UIUtils.hideKeyboard(mainActivity);
        }
    }

    /**
     * Sends the courier id with the old and new passwords; the confirmation value is only compared
     * on the device and is never sent.
     */
    public void submitData(String oldPassword, String newPassword)
    {
        if (UIUtils.isConnected(getActivity()))
        {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("courier_boy_id", LoginResponseModel.getUser(getActivity()).getId());
            hashMap.put("old_password", oldPassword);
            hashMap.put("new_password", newPassword);
            Call<ChangePasswordResponseModel> call = ApiClient.getClient().change_password(LoginResponseModel.getAuthToken(getActivity()), hashMap);
            call.enqueue(new Callback<ChangePasswordResponseModel>()
            {
                @Override
                public void onResponse(Call<ChangePasswordResponseModel> call, Response<ChangePasswordResponseModel> response)
                {
                    Log.v("Response:", "--" + response.body());
                    if (!response.isSuccessful())
                    {
                        UIUtils.hideProgressDialog();
                        if (getActivity() != null)
                        {
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                        {
                        // getActivity() is checked because the reply can arrive after the fragment
                        // has left its activity; success also needs a body and UIUtils.isSuccess
                        // on its error code and status.
                        if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus()))
                        {
                            UIUtils.hideProgressDialog();
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            try
                            {
                                // Going back is wrapped so that any exception from it is ignored
                                // after the message has been shown.
                                getActivity().onBackPressed();
                            }
                            catch (Exception ignored){}
                        }
                        else
                            {
                            UIUtils.hideProgressDialog();
                            if(getActivity()!=null)
                            {
                                // The server's message is shown when there is a body; otherwise
                                // the generic text is shown.
                                Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChangePasswordResponseModel> call, Throwable t)
                {
                    UIUtils.hideProgressDialog();
                    // A ConnectException gets the no-connection message; any other failure gets
                    // the generic toast.
                    if (t instanceof ConnectException)
                    {
                        UIUtils.showNoInternetConnectionMessage(getActivity());
                    }
                    else
                        {
                        if(getActivity()!=null)
                        {
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
        else
        {
            UIUtils.showNoInternetConnectionMessage(getActivity());
        }
    }
}
