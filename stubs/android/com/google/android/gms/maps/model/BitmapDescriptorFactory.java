// Stand-in for the Play services Maps BitmapDescriptorFactory (maps is a host service of the device, not served here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(absolutePath);
    }
}
