// Stand-in for the Play services Maps OnMapReadyCallback (maps is a host service of the device, not served here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
