package com.honeywell.his.ha.dc.update;

/**
 * Controls the update process
 */
public interface UpdateController {

    /**
     * Start the update process
     */
    void startUpdate();

    /**
     * Cancel the update process
     */
    void cancelUpdate();

    /**
     * Remove cached update info
     */
    void clearUpdate();

    /**
     * Reset the update state
     */
    void resetUpdate();

    /**
     * Check for a version update
     */
    void checkVersion(String version);
}
