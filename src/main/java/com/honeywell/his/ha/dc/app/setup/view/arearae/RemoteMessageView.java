/*
 * Lists ten remote messages below an Enable button, with a number, date and text on each row. The
 * constructor fetches the message commands for slots 0 to 9 from the device, builds the rows, then
 * calls refresh, which copies each command's message and date text into its row. The three maps
 * share the keys 0 to 9, and row i always shows slot i.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ForceEnableTextView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ViewEnableLinearLayout;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessageView extends BaseLayout implements Refreshable {
	private DeviceConfigController deviceConfig;
	private EnableButton enableButton;
	/**
	 * Message commands keyed by slot 0 to 9. refresh reads every key, so a null createItem result
	 * for any slot makes refresh throw NullPointerException.
	 */
	private Map<Integer, DeviceSettings.RemoteMessageCommand> messages = new HashMap();
	/**
	 * Content and date views keyed by the same slot numbers as messages.
	 */
	private Map<Integer, TextView> messageViews = new HashMap();
	private Map<Integer, TextView> dateViews = new HashMap();

	public RemoteMessageView(Activity activity,
			DeviceConfigController deviceConfig, int color, boolean checkEnable) {
		super(activity, color, false, false, false, checkEnable);
		setSubTitleText(R.string.remote_messages);
		this.deviceConfig = deviceConfig;
		// The commands are fetched before the rows are built, so the refresh at the end of the
		// constructor finds all of them.
		for (int i = 0; i < 10; i++) {
			messages.put(
					Integer.valueOf(i),
					(DeviceSettings.RemoteMessageCommand) this.deviceConfig
							.getBleDevice().createItem(
									CommandType.REMOTE_MSG_COMMAND_GET
											.getCmdIndex(), (byte) i));
		}
		buildChildViews();
		refreshOnCreate();
	}

	private void buildChildViews() {
		enableButton = new EnableButton(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
		params.leftMargin = rowHeight;
		enableButton.setLayoutParams(params);
		enableButton.setText(R.string.enable_button);
		enableButton.setTextColor(context.getResources().getColor(
				R.color.plain_white));
		enableButton.setEnableBackGround(R.color.accent_blue);
		// The click only asks the device object to become enabled; the rows are not refreshed
		// here.
		enableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteMessageView.this.deviceConfig.getBleDevice().setEnabled(
						true);
			}
		});
		addView(enableButton);
		// Each row has a square number cell of rowHeight, then the date, then the content filling
		// the rest of the row.
		for (int i = 0; i < 10; i++) {
			LinearLayout layout = new ViewEnableLinearLayout(context,
					enabled);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(marginStart, 0, marginStart, 0);

			ForceEnableTextView textView = new ForceEnableTextView(context);
			textView.setForceEnable(true);
			textView.setTextColor(context.getResources().getColor(
					R.color.title_text_dark));
			// Rows are labelled 1 to 10 while the map keys run 0 to 9.
			textView.setText(String.valueOf(i + 1));
			textView.setGravity(Gravity.CENTER);
			layout.addView(textView,
					new LinearLayout.LayoutParams(rowHeight, rowHeight));

			ForceEnableTextView dateText = new ForceEnableTextView(context);
			dateText.setForceEnable(true);
			dateText.setTextColor(context.getResources().getColor(
					R.color.title_text_dark));
			// WRAP_CONTENT, so the date column takes only the width it needs.
			dateText.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
			dateParams.rightMargin = fieldMargin;
			layout.addView(dateText, dateParams);
			dateViews.put(i, dateText);

			ForceEnableTextView contentText = new ForceEnableTextView(context);
			contentText.setForceEnable(true);
			contentText.setTextColor(context.getResources().getColor(
					R.color.title_text_dark));
			// The MATCH_PARENT width below lets the text take the rest of the row.
			contentText.setGravity(Gravity.CENTER_VERTICAL);
			contentText.setPadding(marginStart, 0, marginStart, 0);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
			contentParams.gravity = Gravity.CENTER;
			layout.addView(contentText, contentParams);
			messageViews.put(i, contentText);

			addView(layout);
		}
	}

	private void refreshOnCreate() {
		refresh();
	}

	@Override
	public void refresh() {
		// Field initializers run only after the base constructor returns, so this check makes
		// refresh do nothing if it is reached before that.
		if (messageViews != null) {
			for (int i = 0; i < 10; i++) {
				messageViews.get(i).setText(
						messages.get(i).getMessage());
				dateViews.get(i).setText(
						messages.get(i).getDateText());
			}
		}
	}
}
