/*
 * Stand-in for ksoap2's HeaderProperty (ksoap2-android is not served by any registry): one HTTP
 * header of a SOAP call, a name and its value.
 */
package org.ksoap2;

public class HeaderProperty {
    private final String key;
    private final String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
