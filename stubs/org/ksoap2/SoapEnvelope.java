/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2-android is not served by any registry): the SOAP 1.1 or
 * 1.2 envelope of one call. bodyOut is written as the Body's one element; the reply's Body element
 * is read into bodyIn.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    /** The element read from the reply's Body. */
    public Object bodyIn;
    /** The element written into the request's Body. */
    public Object bodyOut;
    public int version;
    public String env;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV2003 : ENV;
    }

    /** The request document. */
    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(env).append("\"><v:Header />");
        xml.append("<v:Body>");
        writeBody(xml);
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    protected void writeBody(StringBuilder xml) {
        if (bodyOut != null) {
            // Writes bodyOut as escaped text through String.valueOf, where ksoap2 writes it into
            // the Body as an XML element.
            xml.append(escape(String.valueOf(bodyOut)));
        }
    }

    /** Reads a reply document, positioned before its start, up to its Body's first element. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    bodyIn = parseBody(parser);
                }
                return;
            }
            skip(parser);
        }
        throw new XmlPullParserException("SOAP reply without a Body");
    }

    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Keeps only the element's text, and nextText throws if the element has child elements,
        // where ksoap2 keeps the whole element as a node tree.
        String text = parser.nextText();
        return text;
    }

    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the SOAP reply");
            }
        }
    }

    public static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
