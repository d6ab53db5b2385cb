/*
 * Wraps an untyped ArrayList. get casts the element to whatever type the caller assigns it to, and
 * returns null instead of throwing for an index at or past the end.
 */
package com.honeywell.his.device.command;

import java.util.ArrayList;
import java.util.List;

public class ParamList<T> {

    List list = new ArrayList();

    public void add(T object) {
        list.add(object);
    }

    public void clear() {
        list.clear();
    }

    public <V> V get(int location) {
        if (list.size() > location)
            return (V) list.get(location);
        else {
            return null;
        }
    }

    public int size() {
        return list.size();
    }

    public int indexOf(Object object){

        return list.indexOf(object);
    }

    /**
     * Removes and then inserts at the same position, so location must already exist and the size
     * does not change.
     */
    public void set(int location, T data){
        list.remove(location);
        list.add(location,data);
    }
}
