/*
 * Starts the device HTTP server and announces it on the local network through Android network
 * service discovery, so tools on that network can find it. start briefly binds port 0 to pick a
 * free port and launches HoneDeviceApiServer on that port. It then registers a _hone._tcp. service
 * named after the app and device model, and stop reverses both steps. The server field works as
 * the started flag, since stop acts only while it is non-null.
 */
package tools.hone.library.network;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;

public class HoneServerStarter {
    private static final String TAG = HoneServerStarter.class.getSimpleName();
    private final HoneProtocolDelegate delegate;
    private final String displayName;
    Context context;

    private HoneDeviceApiServer server;
    private NsdManager.RegistrationListener nsdRegistrationListener;
    private NsdServiceInfo serviceInfo;
    private int servicePort;

    public HoneServerStarter(Context context, HoneProtocolDelegate delegate, String appName) {
        this.context = context;
        this.delegate = delegate;
        // This is the name shown to discovering clients; for example, app Demo on model X1 gives
        // "Demo - X1".
        this.displayName = appName + " - " + Build.MODEL;
    }
    public void start() {
        // Registration results arrive asynchronously on this listener and are only logged. The
        // same instance is later passed to unregisterService in stop.
        nsdRegistrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "Registered service. Actual name used: " + serviceInfo.getServiceName());
            }

            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.d(TAG, "Failed to register service");
            }

            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "Unregistered service");
            }

            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.d(TAG, "Service unregistration failed");
            }
        };


        // Get a random open port number
        try {
            // Port 0 makes the system choose a free port. The socket is closed immediately so the
            // HTTP server can bind that number. If this step throws, servicePort keeps its
            // previous value, which is 0 on a first call.
            ServerSocket serverSocket = new ServerSocket(0);
            servicePort = serverSocket.getLocalPort();
            serverSocket.close();
            Log.d(TAG, "port is " + servicePort);
            Log.d(TAG, "ip is " + getLocalIpAddress());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Start a new HTTP server
        try {
            server = new HoneDeviceApiServer(servicePort, delegate);
            // NanoHTTPD binds the socket and accepts connections on its own thread, so start
            // continues straight on to registration.
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
            // nothing listens on the port, so it is not announced
            server = null;
            return;
        }


        Log.i(TAG, "starting nsd");
        serviceInfo  = new NsdServiceInfo();
        serviceInfo.setServiceName(displayName);
        serviceInfo.setServiceType("_hone._tcp.");
        serviceInfo.setPort(servicePort);

        // NsdManager may rename the service on a name conflict, so onServiceRegistered logs the
        // name actually used.
        NsdManager nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, nsdRegistrationListener);

    }

    public void stop() {
        // a server that failed to start was never announced
        if (server != null) {
            NsdManager nsdManager = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
            // The announcement is withdrawn before the server stops. Clearing server afterwards
            // makes a second stop call do nothing.
            nsdManager.unregisterService(nsdRegistrationListener);
            server.stop();
            server = null;
        }

    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns null
     * when none exists or when the interfaces cannot be read, and start uses it only for logging.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.toString());
        }
        return null;
    }
}
