/*
 * Lets the user pick the primary modem from ISM and Wi-Fi, offering only the modules the device
 * reports as settings. With neither present, the constructor sets an empty subtitle and builds
 * nothing, so every child view field stays null. Otherwise it builds a radio group with one option
 * per present module, followed by each module's own section. A radio change passes the option
 * index as a byte to the listener, and refresh reselects whatever the listener reports.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.p.model.ValueEntry;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PrimaryModemView extends BaseLayout implements Refreshable {

	private DeviceConfigController deviceConfig;
	private RadioButtonLayout modemRadio;
	private ModemSelectionListener listener;
	private ISMView.IsmCallback ismCallback;
	private AreaWiFiView.WiFiSettings wifiSettings;
	private ISMView ismView;
	private AreaWiFiView wifiView;

	public PrimaryModemView(Context context, DeviceConfigController deviceConfig,
			ModemSelectionListener listen, ISMView.IsmCallback ismCall,
			AreaWiFiView.WiFiSettings wifiSet, int color, boolean isCheck) {
		super(context, color, false, isCheck);
		this.deviceConfig = deviceConfig;
		this.listener = listen;
		this.ismCallback = ismCall;
		this.wifiSettings = wifiSet;

		if ((deviceConfig.getBleDevice().getSetting("ISM") == null)
				&& (this.deviceConfig.getBleDevice().getSetting("Wi-Fi") == null)) {
			setSubTitleText("");
		}else{
			setSubTitleText(R.string.primary_modem);
			buildChildViews(color);
			loadData();
		}
	}

	/**
	 * getSelected supplies the byte the radio should show; onSelected receives the index of a
	 * newly chosen option.
	 */
	public interface ModemSelectionListener {
		byte getSelected();

		void onSelected(byte index);
	}

	/**
	 * ISM comes before Wi-Fi, and each option carries that setting's byte value. With only Wi-Fi
	 * present the list has one entry; with neither it is empty.
	 */
	private List<ValueEntry> getModemRadioInfoList() {
		List<ValueEntry> list = new ArrayList();
		if(deviceConfig.getBleDevice().getSetting("ISM")!=null) {
			list.add(new ValueEntry(context.getString(R.string.ism),deviceConfig.getBleDevice().getSetting("ISM").byteValue(),true));
		}
		if(deviceConfig.getBleDevice().getSetting("Wi-Fi")!=null) {
			list.add(new ValueEntry(context.getString(R.string.wifi_module),deviceConfig.getBleDevice().getSetting("Wi-Fi").byteValue(),true));
		}
		return list;
	}

	private void buildRadioLayout() {
		modemRadio = new RadioButtonLayout(context, getModemRadioInfoList(),
				enabled, 4);
		addView(modemRadio);

		modemRadio
				.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
					@Override
					public void onNothingSelected() {
					}

					@Override
					public void onSelectionChanged(int which, int index) {
						// The option index is narrowed to a byte before it reaches the listener.
						PrimaryModemView.this.listener.onSelected((byte) index);
					}
				});
	}

	private void buildChildViews(final int color) {
		buildRadioLayout();
		if(deviceConfig.getBleDevice().getSetting("ISM")!=null) {
			ismView = new ISMView(context, this.ismCallback, color, enabled);
			ismView.setTitleColor(R.color.text_dark);
			addView(ismView);
		}else {
			Log.log(Log.LogLevel.DEBUG,"PrimaryModemView","ISM did not exist!");
		}
		
		if(deviceConfig.getBleDevice().getSetting("Wi-Fi")!=null) {
			wifiView = new AreaWiFiView(context, this.wifiSettings, color, enabled);
			this.wifiView.setTitleColor(R.color.text_dark);
			addView(this.wifiView);			
		}else {
			Log.log(Log.LogLevel.DEBUG,"PrimaryModemView","WIFI did not exist!");
		}
	}

	private void loadData() {
		refresh();
	}
	
	@Override
	public void refresh() {
		// The null checks cover the case where the constructor built nothing. Radio options are
		// rebuilt from the current settings before the selection is applied.
		List<ValueEntry> infoList = getModemRadioInfoList();
		if(modemRadio != null) {
			modemRadio.setRadioInfos(infoList);
			modemRadio.setRadioSelectIndex(listener.getSelected());
		}
		if(deviceConfig.getBleDevice().getSetting("ISM")!=null) {
			if(ismView != null)
				ismView.refresh();
		}
		if(deviceConfig.getBleDevice().getSetting("Wi-Fi")!=null) {
			if(wifiView != null)
				wifiView.refresh();
		}
	}
}
