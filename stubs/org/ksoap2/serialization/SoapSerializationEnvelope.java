/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2-android is not served by any registry):
 * writes a SoapObject as the request body and reads the reply's body element back into a
 * SoapObject whose properties are its child elements (text for leaves, SoapObject otherwise).
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Values are written without xsi:type attributes; this stand-in writes none in any case. */
    public boolean implicitTypes;
    /** .NET-style encoding; this stand-in writes plain elements in any case. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The reply's result: null for an empty body, its one property, or the body element itself
     * when it holds several.
     */
    public Object getResponse() throws IOException {
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        // ksoap2 returns a Vector of the property values when there are several; this stub returns
        // the body SoapObject itself.
        return body.getPropertyCount() == 1 ? body.getProperty(0) : body;
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        if (bodyOut instanceof SoapObject) {
            ((SoapObject) bodyOut).write(xml, 0);
        } else {
            super.writeBody(xml);
        }
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object element = parseElement(parser);
        return element instanceof SoapObject ? element : new SoapObject(parser.getNamespace(), parser.getName());
    }

    /** One element: text for a leaf, else a SoapObject of its child elements. */
    private Object parseElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, parseElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of the SOAP reply");
            }
        }
        // A leaf becomes a plain String here, where ksoap2 gives a SoapPrimitive.
        return object.getPropertyCount() == 0 ? text.toString() : object;
    }
}
