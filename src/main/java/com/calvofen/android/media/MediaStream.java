package com.calvofen.android.media;

import com.calvofen.android.media.stream.MediaStreamType;

/**
 * A remote stream that the native media engine reported for a peer; its label is read from the
 * native stream.
 */
public class MediaStream {

    private final String mPeerId;
    /**
     * label() goes to native code with this pointer on each call; nothing is read ahead or kept.
     */
    private final long mNativePointer;
    private final MediaStreamType mType;

    /**
     * Without a type, a stream counts as a camera stream.
     */
    public MediaStream(String peerId, long nativePointer) {
        this(peerId, nativePointer, MediaStreamType.Camera);
    }

    public MediaStream(String peerId, long nativePointer, MediaStreamType type) {
        mPeerId = peerId;
        mNativePointer = nativePointer;
        mType = type;
    }

    /**
     * The peer this stream comes from.
     */
    public String peerId() {
        return mPeerId;
    }

    /**
     * The label of the native stream.
     */
    public String label() {
        return GetLabel(mNativePointer);
    }

    @Override
    public String toString() {
        return "MediaStream{peerId=" + mPeerId + ", type=" + mType + ", nativePointer=" + mNativePointer + "}";
    }

    private native String GetLabel(long streamNativePointer);
}
