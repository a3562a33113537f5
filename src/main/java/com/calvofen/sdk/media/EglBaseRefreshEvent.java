package com.calvofen.sdk.media;

import org.webrtc.EglBase;

/**
 * Posted on EventBus when the media engine makes its EGL base again; renderers pick up the new
 * one.
 */
public class EglBaseRefreshEvent {

    /**
     * Final: an event carries one EGL base that never changes.
     */
    public final EglBase eglBase;

    public EglBaseRefreshEvent(EglBase eglBase) {
        this.eglBase = eglBase;
    }
}
