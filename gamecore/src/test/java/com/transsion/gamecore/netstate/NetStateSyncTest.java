/*
 * Feeds Robolectric networks into the callback that NetStateSync.init registers. With Wi-Fi and
 * cellular both up, the general name is "Wifi". After Wi-Fi is lost, the state falls back to
 * cellular.
 */
package com.transsion.gamecore.netstate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetStateSyncTest {

    @Test
    public void reportsCellularOnceWifiIsLost() {
        Application app = RuntimeEnvironment.getApplication();
        NetStateSync.init(app);
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        // The ids only need to differ, so that the shadow keeps separate capabilities for each
        // network.
        Network wifi = ShadowNetwork.newInstance(101);
        Network cellular = ShadowNetwork.newInstance(102);
        shadowOf(connectivityManager).setNetworkCapabilities(wifi, new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build());
        shadowOf(connectivityManager).setNetworkCapabilities(cellular, new NetworkCapabilities.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build());
        // Takes the first callback the shadow holds. This must be the one that init registered
        // above.
        ConnectivityManager.NetworkCallback callback =
                shadowOf(connectivityManager).getNetworkCallbacks().iterator().next();

        callback.onAvailable(wifi);
        // Cellular arriving after Wi-Fi does not replace it, so the assert below proves that Wi-Fi
        // wins while both are up.
        callback.onAvailable(cellular);
        assertEquals("Wifi", NetStateSync.getNetGeneralName());

        callback.onLost(wifi);
        assertEquals(NetworkType.TRANSPORT_CELLULAR, NetStateSync.getNetState());
    }
}
