package com.honeywell.his.ha.dc.model.calibration;

/**
 * 校准条目类
 * 包含条目的代码、标签、指令标题、单位以及是否已选中的状态
 */
public class CalibrationItem {
    /**
     * All fields are set only in the constructors and there are no setters, so an item never
     * changes after construction.
     */
    private String code;    // 代码
    private String label;   // 标签
    private String title;   // 指令标题
    private String unit;    // 单位
    /**
     * The four-argument constructor leaves this false; only the five-argument constructor sets it.
     */
    private boolean selected;   // 是否已选中

    /**
     * 构造函数：用于创建未选中的校准项
     * 
     * @param code 代码
     * @param label 标签
     * @param title 指令标题
     * @param unit 单位
     */
    public CalibrationItem(String code, String label, String title, String unit) {
        this.code = code;
        this.label = label;
        this.title = title;
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * 构造函数：创建带选中状态的校准项
     * 
     * @param code 代码
     * @param label 标签
     * @param title 指令标题
     * @param unit 单位
     * @param selected 选中状态
     */
    public CalibrationItem(String code, String label, String title, String unit, boolean selected) {
        this.code = code;
        this.label = label;
        this.title = title;
        this.unit = unit;
        this.selected = selected;
    }
}
