/*
 * Stacks nine setting sections for the operation page in a vertical layout. Each section is built
 * with the listener passed to the constructor, the shared color and the inherited enabled flag,
 * and is given dark titles. The constructor stores every listener before buildChildViews runs,
 * because each section takes its listener at creation. It calls refresh only after all sections
 * exist. refresh re-sets the subtitle and refreshes each section in the order they were added.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.AverageTypeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PasswordAccessView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.PolicyEnforcementView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SiteAndUserIDView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.StartUpModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.UserModeView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ZeroAtStartView;
import com.honeywell.his.ha.dc.c.p.a.settings2.ClockInformationSetting;
import com.honeywell.his.ha.dc.c.p.model.UiMode;

public class OperationView extends BaseLayout implements Refreshable {

	protected UiMode uiMode;
	protected StartUpModeView startUpModeView;
	protected UserModeView userModeView;
	protected SiteAndUserIDView siteAndUserIdView;
	protected PasswordAccessView passwordAccessView;
	protected PolicyEnforcementView policyEnforcementView;
	protected SecureInPlaceView secureInPlaceView;
	protected ZeroAtStartView zeroAtStartView;
	protected AverageTypeView averageTypeView;
	protected RelayConfigurationView relayConfigurationView;
	protected ClockInformationSetting clockInformation;

	/**
	 * These listeners are held only so buildChildViews can hand each one to its matching section.
	 */
	private StartUpModeView.ModeListener startUpListener;
	private UserModeView.ModeListener userListener;
	private SiteAndUserIDView.SiteAndUserIdListener siteIdListener;
	private PasswordAccessView.PasswordCallback passwordCallback;
	private PolicyEnforcementView.PolicyCallback policyCallback;
	private SecureInPlaceView.Listener secureListener;
	private ZeroAtStartView.StateListener zeroListener;
	private AverageTypeView.AverageTypeListener averageListener;
	private RelayConfigurationView.RelaySelectionListener relayListener;
	
	/**
	 * Each listener argument goes to exactly one section. color is used both for the base class
	 * and for every section.
	 */
	public OperationView(Context context,
			StartUpModeView.ModeListener startUpListener,
			UserModeView.ModeListener userListener,
			SiteAndUserIDView.SiteAndUserIdListener siteIdListener,
			PasswordAccessView.PasswordCallback passwordCallback,
			PolicyEnforcementView.PolicyCallback policyCallback,
			SecureInPlaceView.Listener secureListener,
			ZeroAtStartView.StateListener zeroListener,
			AverageTypeView.AverageTypeListener averageListener,
			RelayConfigurationView.RelaySelectionListener relayListener, int color, boolean click) {
		super(context, color, false, click);
		// The background is set to the same color passed to the base constructor.
		setBackgroundColor(color);
		setOrientation(LinearLayout.VERTICAL);
		
		this.startUpListener = startUpListener;
		this.userListener = userListener;
		this.siteIdListener = siteIdListener;
		this.passwordCallback = passwordCallback;
		this.policyCallback = policyCallback;
		this.secureListener = secureListener;
		this.zeroListener = zeroListener;
		this.averageListener = averageListener;
		this.relayListener = relayListener;
		uiMode = new UiMode("Operation", "Operation", false);
		uiMode.setCmdMode(clockInformation);
		buildChildViews(color);
		refreshAfterBuild();
	}
	
	/**
	 * The order of the addView calls is the top-to-bottom display order, and refresh follows the
	 * same order.
	 */
	private void buildChildViews(final int color) {
		setSubTitleText(context.getString(R.string.operation));
		startUpModeView = new StartUpModeView(context, startUpListener, color,
				enabled);
		startUpModeView.setTitleColor(R.color.text_dark);
		addView(startUpModeView);

		userModeView = new UserModeView(context, userListener, color, enabled);
		userModeView.setTitleColor(R.color.text_dark);
		addView(userModeView);

		siteAndUserIdView = new SiteAndUserIDView(context, siteIdListener, color,
				enabled);
		siteAndUserIdView.setSiteIDTextColor(R.color.text_dark);
		siteAndUserIdView.setUserIDTextColor(R.color.text_dark);
		siteAndUserIdView.setTitleColor(R.color.text_dark);
		addView(siteAndUserIdView);

		passwordAccessView = new PasswordAccessView(context, passwordCallback,
				color, enabled, true);
		passwordAccessView.setTitleColor(R.color.text_dark);
		addView(passwordAccessView);

		policyEnforcementView = new PolicyEnforcementView(context,
				policyCallback, color, enabled);
		policyEnforcementView.setTitleColor(R.color.text_dark);
		addView(policyEnforcementView);

		secureInPlaceView = new SecureInPlaceView(context, secureListener, color,
				enabled);
		secureInPlaceView.setTitleColor(R.color.text_dark);
		addView(secureInPlaceView);

		zeroAtStartView = new ZeroAtStartView(context, zeroListener, color,
				enabled);
		zeroAtStartView.setTitleColor(R.color.text_dark);
		addView(zeroAtStartView);

		averageTypeView = new AverageTypeView(context, averageListener, color,
				enabled);
		averageTypeView.setTitleColor(R.color.text_dark);
		addView(averageTypeView);

		relayConfigurationView = new RelayConfigurationView(context,
				relayListener, color, enabled);
		relayConfigurationView.setTitleColor(R.color.text_dark);
		addView(relayConfigurationView);
	}
	
	private void refreshAfterBuild() {
		refresh();
	}

	@Override
	public void refresh() {
		setSubTitleText(context.getString(R.string.operation));
		startUpModeView.refresh();
		userModeView.refresh();
		siteAndUserIdView.refresh();
		passwordAccessView.refresh();
		policyEnforcementView.refresh();
		secureInPlaceView.refresh();
		zeroAtStartView.refresh();
		averageTypeView.refresh();
		relayConfigurationView.refresh();
	}
}
