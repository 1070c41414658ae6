/*
 * Maps the order-list answer, whose first result entry holds a pick_up list and a drop_off list of
 * orders. Each order keeps the server's fields plus transient ones, which Gson skips in both
 * directions. The transient fields therefore start empty on every fetched order, and only the
 * device fills them while the order is being completed.
 */
package com.brisarix.hpcourierboy.Model;

import java.io.File;
import java.util.ArrayList;

/**
 * Answer of get_pickup_dropoff_list: result[0] holds one page of each list.
 */
public class PickUpDropOffResponseModel extends BaseResponseModel {
    private ArrayList<PickUpDropOffArrayModel> result;

    public ArrayList<PickUpDropOffArrayModel> getResult() {
        return result;
    }

    /**
     * One entry of result; when a later page arrives, MainActivity appends the matching list from
     * the new entry onto the held one.
     */
    public static class PickUpDropOffArrayModel {
        private ArrayList<PickUpDropOffModel> pick_up, drop_off;

        public ArrayList<PickUpDropOffModel> getPick_up() {
            return pick_up;
        }

        public ArrayList<PickUpDropOffModel> getDrop_off() {
            return drop_off;
        }
    }

    /**
     * One order. The transient fields are filled on the device while the courier completes the
     * order and are sent with complete_order.
     */
    public static class PickUpDropOffModel {
        /**
         * Amounts, status and paid arrive as strings; nothing here parses them into numbers.
         */
        private String order_id, name, phone, address, courier_type, courier_weight, courier_amount, final_amount,
                order_description, status, created_at, paid;
        /**
         * Pick-up and drop-off coordinates, which are 0.0 when absent from the answer.
         */
        private double from_latitude, from_longitude, to_latitude, to_longitude;
        /**
         * is_drop_off chooses which status complete_order submits, and sendPaidOnServer decides
         * whether paid is sent at all.
         */
        private transient boolean is_drop_off, sendPaidOnServer;
        /**
         * Filled on the device: barcode by the scanner result in MainActivity, and the receiver
         * fields through their setters; null values reach the server as empty text.
         */
        private transient String receiver_name, receiver_number, barcode;
        /**
         * The courier photo file; when it is null, DigitalSignatureScreen passes no courier_image
         * part.
         */
        private transient File file_url;

        /**
         * True only when paid equals Paid, in any letter case; a null paid gives false.
         */
        public boolean isPaidInServer() {
            return "Paid".equalsIgnoreCase(paid);
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public String getCourier_type() {
            return courier_type;
        }

        public String getCourier_weight() {
            return courier_weight;
        }

        public String getCourier_amount() {
            return courier_amount;
        }

        public void setCourier_amount(String courier_amount) {
            this.courier_amount = courier_amount;
        }

        public String getFinal_amount() {
            return final_amount;
        }

        public String getOrder_description() {
            return order_description;
        }

        public void setOrder_description(String order_description) {
            this.order_description = order_description;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Overwritten with the status that complete_order returns.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getPaid() {
            return paid;
        }

        public void setPaid(String paid) {
            this.paid = paid;
        }

        public double getFrom_latitude() {
            return from_latitude;
        }

        public double getFrom_longitude() {
            return from_longitude;
        }

        public double getTo_latitude() {
            return to_latitude;
        }

        public double getTo_longitude() {
            return to_longitude;
        }

        public boolean isIs_drop_off() {
            return is_drop_off;
        }

        public void setIs_drop_off(boolean is_drop_off) {
            this.is_drop_off = is_drop_off;
        }

        public boolean isSendPaidOnServer() {
            return sendPaidOnServer;
        }

        public void setSendPaidOnServer(boolean sendPaidOnServer) {
            this.sendPaidOnServer = sendPaidOnServer;
        }

        public String getReceiver_name() {
            return receiver_name;
        }

        public void setReceiver_name(String receiver_name) {
            this.receiver_name = receiver_name;
        }

        public String getReceiver_number() {
            return receiver_number;
        }

        public void setReceiver_number(String receiver_number) {
            this.receiver_number = receiver_number;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public File getFile_url() {
            return file_url;
        }

        public void setFile_url(File file_url) {
            this.file_url = file_url;
        }
    }
}
