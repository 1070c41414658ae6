package com.brisarix.hpcourierboy.Model;

/**
 * The fields every server answer carries; UIUtils.isSuccess reads errorCode and status.
 */
public class BaseResponseModel {
    private int errorCode;
    private boolean status;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
