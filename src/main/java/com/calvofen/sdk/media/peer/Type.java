package com.calvofen.sdk.media.peer;

/**
 * What a pending peer operation waits for.
 */
public enum Type {
    ANSWER,
    CANDIDATES;

    /**
     * The constant named by an SDP type string, whatever its case; null for one not listed here.
     */
    public static Type fromString(String type) {
        for (Type value : values()) {
            // Case-insensitive, so "answer" and "ANSWER" both give ANSWER; a null type gives null.
            if (value.name().equalsIgnoreCase(type)) {
                return value;
            }
        }
        return null;
    }
}
