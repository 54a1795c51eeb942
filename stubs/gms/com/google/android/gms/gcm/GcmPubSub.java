// Stand-in for the push client's GcmPubSub (play-services-gcm is not served): there is no push
// host here, so a subscription only checks its arguments and is kept by nobody.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GcmPubSub {

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, android.os.Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.isEmpty() || !topic.startsWith("/topics/")) {
            throw new IOException("Invalid subscription: " + topic);
        }
    }
}
