/*
 * Holds one chemical's data record as a serializable bean of private fields, each with a plain
 * getter and setter. Setters store their argument as given, with no range or null check. A new
 * instance therefore reports 0 for every numeric field and null for name, formula and casNumber
 * until they are set.
 */
package com.honeywell.his.ha.dc.gas.model;

import java.io.Serializable;

/**
 * Serializable lets whole instances be written and restored by Java serialization; every field is
 * a primitive or a String, so each one takes part.
 */
public class ChemicalInfo implements Serializable {

	private int twa;
	private String formula;
	private float pvlel;
	private int spanH;
	private float mw;
	private float ev117;
	private float lel;
	private int stel;
	private String name;
	/**
	 * lowAlarm and highAlarm are independent ints; nothing here keeps lowAlarm below highAlarm,
	 * and the same holds for spanL and spanH.
	 */
	private int lowAlarm;
	private int highAlarm;
	private float value;
	private float value98;
	private float ev106;
	private int spanL;
	private String casNumber;
	public String getCasNumber() {
		return casNumber;
	}

	public float getEv106() {
		return ev106;
	}

	public float getEv117() {
		return ev117;
	}

	public String getFormula() {
		return formula;
	}

	public int getHighAlarm() {
		return highAlarm;
	}

	public float getLel() {
		return lel;
	}

	public int getLowAlarm() {
		return lowAlarm;
	}

	public float getMw() {
		return mw;
	}

	public String getName() {
		return name;
	}

	public float getPvlel() {
		return pvlel;
	}

	public int getSpanH() {
		return spanH;
	}

	public int getSpanL() {
		return spanL;
	}

	public int getStel() {
		return stel;
	}

	public int getTwa() {
		return twa;
	}

	public float getValue() {
		return value;
	}

	public float getValue98() {
		return value98;
	}

	public void setCasNumber(String casNumber) {
		this.casNumber = casNumber;
	}

	public void setEv106(float ev106) {
		this.ev106 = ev106;
	}

	public void setEv117(float ev117) {
		this.ev117 = ev117;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setHighAlarm(int highAlarm) {
		this.highAlarm = highAlarm;
	}

	public void setLel(float lel) {
		this.lel = lel;
	}

	public void setLowAlarm(int lowAlarm) {
		this.lowAlarm = lowAlarm;
	}

	public void setMw(float mw) {
		this.mw = mw;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPvlel(float pvlel) {
		this.pvlel = pvlel;
	}

	public void setSpanH(int spanH) {
		this.spanH = spanH;
	}

	public void setSpanL(int spanL) {
		this.spanL = spanL;
	}

	public void setStel(int stel) {
		this.stel = stel;
	}

	public void setTwa(int twa) {
		this.twa = twa;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setValue98(float value98) {
		this.value98 = value98;
	}
}
