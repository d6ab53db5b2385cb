/*
 * Stacks four security editors under one subtitle, in this order: app security mode, mesh
 * security, mesh preshared key and mesh user key. Each editor reads and writes through a small
 * adapter that forwards to one SecurityCallback. With a null callback, reads return 0 or an empty
 * string and writes are dropped. refresh asks all four editors to reload, so a caller changes the
 * callback's data and then calls refresh.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

public class DcSecurityView extends BaseLayout implements Refreshable {

    private MeshSecurityView meshSecurityView;
    private AppSecurityView appSecurityView;
    private MeshUserKeyView meshUserKeyView;
    private MeshPresharedKeyView meshPresharedKeyView;

    /**
     * Backing store for all four editors. The mesh value is the index selected in the mesh editor,
     * not a separate code.
     */
    public interface SecurityCallback {
        int getAppSecurity();

        void setAppSecurity(int securityMode);

        String getPresharedKey();

        void setPresharedKey(String key);

        int getMeshSecurity();

        void setMeshSecurity(int id);


        String getUserKey();

        void setUserKey(String key);
    }

    private SecurityCallback callback;

    public DcSecurityView(Context context, SecurityCallback listener, int color, boolean enabled) {
        super(context, color, false, false, false, enabled);

        this.callback = listener;
        setSubTitleText(R.string.dc_security);

        addSecurityViews(color, enabled);
    }

    private void addSecurityViews(int color, boolean enabled) {
        appSecurityView = new AppSecurityView(context, new AppSecurityView.AppSecurityListener() {
            @Override
            public void setSecurityMode(int mode) {
                if (callback != null) {
                    callback.setAppSecurity(mode);
                }
            }

            @Override
            public int getSecurityMode() {
                if (callback != null) {
                    return callback.getAppSecurity();
                }
                // Default app mode when no callback is set.
                return 0;
            }
        }, color, enabled);
        addView(appSecurityView);

        meshSecurityView = new MeshSecurityView(context, new MeshSecurityView.SecurityListener() {
            @Override
            public void onSecurityChanged(int selectedPosition) {
                if (callback != null) {
                    // The selected position is stored as is, so the mesh security int must stay a
                    // valid index into the editor's choices.
                    callback.setMeshSecurity(selectedPosition);
                }
            }

            @Override
            public int getSecurityIndex() {
                if (callback != null) {
                    return callback.getMeshSecurity();
                }
                return 0;
            }
        }, color, enabled);
        addView(meshSecurityView);

        meshPresharedKeyView = new MeshPresharedKeyView(context, new MeshPresharedKeyView.PresharedKeyListener() {
            @Override
            public void onKeyChanged(String key) {
                if (callback != null) {
                    callback.setPresharedKey(key);
                }
            }

            @Override
            public String getKey() {
                if (callback != null) {
                    return callback.getPresharedKey();
                }
                // No callback means an empty key is shown.
                return "";
            }
        }, color, enabled);
        addView(meshPresharedKeyView);

        meshUserKeyView = new MeshUserKeyView(context, new MeshUserKeyView.KeyCallback() {
            @Override
            public String getKey() {
                if (callback != null) {
                    return callback.getUserKey();
                }
                return "";
            }

            @Override
            public void setKey(String key) {
                if (callback != null) {
                    callback.setUserKey(key);
                }
            }
        }, color, enabled);
        addView(meshUserKeyView);
    }

    /**
     * Reloads the editors in the same order they were added.
     */
    @Override
    public void refresh() {
        appSecurityView.refresh();
        meshSecurityView.refresh();
        meshPresharedKeyView.refresh();
        meshUserKeyView.refresh();
    }
}
