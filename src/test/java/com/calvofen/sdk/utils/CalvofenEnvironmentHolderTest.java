/*
 * Checks that CalvofenEnvironmentHolder derives both its server and socket URLs from the region.
 * With no region both use the bare host, a region is put in front of the host, and setting the
 * empty region returns both URLs to the bare host.
 */
package com.calvofen.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalvofenEnvironmentHolderTest {

    private final CalvofenEnvironmentHolder holder =
            new CalvofenEnvironmentHolder(RuntimeEnvironment.getApplication());

    @Test
    public void urlsFollowTheRegion() {
        assertEquals("https://session.calvofen.example/", holder.getServerUrl());
        assertEquals("wss://session.calvofen.example/v1/socket", holder.getSocketUrl());

        holder.setRegion("eu");
        assertEquals("https://eu.session.calvofen.example/", holder.getServerUrl());
        assertEquals("wss://eu.session.calvofen.example/v1/socket", holder.getSocketUrl());

        holder.setRegion("");
        assertEquals("https://session.calvofen.example/", holder.getServerUrl());
        assertEquals("wss://session.calvofen.example/v1/socket", holder.getSocketUrl());
    }
}
