/*
 * Tracks the device's current network as a process-wide singleton and exposes it four ways: a
 * transport code, a coarse name such as Wifi or 4G, a LiveData of transport changes, and the
 * latest DNS servers. init stores the application context and forces the singleton. Its
 * constructor registers either a network callback (M and above) or a connectivity broadcast
 * receiver. Each event becomes an immutable NetInfo, which setNetInfo filters before publishing.
 * setNetInfo drops unchanged values, can keep a reported Wi-Fi, and posts to LiveData only when
 * the transport changes. Getters read the current NetInfo from an AtomicReference without locking.
 */
package com.transsion.gamecore.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;


import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 用于监控网络状态的类
 */
public class NetStateSync {

    private static final String TAG = "NetStateSync";
    private static final boolean DEBUG = false;

    /**
     * LOST_LABEL is shared by the initial state and toGeneralName, so LOST always carries the same
     * name.
     */
    private static final String LOST_LABEL = "Lost";

    /**
     * This LiveData carries only transport codes, starting with the LOST value the constructor
     * posts.
     */
    private final MutableLiveData<Integer> networkTypeLiveData = new MutableLiveData<>();
    /**
     * Starts as LOST, so the getters never return null before the first network event.
     */
    private final AtomicReference<NetInfo> netInfoRef = new AtomicReference<>(new NetInfo(NetworkType.LOST, 0, LOST_LABEL));

    /**
     * Guarded by its own monitor: the callback replaces the contents and getDnsServers copies them
     * under that lock. Below M it stays empty, because only the network callback fills it.
     */
    private final List<String> dnsServers = new ArrayList<>();

    /**
     * The application context, from the first init call (the pay and the ad start-ups both make it).
     */
    private static volatile Context context;

    /**
     * Runs once, on the first getInstance call. init must already have supplied the context.
     */
    private NetStateSync() {
        // postValue is used because the first getInstance call may happen off the main thread.
        networkTypeLiveData.postValue(NetworkType.LOST);
        // register runs during the holder's static initialization, so it uses this instance
        // directly and must not call getInstance.
        register();
    }

    /**
     * 获取本对象
     */
    private static NetStateSync getInstance() {
        // The holder class makes creation lazy, and the class loader makes it happen only once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * init, 初始化，以提前获取网络状态
     */
    public static void init(Context appContext) {
        // Only the first call stores a context, and later calls with another context keep the
        // first one.
        if (context == null) {
            context = appContext.getApplicationContext();
        }
        // Forces the singleton now so monitoring starts early. A getter reached before any init
        // builds the singleton with a null context and throws.
        getInstance();
    }

    /**
     * 网络类型改变的通知
     */
    public static LiveData<Integer> getNetStateLiveData() {
        // Observers receive only transport codes. Subtype or name changes need getNetGeneralName.
        return getInstance().networkTypeLiveData;
    }

    public static int getNetState() {
        // One of the NetworkType transport codes, LOST until a network is reported.
        return getInstance().netInfoRef.get().transport;
    }

    public static String getNetGeneralName() {
        return getInstance().netInfoRef.get().generalName;
    }

    public static List<String> getDnsServers() {
        NetStateSync monitor = getInstance();
        // Returns a copy under the same lock the callback uses, so callers can iterate while the
        // list is being replaced.
        synchronized (monitor.dnsServers) {
            return new ArrayList<>(monitor.dnsServers);
        }
    }

    private void register() {
        // From M on, state comes only from the network callback and stays LOST until onAvailable.
        // Before M, it is read once right away and again on each connectivity broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The request matches networks with either transport; other transports are not
            // reported here.
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkType.TRANSPORT_CELLULAR).addTransportType(NetworkType.TRANSPORT_WIFI).build();
            // No reference to the callback is kept, so it stays registered for the life of the
            // process.
            connectivityManager.registerNetworkCallback(request, new NetworkCallbackListener());
        } else {//动态注册
            // The first read happens before registering, so getters report real state without
            // waiting for a broadcast.
            refresh(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver, like the callback, is never kept, so it stays registered for the life
            // of the process.
            context.registerReceiver(new ConnectivityReceiver(), filter);
        }
    }

    private void refresh(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // refresh runs only below M, where null network arguments make buildNetInfo read the
        // active network. keepWifi is false, so the active network always replaces the stored one.
        setNetInfo(buildNetInfo(connectivityManager, null, null), false);
    }

    /**
     * With keepWifi, a reported Wi-Fi is not replaced by another network's update (capability
     * changes arrive for every tracked network). Updates after a network leaves pass false, so
     * the network that stays is reported.
     */
    private void setNetInfo(NetInfo info, boolean keepWifi) {
        NetInfo old = netInfoRef.get();
        // Equal info is ignored, so repeated callbacks post nothing.
        if (Objects.equals(old, info)) {
            return;
        }
        //exclude for last online network.
        if (keepWifi && old != null && old.transport == NetworkType.TRANSPORT_WIFI && info.transport != NetworkType.LOST && info.transport != NetworkType.TRANSPORT_WIFI) {
            return;
        }

        netInfoRef.set(info);
        // LiveData fires only when the transport changes. Subtype or name changes update
        // netInfoRef silently.
        if (old == null || old.transport != info.transport) {
            // postValue works from callback threads. Several changes posted before the main thread
            // runs can reach observers as only the last value.
            networkTypeLiveData.postValue(info.transport);
        }
    }

    /**
     * 按网络类型和制式归类为 Lost / Wifi / 2G / 3G / 4G / Unknown / Others
     */
    private static String toGeneralName(int transport, int subType, String subTypeName) {
        // Example: cellular with NETWORK_TYPE_LTE gives 4G. A cellular subtype not in the switch,
        // whose name is not WCDMA or CDMA2000, gives Unknown. TRANSPORT_OTHER gives Others.
        if (transport == NetworkType.LOST) {
            return LOST_LABEL;
        } else if (transport == NetworkType.TRANSPORT_WIFI) {
            return "Wifi";
        } else if (transport == NetworkType.TRANSPORT_CELLULAR) {
            String generalName = null;
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // UNKNOWN leaves the name unset, so it falls through to the subtype-name check
                    // below.
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    generalName = "2G";
                    break;

                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    generalName = "3G";
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    generalName = "4G";
                    break;
            }

            // Subtype ids not listed above still count as 3G when the subtype name is WCDMA or
            // CDMA2000. Otherwise cellular is reported as Unknown.
            if (generalName == null && (
                    "WCDMA".equalsIgnoreCase(subTypeName)
                            || "CDMA2000".equalsIgnoreCase(subTypeName)
            )) {
                generalName = "3G";
            }

            if (generalName == null) {
                generalName = "Unknown";
            }
            return generalName;
        } else {
            return "Others";
        }
    }

    @NonNull
    private static NetInfo buildNetInfo(ConnectivityManager connectivityManager, Network network, NetworkCapabilities capabilities) {
        // A null network gives LOST. Below M, the network arguments are ignored and the active
        // network is read instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // These defaults describe LOST and are returned unchanged when the network or its
            // capabilities are missing.
            int transport = NetworkType.LOST;
            int subType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            String subTypeName = null;
            if (network != null) {
                // Capabilities are fetched only when the caller gave none. They may still be null
                // for a network that has gone, which leaves LOST.
                if (capabilities == null) {
                    capabilities = connectivityManager.getNetworkCapabilities(network);
                }

                if (capabilities != null) {
                    // Wi-Fi is checked first, so a network with both transports counts as Wi-Fi.
                    // Only cellular reads a subtype and subtype name.
                    if (capabilities.hasTransport(NetworkType.TRANSPORT_WIFI)) {
                        transport = NetworkType.TRANSPORT_WIFI;
                    } else if (capabilities.hasTransport(NetworkType.TRANSPORT_CELLULAR)) {
                        transport = NetworkType.TRANSPORT_CELLULAR;
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        // A null NetworkInfo leaves the subtype UNKNOWN, which toGeneralName names
                        // Unknown.
                        if (networkInfo != null) {
                            subType = networkInfo.getSubtype();
                            subTypeName = networkInfo.getSubtypeName();
                        }
                    } else {
                        // A network with neither transport maps to TRANSPORT_OTHER, named Others.
                        transport = NetworkType.TRANSPORT_OTHER;
                    }
                }
            }
            return new NetInfo(transport, subType, toGeneralName(transport, subType, subTypeName));
        } else {
            return buildActiveNetInfo(connectivityManager);
        }
    }

    @NonNull
    @SuppressWarnings("deprecation")
    private static NetInfo buildActiveNetInfo(ConnectivityManager connectivityManager) {
        int transport = NetworkType.LOST;
        int subType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        String subTypeName = null;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing or unavailable active network stays LOST with subtype UNKNOWN.
        if (networkInfo != null && networkInfo.isAvailable()) {
            int type = networkInfo.getType();
            // The subtype is read for every type, but toGeneralName uses it only for cellular.
            subType = networkInfo.getSubtype();
            subTypeName = networkInfo.getSubtypeName();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                transport = NetworkType.TRANSPORT_CELLULAR;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                transport = NetworkType.TRANSPORT_WIFI;
            } else {
                transport = NetworkType.TRANSPORT_OTHER;
            }

        }
        return new NetInfo(transport, subType, toGeneralName(transport, subType, subTypeName));
    }

    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast re-reads the active network, and setNetInfo drops the result when
            // nothing changed.
            getInstance().refresh(context);
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {
        /**
         * Tracked networks in arrival order. The first entry decides the reported state.
         */
        private final ArrayList<Network> networks = new ArrayList<>();
        /**
         * The field initializer reads the outer static context, so the listener can only be built
         * after init has set it.
         */
        private final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        /**
         * Networks not being tracked are ignored. When the last one leaves, state becomes LOST;
         * otherwise the oldest remaining network is reported.
         */
        private void onNetworkGone(String action, Network network, Integer param) {
            // remove compares with Network.equals, so a network already removed by onLosing turns
            // the later onLost into a no-op.
            if (!networks.remove(network)) {
                return;
            }
            if (networks.isEmpty()) {
                setNetInfo(buildNetInfo(connectivityManager, null, null), false);
            } else {
                // No capabilities are passed, so buildNetInfo fetches them. If the remaining
                // network has also gone, they come back null and LOST is reported.
                setNetInfo(buildNetInfo(connectivityManager, networks.get(0), null), false);
            }
        }

        @Override
        public void onAvailable(Network network) {
            // A repeated onAvailable for a tracked network changes nothing.
            if (networks.contains(network)) {
                return;
            }
            int size = networks.size();
            networks.add(network);
            // Only the first tracked network sets state on arrival. Later ones take over only
            // after earlier ones leave.
            if (size <= 0) {
                // Example: Wi-Fi arrives first and is reported, then cellular arrives and is only
                // added. When Wi-Fi is lost, cellular becomes networks.get(0) and is reported.
                setNetInfo(buildNetInfo(connectivityManager, network, null), false);
            }
        }

        @Override
        public void onLosing(Network network, int param) {
            // onLosing counts as gone at once, even before onLost arrives.
            onNetworkGone("onLosing", network, param);
        }

        @Override
        public void onLost(Network network) {
            onNetworkGone("onLost", network, null);
        }

        @Override
        public void onUnavailable() {
            // This sets LOST without clearing networks, so a later loss of a tracked network still
            // reports the next one.
            setNetInfo(buildNetInfo(connectivityManager, null, null), false);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // Applies to any network, not only the first tracked one, so it can overwrite the
            // state set from networks.get(0).
            setNetInfo(buildNetInfo(connectivityManager, network, networkCapabilities), true);
        }


        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            // The list is replaced on every link change of any network, so the last network
            // reported wins.
            List<InetAddress> dnsList = linkProperties.getDnsServers();
            synchronized (dnsServers) {
                dnsServers.clear();
                for (InetAddress entry : dnsList) {
                    // Each server is stored as its numeric address text.
                    String ip = entry.getHostAddress();
                    entry.getHostName();
                    dnsServers.add(ip);
                }
            }
        }
    }

    private static class SingletonHolder {
        /**
         * Creating it registers the listeners, so the first access also starts monitoring.
         */
        private static final NetStateSync INSTANCE = new NetStateSync();
    }

    /**
     * NetInfo is immutable, so one instance can be shared through netInfoRef and compared by
     * value.
     */
    private static class NetInfo {
        private final int transport, subType;
        private final String generalName;

        private NetInfo(int transport, int subType, String generalName) {
            this.transport = transport;
            this.subType = subType;
            this.generalName = generalName;
        }


        /**
         * Compares all three fields, which lets setNetInfo drop unchanged updates. hashCode uses
         * the same fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || NetInfo.class != o.getClass()) {
                return false;
            }

            NetInfo info = (NetInfo) o;

            if (transport != info.transport) {
                return false;
            }
            if (subType != info.subType) {
                return false;
            }
            return Objects.equals(generalName, info.generalName);
        }

        @Override
        public int hashCode() {
            int result = transport;
            // Uses the usual 31-multiplier combination, where a null name contributes 0, matching
            // how equals treats null.
            result = 31 * result + subType;
            result = 31 * result + (generalName != null ? generalName.hashCode() : 0);
            return result;
        }

        @Override
        @NonNull
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("NetInfo{")
                    .append("transport=")
                    .append(transport)
                    .append(", subType=")
                    .append(subType)
                    .append(", generalName='")
                    .append(generalName)
                    .append('\'')
                    .append('}');
            return sb.toString();
        }
    }
}
