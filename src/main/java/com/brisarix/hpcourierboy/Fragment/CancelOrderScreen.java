/*
 * Lets the courier cancel one order by choosing a reason fetched from the server. As soon as the
 * activity exists, the reasons are requested; a successful reply gets a placeholder entry at index
 * 0, is turned into a spinner adapter, and only then are the views bound by setView. The spinner's
 * position is kept in specifyReasonSelectedIndex, and picking the last entry shows a free-text
 * field. Save checks the choice and calls submitData, which posts status 6 with the reason id. On
 * success it copies the returned status into the shared model, tells the caller's interface, and
 * goes back.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisarix.hpcourierboy.Adapter.CancelReasonSpinnerAdapter;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.CancelReasonResponseModel;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Model.PickUpDropOffInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.Model.UpdateOrderStatusResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancelOrderScreen extends Fragment implements View.OnClickListener
{
    private LinearLayout llBack;
    private TextView tvCustomerName;
    private Button btnSave;
    EditText edtCancelReason;

    AppCompatSpinner specifyReasonSpinner;

    int specifyReasonSelectedIndex = 0; // it's 0 - n representing (default - other) means index of cancelReasonResponseModel.result[] choice
    /**
     * Holds the server's reason list after the placeholder is inserted at index 0; it stays null
     * until a fetch succeeds, and every index check below reads its size.
     */
    CancelReasonResponseModel cancelReasonResponseModel;
    CancelReasonSpinnerAdapter cancelAdapter;
    private LinearLayout llSelectReason;

    PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel;

    PickUpDropOffInterface interfaceObject;

    public CancelOrderScreen()
    {

    }
    /**
     * The model and callback are stored on the instance; submitData reads the order id from the
     * model and later writes the new status back into it.
     */
    public static CancelOrderScreen newInstance(PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel,PickUpDropOffInterface interfaceObject)
    {
        CancelOrderScreen screen = new CancelOrderScreen();
        screen.pickUpDropOffModel = pickUpDropOffModel;
        screen.interfaceObject = interfaceObject;
        return screen;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cancel_order, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The fetch starts before any view is bound; setView is called from its success callback,
        // so the spinner always gets an adapter already built from the reasons.
        getReasonsFromServer();
    }
    /**
     * Finds the views and attaches the listeners, then restores the spinner to
     * specifyReasonSelectedIndex, which starts at 0, the placeholder entry.
     */
    public void setView()
    {
        if(getView()!=null)
        {
            edtCancelReason = getView().findViewById(R.id.edtCancelReason);
            llBack = getView().findViewById(R.id.ll_back);
            llBack.setOnClickListener(this);

            specifyReasonSpinner = getView().findViewById(R.id.spin_cancel_reason);
            llSelectReason = getView().findViewById(R.id.ll_specify_reason);
            btnSave = getView().findViewById(R.id.btnSave);
            tvCustomerName = getView().findViewById(R.id.tvCustomerName);
            if(pickUpDropOffModel!=null && pickUpDropOffModel.getName()!=null)
            {
                tvCustomerName.setText(pickUpDropOffModel.getName());
            }
            btnSave.setOnClickListener(this);

            specifyReasonSpinner.setAdapter(cancelAdapter);
            specifyReasonSpinner.setSelection(specifyReasonSelectedIndex);

            // Each selection records the index and decides again whether the free-text row is
            // shown.
            specifyReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    specifyReasonSelectedIndex = position;
                    notifySpecifyReasonView();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }

    }

    // The free-text reason field is shown only when the last reason is selected
    public void notifySpecifyReasonView()
    {
        // Example: three reasons from the server give four entries after the placeholder, so only
        // index 3 shows the row. If the server returns none, the placeholder alone sits at index 0
        // and is also the last entry, so the row shows for it.
        if (cancelReasonResponseModel != null && cancelReasonResponseModel.getResult()!=null && cancelReasonResponseModel.getResult().size()>0 &&
                specifyReasonSelectedIndex == cancelReasonResponseModel.getResult().size()-1)
        {
            llSelectReason.setVisibility(View.VISIBLE);
        }
        else
        {
            llSelectReason.setVisibility(View.GONE);
        }
    }
    public void getReasonsFromServer()
    {
        if (UIUtils.isConnected(getActivity()))
        {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            // The body carries only the courier id; the stored auth token is passed as a separate
            // argument.
            hashMap.put("courier_boy_id", LoginResponseModel.getUser(getActivity()).getId());
            Call<CancelReasonResponseModel> call = ApiClient.getClient().get_by_default_status(LoginResponseModel.getAuthToken(getActivity()), hashMap);
            call.enqueue(new Callback<CancelReasonResponseModel>()
            {
                @Override
                public void onResponse(Call<CancelReasonResponseModel> call, Response<CancelReasonResponseModel> response)
                {
                    Log.v("Response:", "--" + response.body());
                    // A non-2xx reply shows a generic toast. A 2xx reply is also checked by
                    // UIUtils.isSuccess against the body's error code and status, and is used only
                    // when that passes.
                    if (!response.isSuccessful())
                    {
                        UIUtils.hideProgressDialog();
                        // getActivity() is checked because the reply can arrive after the fragment
                        // has left its activity.
                        if(getActivity()!=null)
                        {
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus()))
                        {
                            cancelReasonResponseModel = response.body();
                            if (cancelReasonResponseModel != null && cancelReasonResponseModel.getResult() != null )
                            {
                                //Add Custom Value
                                ArrayList<CancelReasonResponseModel.CancelReasonModel> cancelReasonModels = cancelReasonResponseModel.getResult();
                                CancelReasonResponseModel.CancelReasonModel selectValueModel = new CancelReasonResponseModel.CancelReasonModel("0","Please Select Reason");
                                // The placeholder, with id "0", goes into the server's own list at
                                // index 0, which moves every server reason up by one; spinner
                                // positions and list indexes therefore stay equal.
                                cancelReasonModels.add(0,selectValueModel);

                                ArrayList<String> reasonDescription = new ArrayList<>();
                                // Descriptions are copied in list order, so adapter position i
                                // matches getResult().get(i).
                                for (int i=0; i<cancelReasonResponseModel.getResult().size(); i++)
                                {
                                    reasonDescription.add(cancelReasonResponseModel.getResult().get(i).getDescription());
                                }

                                cancelAdapter = new CancelReasonSpinnerAdapter(getActivity(), R.layout.available_timings_row_view, R.id.tv_spinner, reasonDescription);
                                setView();
                            }
                            // The progress dialog is hidden on every path of the success branch,
                            // including when the result list is null and setView is skipped.
                            UIUtils.hideProgressDialog();
                        }
                        else
                        {
                            UIUtils.hideProgressDialog();
                            if(getActivity()!=null && response.body()!=null)
                            {
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CancelReasonResponseModel> call, Throwable t)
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

    @Override
    public void onClick(View view)
    {
        if (view == btnSave)
        {
            // Reads the spinner's current position rather than specifyReasonSelectedIndex; the two
            // match once the selection listener has run.
            int selectedItemPosition = specifyReasonSpinner.getSelectedItemPosition();
            if(getActivity()!=null && getActivity() instanceof MainActivity)
            {
                CancelReasonResponseModel.CancelReasonModel selectedReasonObj = null;
                // If the reasons never loaded or the position is out of range, the click does
                // nothing.
                if (cancelReasonResponseModel != null && cancelReasonResponseModel.getResult()!=null && cancelReasonResponseModel.getResult().size()>0 && selectedItemPosition< cancelReasonResponseModel.getResult().size())
                {
                    selectedReasonObj = cancelReasonResponseModel.getResult().get(selectedItemPosition);

                    // The last entry needs non-blank free text, which is sent trimmed. Any other
                    // entry is sent with an empty description, except the placeholder, whose id
                    // "0" is refused with a toast.
                    if(selectedItemPosition== cancelReasonResponseModel.getResult().size()-1)
                    {
                        if(edtCancelReason!=null && !edtCancelReason.getText().toString().trim().isEmpty())
                        {
                            submitData(selectedReasonObj,edtCancelReason.getText().toString().trim());
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Please Specify Reason.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {

                        if(selectedReasonObj.getId().equals("0"))
                        {
                            Toast.makeText(getActivity(), "Please Select Reason.", Toast.LENGTH_LONG).show();
                        }
                        else
                            {
                            submitData(selectedReasonObj,"");
                        }
                    }
                }
            }

        }
        else if (view == llBack)
        {
            getActivity().onBackPressed();
        }
    }
    /**
     * Posts the cancel status for the model's order together with the chosen reason id.
     */
    public void submitData(CancelReasonResponseModel.CancelReasonModel reasonRecord, String reasonDesc)
    {
        if (UIUtils.isConnected(getActivity()))
        {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("courier_boy_id", LoginResponseModel.getUser(getActivity()).getId());
            hashMap.put("order_id", pickUpDropOffModel.getOrder_id());
            hashMap.put("status", String.format("%d", 6)); // 6 = cancel order
            hashMap.put("by_default_id", reasonRecord.getId());
            // The key is left out when the text is empty; the JSON body carries the text as typed.
            if(!reasonDesc.equals("")) {hashMap.put("other_description", reasonDesc);}
            // Unlike the reasons request, this call also passes a JSON content type argument.
            Call<UpdateOrderStatusResponseModel> call = ApiClient.getClient().update_order_status(LoginResponseModel.getAuthToken(getActivity()), "application/json",hashMap);
            call.enqueue(new Callback<UpdateOrderStatusResponseModel>()
            {
                @Override
                public void onResponse(Call<UpdateOrderStatusResponseModel> call, Response<UpdateOrderStatusResponseModel> response)
                {
                    Log.v("Response:", "--" + response.body());
                    if (!response.isSuccessful())
                    {
                        UIUtils.hideProgressDialog();
                        if(getActivity()!=null)
                        {
                            Toast.makeText(getActivity(), "Something went wrong, Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    } else
                        {
                        // Success needs a 2xx reply, a body, and UIUtils.isSuccess to pass; the
                        // server's message is shown in that case and in the refusal case below.
                        if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus()))
                        {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            try
                            {
                                // The model's status is replaced with the first result's status,
                                // the caller told and the screen popped only when the reply has at
                                // least one result. A success with an empty result shows the toast
                                // and stays on this screen.
                                if (response.body().getResult().size() > 0)
                                {
                                    pickUpDropOffModel.setStatus(response.body().getResult().get(0).getStatus());
                                    notifyPickUpDropView();
                                    getActivity().onBackPressed();
                                }
                            }
                            catch (Exception ignored){}
                            UIUtils.hideProgressDialog();
                        }
                        else
                        {
                            UIUtils.hideProgressDialog();
                            if(getActivity()!=null && response.body()!=null)
                            {
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<UpdateOrderStatusResponseModel> call, Throwable t)
                {
                    UIUtils.hideProgressDialog();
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
    @Override
    public void onResume()
    {
        super.onResume();
        // The keyboard is hidden on entry as well as on exit; the bottom bar is hidden here and
        // shown again in onStop.
        if (getActivity() != null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.hideBottomBar();
            UIUtils.hideKeyboard(mainActivity);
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
     * Hands the caller's interface the model, which already holds the new status; with a null
     * interface nothing is sent.
     */
    public void notifyPickUpDropView()
    {
        if (interfaceObject != null)
        {
            interfaceObject.modelStatusChanged(pickUpDropOffModel);
        }
    }
}
