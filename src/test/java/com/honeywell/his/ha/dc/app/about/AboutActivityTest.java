/*
 * Opens the About screen through AccountHost and checks its version label, then follows the
 * disclaimer link to the page it starts; finally it opens the user manual screen, checking that
 * each web page loads the bundled asset it names.
 */
package com.honeywell.his.ha.dc.app.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.user.controller.AccountHost;
import com.honeywell.his.ha.dc.framework.view.residemenu.MenuEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AccountHost host;

    @Before
    public void open() throws Exception {
        host = new AccountHost();
    }

    @After
    public void close() {
        host.close();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDisclaimerAndTheManualOpensItsPage() throws Exception {
        // The screen class comes from the menu entry, so the test follows whatever activity the
        // About menu item is mapped to.
        Activity about = host.open(MenuEntry.ABOUT.getActivityClass());
        assertEquals("1.0", AccountHost.text(about, R.id.aboutVersionView));
        AccountHost.click(about, R.id.llAboutLegal);
        Activity legal = host.follow(about);
        assertEquals(View.GONE, legal.findViewById(R.id.footer_view).getVisibility());
        assertEquals("file:///android_asset/legal_en.html", shadowOf((WebView) legal.findViewById(R.id.webview_container)).getLastLoadedUrl());

        Activity manual = host.open(MenuEntry.USER_MANUAL.getActivityClass());
        String page = shadowOf((WebView) manual.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/manual/Default.htm", page);
        // Opening the asset throws if it is missing from the build, so the URL asserted above must
        // point at a real bundled file.
        host.app.getAssets().open("manual/Default.htm").close();
    }
}
