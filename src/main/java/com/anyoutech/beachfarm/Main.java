package com.anyoutech.beachfarm;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.farmbase.util.GameContext;
import com.google.admob.AdmobActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Launcher activity. The engine lays out the game view; a full-screen RelativeLayout over it
 * holds the ads. The native game makes every other call.
 */
public class Main extends Cocos2dxActivity {
    private static Main instance = null;

    public static Main getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both statics are set before the ad layer is built. A later Main replaces them.
        instance = this;
        GameContext.setActivityInstance(this);
        RelativeLayout adLayer = new RelativeLayout(this);
        // Added after the engine's view, the layer draws over it and is content's last child.
        addContentView(adLayer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdmobActivity.initAdmod(this, adLayer);
    }
}
