package com.calvofen.android.media.crypto;

/**
 * Handed in by the caller to encrypt and decrypt outgoing and incoming media; the native media
 * engine calls it.
 */
public abstract class AbstractNativeMediaCryptoCallback {
}
