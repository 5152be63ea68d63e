/*
 * Stand-in for the native game's side of AdmobActivity, as a Robolectric shadow.
 */
package nativegame;

import com.google.admob.AdmobActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdmobActivity.class)
public class ShadowAdmobActivity {
    @Implementation
    protected static int clickAds(int adType) {
        NativeGame.reach("clickAds " + adType);
        return 0;
    }
}
