/*
 * Lets the logged-in courier view and edit their profile. Once the host activity exists, the form
 * views are bound and the current record is fetched and shown. Save validates the three fields and
 * posts them, and a picked picture can be previewed or uploaded. Every request sends the user id
 * and auth token stored through LoginResponseModel, shows a progress dialog first and hides it on
 * each callback path. Network callbacks write into the bound view fields, so they check
 * getActivity() and the fields for null, since a reply may arrive after the fragment has left its
 * activity.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileScreen extends Fragment implements View.OnClickListener {


    /**
     * Bound in onActivityCreated and null until then, which is why setData and onClick test them
     * before use.
     */
    private LinearLayout llBack;
    private EditText edtName, edtMobileNumber, edtAddress;
    private CircleImageView ivProfile;
    private Button btnSave;

    public EditProfileScreen() {

    }

    /**
     * Takes no arguments; the screen reads the courier id from the stored login rather than from a
     * bundle.
     */
    public static EditProfileScreen newInstance() {
        return new EditProfileScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; the views are looked up in onActivityCreated, once the activity exists.
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout returned by onCreateView. Binding here means the fields exist
        // before the fetch whose reply fills them.
        if (getView() != null) {
            llBack = getView().findViewById(R.id.ll_back);
            llBack.setOnClickListener(this);
            edtName = getView().findViewById(R.id.edtName);
            edtMobileNumber = getView().findViewById(R.id.edtMobileNumber);
            edtAddress = getView().findViewById(R.id.edtAddress);
            ivProfile = getView().findViewById(R.id.iv_profile);
            ivProfile.setOnClickListener(this);
            btnSave = getView().findViewById(R.id.btnSave);
            btnSave.setOnClickListener(this);
            // Starts the fetch only after every field is bound; calling it earlier would make
            // setData skip the unbound fields.
            getEditProfileData();
        }
    }

    /**
     * Dispatches by identity on the three views that registered this fragment as their listener.
     */
    public void onClick(View v) {
        if (v == btnSave) {
            // Save acts only while hosted by MainActivity; otherwise the click does nothing.
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                String name = "", mobileNo = "", address = "";
                if (edtName != null) {
                    name = edtName.getText().toString().trim();
                }
                if (edtMobileNumber != null) {
                    mobileNo = edtMobileNumber.getText().toString().trim();
                }

                if (edtAddress != null) {
                    address = edtAddress.getText().toString().trim();
                }
                // Checks run in order and stop at the first failure with a single toast. Every
                // value is trimmed first, so a name made only of spaces counts as empty.
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
                } else if (mobileNo.isEmpty() || mobileNo.length() < 10) {
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                } else if (address.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Valid Address", Toast.LENGTH_SHORT).show();
                } else {
                    // Valid input goes straight to the server; the form stays on screen until the
                    // reply arrives.
                    submitData(name, mobileNo, address);
                }
            }

        } else if (v == llBack) {
            getActivity().onBackPressed();
        } else if (v == ivProfile) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // MainActivity runs the image picker.
                mainActivity.selectImage();

            }
        }

    }

    /**
     * Shows a picked bitmap as the new preview; does nothing if the view isn't bound yet.
     */
    public void receivedImageFromSource(Bitmap bitmap) {
        if (ivProfile != null) {
            ivProfile.setImageBitmap(bitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            String image = Base64.encodeToString(baos.toByteArray(), 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the bottom bar while this screen is visible; onStop shows it again.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideBottomBar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the bottom bar hidden in onResume and closes any open keyboard, so leaving the
        // screen leaves neither behind.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.showBottomBar();
            UIUtils.hideKeyboard(mainActivity);
        }
    }

    /**
     * Fills the form from a server user record and skips any field not yet bound. The address is
     * URL-decoded for display, so "A%20B" shows as "A B" and a "+" becomes a space; one that can't
     * be decoded (none, or a plain "%") is shown as it is.
     */
    public void setData(LoginResponseModel.UserBean user) {
        if (user != null) {
            if (edtName != null) {
                edtName.setText(user.getName());
            }
            if (edtMobileNumber != null) {
                edtMobileNumber.setText(user.getMobile());
            }
            if (edtAddress != null) {
                try {
                    edtAddress.setText(URLDecoder.decode(user.getAddress()));
                } catch (Exception e) {
                    edtAddress.setText(user.getAddress());
                }
            }
            if (ivProfile != null) {
                // Set first so the launcher icon stays when the user has no image URL; Glide also
                // uses it as placeholder and on error.
                ivProfile.setImageResource(R.mipmap.ic_launcher);
                if (user.getImage() != null && !user.getImage().isEmpty()) {
                    // Glide needs a live activity, so the load is skipped once the fragment has
                    // detached.
                    if (getActivity() != null) {
                        Glide.with(getActivity()).load(user.getImage())
                                .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher))
                                .into(ivProfile);
                    }
                }
            }

        }
    }

    /**
     * Fetches the current courier record with the stored user id and token, then fills the form
     * from the first user in the reply.
     */
    public void getEditProfileData() {
        if (UIUtils.isConnected(getActivity())) {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> data = new HashMap<>();
            // Requires a user to be stored already; the id comes from the saved login, not from a
            // fragment argument.
            data.put("courier_boy_id", LoginResponseModel.getUser(getActivity()).getId());
            Call<LoginResponseModel> call = ApiClient.getClient().get_courier_boys_detail(LoginResponseModel.getAuthToken(getActivity()), data);
            call.enqueue(new Callback<LoginResponseModel>() {
                @Override
                public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                    Log.v("Response:", "--" + response.body());
                    // Hidden before any branch, so the dialog closes whatever the reply is.
                    UIUtils.hideProgressDialog();
                    if (response.isSuccessful()) {
                        // Needs a 2xx reply, a body whose error code and status pass
                        // UIUtils.isSuccess, and a non-empty user list; only element 0 is used.
                        if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())
                                && response.body().getUser() != null && response.body().getUser().size() > 0) {
                            if (response.body().getUser().get(0) != null) {
                                setData(response.body().getUser().get(0));
                            }
                        } else {
                            if (getActivity() != null) {
                                // Prefers the server's own message and falls back to the generic
                                // text when there is no body.
                                Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                    UIUtils.hideProgressDialog();
                    // A ConnectException (server unreachable) gets the no-internet message; any
                    // other failure gets the generic toast.
                    if (t instanceof ConnectException) {
                        UIUtils.showNoInternetConnectionMessage(getActivity());
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            // No request is made while offline, so no progress dialog is shown either.
            UIUtils.showNoInternetConnectionMessage(getActivity());
        }
    }

    /**
     * Posts the edited name, mobile and address with the stored id and token. On success it shows
     * the server message and leaves the screen.
     */
    public void submitData(String name, String mobileNo, String address) {
        if (UIUtils.isConnected(getActivity())) {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> data = new HashMap<>();
            data.put("courier_boy_id", LoginResponseModel.getUser(getActivity()).getId());
            data.put("name", name);
            data.put("mobile", mobileNo);
            data.put("address", address);
            Call<LoginResponseModel> call = ApiClient.getClient().courier_boys_profile_update(LoginResponseModel.getAuthToken(getActivity()), data);
            call.enqueue(new Callback<LoginResponseModel>() {
                             @Override
                             public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                                 Log.v("Response:", "--" + response.body());
                                 if (response.isSuccessful()) {
                                     if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())) {
                                         // Unlike the fetch, the dialog is hidden inside each
                                         // branch here, so every path must keep its own call.
                                         UIUtils.hideProgressDialog();
                                         Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                         // Going back closes the form after a save. Any exception
                                         // from onBackPressed is swallowed, so the success toast
                                         // still stands.
                                         try {
                                             getActivity().onBackPressed();
                                         } catch (Exception e) {

                                         }

                                     } else {
                                         UIUtils.hideProgressDialog();
                                         if (getActivity() != null) {
                                             Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                                         }
                                     }
                                 } else {
                                     UIUtils.hideProgressDialog();
                                     if (getActivity() != null) {
                                         Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                                 UIUtils.hideProgressDialog();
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


    /**
     * Uploads a picture file as multipart form data, then stores and shows the user record the
     * server returns.
     */
    public void uploadCourierBoyImage(File file) {
        if (UIUtils.isConnected(getActivity())) {
            UIUtils.showSimpleProgress(getActivity());
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body = MultipartBody.Part.createFormData("courier_boys_image", file.getName(), requestFile);

            Call<LoginResponseModel> call = ApiClient.getClient().update_profile_pic(LoginResponseModel.getAuthToken(getActivity()), body);
            call.enqueue(new Callback<LoginResponseModel>() {
                             @Override
                             public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
                                 Log.v("Response:", "--" + response.body());
                                 if (response.isSuccessful()) {
                                     if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())) {
                                         UIUtils.hideProgressDialog();
                                         Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                         if (response.body().getUser() != null && response.body().getUser().size() > 0) {
                                             // Copies the stored token into the returned user
                                             // before saving it, so the record written by setUser
                                             // carries the same token as before.
                                             response.body().getUser().get(0).setAuth_token(LoginResponseModel.getAuthToken(getActivity()));
                                             LoginResponseModel.setUser(getActivity(), response.body().getUser().get(0));
                                             if (ivProfile != null) {
                                                 // Resets to the launcher icon first, so an empty
                                                 // image URL leaves the default rather than the old
                                                 // picture.
                                                 ivProfile.setImageResource(R.mipmap.ic_launcher);
                                                 if (response.body().getUser().get(0).getImage() != null && !response.body().getUser().get(0).getImage().isEmpty()) {
                                                     Glide.with(getActivity()).load(response.body().getUser().get(0).getImage())
                                                             .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher))
                                                             .into(ivProfile);
                                                 }

                                             }
                                         }

                                     } else {
                                         UIUtils.hideProgressDialog();
                                         if (getActivity() != null) {
                                             Toast.makeText(getActivity(), response.body() != null ? response.body().getMessage() : "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                                         }
                                     }
                                 } else {
                                     UIUtils.hideProgressDialog();
                                     if (getActivity() != null) {
                                         Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<LoginResponseModel> call, Throwable t) {
                                 UIUtils.hideProgressDialog();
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
