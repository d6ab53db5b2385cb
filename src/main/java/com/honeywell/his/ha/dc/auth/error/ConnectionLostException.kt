/*
 * Exception carrying the same localized connection_failed message as ConnectionFailedException.
 */
package com.honeywell.his.ha.dc.auth.error

import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.R

class ConnectionLostException : Exception(MCSApplication.getInstance().getString(R.string.connection_failed))
