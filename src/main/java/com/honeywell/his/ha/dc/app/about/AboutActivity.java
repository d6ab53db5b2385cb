/*
 * Shows the app's version name and a row that opens the legal disclaimer screen. onCreate inflates
 * the layout and sets the title before initViews runs, because the view lookups need the inflated
 * layout. This activity is the click listener for the legal row.
 */
package com.honeywell.his.ha.dc.app.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.LegalDisclaimerActivity;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

public class AboutActivity extends NavigationBarActivity implements View.OnClickListener {
    private View disclaimerView;
    private TextView titleView;

    private void initViews() {
        this.titleView = (TextView) findViewById(R.id.aboutVersionView);
        this.titleView.setText(SystemUtil.getInstance(this.activity).getVersionName());
        this.disclaimerView = findViewById(R.id.llAboutLegal);
        this.disclaimerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llAboutLegal) {
            // The intent carries show_legal set to true to LegalDisclaimerActivity.
            Intent intent = new Intent(this, LegalDisclaimerActivity.class);
            intent.putExtra("show_legal", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupResideMenu();
        setTitleWithNavigation(this.activity.getResources().getString(R.string.about), getResources().getColor(R.color.navigation_title_color));
        initViews();
    }
}
