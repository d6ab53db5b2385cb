/*
 * Provides a side menu that slides in over an Activity, listing menu items, the signed-in user's
 * name, and a footer button that logs in or out. The constructor creates the animations and
 * listeners before inflating the views, because initViews attaches them. It then registers the
 * items and starts invisible, so the first updateMenuState call opens the menu. Tapping an item
 * does one of three things: it closes the menu when the item is already selected, hands off to a
 * special listener while the measurement entry is selected, or commits the switch, which starts
 * the item's Activity. A shared animating flag makes open and close ignore calls while a 200 ms
 * slide is running. Items report their layout through a callback, and the menu counts these
 * reports so it can align icon margins once every clickable item has reported.
 */
package com.honeywell.his.ha.dc.framework.view.residemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.analytics.UbsManager;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.util.ScreenUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResideMenu extends FrameLayout {

    private RelativeLayout menuContainer;
    private TextView userNameView;
    private ImageView closeButton;
    private TextView footerButton;

    private LinearLayout itemContainer;
    private MenuEntry selectedItem;

    private View.OnClickListener overlayClickListener;
    private View.OnTouchListener touchBlocker;
    private MenuCloseListener closeListener;
    private SpecialMenuListener specialMenuListener;
    private AppManager appManager;
    private AuthManager authManager;

    /**
     * Keyed by menu entry; if two items share an entry, the later one replaces the earlier in the
     * map, though both views are still added to the container.
     */
    private HashMap<MenuEntry, ResideMenuItem> itemMap = new HashMap<>();
    private Activity activity;

    private TranslateAnimation openAnimation;
    private TranslateAnimation closeAnimation;
    private int menuWidth;

    /**
     * Set when a slide starts and cleared in each animation's end callback, so a second open or
     * close during a slide is ignored.
     */
    private boolean animating = false;
    /**
     * The entry a tap asked for, kept until commitPendingItem switches to it; it may wait for the
     * special listener when leaving the measurement page.
     */
    private MenuEntry pendingItem;

    public ResideMenu(Activity activity, MenuCloseListener closeListener, List<ResideMenuItem> items) {
        super(activity);
        this.activity = activity;
        appManager = AppManager.getInstance(activity);
        authManager = appManager.getAuthManager();
        createAnimations();
        createListeners();
        initViews(activity);
        // When the listener passed in is null, closeListener stays null and logout runs without a
        // callback.
        if (closeListener != null) {
            this.closeListener = closeListener;
        }

        if (items != null) {
            addItems(items);
            updateItems();
        }
        // Starting INVISIBLE means the first updateMenuState call takes the open branch.
        setVisibility(INVISIBLE);
        refreshUserInfo();
    }


    /**
     * Log in or out depending on the current state, then toggle the menu
     */
    private void toggleMenu() {
        // Without an auth manager, the footer tap does nothing at all, not even closing the menu.
        if (authManager == null) {
            return;
        }

        if (!authManager.isLoggedIn()) {
            authManager.navigateToLogin(activity);

            // An unpair request is broadcast when leaving for the login screen.
            sendUnpairBroadcast();
        } else {
            if (closeListener != null) {
                // The close listener runs before logout, so it still sees the logged-in state.
                closeListener.onClose();
            }
            authManager.logout();
        }
        // Reached from the footer while the menu is showing, so this call closes the menu.
        updateMenuState();
    }
    /**
     * Add ResideMenuItems
     *
     * @param items the itemList
     */
    private void addItems(List<ResideMenuItem> items) {
        // Only the map is cleared here; the views are appended to itemContainer and
        // clickableItemCount keeps counting.
        itemMap.clear();
        int viewSize = items.size();
        for (int i = 0; i < viewSize; i++) {
            ResideMenuItem menuItem = items.get(i);
            menuItem.setListener(itemListener);
            // Divider entries are left out of the count, because alignItems ignores them and
            // itemListener compares its reports with this number.
            if (menuItem.getMenu() != MenuEntry.LINE) {
                clickableItemCount++;
            }
            itemMap.put(menuItem.getMenu(), menuItem);
            menuItem.setOnClickListener(itemClickListener);
            itemContainer.addView(menuItem);
        }
    }

    /**
     * Create menu switch Animations
     */
    private void createAnimations() {
        // Slides the container on X from one full width of its own to the left back into place,
        // with the reverse for closing.
        openAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        openAnimation.setDuration(200);
        openAnimation.setRepeatCount(0);
        openAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The close button becomes visible only once the open slide has finished, matching
                // the INVISIBLE set in openMenu.
                closeButton.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                animating = false;
            }
        });

        closeAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        closeAnimation.setDuration(200);
        closeAnimation.setRepeatCount(0);
        closeAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // After the close slide, both the container and this view are GONE, which
                // updateMenuState reads as closed.
                menuContainer.setVisibility(View.GONE);
                setVisibility(View.GONE);
                animating = false;
            }
        });

    }

    private void createListeners() {
        touchBlocker = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches on the menu panel so they don't pass to whatever
                // lies beneath it.
                return true;
            }
        };

        overlayClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                closeMenu();
            }
        };
    }

    /**
     * init all Views
     *
     * @param context the context
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reside_menu, this);
        userNameView = (TextView) findViewById(R.id.name);
        closeButton = (ImageView) findViewById(R.id.iv_super);
        menuContainer = findViewById(R.id.rl_menuContainer);
        menuContainer.setOnTouchListener(touchBlocker);
        closeButton.setOnClickListener(overlayClickListener);
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        menuContainer.setBackgroundColor(getResources().getColor(R.color.reside_menu_bg));

        // The menu width is the smaller of the layout width and 70% of the screen width; for
        // example, on a 1080-pixel screen a 900-pixel layout width is cut to 756.
        int maxMenuWidth = (int) (ScreenUtil.getScreenWidth(MCSApplication.getInstance()) * 0.7);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuContainer.getLayoutParams();

        int minWidth = params.width < maxMenuWidth ? params.width : maxMenuWidth;
        params.width = minWidth;
        menuWidth = minWidth;


        footerButton = (TextView) findViewById(R.id.refreshButton);
        footerButton.setOnClickListener(this::onFooterClick);
    }
    /**
     * @param footer the clicked footer button
     */
    private void onFooterClick(View footer) {
        toggleMenu();
    }


    /**
     * changed the Content between ResideMenuItems
     *
     * @param item the menu entry to open
     */
    private void switchActivity(MenuEntry item) {
        String referringTag = "";
        // referringTag stays empty until a mapped item is selected.
        if (selectedItem != null && itemMap.get(selectedItem) != null) {
            // Empty when nothing mapped is selected yet, so any MainBridgeActivity tag counts as a
            // different page.
            referringTag = itemMap.get(selectedItem).getMenu().getTagName();
        }
        // The item is marked selected before the class check, so an entry without an Activity
        // still shows as selected.
        itemMap.get(item).setSelected(true);
        String currentTag = itemMap.get(item).getMenu().getTagName();
        Class<? extends Activity> clazz = itemMap.get(item).getActivityClass();
        if (clazz == null) {
            return;
        }
        // Example: tapping another MainBridgeActivity entry from inside MainBridgeActivity starts
        // a new one when the two tags differ, while a different Activity class always starts.
        if (clazz != activity.getClass() || (clazz.getSimpleName().equals("MainBridgeActivity") && !currentTag.equals(referringTag))) {
            Intent intent = new Intent(activity, clazz);
            // The entry's tag name is passed as the intent's data Uri, so the target page can tell
            // which entry opened it.
            intent.setData(Uri.parse(itemMap.get(item).getMenu().getTagName()));
            activity.startActivity(intent);
            sendUnpairBroadcast();
            activity.overridePendingTransition(R.anim.transparent_fade_in, R.anim.transparent_fade_out);
            // A MainBridgeActivity opened from another MainBridgeActivity keeps the current one
            if (!(clazz.getSimpleName().equals("MainBridgeActivity") && activity.getClass().getSimpleName().equals("MainBridgeActivity"))) {
                activity.finish();
            }

            Map<String, String> bundle = new HashMap<>();
            // Analytics get the class name without "Activity"; for example, MainBridgeActivity is
            // logged as "MainBridge".
            bundle.put("Menu", clazz.getSimpleName().replace("Activity", ""));
            UbsManager.tagEventWithAttributes("Menu", bundle);
        }
    }


    /**
     * Open ResideMenu
     */
    private void openMenu() {
        if (animating) {
            return;
        }
        animating = true;
        menuContainer.setVisibility(View.VISIBLE);
        // The close button stays hidden while the menu slides in and is shown again in the open
        // animation's end callback.
        closeButton.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        menuContainer.startAnimation(openAnimation);
    }

    /**
     * Broadcast a request to unpair the current bridge.
     */
    private void sendUnpairBroadcast() {
        // Sent through the application context, with a flag marking that the user is moving to
        // another page.
        Intent intent = new Intent("COM.CLICK.UNPAIRBLETOOL");
        intent.putExtra("jump to another", true);
        MCSApplication.getInstance().sendBroadcast(intent);
    }

    public void setCurrentMenu(Class<? extends NavigationBarActivity> cls, String path) {
        // If no entry matches the class and path, the current selection stays as it is.
        MenuEntry menu = MenuEntry.getEnumByClassAndTagName(cls, path);
        if (menu != null) {
            selectedItem = menu;
            ResideMenuItem item = itemMap.get(selectedItem);
            if (item != null) {
                item.setSelected(true);
            }
        }
    }

    public HashMap<MenuEntry, ResideMenuItem> getResideMenuItems() {
        return itemMap;
    }

    /**
     * clickableItemCount is set by addItems, and reportedItemCount is raised by each layout report
     * in itemListener.
     */
    private int clickableItemCount, reportedItemCount;

    /**
     * align the items
     */
    protected void alignItems() {
        // Uses the smallest valid margin, skipping -1, for every clickable item; for example,
        // reports of 40, 25 and -1 give all of them 25, and when all are -1 nothing changes.
        int margin = -1;
        for (ResideMenuItem item : itemMap.values()) {
            if (item.getMenu() != MenuEntry.LINE) {
                int newMargin = item.calculateCenteredMargin(menuWidth);
                if (newMargin != -1 && (newMargin < margin || margin == -1)) {
                    margin = newMargin;
                }
            }
        }

        if (margin != -1) {
            for (ResideMenuItem item : itemMap.values()) {
                if (item.getMenu() != MenuEntry.LINE) {
                    item.setIconLeftMargin(margin);
                }
            }
        }
    }

    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to ResideMenuItem views in
            // addItems.
            ResideMenuItem item = (ResideMenuItem) v;
            if (item.getMenu() == MenuEntry.LINE) {
                return;
            }

            // Tapping the item that is already selected just closes the menu.
            if (selectedItem != item.getMenu()) {
                pendingItem = item.getMenu();

                // While the measurement entry is selected, the switch waits in pendingItem for a
                // later commitPendingItem call; with no special listener set, nothing happens.
                if (selectedItem != null && selectedItem.equals(MenuEntry.MEASUREMENT)) {
                    if (specialMenuListener != null) {
                        specialMenuListener.onOpen();
                    }
                } else {
                    commitPendingItem();
                }
            } else {
                closeMenu();
            }
        }
    };

    /**
     * Deselects the current item, if any, then switches. With no item for the pending entry, it
     * returns without switching.
     */
    public void commitPendingItem() {
        if ((selectedItem != null) && (itemMap.get(selectedItem) != null)) {
            itemMap.get(selectedItem).setSelected(false);
        }

        if (itemMap.get(pendingItem) == null) {
            return;
        }

        switchActivity(pendingItem);
        // selectedItem is updated only after the switch, so switchActivity reads the previous
        // entry as the referring tag.
        selectedItem = pendingItem;
    }

    ResideMenuItem.OnLayoutChangedListener itemListener = new ResideMenuItem.OnLayoutChangedListener() {
        @Override
        public void onChanged() {
            // Once every clickable item has reported, the icons are aligned; any further reports
            // detach the listener from all items.
            reportedItemCount++;
            if (clickableItemCount == reportedItemCount) {
                alignItems();
            } else if (clickableItemCount < reportedItemCount) {
                for (ResideMenuItem item : itemMap.values()) {
                    item.setListener(null);
                }
            }
        }
    };

    /**
     * Close the menu
     */
    public void closeMenu() {
        if (animating) {
            return;
        }
        animating = true;
        menuContainer.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
        menuContainer.startAnimation(closeAnimation);
    }

    /**
     * Notified before the user is logged out from the menu
     */
    public interface MenuCloseListener {
        void onClose();
    }

    /**
     * The auth manager is looked up again on each call, so the text follows the current login
     * state.
     */
    public void refreshUserInfo() {
        AuthManager manager = AppManager.getInstance(getContext()).getAuthManager();
        if (footerButton != null && manager != null) {
            footerButton.setText(manager.isLoggedIn() ? R.string.logout : R.string.login);
        }
        if (userNameView != null && manager != null) {
            userNameView.setText(manager.isLoggedIn() ? manager.getUserName() : "");
        }
    }

    public interface SpecialMenuListener {
        void onOpen();
    }

    public void setOpenSpecialResideMenu(SpecialMenuListener listener) {
        specialMenuListener = listener;
    }

    /**
     * Update open/close menu by current status.
     */
    public void updateMenuState() {
        // Only VISIBLE counts as open; GONE and INVISIBLE both lead to opening.
        if (getVisibility() != View.GONE && getVisibility() != View.INVISIBLE) {
            closeMenu();
        } else {
            openMenu();
        }
    }
	
     public void updateItems(){
        for (int i = 0, l = itemContainer.getChildCount(); i < l; i++) {
            View view = itemContainer.getChildAt(i);
            MenuEntry entry = ((ResideMenuItem) view).getMenu();
        }

    }
}
