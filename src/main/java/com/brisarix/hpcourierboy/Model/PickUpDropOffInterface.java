package com.brisarix.hpcourierboy.Model;

/**
 * Implemented by the orders list; MainActivity and the order screens report back through it.
 */
public interface PickUpDropOffInterface {
    void notifyList();

    void increasePageNumber(boolean isDropOff);

    void updateCanLoadMore(boolean isDropOff, boolean canLoadMore);

    void modelStatusChanged(PickUpDropOffResponseModel.PickUpDropOffModel pickUpDropOffModel);
}
