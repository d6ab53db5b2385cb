/*
 * Exception carrying the localized login_label_no_current_login string as its message.
 */
package com.honeywell.his.ha.dc.auth.error

import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.R

class MissingCredentialsException : Exception(MCSApplication.getInstance().getString(R.string.login_label_no_current_login))
