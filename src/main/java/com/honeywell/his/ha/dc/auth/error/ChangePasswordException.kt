/*
 * Marks a login error that LoginHandler reports with nextPage "changePassword".
 */
package com.honeywell.his.ha.dc.auth.error

class ChangePasswordException : Exception()
