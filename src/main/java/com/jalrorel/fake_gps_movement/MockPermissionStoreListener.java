/*
 * Inherits all behaviour from StorePageListener, passing the activity through unchanged.
 */
package com.jalrorel.fake_gps_movement;

/**
 * "Store Page" of the mock location permission dialog: opens the same page as the help dialog's.
 */
class MockPermissionStoreListener extends StorePageListener {

    MockPermissionStoreListener(final MapsActivity activity) {
        super(activity);
    }

}
