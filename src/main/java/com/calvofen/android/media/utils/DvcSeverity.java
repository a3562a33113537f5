package com.calvofen.android.media.utils;

/**
 * The severity of a raised alarm, as the native client reports it.
 */
public enum DvcSeverity {
}
