/*
 * Shows a courier's orders as two tabs, pick-up and drop-off, in one RecyclerView, rendering both
 * from the response model held by MainActivity rather than keeping its own copy. Fetches go
 * through MainActivity with this fragment passed as the PickUpDropOffInterface listener, and
 * notifyList renders whatever the model then holds. The isLoading flag allows one request at a
 * time: the load methods set it and only notifyList clears it. Each tab keeps its own page number
 * and can-load-more flag, so paging one tab leaves the other untouched. Status changes, such as
 * marking an order as in progress, edit the shared lists in place and refresh only the affected
 * rows.
 */
package com.brisarix.hpcourierboy.Fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisarix.hpcourierboy.Adapter.PickUpDropOffAdapter;
import com.brisarix.hpcourierboy.MainActivity;
import com.brisarix.hpcourierboy.Model.LoginResponseModel;
import com.brisarix.hpcourierboy.Model.PickUpDropOffInterface;
import com.brisarix.hpcourierboy.Model.PickUpDropOffResponseModel;
import com.brisarix.hpcourierboy.Model.UpdateOrderStatusResponseModel;
import com.brisarix.hpcourierboy.R;
import com.brisarix.hpcourierboy.Rest.ApiClient;
import com.brisarix.hpcourierboy.UIUtils;
import com.jpardogo.android.googleprogressbar.library.ChromeFloatingCirclesDrawable;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.net.ConnectException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PickUpDropOffInterface so the adapters and the fetch calls in MainActivity can reach
 * notifyList, the paging counters and modelStatusChanged on this instance.
 */
public class PickUpDropOffListScreen extends Fragment implements PickUpDropOffInterface {
    LinearLayout llNoOrdersFound, llPickUp, llDropOff;
    RecyclerView rvPickupDropoff;
    /**
     * Besides the tab clicks, notifyList can change this value when it finds the requested order
     * in one of the lists.
     */
    int selectedPOS = 0 ;//0 = pick up , 1 = drop off
    TextView tvPickUp, tvDropOff;
    /**
     * The order id is stored in a plain field, not in the arguments Bundle, so a fragment rebuilt
     * by the system starts with the field's default of "".
     */
    public static PickUpDropOffListScreen newInstance(String order_id) {
        PickUpDropOffListScreen fragment = new PickUpDropOffListScreen();
        fragment.order_id = order_id;
        return fragment;
    }

    /**
     * Both adapters are created on first use in notifyList and then reused. Later refreshes hand
     * them new data instead of building new adapters.
     */
    PickUpDropOffAdapter dropOffAdapter;
    PickUpDropOffAdapter pickUpAdapter;

    /**
     * Pages start at 1 and change only through increasePageNumber. The loadMoreOnly methods send
     * the current value with their request.
     */
    int pageNoForPickUp = 1;
    int pageNoForDropOff = 1;
    /**
     * Set just before a request starts and cleared only at the end of notifyList, so a new load
     * waits until the previous result has been rendered.
     */
    boolean isLoading = false;

    /**
     * Written through updateCanLoadMore. Once a flag is false, the loadMoreOnly method for that
     * tab returns without sending a request.
     */
    boolean canLoadMorePickUp = true;
    boolean canLoadMoreDropOff = true;


    /**
     * Resolved once in onActivityCreated. notifyList swaps them between the two tabs so the
     * selected tab shows white text on the highlight color.
     */
    int activeTextColor, inactiveTextColor, activeBackgroundColor, inactiveBackgroundColor;

    /**
     * An empty string means no order to jump to. notifyList reads this once and then clears it.
     */
    String order_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_pickup_dropoff, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Colors are resolved here because getActivity() is available at this point in the
        // lifecycle.
        activeTextColor = ContextCompat.getColor(getActivity(), R.color.white);
        inactiveTextColor = ContextCompat.getColor(getActivity(), R.color.pickup_dropoff_gray_color);
        activeBackgroundColor = ContextCompat.getColor(getActivity(), R.color.pickup_dropoff_username_color);
        inactiveBackgroundColor = ContextCompat.getColor(getActivity(), R.color.gray);


        if (getView() != null) {


            GoogleProgressBar googleProgressBar = getView().findViewById(R.id.google_now);
            if (googleProgressBar != null) {
                int[] colors = {ContextCompat.getColor(getActivity(), R.color.gplus_color_1), ContextCompat.getColor(getActivity(), R.color.gplus_color_2), ContextCompat.getColor(getActivity(), R.color.gplus_color_3), ContextCompat.getColor(getActivity(), R.color.gplus_color_4)};
                // The bounds of the existing indeterminate drawable are read before the swap and
                // set on the new drawable afterwards, so the new drawable draws in the same area.
                Rect bounds = googleProgressBar.getIndeterminateDrawable().getBounds();
                Drawable googleChrome = new ChromeFloatingCirclesDrawable.Builder(getActivity())
                        .colors(colors)
                        .build();
                googleProgressBar.setIndeterminateDrawable(googleChrome);
                googleProgressBar.getIndeterminateDrawable().setBounds(bounds);
            }
            rvPickupDropoff = getView().findViewById(R.id.rvPickupDropOff);
            llNoOrdersFound = getView().findViewById(R.id.llNoOrdersFound);
            tvPickUp = getView().findViewById(R.id.tvPickUp);
            tvDropOff = getView().findViewById(R.id.tvDropOff);
            llPickUp = getView().findViewById(R.id.ll_pick_up);
            llDropOff = getView().findViewById(R.id.ll_drop_off);
            // A tab click only re-renders from the model already held by the activity and sends no
            // request. Clicking the tab that is already selected does nothing.
            llPickUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPOS != 0) {
                        selectedPOS = 0;
                        notifyList();
                    }
                }
            });
            llDropOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedPOS != 1) {
                        selectedPOS = 1;
                        notifyList();
                    }
                }
            });
        }

        // Starts the first full fetch. It runs even when getView() returned null, and the result
        // is rendered later by notifyList.
        loadMore();
    }

    /**
     * Rebuilds the visible tab from MainActivity's model, resolves a pending order_id into a tab
     * and a row, then hides the spinner and clears isLoading.
     */
    @Override
    public void notifyList() {
        // The layout manager is set once, so a refresh or a new page keeps the scroll position.
        if (rvPickupDropoff.getLayoutManager() == null) {
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(getActivity());
            rvPickupDropoff.setLayoutManager(layoutManager);
        }
        // A value of -1 means no scroll. Otherwise it holds the row index of the matched order
        // within the tab that was selected.
        int scrollToPOS = -1;
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            PickUpDropOffResponseModel responseModel = ((MainActivity) getActivity()).getPickUpAndDropOffResponseModel();

            // "" (also after a recreation) means there is no order to jump to. The lookup
            // runs once and then order_id is cleared, so later refreshes keep the tab the user
            // picked and do not scroll back.
            if (!order_id.equals("")) {
                boolean isFound = false;
                // Pick-up is searched first, so an id found in both lists selects the pick-up tab.
                // Matching ignores case, for example "ab12" matches "AB12".
                if (responseModel!=null && responseModel.getResult() != null && responseModel.getResult().size() > 0
                        && responseModel.getResult().get(0).getPick_up() != null) {

                    for (int i = 0; i < responseModel.getResult().get(0).getPick_up().size(); i++) {
                        if (responseModel.getResult().get(0).getPick_up().get(i).getOrder_id().equalsIgnoreCase(order_id)) {
                            scrollToPOS = i;
                            selectedPOS = 0;
                            isFound = true;
                            break;
                        }
                    }

                }
                if (!isFound) {
                    if (responseModel!=null && responseModel.getResult() != null && responseModel.getResult().size() > 0
                            && responseModel.getResult().get(0).getDrop_off() != null) {
                        for (int i = 0; i < responseModel.getResult().get(0).getDrop_off().size(); i++) {
                            if (responseModel.getResult().get(0).getDrop_off().get(i).getOrder_id().equalsIgnoreCase(order_id)) {
                                scrollToPOS = i;
                                selectedPOS = 1;
                                break;
                            }
                        }

                    }
                }
                order_id = "";
            }

            // When the selected tab has rows, its adapter is attached or refreshed. Example: if
            // pick-up was showing and drop-off is chosen, the RecyclerView still holds
            // pickUpAdapter, so dropOffAdapter is attached with setAdapter. A second refresh of
            // drop-off only calls notifyDataSetChanged.
            if (selectedPOS == 0) {
                if (responseModel!=null && responseModel.getResult() != null && responseModel.getResult().size() > 0
                        && responseModel.getResult().get(0).getPick_up() != null
                        && responseModel.getResult().get(0).getPick_up().size() > 0) {

                    if (pickUpAdapter == null) {
                        pickUpAdapter = new PickUpDropOffAdapter(getActivity(), responseModel.getResult().get(0).getPick_up(), this, false);
                    } else {
                        pickUpAdapter.setData(responseModel.getResult().get(0).getPick_up());
                    }

                    if (rvPickupDropoff.getAdapter() != null) {
                        if (rvPickupDropoff.getAdapter() == pickUpAdapter) {
                            pickUpAdapter.notifyDataSetChanged();
                        } else {
                            rvPickupDropoff.setAdapter(pickUpAdapter);
                        }
                    } else {
                        rvPickupDropoff.setAdapter(pickUpAdapter);
                    }
                    if (llNoOrdersFound != null) {
                        llNoOrdersFound.setVisibility(View.GONE);
                    }
                } else {

                    // With no rows, the adapter is detached and the "no orders" layout is shown.
                    // The adapter object is kept, so returning to this tab later reuses it through
                    // setData.
                    rvPickupDropoff.setAdapter(null);
                    if (llNoOrdersFound != null) {
                        llNoOrdersFound.setVisibility(View.VISIBLE);
                    }
                }
                tvPickUp.setTextColor(activeTextColor);
                tvDropOff.setTextColor(inactiveTextColor);


                llPickUp.setBackgroundColor(activeBackgroundColor);
                llDropOff.setBackgroundColor(inactiveBackgroundColor);


            } else {
                // Mirrors the pick-up branch using the drop-off list, dropOffAdapter (created with
                // true) and the reversed tab colors.
                if (responseModel!=null && responseModel.getResult() != null && responseModel.getResult().size() > 0
                        && responseModel.getResult().get(0).getDrop_off() != null
                        && responseModel.getResult().get(0).getDrop_off().size() > 0) {

                    if (dropOffAdapter == null) {
                        dropOffAdapter = new PickUpDropOffAdapter(getActivity(), responseModel.getResult().get(0).getDrop_off(), this, true);
                    } else {
                        dropOffAdapter.setData(responseModel.getResult().get(0).getDrop_off());
                    }

                    if (rvPickupDropoff.getAdapter() != null) {
                        if (rvPickupDropoff.getAdapter() == dropOffAdapter) {
                            dropOffAdapter.notifyDataSetChanged();
                        } else {
                            rvPickupDropoff.setAdapter(dropOffAdapter);
                        }
                    } else {
                        rvPickupDropoff.setAdapter(dropOffAdapter);
                    }
                    if (llNoOrdersFound != null) {
                        llNoOrdersFound.setVisibility(View.GONE);
                    }
                } else {
                    rvPickupDropoff.setAdapter(null);
                    if (llNoOrdersFound != null) {
                        llNoOrdersFound.setVisibility(View.VISIBLE);
                    }
                }
                tvDropOff.setTextColor(activeTextColor);
                tvPickUp.setTextColor(inactiveTextColor);

                llDropOff.setBackgroundColor(activeBackgroundColor);
                llPickUp.setBackgroundColor(inactiveBackgroundColor);


            }
            // The scroll runs after the adapter is attached, so the index refers to the rows now
            // displayed. Any exception it throws is swallowed.
            if (scrollToPOS != -1) {
                try {
                    rvPickupDropoff.smoothScrollToPosition(scrollToPOS);
                } catch (Exception ex) {
                }
            }

        }

        // This part runs even when the activity is missing or not a MainActivity, so the spinner
        // is hidden and isLoading is reset in either case.
        if (getView() != null) {


            GoogleProgressBar googleProgressBar = getView().findViewById(R.id.google_now);
            if (googleProgressBar != null) {
                googleProgressBar.setVisibility(View.GONE);
            }
        }
        isLoading = false;

    }

    /**
     * Example: after page 1 of drop-off loads and this is called with true, the next
     * loadMoreOnlyDropOff requests page 2, while pick-up stays at its own page.
     */
    @Override
    public void increasePageNumber(boolean isDropOff) {
        if (isDropOff) {
            pageNoForDropOff++;
        } else {
            pageNoForPickUp++;
        }
    }

    @Override
    public void updateCanLoadMore(boolean isDropOff, boolean canLoadMore) {
        if (isDropOff) {
            canLoadMoreDropOff = canLoadMore;
        } else {
            canLoadMorePickUp = canLoadMore;
        }
    }

    /**
     * Requests both lists at once with a null first argument. Unlike the loadMoreOnly methods, it
     * ignores the can-load-more flags, leaves the page counters as they are and does not show the
     * spinner.
     */
    public void loadMore() {
        if (!isLoading) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                isLoading = true;
                ((MainActivity) getActivity()).callGetPickupDropOffList(null, this);
            }
        }
    }

    /**
     * Requests the next pick-up page (false selects pick-up) and shows the spinner, which
     * notifyList hides again. It does nothing while another load is running or after pick-up has
     * been marked as having no more pages.
     */
    public void loadMoreOnlyPickUp() {
        if (!isLoading && canLoadMorePickUp) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                isLoading = true;
                if (getView() != null) {


                    GoogleProgressBar googleProgressBar = getView().findViewById(R.id.google_now);
                    if (googleProgressBar != null) {
                        googleProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                ((MainActivity) getActivity()).getSinglePickUpORDropOff(false, pageNoForPickUp, null, this);
            }
        }
    }

    /**
     * Same as loadMoreOnlyPickUp, but for the drop-off list, passing true with the drop-off page
     * number.
     */
    public void loadMoreOnlyDropOff() {
        if (!isLoading && canLoadMoreDropOff) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                isLoading = true;
                if (getView() != null) {


                    GoogleProgressBar googleProgressBar = getView().findViewById(R.id.google_now);
                    if (googleProgressBar != null) {
                        googleProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                ((MainActivity) getActivity()).getSinglePickUpORDropOff(true, pageNoForDropOff, null, this);
            }
        }
    }

    /**
     * isDropOff picks which adapter's row count to compare against, matching the flag each adapter
     * was created with in notifyList.
     */
    public void showingIndexInAdapter(boolean isDropOff, int position) {
        // Paging triggers only when position is exactly the last index. For 10 rows it
        // fires at 9, not at 8 or 10. An empty or missing adapter never triggers it.
        if (isDropOff) {
            if (dropOffAdapter != null && dropOffAdapter.getItemCount() > 0) {
                if (dropOffAdapter.getItemCount() - 1 == position) {
                    loadMoreOnlyDropOff();
                }
            }
        } else {
            if (pickUpAdapter != null && pickUpAdapter.getItemCount() > 0) {
                if (pickUpAdapter.getItemCount() - 1 == position) {
                    loadMoreOnlyPickUp();
                }
            }
        }
    }

    /**
     * Asks MainActivity to show its bottom bar each time this fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBottomBar();
        }
    }

    /**
     * Finds the order in each list by an exact, case-sensitive id match and updates the first
     * match in that list. An order present in both lists is updated in both.
     */
    @Override
    public void modelStatusChanged(PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel) {
        if (pickUpDropOffModel != null) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {

                PickUpDropOffResponseModel responseModel = ((MainActivity) getActivity()).getPickUpAndDropOffResponseModel();

                if (responseModel != null && responseModel.getResult() != null && responseModel.getResult().size() > 0) {
                    if (responseModel.getResult().get(0).getPick_up() != null
                            && responseModel.getResult().get(0).getPick_up().size() > 0) {
                        for (int i = 0; i < responseModel.getResult().get(0).getPick_up().size(); i++) {
                            if (responseModel.getResult().get(0).getPick_up().get(i).getOrder_id().equals(pickUpDropOffModel.getOrder_id())) {
                                try {
                                    // In pick-up, status 6 removes the row. Because later rows
                                    // shift up by one, the whole adapter is refreshed. Any other
                                    // number replaces the row's status and refreshes only that
                                    // row. A status that is not a number makes parseInt throw, the
                                    // row stays as it was, and the loop still stops.
                                    if (Integer.parseInt(pickUpDropOffModel.getStatus()) == 6) {
                                        responseModel.getResult().get(0).getPick_up().remove(i);

                                        if (pickUpAdapter != null) {
                                            pickUpAdapter.notifyDataSetChanged();
                                        }

                                    } else {
                                        responseModel.getResult().get(0).getPick_up().get(i).setStatus(pickUpDropOffModel.getStatus());
                                        if (pickUpAdapter != null) {
                                            pickUpAdapter.notifyItemChanged(i);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                break;
                            }
                        }
                    }

                    // Drop-off rows copy the status text without parsing it, so status 6 leaves a
                    // drop-off row in the list instead of removing it.
                    if (responseModel.getResult().get(0).getDrop_off() != null
                            && responseModel.getResult().get(0).getDrop_off().size() > 0) {
                        for (int i = 0; i < responseModel.getResult().get(0).getDrop_off().size(); i++) {
                            if (responseModel.getResult().get(0).getDrop_off().get(i).getOrder_id().equals(pickUpDropOffModel.getOrder_id())) {

                                responseModel.getResult().get(0).getDrop_off().get(i).setStatus(pickUpDropOffModel.getStatus());

                                if (dropOffAdapter != null) {
                                    dropOffAdapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Sends a request that sets the order's status to 2 for the logged-in courier. On success, the
     * status returned in the first result is copied into the passed model and applied to the lists
     * through modelStatusChanged.
     */
    public void submitRequestToWorkInProgress(final PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel) {

        if (UIUtils.isConnected(getActivity())) {
            UIUtils.showSimpleProgress(getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            // The courier id and the auth token are both read from the stored login through the
            // activity, so this must run while the fragment is attached.
            hashMap.put("courier_boy_id", LoginResponseModel.getUser(getActivity()).getId());
            hashMap.put("order_id", pickUpDropOffModel.getOrder_id());
            hashMap.put("status", String.format("%d", 2));


            Call<UpdateOrderStatusResponseModel> call =
                    ApiClient.getClient().update_order_status(
                            LoginResponseModel.getAuthToken(getActivity()), "application/json",
                            hashMap
                    );
            call.enqueue(new Callback<UpdateOrderStatusResponseModel>() {
                @Override
                public void onResponse(Call<UpdateOrderStatusResponseModel> call, Response<UpdateOrderStatusResponseModel> response) {
                    Log.v("Response:", "--" + response.body());
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // The response can arrive after the fragment has left its activity.
                            // With no activity there, no toast is shown and this branch is
                            // skipped.
                            if (getActivity() != null && response.body() != null && UIUtils.isSuccess(getActivity(), response.body().getErrorCode(), response.body().getStatus())) {
                                Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                try {
                                    // If the result list is null or empty, the exception is
                                    // swallowed. The lists are then not updated, but the progress
                                    // dialog is still hidden just below.
                                    pickUpDropOffModel.setStatus(response.body().getResult().get(0).getStatus());
                                    modelStatusChanged(pickUpDropOffModel);
                                } catch (Exception ex) {
                                }
                                UIUtils.hideProgressDialog();
                            } else {
                                //response failed
                                UIUtils.hideProgressDialog();
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();
                                }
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
                public void onFailure(Call<UpdateOrderStatusResponseModel> call, Throwable t) {
                    UIUtils.hideProgressDialog();
                    // A ConnectException shows the no-internet message. Any other failure shows
                    // the generic toast, but only while an activity is attached.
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
            // Without a connection, no request is sent and no progress dialog is shown.
            UIUtils.showNoInternetConnectionMessage(getActivity());
        }
    }
}
