/*
 * Builds one VMAP ad break from a parsed XML node. The constructor reads timeOffset and breakId
 * from attributes, then hands the first Extensions child with type VolarAdBreakExtension to
 * parseBFExtension. That method fills the roll type, count, interval, content skip and a weighted
 * list of ad sources. getVAST later picks one source at random by weight and returns its URL with
 * fixed values in place of the known placeholders.
 */
package com.brivaza.bfsdk.models.vmap;

import com.brivaza.bfsdk.adapters.DateParser;
import com.brivaza.bfsdk.adapters.XML;
import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdBreak extends BFModel {

    private enum BreakType { Linear };
    private enum RollType { Preroll, Midroll, Postroll }

    private final BreakType breakType;
    private final long timeOffset;
    private final String breakId;
    private int count;
    private long interval;
    private long contentSkip;
    private RollType roll;
    private final List<AdSource> sources = new ArrayList<AdSource>();

    /**
     * Every break is recorded as Linear whatever the XML says.
     */
    public AdBreak(XML.XMLNode breakData) {
        Map<String, String> attr = breakData.getAttributes();

        breakType = BreakType.Linear;

        String to = attr.get("timeOffset");
        if (to != null) {
            // The attribute is parsed with DateParser using an hours:minutes:seconds.hundredths
            // pattern, and the getTime() of the result is stored.
            timeOffset = DateParser.parse(to, "HH':'mm':'ss'.'SS").getTime();
        } else {
            // A value of -1 means the attribute was absent.
            timeOffset = -1;
        }

        breakId = attr.get("breakId");

        List<XML.XMLNode> children = breakData.getChildren();
        int size = children.size();
        for (int m=0; m < size; ++m) {
            XML.XMLNode kid = children.get(m);
            String tagName = kid.getTagName();
            switch (tagName) {
                case "Extensions": {
                    List<XML.XMLNode> extensionKids = kid.getChildren();
                    int extensionKidCount = extensionKids.size();
                    for (int i=0; i < extensionKidCount; i++) {
                        XML.XMLNode extensionKid = extensionKids.get(i);
                        // An extension child with no type attribute makes get return null, which
                        // throws here.
                        if (extensionKid.getAttributes().get("type").equals("VolarAdBreakExtension")) {
                            parseBFExtension(extensionKid);
                            // Only the first matching extension is parsed; later ones in the same
                            // Extensions node are skipped.
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles Roll, Count, Interval, ContentSkip and AdSource children and ignores other tags.
     * Each AdSource appends to sources in document order.
     */
    private void parseBFExtension(XML.XMLNode breakExt) {
        List<XML.XMLNode> children = breakExt.getChildren();
        int size = children.size();
        for (int m=0; m < size; ++m) {
            XML.XMLNode node = children.get(m);
            Map<String, String> attr = node.getAttributes();
            switch (node.getTagName()) {
                case "Roll": {
                    // Only the exact text "pre-roll" counts as pre-roll; any other Roll text
                    // becomes Midroll. Postroll is never assigned here. Without a Roll element,
                    // roll stays null and both isPreroll and isMidroll return false.
                    if (node.getText().equals("pre-roll")) {
                        roll = RollType.Preroll;
                    } else {
                        roll = RollType.Midroll;
                    }
                }
                break;
                // Non-numeric text throws NumberFormatException.
                case "Count": count = Integer.valueOf(node.getText()); break;
                case "Interval": interval = DateParser.parse(node.getText(), "HH':'mm':'ss'.'SS").getTime(); break;
                case "ContentSkip": contentSkip = DateParser.parse(node.getText(), "HH':'mm':'ss'.'SS").getTime(); break;
                case "AdSource": {
                    int weight = Integer.valueOf(attr.get("weight"));
                    // The URL is taken from the text of the source's first child element.
                    String url = node.getChildren().get(0).getText();
                    sources.add(new AdSource(weight, url));
                    break;
                }
            }
        }
    }

    public boolean isPreroll() { return roll == RollType.Preroll; }
    public boolean isMidroll() { return roll == RollType.Midroll; }
    public BreakType getBreakType() { return breakType; }
    public long getTimeOffset() { return timeOffset; }
    public String getBreakId() { return breakId; }
    public int getCount() { return count; }
    public long getInterval() { return interval; }
    public long getContentSkip() { return contentSkip; }

    /**
     * Returns null when there are no sources, because the total is 0 and the loop never runs.
     */
    public String getVAST() {
        AdSource result = null;
        double totalWeight = 0;
        for (int i=0; i < sources.size(); ++i) {
            totalWeight += sources.get(i).getWeight();
        }
        // Pick a source at random, weighted by each source's weight
        Random rand = new Random();
        double chosenWeight = rand.nextDouble() * totalWeight;
        for (int i=0; i < sources.size(); ++i) {
            // The pick works by subtracting weights from the total until it drops to chosenWeight
            // or below. With weights 1 and 3, the total is 4 and chosenWeight falls in [0,4).
            // After the first source the total is 3, so the first source is chosen only when
            // chosenWeight is at least 3, a chance of 1 in 4. Otherwise the total reaches 0 and
            // the second source is chosen.
            totalWeight -= sources.get(i).getWeight();
            if (totalWeight <= chosenWeight) {
                result = sources.get(i);
                break;
            }
        }
        // A break without sources has no VAST.
        if (result == null) {
            return null;
        }
        String url = result.getUrl();
        // replaceAll takes a regex, so the opening bracket is escaped to match literally. Each
        // placeholder becomes a fixed string.
        url = url.replaceAll("\\[referrer_url]", "bfsdk");
        url = url.replaceAll("\\[description_url]", "bfsdk");
        url = url.replaceAll("\\[timestamp]", "123123");
        url = url.replaceAll("\\[CACHEBREAKER]", "123123");
        return url;
    }

    private class AdSource {
        private final int weight;
        private final String url;

        AdSource(int weight, String url) {
            this.weight = weight;
            this.url = url;
        }

        public int getWeight() { return weight; }
        String getUrl() { return url; }
    }
}
