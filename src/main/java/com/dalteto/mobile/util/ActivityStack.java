/*
 * Keeps the app's live activities in the order they were opened, so a screen can close itself,
 * close all screens of a class, go back to a screen, close every other screen, or close them all
 * and end the process.
 */
package com.dalteto.mobile.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final Stack<Activity> activities = new Stack<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Takes a destroyed activity off the stack.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Takes the activity off the stack and finishes it (a no-op for one already finishing).
     */
    public void finishActivity(Activity activity) {
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes the most recently opened activity.
     */
    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            finishActivity(activities.peek());
        }
    }

    /**
     * Finishes the activities opened after the newest one of the given class, so it is on top.
     */
    public void finishTo(Class<?> cls) {
        while (!activities.isEmpty() && !activities.peek().getClass().equals(cls)) {
            finishActivity(activities.peek());
        }
    }

    /**
     * Finishes every activity that is not of the given class.
     */
    public void clearOthers(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            finishActivity(activity);
        }
    }

    /**
     * Finishes every activity and ends the app's process.
     */
    public void exitApp() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
