/*
 * Binds a list of courier orders into RecyclerView rows for either the pick-up or the drop-off
 * list. is_drop_off picks the from- or to-coordinates used for distances and map links, and also
 * picks which status actions are offered. Each bind fills text from the model, shows the actions
 * only for orders that are neither finished nor cancelled, and reports the bound position to the
 * owning PickUpDropOffListScreen. The status button opens a PowerMenu filled by getMenuItems;
 * showDropDownAtIndex records the row in lastSelectedPOS so the later item click can hand that
 * order to the fragment or to a MainActivity screen.
 */
package com.brisarix.hpcourierboy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisarix.hpcourierboy.Fragment.PickUpDropOffListScreen;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PickUpDropOffAdapter extends RecyclerView.Adapter<PickUpDropOffAdapter.DataObjectHolder> {
    /**
     * Held by reference as given, so deleteItem's removal also changes the caller's list.
     */
    private List<PickUpDropOffResponseModel.PickUpDropOffModel> mDataset;

    public Context mContext;
    PickUpDropOffListScreen pickUpDropOffListScreen;
    /**
     * Index of the row whose menu is open; set in showDropDownAtIndex and read by the menu's click
     * listener once the user chooses.
     */
    int lastSelectedPOS = 0;
    /**
     * True for the drop-off list: switches to the to-coordinates and limits the menu to the status
     * 5 action.
     */
    boolean is_drop_off = false;

    Date lastLocationFetchDate;
    /**
     * User location read from the UIUtils cache; a 0 in either value is treated as unknown and
     * suppresses the distance text.
     */
    double lastLat, lastLng;


    public PickUpDropOffAdapter(Context context, List<PickUpDropOffResponseModel.PickUpDropOffModel> mDataset,
                                PickUpDropOffListScreen pickUpDropOffListScreen, boolean is_drop_off) {
        this.mDataset = mDataset;
        this.mContext = context;
        this.pickUpDropOffListScreen = pickUpDropOffListScreen;
        this.is_drop_off = is_drop_off;
        // Runs after mContext is assigned, because getLastLocationIfNeeded reads nothing while the
        // context is null.
        getLastLocationIfNeeded();
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private Button btnNavigateToMap, btnChangeStatus;
        private TextView txtName, txtCurrentStatus, txtAddress, txtCourierType, txtCourierWeight, txtCourierCreatedDate,
                txtCourierAmount, txtCourierMobileNumber, txtCourierApproxDistance,txtCourierPaymentStatus,txtCourierOrderDescription;

        private LinearLayout llApproxDistance, llAction, llOrderDesc;


        public DataObjectHolder(View itemView) {
            super(itemView);

            btnNavigateToMap = itemView.findViewById(R.id.btnNavigateToMap);
            btnChangeStatus = itemView.findViewById(R.id.btnChangeStatus);

            txtName = itemView.findViewById(R.id.txtName);
            txtCurrentStatus = itemView.findViewById(R.id.txtCurrentStatus);
            txtAddress = itemView.findViewById(R.id.txtCourierAddress);
            txtCourierType = itemView.findViewById(R.id.txtCourierType);
            txtCourierWeight = itemView.findViewById(R.id.txtCourierWeight);
            txtCourierCreatedDate = itemView.findViewById(R.id.txtCourierCreatedDate);
            txtCourierAmount = itemView.findViewById(R.id.txtCourierAmount);
            txtCourierMobileNumber = itemView.findViewById(R.id.txtCourierMobileNumber);
            txtCourierApproxDistance = itemView.findViewById(R.id.txtCourierApproxDistance);
            llAction = itemView.findViewById(R.id.ll_action);
            llApproxDistance = itemView.findViewById(R.id.ll_appox_distance);
            txtCourierPaymentStatus=itemView.findViewById(R.id.txtPaymentStatus);
            txtCourierOrderDescription=itemView.findViewById(R.id.txtOrderDescription);
            llOrderDesc=itemView.findViewById(R.id.ll_order_desc);


        }

    }

    @Override
    public PickUpDropOffAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pickup_dropff_row_view, parent, false);

        return new PickUpDropOffAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final PickUpDropOffAdapter.DataObjectHolder holder, final int position) {
        PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel = mDataset.get(position);

        if (pickUpDropOffModel.getName() != null) {
            holder.txtName.setText(pickUpDropOffModel.getName());
        }

        if (pickUpDropOffModel.getStatus() != null) {
            // Both sections are hidden first and reopened only for active statuses; if parsing
            // fails they stay hidden and the status text is left as it was.
            holder.llApproxDistance.setVisibility(View.GONE);
            holder.llAction.setVisibility(View.GONE);
            try {
                int status = Integer.parseInt(pickUpDropOffModel.getStatus());
                // 6 and 7 are cancelled states, 3 and 5 finished ones; only the rest keep the actions
                if (status == 6 || status == 7) {
                    holder.txtCurrentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pickup_dropoff_cancelled_status_color));
                } else if (status == 3 || status == 5) {
                    holder.txtCurrentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pickup_dropoff_done_status_color));
                } else {
                    holder.llApproxDistance.setVisibility(View.VISIBLE);
                    holder.llAction.setVisibility(View.VISIBLE);
                    holder.txtCurrentStatus.setTextColor(ContextCompat.getColor(mContext, R.color.pickup_dropoff_status_color));
                }
                // The label comes from ApiClient for the parsed code, the same lookup the menu
                // titles use.
                holder.txtCurrentStatus.setText(ApiClient.getCourierStatus(status));
            } catch (Exception e) {
            }
        }

        if (pickUpDropOffModel.getAddress() != null) {
            holder.txtAddress.setText(pickUpDropOffModel.getAddress());
        }
        if (pickUpDropOffModel.getCourier_type() != null) {
            holder.txtCourierType.setText(pickUpDropOffModel.getCourier_type());
        }
        if (pickUpDropOffModel.getPhone() != null) {
            holder.txtCourierMobileNumber.setText(pickUpDropOffModel.getPhone());
        }

        // The final amount takes precedence over the courier amount, and if both are null or empty
        // the earlier text stays. Example: final "" and courier "250" give the rs_symbol string, a
        // space, then 250.
        if (pickUpDropOffModel.getFinal_amount()!=null && !pickUpDropOffModel.getFinal_amount().isEmpty()) {
            holder.txtCourierAmount.setText(String.format("%s %s", mContext.getString(R.string.rs_symbol), pickUpDropOffModel.getFinal_amount()));
        }else if (pickUpDropOffModel.getCourier_amount() != null && !pickUpDropOffModel.getCourier_amount().isEmpty()) {
            holder.txtCourierAmount.setText(String.format("%s %s", mContext.getString(R.string.rs_symbol), pickUpDropOffModel.getCourier_amount()));
        }

        // Stays "Not Available" unless both ends have non-zero coordinates. The UIUtils.distance
        // result is divided by 1000 and shown with two decimals, so 12345 becomes "12.35 KMs".
        String distanceInKMs = "Not Available";
        try {
            if (is_drop_off) {
                if (pickUpDropOffModel.getTo_latitude() != 0 && pickUpDropOffModel.getTo_longitude() != 0 && lastLat != 0 && lastLng != 0) {
                    distanceInKMs = String.format("%.2f KMs", UIUtils.distance(lastLat, lastLng,
                            pickUpDropOffModel.getTo_latitude(), pickUpDropOffModel.getTo_longitude()) / 1000);

                }
            } else {
                if (pickUpDropOffModel.getFrom_latitude() != 0 && pickUpDropOffModel.getFrom_longitude() != 0 && lastLat != 0 && lastLng != 0) {
                    distanceInKMs = String.format("%.2f KMs", UIUtils.distance(lastLat, lastLng,
                            pickUpDropOffModel.getFrom_latitude(), pickUpDropOffModel.getFrom_longitude()) / 1000);
                }
            }
        } catch (Exception e) {
        }
        holder.txtCourierApproxDistance.setText(distanceInKMs);

        // Weight is wrapped in padded parentheses, so "2 kg" becomes "( 2 kg )".
        if (pickUpDropOffModel.getCourier_weight() != null && !pickUpDropOffModel.getCourier_weight().isEmpty()) {
            holder.txtCourierWeight.setText(String.format("( %s )", pickUpDropOffModel.getCourier_weight()));
        }
        if (pickUpDropOffModel.getCreated_at() != null) {
            try {
                // Converts the yyyy-MM-dd HH:mm:ss timestamp to day, short month, year and 12-hour
                // time; a parse failure leaves the date view unchanged.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pickUpDropOffModel.getCreated_at());
                SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
                holder.txtCourierCreatedDate.setText(output.format(date));
            } catch (Exception e) {
            }
        }

        // Both branches set visibility, so a bound row never keeps a description section from an
        // earlier bind.
        if (pickUpDropOffModel.getOrder_description()!=null && !pickUpDropOffModel.getOrder_description().isEmpty()){
            holder.llOrderDesc.setVisibility(View.VISIBLE);
            holder.txtCourierOrderDescription.setText(pickUpDropOffModel.getOrder_description());
        }
        else
        {
            holder.llOrderDesc.setVisibility(View.GONE);
        }
        // The click handlers read the row index back from this tag, and a missing or non-numeric
        // tag is swallowed by their catch blocks.
        holder.btnChangeStatus.setTag(position);
        holder.btnChangeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int selectedPOS = Integer.parseInt(v.getTag().toString());
                    showDropDownAtIndex(selectedPOS, v);
                } catch (Exception e) {
                }
            }
        });

        holder.btnNavigateToMap.setTag(position);
        holder.btnNavigateToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int selectedPOS = Integer.parseInt(v.getTag().toString());
                    // Opens a maps view at the row's place (a pick-up's from-coordinates, a
                    // drop-off's to-coordinates), and only when the host activity is MainActivity.
                    if (pickUpDropOffListScreen != null && pickUpDropOffListScreen.getActivity() != null) {
                        if (pickUpDropOffListScreen.getActivity() instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) pickUpDropOffListScreen.getActivity();
                            // The order is looked up from the tag's index at click time, so it
                            // reflects the list as it is then.
                            PickUpDropOffResponseModel.PickUpDropOffModel model = mDataset.get(selectedPOS);
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?q=loc:" + (is_drop_off ? model.getTo_latitude() : model.getFrom_latitude())
                                            + ", " + (is_drop_off ? model.getTo_longitude() : model.getFrom_longitude()))));
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Every bind reports its position, together with the list kind, to the owning fragment.
        if (pickUpDropOffListScreen != null) {
            pickUpDropOffListScreen.showingIndexInAdapter(is_drop_off, position);
        }

        // The text depends only on isPaidInServer, so each row shows either Paid or Unpaid.
        if (pickUpDropOffModel.isPaidInServer()){
            holder.txtCourierPaymentStatus.setText("Paid");
        }else{
            holder.txtCourierPaymentStatus.setText("Unpaid");
        }

    }

    /**
     * List.remove throws for an index outside the list; notifyItemRemoved then animates just that
     * row.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Only swaps the list reference and notifies nothing, so rows change only after a notify call
     * follows.
     */
    public void setData(ArrayList<PickUpDropOffResponseModel.PickUpDropOffModel> pickUpDropOffList) {
        this.mDataset = pickUpDropOffList;
    }


    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes when earlier items are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position's type.
        return position;
    }

    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }


    /**
     * Reads the cached user location when no fetch time is recorded, or when lastLocationFetchDate
     * minus now exceeds 60 seconds. All rows are rebound only if the cached pair is non-zero and
     * differs from lastLat and lastLng.
     */
    public void getLastLocationIfNeeded() {
        boolean shouldReadLocation = false;
        Date nowDate = new Date();
        if (lastLocationFetchDate != null) {
            long diffInMs = lastLocationFetchDate.getTime() - nowDate.getTime();
            long diffInsec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
            if (diffInsec > 60) {
                shouldReadLocation = true;
            }
        } else {
            shouldReadLocation = true;
        }

        if (shouldReadLocation && mContext != null) {
            double cachedLat = UIUtils.getLastAppUserLatitude(mContext);
            double cachedLng = UIUtils.getLastAppUserLongitude(mContext);
            if (cachedLat != 0 && cachedLng != 0) {
                if (cachedLat != lastLat || cachedLng != lastLng) {
                    lastLat = cachedLat;
                    lastLng = cachedLng;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Kept as a field so the background and item click listeners can dismiss the menu they belong
     * to.
     */
    PowerMenu powerMenu;

    public void showDropDownAtIndex(Integer pos, View relativeLayoutOptions) {
        List<PowerMenuItem> powerMenuItems = getMenuItems(pos);
        // An empty list, for example for a finished order or a status that does not parse, shows
        // no menu and leaves lastSelectedPOS untouched.
        if (powerMenuItems.size() > 0) {
            lastSelectedPOS = pos;
            powerMenu = new PowerMenu.Builder(mContext)
                    .addItemList(powerMenuItems)

                    .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                    .setMenuRadius(10f)
                    .setMenuShadow(10f)
                    .setTextColor(mContext.getResources().getColor(R.color.profile_text_color))
                    .setSelectedTextColor(Color.WHITE)
                    .setMenuColor(Color.WHITE)
                    .setOnBackgroundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (powerMenu != null) {
                                powerMenu.dismiss();
                            }
                        }
                    })
                    .setSelectedMenuColor(mContext.getResources().getColor(R.color.app_theme))
                    .setOnMenuItemClickListener(new OnMenuItemClickListener<PowerMenuItem>() {
                        @Override
                        public void onItemClick(int position, PowerMenuItem item) {
                            // Nothing is dispatched while the fragment is null or detached from
                            // its activity.
                            if (pickUpDropOffListScreen != null && pickUpDropOffListScreen.getActivity() != null) {

                                // The item title is compared to the status labels used by
                                // getMenuItems. Status 2 goes to the fragment, 3 to the scanner
                                // screen, 5 to the receiver name and number screen, and any other
                                // title, which is the status 6 item, to the cancel screen.
                                if (item.title.equals(ApiClient.getCourierStatus(2))) {
                                    if (pickUpDropOffListScreen != null) {
                                        pickUpDropOffListScreen.submitRequestToWorkInProgress(mDataset.get(lastSelectedPOS));
                                    }
                                } else if (item.title.equals(ApiClient.getCourierStatus(3))) {
                                    if (pickUpDropOffListScreen.getActivity() instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) pickUpDropOffListScreen.getActivity();
                                        // The list kind is copied onto the order before it is
                                        // handed to the next screen.
                                        mDataset.get(lastSelectedPOS).setIs_drop_off(is_drop_off);
                                        mainActivity.addScannerScreen(mDataset.get(lastSelectedPOS), pickUpDropOffListScreen);
                                    }
                                } else if (item.title.equals(ApiClient.getCourierStatus(5))) {
                                    if (pickUpDropOffListScreen.getActivity() instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) pickUpDropOffListScreen.getActivity();
                                        mDataset.get(lastSelectedPOS).setIs_drop_off(is_drop_off);
                                        mainActivity.addReceiverNameNumberScreen(mDataset.get(lastSelectedPOS), pickUpDropOffListScreen);
                                    }
                                } else {
                                    if (pickUpDropOffListScreen.getActivity() instanceof MainActivity) {
                                        MainActivity mainActivity = (MainActivity) pickUpDropOffListScreen.getActivity();
                                        mainActivity.addCancelOrderScreen(mDataset.get(lastSelectedPOS), pickUpDropOffListScreen);
                                    }
                                }
                            }

                            // Dismissed after every item click, including when nothing was
                            // dispatched.
                            if (powerMenu != null) {
                                powerMenu.dismiss();
                            }
                        }
                    })
                    .build();
            powerMenu.showAsDropDown(relativeLayoutOptions);
        }
    }

    /**
     * Returns the status actions allowed for one row. The result is empty when the list is null,
     * pos is out of range, the model is null or its status does not parse. Example: a pick-up
     * order with status "1" yields items for statuses 2, 3 and 6, and status "2" yields 3 and 6.
     */
    public List<PowerMenuItem> getMenuItems(Integer pos) {
        List<PowerMenuItem> powerMenuItems = new ArrayList<>();
        if (mDataset != null) {

            if (pos < mDataset.size()) {
                PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel = mDataset.get(pos);
                if (pickUpDropOffModel != null) {
                    try {
                        int status = Integer.parseInt(pickUpDropOffModel.getStatus());

                        // Once the status parses, drop-off rows get only the status 5 item,
                        // whatever the current status.
                        if (is_drop_off) {
                            powerMenuItems.add(new PowerMenuItem(ApiClient.getCourierStatus(5), false));
                        } else {
                            if (status == 1) {
                                powerMenuItems.add(new PowerMenuItem(ApiClient.getCourierStatus(2), false));
                                powerMenuItems.add(new PowerMenuItem(ApiClient.getCourierStatus(3), false));
                                powerMenuItems.add(new PowerMenuItem(ApiClient.getCourierStatus(6), false));
                            } else if (status == 2) {
                                powerMenuItems.add(new PowerMenuItem(ApiClient.getCourierStatus(3), false));
                                powerMenuItems.add(new PowerMenuItem(ApiClient.getCourierStatus(6), false));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return powerMenuItems;
    }


}
