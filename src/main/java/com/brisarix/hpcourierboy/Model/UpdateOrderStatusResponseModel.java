package com.brisarix.hpcourierboy.Model;

import java.util.ArrayList;

/**
 * Answer of update_order_status and complete_order: the updated order.
 */
public class UpdateOrderStatusResponseModel extends BaseResponseModel {
    private ArrayList<PickUpDropOffResponseModel.PickUpDropOffModel> result;

    public ArrayList<PickUpDropOffResponseModel.PickUpDropOffModel> getResult() {
        return result;
    }
}
