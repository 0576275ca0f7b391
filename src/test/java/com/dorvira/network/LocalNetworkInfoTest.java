/*
 * Checks the network labels reported by LocalNetworkInfo. label() sets the shadow
 * ConnectivityManager's active network and reads getNetworkType from a new instance. Wi-Fi gives
 * WIFI and a mobile network with the LTE subtype gives LTE. A mobile network with the NR subtype
 * gives UNKNOWN, and no active network gives Disconnect. The second test marks every network as
 * disconnected and expects isNetworkAvailable to be false.
 */
package com.dorvira.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network labels the requests and the usage log carry. */
@RunWith(RobolectricTestRunner.class)
public class LocalNetworkInfoTest {

    static String label(ConnectivityManager cm, NetworkInfo active) {
        shadowOf(cm).setActiveNetworkInfo(active);
        return new LocalNetworkInfo(RuntimeEnvironment.getApplication()).getNetworkType();
    }

    @Test
    public void labelsFollowTheActiveNetwork() {
        // The static mConnectMgr is set to null first, so the instances start without a manager
        // left over from an earlier test's application.
        LocalNetworkInfo.mConnectMgr = null;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED;
        assertEquals("WIFI", label(cm, ShadowNetworkInfo.newInstance(on, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        // The HIPRI mobile type still gets its label from the LTE subtype.
        assertEquals("LTE", label(cm, ShadowNetworkInfo.newInstance(on, ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED)));
        assertEquals("UNKNOWN", label(cm, ShadowNetworkInfo.newInstance(on, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, NetworkInfo.State.CONNECTED)));
        assertEquals("Disconnect", label(cm, null));
    }

    @Test
    public void noConnectedNetworkMeansUnavailable() {
        LocalNetworkInfo.mConnectMgr = null;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow manager comes with default networks, and every one of them is set to
        // DISCONNECTED so none counts as available.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(new LocalNetworkInfo(app).isNetworkAvailable());
    }
}
