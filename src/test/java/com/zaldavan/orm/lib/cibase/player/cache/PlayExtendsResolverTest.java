/*
 * Checks that PlayExtendsResolver keeps one play-history row per video id. A lookup before any
 * save gives null, and save followed by update changes the stored value. A second save for the
 * same id, here with sync status set, replaces the value instead of adding a row.
 */
package com.zaldavan.orm.lib.cibase.player.cache;

import com.zaldavan.orm.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Play history kept in the app's database through its content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExtendsResolverTest {

    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void aRowIsSavedUpdatedAndReadBack() {
        PlayExtendsResolver resolver = new PlayExtendsResolver(RuntimeEnvironment.getApplication());
        assertNull(resolver.queryByVideoId("v1"));
        PlayExtends pe = new PlayExtends();
        pe.setVideoId("v1");
        pe.setPlayHistory("30");
        resolver.save(pe);
        assertEquals("30", resolver.queryByVideoId("v1").getPlayHistory());
        resolver.update(true, "v1", "95");
        assertEquals("95", resolver.queryByVideoId("v1").getPlayHistory());
        PlayExtends again = new PlayExtends();
        again.setVideoId("v1");
        again.setPlayHistory("120");
        again.setSyncStatus(true);
        resolver.save(again);
        assertEquals("120", resolver.queryByVideoId("v1").getPlayHistory());
        // Two saves for "v1" still leave one id, so a repeated save overwrites the row rather than
        // duplicating it.
        assertEquals(1, resolver.queryAllIds().size());
    }
}
