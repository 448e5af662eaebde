/*
 * Downloads the device description from its LOCATION URL as one string, then reads the friendly
 * name from it with a regex; the host comes straight from the URL. downloadSpecs must run first,
 * or rawXml stays null and getFriendlyName hands null to the matcher.
 */
package com.tools.tv.remote.samsung;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// A device that answered the SSDP search, known by the LOCATION of its description
public class UPnPDevice {

    private static final Pattern FRIENDLY_NAME = Pattern.compile("<friendlyName>(.*?)</friendlyName>");
    private final String location;
    private String rawXml;

    public UPnPDevice(String location) {
        this.location = location;
    }

    public void downloadSpecs() throws IOException {
        try (Scanner scanner = new Scanner(new URL(location).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so the single token is the
            // whole stream.
            rawXml = scanner.useDelimiter("\\A").next();
        }
    }

    public String getRawXml() {
        return rawXml;
    }

    public String getFriendlyName() {
        Matcher matcher = FRIENDLY_NAME.matcher(rawXml);
        // Takes the first match only. Since . does not cross line breaks here, a name split over
        // lines gives null.
        return matcher.find() ? matcher.group(1) : null;
    }

    public String getHost() {
        return URI.create(location).getHost();
    }
}
