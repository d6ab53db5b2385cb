/*
 * Stands for a record holding no items; isEmpty always returns true.
 */
package com.honeywell.his.ha.dc.status;

public class EmptyDatalogRecord extends Record {

	@Override
	public Record copy() {
		return null;
	}
	
	@Override
	public boolean isEmpty(){
		return true;
	}
}
