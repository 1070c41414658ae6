/*
 * Collects the receiver's name, a ten-digit phone number, a courier image, an order description, a
 * courier amount and a payment type for one pickup or drop-off order, and writes them into the
 * order model passed in by the caller. Drop-off orders hide the image row and the description and
 * lock the amount; orders already paid on the server hide the whole amount and payment section.
 * The host activity picks the image and hands it back through updatePicture, and for pickups this
 * must happen before Continue is accepted. If the entered amount differs from the model's stored
 * amount, a GST request replaces the amount and opens billing; otherwise the signature screen
 * opens directly.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.GSTAmountResponseModel;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Model.PickUpDropOffInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself handles clicks on Continue, Back and the image row, and onClick tells them
 * apart by comparing the clicked view with the stored field.
 */
public class ReceiverNameNumberScreen extends Fragment implements View.OnClickListener {
    Button btnContinue;

    LinearLayout llSelectCourierImage, llMain, llBack;
    LinearLayout llAmount, llTotalAmount;
    /**
     * Set only by updatePicture and null until an image is chosen. Pickups cannot continue without
     * it, and it is copied into the model even when null.
     */
    File imageFile;
    /**
     * Holds the same reference the caller passed, so the setters in onClick change the caller's
     * object. Every use is null-checked, so the screen still shows but Continue does nothing when
     * no order was given.
     */
    private PickUpDropOffResponseModel.PickUpDropOffModel selectedObject;
    PickUpDropOffInterface parentInterface;
    EditText edtName, edtNumber, etCourierAmount, etOrderDesc;
    Spinner spinPaidUnpaid;
    /**
     * Spinner entries: index 0 is a prompt, index 1 is "Paid", and index 2 "Unpaid" exists only
     * for a non-null order that is not a drop-off.
     */
    private ArrayList<String> arrayList;
    private ArrayAdapter<String> spinnerAdapter;

    /**
     * Both values are assigned straight to fields rather than put into an arguments bundle.
     */
    public static ReceiverNameNumberScreen newInstance(PickUpDropOffResponseModel.PickUpDropOffModel selectedObject, PickUpDropOffInterface parentInterface) {
        ReceiverNameNumberScreen fragment = new ReceiverNameNumberScreen();
        fragment.selectedObject = selectedObject;
        fragment.parentInterface = parentInterface;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receiver_name_number, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        arrayList = new ArrayList<>();
        arrayList.add("Select Payment Type");
        arrayList.add("Paid");
        if (selectedObject != null && !selectedObject.isIs_drop_off()) {
            arrayList.add("Unpaid");
        }

        if (getView() != null) {
            etCourierAmount = getView().findViewById(R.id.etCourierAmount);
            edtName = getView().findViewById(R.id.edtReceiverName);
            edtNumber = getView().findViewById(R.id.edtReceiverNumber);
            etOrderDesc = getView().findViewById(R.id.etOrderDesc);
            btnContinue = getView().findViewById(R.id.btnContinue);
            llSelectCourierImage = getView().findViewById(R.id.ll_select_courier_image);
            llMain = getView().findViewById(R.id.ll_main);
            // Tapping the background hides the soft keyboard for all four text fields, and any
            // exception thrown while doing this is ignored.
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(edtName.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(edtNumber.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(etCourierAmount.getWindowToken(), 0);
                                imm.hideSoftInputFromWindow(etOrderDesc.getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
            btnContinue.setOnClickListener(this);
            llSelectCourierImage.setOnClickListener(this);
            if (selectedObject != null && selectedObject.isIs_drop_off()) {
                llSelectCourierImage.setVisibility(View.GONE);
            }
            llBack = getView().findViewById(R.id.ll_back);
            llBack.setOnClickListener(this);
            llAmount = getView().findViewById(R.id.ll_amount);
            // A drop-off gets no description and an amount that cannot be edited. A pickup can
            // focus the amount field by tapping anywhere on its row.
            if (selectedObject != null && selectedObject.isIs_drop_off()) {
                etOrderDesc.setVisibility(View.GONE);
                etCourierAmount.setEnabled(false);
            } else {
                etOrderDesc.setVisibility(View.VISIBLE);
                etCourierAmount.setEnabled(true);
                llAmount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        etCourierAmount.requestFocus();
                    }
                });
            }
            llTotalAmount = getView().findViewById(R.id.ll_main_amount);
            // When the order is paid on the server, the spinner is never looked up, so
            // spinPaidUnpaid stays null and onClick skips the payment checks. The amount field is
            // also left without a prefilled value.
            if (selectedObject != null && selectedObject.isPaidInServer()) {
                llTotalAmount.setVisibility(View.GONE);
            } else {
                llTotalAmount.setVisibility(View.VISIBLE);
                spinPaidUnpaid = getView().findViewById(R.id.spin_paid_unpaid);
                if (getActivity() != null) {
                    spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, arrayList);
                    spinPaidUnpaid.setAdapter(spinnerAdapter);
                }
                if (selectedObject != null) {
                    // The prefilled amount is the baseline that onClick compares against to decide
                    // whether a GST recalculation is needed.
                    etCourierAmount.setText(selectedObject.getCourier_amount());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The checks run in order and the first one that fails shows a toast and stops. The model
        // is changed only once every check has passed.
        if (view == btnContinue) {
            String name = edtName.getText().toString().trim();
            String number = edtNumber.getText().toString().trim();
            String amount = etCourierAmount.getText().toString().trim();
            // An empty or unparsable amount becomes 0. For example, "abc" gives 0, and a pickup
            // with that amount is then rejected by the courier amount check.
            float courierAmount = 0;
            try {
                courierAmount = Float.parseFloat(amount);
            } catch (Exception e) {
                courierAmount = 0;
            }
            if (name.isEmpty()) {
                Toast.makeText(getActivity(), "Please Enter Valid Name", Toast.LENGTH_SHORT).show();
            } else if (number.isEmpty() || number.length() != 10) {
                Toast.makeText(getActivity(), "Please Enter Valid Phone Number", Toast.LENGTH_SHORT).show();
            } else if (selectedObject != null && !selectedObject.isIs_drop_off() && imageFile == null) {
                Toast.makeText(getActivity(), "Please Enter Courier Image", Toast.LENGTH_SHORT).show();
            } else if (selectedObject != null && !selectedObject.isPaidInServer() && spinPaidUnpaid != null && spinPaidUnpaid.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), "Please Select Payment Type", Toast.LENGTH_SHORT).show();
            } else if (selectedObject != null && !selectedObject.isIs_drop_off() && courierAmount <= 0) {
                Toast.makeText(getActivity(), "Please Enter Valid Courier Amount", Toast.LENGTH_SHORT).show();
            } else {
                if (selectedObject != null) {
                    boolean isAmountChanged = false;
                    try {
                        // The comparison is numeric: a stored "100" and an entered "100.0" count
                        // as unchanged, while a stored "100" and an entered "120" count as
                        // changed. An empty value or a parse error leaves the flag false.
                        if (!selectedObject.getCourier_amount().equals("") &&
                                !amount.equals("") && Float.parseFloat(selectedObject.getCourier_amount()) != Float.parseFloat(amount)) {
                            isAmountChanged = true;
                        }
                    } catch (Exception e) {
                    }
                    if (!selectedObject.isIs_drop_off()) {
                        // For pickups, the amount is written back as a float string, so an entry
                        // of "120" is stored as "120.0". callGetGSTAmount later sends this stored
                        // value.
                        selectedObject.setCourier_amount("" + courierAmount);
                        selectedObject.setOrder_description(etOrderDesc.getText().toString());
                    }
                    if (!selectedObject.isPaidInServer()) {
                        // The paid flag is cleared first and set to "Paid" only when position 1 is
                        // chosen, so choosing "Unpaid" leaves it empty. setSendPaidOnServer is
                        // only ever set to true here and never reset.
                        selectedObject.setPaid("");
                        if (spinPaidUnpaid != null && spinPaidUnpaid.getSelectedItemPosition() == 1) {
                            selectedObject.setSendPaidOnServer(true);
                            selectedObject.setPaid("Paid");
                        }
                    }
                    selectedObject.setReceiver_name(name);
                    selectedObject.setReceiver_number(number);
                    selectedObject.setFile_url(imageFile);
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity) getActivity();
                        // A changed amount goes through the GST request, which opens billing once
                        // it succeeds. An unchanged amount goes straight to the signature screen.
                        if (isAmountChanged)
                            callGetGSTAmount();
                        else
                            activity.addDigitalSignatureScreen(selectedObject, parentInterface);
                    }
                }
            }
        } else if (view == llBack) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.onBackPressed();
            }
        } else if (view == llSelectCourierImage) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                activity.selectImage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.hideBottomBar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden whenever the fragment stops, so it does not stay open over the
        // next screen, and the bottom bar hidden in onResume is shown again. Billing and
        // Signature are added over this screen and do not stop it.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            UIUtils.hideKeyboard(activity);
            activity.showBottomBar();
        }
    }

    /**
     * A null file clears the stored image but leaves the label's old text in place. The label is
     * updated only while the view exists.
     */
    public void updatePicture(File imgFile) {
        imageFile = imgFile;
        if (imageFile != null && getView() != null) {
            TextView tvImageFile = getView().findViewById(R.id.tv_image_file);
            if (tvImageFile != null)
                tvImageFile.setText(imageFile.getName());
        }
    }

    /**
     * Sends the order id and the amount already written into the model by onClick, so it must run
     * after that write. A successful reply with a positive amount replaces the model's amount and
     * opens billing. A missing result or an amount of zero only closes the progress dialog.
     */
    public void callGetGSTAmount() {
        // When there is no connection or no order, only the no-internet message is shown and no
        // request is sent.
        if (UIUtils.isConnected(getActivity()) && selectedObject != null) {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> data = new HashMap<>();
            data.put("order_id", selectedObject.getOrder_id());
            data.put("amount", selectedObject.getCourier_amount());
            ApiClient.getClient().get_gst_amount(LoginResponseModel.getAuthToken(getActivity()), data).enqueue(new Callback<GSTAmountResponseModel>() {
                @Override
                public void onResponse(Call<GSTAmountResponseModel> call, Response<GSTAmountResponseModel> response) {
                    Log.v("Response:", "--" + response.body());
                    UIUtils.hideProgressDialog();
                    if (response.isSuccessful()) {
                        // UIUtils.isSuccess judges the reply from its error code and status. When
                        // the reply fails that check, the server's own message is shown instead.
                        if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())) {
                            if (response.body().getResult() != null && response.body().getResult().getAmount() > 0) {
                                selectedObject.setCourier_amount("" + response.body().getResult().getAmount());
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).addBillingInformationScreen(selectedObject, parentInterface);
                                }
                            }
                        } else if (getActivity() != null && response.body() != null)
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<GSTAmountResponseModel> call, Throwable t) {
                    UIUtils.hideProgressDialog();
                    // A ConnectException shows the no-internet message, and any other failure
                    // shows a generic retry toast.
                    if (t instanceof ConnectException) {
                        UIUtils.showNoInternetConnectionMessage(getActivity());
                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            UIUtils.showNoInternetConnectionMessage(getActivity());
        }
    }
}
