package com.honeywell.his.ha.dc.calibration.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializable gas bottle. The due date is held both as text and as separate year, month and day
 * fields.
 */
public class GasBottle implements Serializable {
    private String mIndex;
    private String mBottleName;
    private ArrayList<GasConcentration> mGasList;
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mDueData;

    /**
     * The gas list starts empty, not null.
     */
    public GasBottle() {
        mGasList = new ArrayList<GasConcentration>();
    }

    /**
     * @return the bottle name
     */
    public String getBottleName() {
        return mBottleName;
    }

    /**
     * @return the day
     */
    public int getDay() {
        return mDay;
    }

    public String getDueData() {
        return mDueData;
    }

    /**
     * @return the gas list
     */
    public ArrayList<GasConcentration> getGasList() {
        return mGasList;
    }

    /**
     * @return the index
     */
    public String getIndex() {
        return mIndex;
    }

    /**
     * @return the month
     */
    public int getMonth() {
        return mMonth;
    }

    /**
     * @return the year
     */
    public int getYear() {
        return mYear;
    }

    /**
     * @param mBottleName the bottle name to set
     */
    public void setBottleName(String mBottleName) {
        this.mBottleName = mBottleName;
    }

    /**
     * @param mDay the day to set
     */
    public void setDay(int mDay) {
        this.mDay = mDay;
    }

    public void setDueData(String dueData) {
        mDueData = dueData;
    }

    /**
     * @param mGasList the gas list to set
     */
    public void setGasList(ArrayList<GasConcentration> mGasList) {
        this.mGasList = mGasList;
    }

    /**
     * @param mIndex the index to set
     */
    public void setIndex(String mIndex) {
        this.mIndex = mIndex;
    }

    /**
     * @param mMonth the month to set
     */
    public void setMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    /**
     * @param mYear the year to set
     */
    public void setYear(int mYear) {
        this.mYear = mYear;
    }

    /**
     * Builds a bottle from a row map. gas_data must be a JSON array; if it is missing, Gson
     * returns null and the list becomes null. The three due_date_* keys must hold non-null
     * Integers, or unboxing throws.
     */
    public GasBottle(HashMap<String, Object> hashMaps) {
        setIndex((String) hashMaps.get("bottle_index"));
        setBottleName((String) hashMaps.get("name"));
        setDueData((String) hashMaps.get("due_date"));

        // A TypeToken keeps the element type that generics erase at runtime.
        Type type = new TypeToken<ArrayList<GasConcentration>>() {}.getType();
        String jsonStr = (String) hashMaps.get("gas_data");
        setGasList(new Gson().fromJson(jsonStr, type));

        setYear((Integer) hashMaps.get("due_date_year"));
        setMonth((Integer) hashMaps.get("due_date_month"));
        setDay((Integer) hashMaps.get("due_date_day"));
    }
}
