/*
 * Makes one pass over the root's direct children. Extensions children are scanned for GeoLocation
 * entries, each AdBreak child is appended in document order, and any other tag is skipped. The
 * constructor fills every field through parseGeoLocationExtension and the AdBreak list, and
 * nothing else in this class changes them afterwards.
 */
package com.brivaza.bfsdk.models.vmap;

import com.brivaza.bfsdk.adapters.XML;
import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A VMAP document built from its root element. The geo-location settings come from the
 * document-level extension of type "GeoLocation"; an absent flag is false and an absent
 * IpAddress or GoogleMapsApiKey is null. Each AdBreak child becomes an AdBreak.
 */
public class VMAP extends BFModel {

    private String ipAddress;
    private String googleMapsApiKey;
    private boolean usePaidGeoLocation;
    private boolean usePaidGeoCoding;
    private boolean allowUntrustedGeoLocation;
    private boolean allowIpLookup;
    private final List<AdBreak> adBreaks = new ArrayList<AdBreak>();

    public VMAP(XML.XMLNode root) {
        List<XML.XMLNode> children = root.getChildren();
        int size = children.size();
        for (int m=0; m < size; ++m) {
            XML.XMLNode kid = children.get(m);
            switch (kid.getTagName()) {
                case "Extensions": {
                    List<XML.XMLNode> extensions = kid.getChildren();
                    int extensionCount = extensions.size();
                    for (int i=0; i < extensionCount; i++) {
                        XML.XMLNode extension = extensions.get(i);
                        // Comparing from the literal means an extension with no type attribute is
                        // skipped instead of failing. If several GeoLocation extensions appear,
                        // each is parsed in turn, and later values overwrite earlier ones.
                        if ("GeoLocation".equals(extension.getAttributes().get("type"))) {
                            parseGeoLocationExtension(extension);
                        }
                    }
                }
                // Ends the Extensions case so it does not fall through into the AdBreak case.
                break;
                case "AdBreak": adBreaks.add(new AdBreak(kid)); break;
            }
        }
    }

    private void parseGeoLocationExtension(XML.XMLNode geoExt) {
        List<XML.XMLNode> children = geoExt.getChildren();
        int size = children.size();
        for (int m=0; m < size; ++m) {
            XML.XMLNode node = children.get(m);
            String text = node.getText();
            switch (node.getTagName()) {
                // A repeated tag keeps its last value, since each match simply overwrites the
                // field.
                case "IpAddress": ipAddress = text; break;
                case "GoogleMapsApiKey": googleMapsApiKey = text; break;
                // Boolean.parseBoolean is true only for "true" in any letter case; "1", "yes",
                // empty text or null all give false.
                case "UsePaidGeoLocation": usePaidGeoLocation = Boolean.parseBoolean(text); break;
                case "UsePaidGeoCoding": usePaidGeoCoding = Boolean.parseBoolean(text); break;
                case "AllowUntrustedGeoLocation": allowUntrustedGeoLocation = Boolean.parseBoolean(text); break;
                case "AllowIpLookup": allowIpLookup = Boolean.parseBoolean(text); break;
            }
        }
    }

    /**
     * The device's public IP as the server saw it, or null when the VMAP gives none.
     */
    public String getIpAddress() { return ipAddress; }
    public String getGoogleMapsApiKey() { return googleMapsApiKey; }
    public boolean usePaidGeoLocation() { return usePaidGeoLocation; }
    public boolean usePaidGeoCoding() { return usePaidGeoCoding; }
    public boolean allowUntrustedGeoLocation() { return allowUntrustedGeoLocation; }
    public boolean allowIpLookup() { return allowIpLookup; }
    public List<AdBreak> getAdBreaks() { return adBreaks; }
}
