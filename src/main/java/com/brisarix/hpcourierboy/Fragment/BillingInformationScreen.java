/*
 * Shows the billing details of one selected pickup/drop-off order: the name, the order description
 * and the courier amount. Continue passes the same model and callback interface on to
 * MainActivity's digital signature screen, and the back row asks the activity to go back. While
 * the screen is visible the bottom bar is hidden, and the keyboard is hidden when the screen
 * stops.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.PickUpDropOffInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.UIUtils;

public class BillingInformationScreen extends Fragment implements View.OnClickListener
{
    LinearLayout llBack;
    Button btnContinue;
    TextView tvBillingName,tvBillingAmount,tvOrderDesc;
    private PickUpDropOffResponseModel.PickUpDropOffModel selectedObject;
    PickUpDropOffInterface parentInterface;
    LinearLayout llMain;

    public BillingInformationScreen()
    {

    }
    /**
     * The model and the callback are stored straight on the new instance and reach the signature
     * screen unchanged; selectedObject may be null, which the view setup checks before filling the
     * text fields.
     */
    public static BillingInformationScreen newInstance(PickUpDropOffResponseModel.PickUpDropOffModel selectedObject, PickUpDropOffInterface parentInterface)
    {
        BillingInformationScreen screen = new BillingInformationScreen();
        screen.selectedObject = selectedObject;
        screen.parentInterface = parentInterface;
        return screen;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_billing_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The layout from onCreateView is bound here in one pass; the lookups and listeners below
        // all depend on it being non-null.
        if(getView()!=null)
        {
            llBack = getView().findViewById(R.id.ll_back);
            llBack.setOnClickListener(this);

            btnContinue = getView().findViewById(R.id.btnContinue);
            btnContinue.setOnClickListener(this);

            tvBillingName = getView().findViewById(R.id.txtBillingName);
            tvBillingAmount = getView().findViewById(R.id.txtBillingAmount);
            tvOrderDesc = getView().findViewById(R.id.txtOrderDesc);
            // With no model the three text views keep whatever text the layout gives them.
            if(this.selectedObject!=null)
            {
                tvBillingName.setText(this.selectedObject.getName());
                tvOrderDesc.setText(this.selectedObject.getOrder_description());
                tvBillingAmount.setText(selectedObject.getCourier_amount());
            }

            llMain = getView().findViewById(R.id.ll_main);
            // Consume clicks so they do not reach views underneath
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                }
            });

        }

    }

    @Override
    public void onClick(View view)
    {
        // Clicks are routed by comparing the view with the stored references, so only the two
        // views registered with this listener act.
        if(view == btnContinue)
        {
            // The next screen and the back handling both live on MainActivity, so on any other
            // host a click does nothing.
            if(getActivity() != null && getActivity() instanceof MainActivity)
            {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.addDigitalSignatureScreen(selectedObject, parentInterface);
            }
        }
        else if(view == llBack)
        {
            if(getActivity() != null && getActivity() instanceof MainActivity)
            {
                MainActivity mainActivity = (MainActivity)getActivity();
                mainActivity.onBackPressed();
            }
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity)
        {
            MainActivity mainActivity = (MainActivity) getActivity();
            // Only hides the bar; onStop below hides the keyboard and does not show the bar again.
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
            UIUtils.hideKeyboard(mainActivity);
        }
    }
}
