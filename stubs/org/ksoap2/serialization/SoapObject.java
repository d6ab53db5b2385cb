/*
 * Stand-in for ksoap2's SoapObject (ksoap2-android is not served by any registry): one XML element
 * of a SOAP body, with its namespace, its name and its child elements as named properties in order.
 * A leaf property's value is its text.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /**
     * Lookup is by index only; ksoap2's SoapObject also finds a property by name with
     * getProperty(String), which this stub lacks.
     */
    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    /**
     * Writes this element. Its own namespace gets the prefix n0; property names are written as
     * given (callers qualify them with "n0:").
     */
    void write(StringBuilder xml, int depth) {
        String prefix = "n" + depth;
        xml.append('<').append(prefix).append(':').append(name);
        xml.append(" xmlns:").append(prefix).append("=\"").append(SoapEnvelope.escape(namespace)).append("\">");
        for (int i = 0; i < propertyNames.size(); i++) {
            String propertyName = propertyNames.get(i);
            Object value = propertyValues.get(i);
            if (value instanceof SoapObject) {
                ((SoapObject) value).write(xml, depth + 1);
            } else {
                xml.append('<').append(propertyName).append('>');
                xml.append(SoapEnvelope.escape(String.valueOf(value)));
                xml.append("</").append(propertyName).append('>');
            }
        }
        xml.append("</").append(prefix).append(':').append(name).append('>');
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
