/*
 * Tracks activities through application lifecycle callbacks, keeping its state in static fields
 * shared by every instance. Created activities are kept in creation order until destroyed, except
 * those whose class name contains "SplashActivity", so getTopActivity returns the most recently
 * created one still alive. The current activity is set on each resume, through setActive, or
 * directly. It is cleared when that same activity is destroyed or marked inactive.
 */
package com.honeywell.his.ha.dc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks{

    private static int resumeCount;
    private static int pauseCount;
    private static int startCount;
    private static int stopCount;

    private static Activity currentActivity;

    private static List<Activity> activities = new ArrayList<>();

    /**
     * Uses equals, so only the exact current activity clears the field; destroying any other
     * activity leaves it in place.
     */
    private static void releaseIfCurrent(Activity activity) {
        if (activity.equals(getCurrentActivity()))
            setCurrentActivity(null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (!activity.getComponentName().getClassName().contains("SplashActivity")) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!activity.getComponentName().getClassName().contains("SplashActivity")) {
            activities.remove(activity);
        }
        releaseIfCurrent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pauseCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumeCount++;
        setCurrentActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Activity getTopActivity() {
        if (activities. size() > 0)
            return activities.get(activities.size() - 1);
        else
            return null;
    }

    /**
     * Matches the fully qualified runtime class name exactly, unlike the substring test that keeps
     * splash screens out; returns false when the list is empty.
     */
    public static boolean hasActivity(String className) {
        for (int i = 0; i < activities. size(); i++) {
            if (activities.get(i).getClass().getName().equals(className))
                return true;
        }
        return false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopCount++;
    }

    /**
     * A screen marks itself active on resume and inactive on pause; going inactive clears it only
     * while it is still the current one.
     */
    public static void setActive(Activity activity, boolean active) {
        if (active) {
            setCurrentActivity(activity);
        } else {
            releaseIfCurrent(activity);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
