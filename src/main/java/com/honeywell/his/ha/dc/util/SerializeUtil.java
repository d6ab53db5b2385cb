/*
 * Turns a Base64 string back into an object through Java serialization, returning null after
 * logging if decoding or reading fails.
 */
package com.honeywell.his.ha.dc.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class SerializeUtil {

    public static Object deserialize(String value) {
        Object object = null;
        ObjectInputStream ois = null;
        try {
            byte[] arrayIn = Base64.decode(value, Base64.DEFAULT);
            ois = new ObjectInputStream(new ByteArrayInputStream(arrayIn));
            object = ois.readObject();
        } catch (Exception e) {
            Log.log(Log.LogLevel.ERROR, "haha", "SerializeUtil fromString == " + e.toString());
        } finally {
            // Errors on close are ignored, and the object already read is still returned.
            try {
                if (ois!=null) {
                    ois.close();
                }
            }catch (Exception e1){}
        }
        return object;
    }

}
