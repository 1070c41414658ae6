/*
 * Holds the cancel reasons parsed from the answer's result list, each an id with its description;
 * the constructor also lets a reason be built on the device.
 */
package com.brisarix.hpcourierboy.Model;

import java.util.ArrayList;

/**
 * Answer of get_by_default_status: the reasons a courier may give for cancelling.
 */
public class CancelReasonResponseModel extends BaseResponseModel {
    private ArrayList<CancelReasonModel> result;

    public ArrayList<CancelReasonModel> getResult() {
        return result;
    }

    public static class CancelReasonModel {
        private String id, description;

        public CancelReasonModel(String id, String description) {
            this.id = id;
            this.description = description;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }
}
