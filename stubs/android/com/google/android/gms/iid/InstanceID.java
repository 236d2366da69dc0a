// Stand-in for Play services' InstanceID (a host program of the device, not served here): the token for a sender is
// made from the scope, the app's package and the sender id, so it is the same on every call.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return scope + ":" + context.getPackageName() + ":" + authorizedEntity;
    }
}
