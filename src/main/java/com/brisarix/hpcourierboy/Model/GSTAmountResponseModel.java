/*
 * Reads result as one object whose amount is a float; result stays null when the answer carries
 * none.
 */
package com.brisarix.hpcourierboy.Model;

/**
 * Answer of get_gst_amount: the amount with GST.
 */
public class GSTAmountResponseModel extends BaseResponseModel {
    private GSTAmountModel result;

    public GSTAmountModel getResult() {
        return result;
    }

    public static class GSTAmountModel {
        private float amount;

        public float getAmount() {
            return amount;
        }
    }
}
