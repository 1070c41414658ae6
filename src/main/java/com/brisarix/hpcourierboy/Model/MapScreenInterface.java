package com.brisarix.hpcourierboy.Model;

/**
 * Implemented by the map; MainActivity calls it once the orders have been fetched.
 */
public interface MapScreenInterface {
    void updateMapScreen();
}
