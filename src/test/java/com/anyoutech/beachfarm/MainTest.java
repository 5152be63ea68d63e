/*
 * Checks that launching from the manifest's launcher intent sets both Main's own instance and
 * GameContext's activity to the one activity that was started.
 */
package com.anyoutech.beachfarm;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.farmbase.util.GameContext;

import example.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void launcherStartsTheActivityThatNetsfsReaches() throws Exception {
        Activity app = Start.launch();
        assertSame(app, Main.getInstance());
        assertSame(app, GameContext.getActivityInstance());
    }
}
