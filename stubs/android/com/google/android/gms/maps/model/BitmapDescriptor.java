// Stand-in for the Play services Maps BitmapDescriptor (maps is a host service of the device, not served here): the
// image file a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String path;

    BitmapDescriptor(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
