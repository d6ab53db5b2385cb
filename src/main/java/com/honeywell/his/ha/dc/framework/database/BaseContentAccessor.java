/*
 * Base for table accessors: keeps a context, makes sure the shared DatabaseHelper exists, and
 * hands inserts and single-column updates to the content resolver.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.honeywell.his.ha.dc.MCSApplication;

public class BaseContentAccessor {

	protected Context appContext;

	public BaseContentAccessor(Context context) {
		super();
		// A null context falls back to the application's context, so a subclass may be built
		// without one.
		if(context == null) {
			context = MCSApplication.getInstance().getApplicationContext();
		}
		this.appContext = context;
		// Make sure the database helper has been created.
		DatabaseHelper.getInstance(context);
	}

	public void insert(Uri uri, ContentValues values) {
		appContext.getContentResolver().insert(uri, values);
	}

	public void update(Uri uri, ContentValues values, String whereColumnName, String whereColumnValue) {
		// Builds "column = ?" with the value bound as an argument. For example, column "name" with
		// value "A" updates the rows where name is 'A'.
		appContext.getContentResolver().update(uri, values, whereColumnName + " = ?", new String[] { whereColumnValue });
	}

}
