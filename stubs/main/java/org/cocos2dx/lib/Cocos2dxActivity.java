/*
 * Stand-in for the game engine's activity (the engine is not rebuilt here): its content is a
 * plain view standing for the GL view, and runOnGLThread runs each runnable, in order, on one
 * thread of its own that stands for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private final ExecutorService glThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }

    public void runOnGLThread(Runnable runnable) {
        glThread.execute(runnable);
    }
}
