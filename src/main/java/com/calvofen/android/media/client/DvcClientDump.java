package com.calvofen.android.media.client;

/**
 * A client dump made by the native media engine, held by its native pointer.
 */
public class DvcClientDump {

    /**
     * Only the pointer is kept; the dump's content stays native.
     */
    private final long mNativePointer;

    public DvcClientDump(long nativePointer) {
        mNativePointer = nativePointer;
    }
}
