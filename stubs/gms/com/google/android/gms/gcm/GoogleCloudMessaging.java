// Stand-in for the push client's GoogleCloudMessaging (play-services-gcm is not served): only the
// scope that a token is asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
