/*
 * parse makes one pass over the pull events, keeping a stack of open nodes and a parallel stack of
 * text buffers. A start tag creates a node and attaches it to the node on top of the stack, or
 * makes it the root when the stack is empty. Text goes into the top buffer, and an end tag pops
 * both stacks and stores the trimmed text.
 */
package com.brivaza.bfsdk.adapters;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small element tree read with Android's XmlPullParser, namespaces on: tag and attribute names
 * are local names, without their prefix ("vmap:AdBreak" is "AdBreak").
 */
public class XML {

    public static class XMLNode {
        private final String tagName;
        private final Map<String, String> attributes = new LinkedHashMap<>();
        private final List<XMLNode> children = new ArrayList<>();
        /**
         * Stays empty until the element's end tag fills it.
         */
        private String text = "";

        XMLNode(String tagName) {
            this.tagName = tagName;
        }

        public String getTagName() {
            return tagName;
        }

        public Map<String, String> getAttributes() {
            return attributes;
        }

        /**
         * The element's own text, CDATA included, trimmed; "" when it has none.
         */
        public String getText() {
            return text;
        }

        public List<XMLNode> getChildren() {
            return children;
        }
    }

    /**
     * Parses a document and returns its root element.
     */
    public static XMLNode parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = android.util.Xml.newPullParser();
        // Namespace processing has to be switched on before input is set and parsing begins.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));

        XMLNode root = null;
        Deque<XMLNode> open = new ArrayDeque<>();
        Deque<StringBuilder> texts = new ArrayDeque<>();
        // next() skips comments and processing instructions, so only tags and text reach the
        // switch.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    XMLNode node = new XMLNode(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (open.isEmpty()) {
                        root = node;
                    } else {
                        open.peek().children.add(node);
                    }
                    open.push(node);
                    texts.push(new StringBuilder());
                    break;
                }
                case XmlPullParser.TEXT:
                    // next() reports CDATA sections as TEXT as well.
                    if (!texts.isEmpty()) texts.peek().append(parser.getText());
                    break;
                case XmlPullParser.END_TAG:
                    // Both stacks are pushed and popped together, so they stay the same depth.
                    // Example: "  hi \n" is stored as "hi".
                    open.pop().text = texts.pop().toString().trim();
                    break;
            }
        }

        if (root == null) {
            // A document that holds no element at all ends up here.
            throw new XmlPullParserException("No root element");
        }
        return root;
    }
}
