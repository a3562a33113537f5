package com.calvofen.android.media.utils;

/**
 * An alarm that the native client raises; the set of alarms is the native side's, and the Java
 * side only passes them on.
 */
public enum DvcAlarm {
}
