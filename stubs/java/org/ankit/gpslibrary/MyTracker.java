// Stand-in for the gpslibrary's MyTracker (not served here): on creation it reads the device's
// location (the newest last-known fix of the enabled LocationManager providers), looks its address
// up with Android's Geocoder where that answers, and finds the device's IP and MAC address from
// its network interfaces. Whatever it cannot find stays null (location 0, 0).

package org.ankit.gpslibrary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class MyTracker {

    public String address;
    public String cityName;
    public String state;
    public String countryName;
    public String countryCode;
    public String ipAddress;
    public String macAddress;

    private Location location;
    private double latitude;
    private double longitude;

    public MyTracker(Context context) {
        readLocation(context);
        readAddress(context);
        readNetwork();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Location getLocation() {
        return location;
    }

    private void readLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                    location = fix;
                }
            }
        } catch (SecurityException e) {
            // no location permission: nothing to read
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    private void readAddress(Context context) {
        if (location == null || !Geocoder.isPresent()) return;
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (found == null || found.isEmpty()) return;
            Address a = found.get(0);
            address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            cityName = a.getLocality();
            state = a.getAdminArea();
            countryName = a.getCountryName();
            countryCode = a.getCountryCode();
        } catch (IOException | IllegalArgumentException e) {
            // the geocoder did not answer
        }
    }

    /** The first interface that is up, not loopback and has an IPv4 address gives both. */
    private void readNetwork() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) return;
            for (NetworkInterface nif : Collections.list(interfaces)) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress inet : Collections.list(nif.getInetAddresses())) {
                    if (inet instanceof Inet4Address) {
                        ipAddress = inet.getHostAddress();
                        byte[] mac = nif.getHardwareAddress();
                        if (mac != null && mac.length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (byte b : mac) {
                                if (sb.length() > 0) sb.append(':');
                                sb.append(String.format(Locale.US, "%02X", b));
                            }
                            macAddress = sb.toString();
                        }
                        return;
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
    }
}
