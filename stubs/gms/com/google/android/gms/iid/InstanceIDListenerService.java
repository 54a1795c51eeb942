// Stand-in for the push client's InstanceIDListenerService (play-services-gcm is not served): the
// push host calls onTokenRefresh when the app's token changes.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
