// Stand-in for the Play services Maps CameraUpdate (maps is a host service of the device, not served here): a new
// zoom and, unless only the zoom changes, a new target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
