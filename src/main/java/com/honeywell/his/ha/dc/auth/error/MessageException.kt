package com.honeywell.his.ha.dc.auth.error

/**
 * MessageException
 */
class MessageException(msg: String) : Exception(msg)
