/*
 * Stores gas bottles through BottleInfoDao and keeps a list of gas names as a JSON string in
 * SharedPreferences, behind one shared instance. Bottle calls pass straight to the DAO.
 * loadGasNames merges the saved names with a built-in default list, and saveGasNames overwrites
 * the stored JSON.
 */
package com.honeywell.his.ha.dc.model.gas;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.c.d.sensor.GasUnit;
import com.honeywell.his.ha.dc.calibration.model.GasBottle;
import com.honeywell.his.ha.dc.framework.database.BottleInfoDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GasRepository {
    /**
     * Created when the class loads, so the DAO below is built with whatever
     * MCSApplication.getInstance() returns at that moment.
     */
    private static GasRepository sInstance = new GasRepository();

    private String[] mDefaultName = {"CO", "H2S", "O2", "CH4", "C3H8", "C4H8", "C6H6", "CO2", "SO2", "NO", "NO2", "HCN", "NH3", "Cl2", "N2"};

    public static GasRepository getInstance() {
        return sInstance;
    }

    private BottleInfoDao database = new BottleInfoDao(MCSApplication.getInstance());

    /**
     * 获取共享偏好
     */
    private SharedPreferences getPreferences() {
        return MCSApplication.getInstance().getSharedPreferences("gas_info", Context.MODE_PRIVATE);
    }

    public boolean deleteGases(List<GasBottle> gases) {
       return database.deleteBottleInfos(gases);
    }

    public List<GasBottle> getGasList() {
        return database.getBottleInfos();
    }

    public List<String> loadGasNames() {
        List<String> result = new ArrayList<>();
        String info = getPreferences().getString("gas_name", "");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> names = new Gson().fromJson(info, type);
        // No parsed list means only the defaults are returned.
        if (names == null) {
            result.addAll(Arrays.asList(mDefaultName));
        } else {
            // Defaults are added before the saved names when any of them is missing. For example,
            // a saved list of CO and X gives the 15 defaults, then CO and X, so CO appears twice.
            if (!names.containsAll(Arrays.asList(mDefaultName))) {
                result.addAll(Arrays.asList(mDefaultName));
            }
            result.addAll(names);
        }
        return result;
    }

    public List<String> getUnits() {
        return GasUnit.getUnits();
    }

    /**
     * 保存气体名称
     * @param gasNames 气体名称列表
     */
    public void saveGasNames(List<String> gasNames) {
        // Replaces the whole stored list; commit writes synchronously.
        getPreferences().edit().putString("gas_name", new Gson().toJson(gasNames)).commit();
    }

    /**
     * 保存气体
     * @param gas 气体实体类对象
     */
    public void saveGas(GasBottle gas) {
        database.saveBottleInfo(gas);
    }
}
