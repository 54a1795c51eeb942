package com.dorriza.handlit.utility;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIdListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated; starts the registration service
     * to retrieve the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Refresh work runs in the registration service, which fetches, uploads and stores the new
        // token.
        Intent intent = new Intent(this, MyGcmRegistrationIntentService.class);
        startService(intent);
    }


}
