/*
 * Stores user credentials in the provider's user table and reads them back as UserCredential
 * objects. Both lookups take only the first matching row and read every UserCredential.KEYS column
 * by name as a string. They return null when nothing matches. queryUserByNameAndHost then also
 * checks the stored connection port against the requested one.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.auth.model.UserCredential;

import java.util.HashMap;

/***
 * This is the DAO class for the user table.
 */
public class UserDao extends BaseContentAccessor {
    public static Uri userUri = Uri.parse("content://com.honeywell.his.ha.dc.provider.dcContentProvider/user");

    public UserDao(Context context)
    {
        super(context);
    }

    /**
     * Deletes every row with this user name, whatever its host.
     */
    public void deleteUser(String userName){
        appContext.getContentResolver().delete(userUri, "userName=?",
                new String[]{userName});
    }

    /**
     * If several rows are marked default, only the first one in the provider's unsorted order is
     * returned. No match returns null.
     */
    public UserCredential queryDefaultUser() {
        ContentResolver contentResolver = appContext.getContentResolver();
        UserCredential user = null;

        Cursor cursor = contentResolver.query(userUri, null,
                "isDefault=?",
                new String[]{"1"}, null);

        if (cursor != null) {
            if(cursor.getCount() != 0) {
                cursor.moveToNext();
                HashMap<String, Object> userColumnMap = new HashMap<>();

                for (int i = 0; i < UserCredential.KEYS.length; i++) {
                    // Every key is read as a string, numeric columns included, so UserCredential
                    // gets text for fields such as connectionPort.
                    userColumnMap.put(UserCredential.KEYS[i],
                            cursor.getString(cursor.getColumnIndex(UserCredential.KEYS[i])));
                }
                user = new UserCredential(userColumnMap);
            }
            cursor.close();
        }

        return user;
    }

    /**
     * Like queryDefaultUser, this reads columns by name, since UserCredential.KEYS does not follow
     * the table's column order.
     */
    public UserCredential queryUserByNameAndHost(String userName, String host, int connectionPort){
        ContentResolver contentResolver = appContext.getContentResolver();
        UserCredential user = null;

        Cursor cursor = contentResolver.query(userUri, null,
                "userName=? AND host=?",
                new String[]{userName, host}, null);

        if (cursor != null) {
            if(cursor.getCount() != 0) {
                cursor.moveToNext();
                HashMap<String, Object> userColumnMap = new HashMap<>();

                for (int i = 0; i < UserCredential.KEYS.length; i++) {
                    userColumnMap.put(UserCredential.KEYS[i],
                            cursor.getString(cursor.getColumnIndex(UserCredential.KEYS[i])));
                }
                user = new UserCredential(userColumnMap);
            }
            cursor.close();
        }
        // a stored port of 0 matches any requested connection port
        if(user == null ||
                user.getConnectionPort() == 0 ||
                user.getConnectionPort() == connectionPort){
            // A stored port of 8080 with a requested 443 falls to the else branch and gives null.
            // A stored 0 is returned for any request, and a missing row returns null here.
            return user;
        }
        else{
            return null;
        }
    }

    /**
     * A user is skipped only when the name and the email are both empty, so one of them is enough.
     * The password, salt and password_h values are written as the getters return them, with
     * nothing applied here. A null user throws NullPointerException.
     */
    public void insertUser(UserCredential user) {
        if(StringUtil.isEmpty(user.getUserName()) && StringUtil.isEmpty(user.getUserEmail())){
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userName", user.getUserName());
        cv.put("userEmail", user.getUserEmail());
        cv.put("phoneNumber", user.getPhoneNumber());
        cv.put("imei", user.getIMEI());
        cv.put("password", user.getPassword());
        cv.put("salt", user.getSalt());
        cv.put("password_h", user.getPasswordH());
        cv.put("host", user.getHost());
        cv.put("timestamp", user.getTimestamp());
        cv.put("isDefault", user.getIsDefault());
        cv.put("connectionPort", user.getConnectionPort());

        insert(userUri, cv);
    }
}
