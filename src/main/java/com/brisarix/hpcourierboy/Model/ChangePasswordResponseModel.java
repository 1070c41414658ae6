package com.brisarix.hpcourierboy.Model;

/**
 * Answer of change_password and update_device_token: only the common fields.
 */
public class ChangePasswordResponseModel extends BaseResponseModel {
}
