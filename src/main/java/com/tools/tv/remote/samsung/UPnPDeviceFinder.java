/*
 * Builds a cold Observable: each subscription sends one SSDP M-SEARCH for every service type to
 * ADDRESS port 1900, then reads answers for SEARCH_MILLIS. It emits a UPnPDevice for each LOCATION
 * not yet seen in that subscription, then completes. The work runs on the subscribing thread and
 * blocks it for the whole window. Any I/O error, including the receive timeout that ends the
 * window, is logged and still ends in onCompleted, never onError.
 */
package com.tools.tv.remote.samsung;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;

// Finds UPnP devices with an SSDP search; each answering device comes once, then the search completes
public class UPnPDeviceFinder {

    // The SSDP address: the multicast group, or the ssdp.address system property
    static final String ADDRESS = System.getProperty("ssdp.address", "239.255.255.250");
    /**
     * Case-insensitive and multiline, so it finds a LOCATION header at the start of any line and
     * takes its value up to the first whitespace.
     */
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final int SEARCH_MILLIS = 3000;

    public Observable<UPnPDevice> observe() {
        return Observable.create(new Observable.OnSubscribe<UPnPDevice>() {
            @Override
            public void call(Subscriber<? super UPnPDevice> subscriber) {
                // Made fresh per subscription, so a new search lists every device again.
                HashSet<String> seen = new HashSet<>();
                byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + ADDRESS + ":1900\r\nMAN: \"ssdp:discover\"\r\n"
                        + "MX: 3\r\nST: ssdp:all\r\n\r\n").getBytes();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(ADDRESS), 1900));
                    long end = System.currentTimeMillis() + SEARCH_MILLIS;
                    // Answers longer than 2048 bytes are cut off, and a LOCATION past that point
                    // is lost.
                    byte[] buffer = new byte[2048];
                    while (System.currentTimeMillis() < end) {
                        // Uses the time left as the timeout, but at least 1 ms, because a timeout
                        // of 0 would make receive wait forever.
                        socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                        // When no answer comes in time, this throws SocketTimeoutException, an
                        // IOException, which ends the loop through the catch.
                        socket.receive(answer);
                        Matcher matcher = LOCATION.matcher(new String(buffer, 0, answer.getLength()));
                        if (matcher.find() && seen.add(matcher.group(1))) {
                            subscriber.onNext(new UPnPDevice(matcher.group(1)));
                        }
                    }
                } catch (IOException e) {
                    Log.d("UPnPDeviceFinder", "Search ended: " + e);
                }
                subscriber.onCompleted();
            }
        });
    }
}
