/*
 * Declares a class with no fields, constructors or methods.
 */
package com.honeywell.his.ha.dc.framework.app;

public class AppConstants {
}
