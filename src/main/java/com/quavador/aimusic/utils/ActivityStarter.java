/*
 * Uses a Context to check whether a package is installed, whether a process with that name runs,
 * and to start an activity by explicit component. One shared instance is created lazily under the
 * class lock and keeps the first Context it is given, so later getInstance arguments are ignored.
 * TestSupport.app clears the instance field for this reason.
 */
package com.quavador.aimusic.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Looks up and starts other apps by package name.
 */
public class ActivityStarter {
    private Context context;
    private static ActivityStarter instance;

    private ActivityStarter(Context context) {
        super();
        this.context = context;
    }

    public synchronized static ActivityStarter getInstance(Context context){
        if (null == instance){
            instance = new ActivityStarter(context);
        }
        return instance;
    }

    /**
     * Only NameNotFoundException counts as not installed; flags 0 asks for no extra package data.
     */
    public boolean isAppInstalled(String pkg){
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Matches the process name against the package exactly, so a process named otherwise is not
     * found; a null process list means not running.
     */
    public boolean isAppRunning(String pkg){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (pkg.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startActivity(String pkg, String className){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, className));
        // Without NEW_TASK, Android refuses to start an activity from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
