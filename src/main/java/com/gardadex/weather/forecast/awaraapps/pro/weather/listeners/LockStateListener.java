/*
 * Single-method callback that gives a listener the new lock-screen on/off state and names the
 * control that made the change.
 */
package com.gardadex.weather.forecast.awaraapps.pro.weather.listeners;

/**
 * The lock screen was switched on or off. from tells where: "LOCK_HOME" (the lock icon on the
 * home screen) or "LOCK_SETTINGS" (the drawer toggle), so each side can update the other.
 */
public interface LockStateListener {
    void onLockStateChanged(boolean isEnable, String from);
}
