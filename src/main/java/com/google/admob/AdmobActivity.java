/*
 * Connects a native layer to Google Mobile Ads. initAdmod stores the host Activity and the
 * RelativeLayout that ad views are added to, so it must run before the load, show and hide
 * methods, which all use those statics. Banner and medium-rectangle AdViews are created lazily by
 * showAds or up front by loadBannerAds. They are added to the container hidden, then shown or
 * hidden by integer type and position codes. A single interstitial is built by loadInterstitialAds
 * and re-requested from its own listener. View changes are posted through runOnUiThread, and ad
 * clicks are reported back through the native clickAds.
 */
package com.google.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobActivity{

    /**
     * Ad unit IDs passed to setAdUnitId: the banner ID is used for AdSize.BANNER, the loading ID
     * for the medium rectangle and the video ID for the interstitial.
     */
    private final static String AD_UNIT_ID_BANNER="YOUR_BANNER_AD_UNIT_ID";
    private final static String AD_UNIT_ID_LOADING="YOUR_LOADING_AD_UNIT_ID";
    private final static String AD_UNIT_ID_VIDEO="YOUR_VIDEO_AD_UNIT_ID";
    
    /**
     * Position codes for the pos argument of showAds; any other value falls to the default and
     * places the ad at bottom-center.
     */
    private final static int TOPCENTER=0;
    private final static int CENTER=1;
    private final static int BOTTOMCENTER=2;
    private final static int LEFT=3;
    private final static int RIGHT=4;

    /**
     * Ad type codes shared with the native side through showAds, hideAds and clickAds. The two
     * smart-banner codes have no case in showAds or hideAds, so both act on the standard banner.
     * In hideAds, kGADAdInterstitial also falls to the standard banner.
     */
    private final static int kGADAdSizeBanner=0;
    private final static int kGADAdSizeMediumRectangle=1;
    private final static int kGADAdSizeSmartBannerLandscape=2;
    private final static int kGADAdSizeSmartBannerHalfLandscape=3;
    private final static int kGADAdInterstitial=4;

    /**
     * Host Activity and ad container set by initAdmod; both are null until it runs.
     */
    private static Activity adsActivity=null;
    /**
     * Cached ad views, one per size, created on first use and reused by later showAds calls.
     */
    private static AdView mkGADAdSizeBanner=null;
    private static AdView mkGADAdSizeMediumRectangle=null;
    private static AdView mkGADAdSizeSmartBannerLandscape=null;
    private static AdView mkGADAdSizeSmartBannerHalfLandscape=null;
    private static InterstitialAd mInterstitialAd=null;
    /**
     * The view last picked by showAds or hideAds; showAds sets and reads it inside the same
     * UI-thread runnable.
     */
    private static AdView activeAdView=null;
    private static int moffsetX=0,moffsetY=0;
    private static int mwidth=0,mheight=0;
    /**
     * Rebuilt by every showAds call rather than edited in place.
     */
    private static RelativeLayout.LayoutParams layout=null;
    /**
     * Counts consecutive interstitial load failures; a successful load resets it to zero.
     */
    private static int retryTime=0;
    /**
     * Set to 1 once the user leaves the app through the interstitial and never reset here; from
     * then on, closing the interstitial no longer requests a new one.
     */
    private static int mOpened=0;
    private static RelativeLayout m_admodView=null;


    /**
     * Scales against a 960x640 design size. If the aspect ratio is at least 3:2, height decides;
     * otherwise width decides. For 1920x1080 the ratio is about 1.78, giving 1080/640 = 1.6875.
     * For 1024x768 the ratio is about 1.33, giving 1024/960 ≈ 1.067.
     */
    private static float calcScale(float x,float y)
    {
        float designScale=3.0f/2;
        float ratio=x/y;
        return (ratio>=designScale)?(y/640):(x/960);
    }
    
    /**
     * handler is cast to Activity, so any other Context subtype throws ClassCastException here.
     */
    public static void initAdmod(Context handler,RelativeLayout admodView)
	{
		adsActivity=(Activity)handler;
        m_admodView=admodView;
        Log.d("admobe","initAdmod");
	}

    /**
     * Starts requests for both banner sizes on the UI thread before showAds needs them. A second
     * call creates and caches new views; the earlier ones are not removed from the container by
     * this code.
     */
    public static void loadBannerAds()
    {
        Log.d("admobe","load bannerAds");
        adsActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                mkGADAdSizeBanner=createAdView(AdSize.BANNER,AD_UNIT_ID_BANNER);
                mkGADAdSizeMediumRectangle=createAdView(AdSize.MEDIUM_RECTANGLE,AD_UNIT_ID_LOADING);
            }});
    }

    /**
     * Builds the interstitial and its listener on the UI thread and issues the first request.
     * After that, the listener issues requests after failures and after closes.
     */
    public static void loadInterstitialAds()
    {
        Log.d("admobe","load interstitialAd");
        adsActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                mInterstitialAd = new InterstitialAd(adsActivity);
                mInterstitialAd.setAdUnitId(AD_UNIT_ID_VIDEO);
                mInterstitialAd.setAdListener(new AdListener() {
                         @Override
                         public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            retryTime=0;   
                            Log.d("admobe","load interstitialAd success");
                         }
                
                         @Override
                         public void onAdFailedToLoad(int errorCode) {
                            // Code to be executed when an ad request fails.
                             retryTime++;
                             // retryTime starts at 0, so failures 1 through 4 each send a new
                             // request at once. The fifth failure only logs, and the count stays
                             // there until a load succeeds.
                             if(retryTime<5)
                             {
                                AdRequest adRequest = new AdRequest.Builder()
                                .build();
                                mInterstitialAd.loadAd(adRequest);
                            }
                            Log.d("admobe","load interstitialAd failed:"+errorCode);
                         }
                
                         @Override
                         public void onAdOpened() {
                            // Code to be executed when the ad is displayed.
                            Log.d("admobe","open interstitialAd");
                         }
                
                         // Requests the next interstitial so one is ready for the following show,
                         // unless mOpened shows the user has left the app from an interstitial.
                         @Override
                         public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            if(mOpened==0)
                            {
                                AdRequest adRequest = new AdRequest.Builder()
                                .build();
                                mInterstitialAd.loadAd(adRequest);
                           }     
                         }
                
                         // Sets mOpened before reporting the click as kGADAdInterstitial, which
                         // also stops the reload in onAdClosed.
                         @Override
                         public void onAdLeftApplication() {
                            // Code to be executed when the user has left the app.
                             mOpened=1;
                             clickAds(kGADAdInterstitial);
                            Log.d("admobe","click interstitialAd");
                         }
                     });
                 // Initiate a generic request to load it with an ad.
                 AdRequest adRequest = new AdRequest.Builder().build();
                 mInterstitialAd.loadAd(adRequest);            
            }});
    }
      
    
    /**
     * Must run on the UI thread because it adds a view to the container. It starts the request,
     * attaches the view at bottom-center with visibility GONE, and returns it for the caller to
     * cache in the matching field.
     */
    private static AdView createAdView(AdSize adsize,String adId)
    {
        AdView adView = new AdView(adsActivity);
        adView.setAdSize(adsize);
        adView.setAdUnitId(adId);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        //layout
        RelativeLayout.LayoutParams bottomCenter=new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomCenter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        bottomCenter.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        m_admodView.addView(adView);
        adView.setLayoutParams(bottomCenter);
        // GONE keeps the ad out of the layout even after it loads, until showAds makes it visible.
        adView.setVisibility(View.GONE); 
        // Load, open and failure callbacks only log; banners get no retry, unlike the
        // interstitial.
        adView.setAdListener(new AdListener() {
                        @Override
                            public void onAdLoaded() {
                                    Log.d("admobe", "load bannerAds success");
                            }
                    
                            @Override
                            public void onAdOpened() {
                                    Log.d("admobe","Open bannerAds");
                            }
                    
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                    Log.d("admobe", "load bannerAds failed"+errorCode);
                            }

                            // A click on either banner size reports kGADAdSizeBanner to native and
                            // hides both banners. showAds may have created only one of them.
                            @Override
                            public void onAdLeftApplication() {
                                        //广告点击
                                        clickAds(kGADAdSizeBanner);
                                        if(mkGADAdSizeBanner!=null)
                                            mkGADAdSizeBanner.setVisibility(View.GONE);
                                        if(mkGADAdSizeMediumRectangle!=null)
                                            mkGADAdSizeMediumRectangle.setVisibility(View.GONE); 
                                        Log.d("admobe","click bannerAds");
                            }

                });
        return adView;
    }
  
    /**
     * For banner types, it picks or lazily creates the cached view, replaces its layout according
     * to pos and makes it visible, all on the UI thread. For the interstitial, it only calls show.
     */
    public static void showAds(final int type,final int pos,final int offsetX,final int offsetY,final int width,final int height)
    {
        adsActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                switch (type) {
                case kGADAdSizeBanner:
                    if(mkGADAdSizeBanner==null)
                    {
                        mkGADAdSizeBanner=createAdView(AdSize.BANNER,AD_UNIT_ID_BANNER);
                    }  
                    activeAdView=mkGADAdSizeBanner;
                    break;
                case kGADAdSizeMediumRectangle:
                    if(mkGADAdSizeMediumRectangle==null)
                    {
                        mkGADAdSizeMediumRectangle=createAdView(AdSize.MEDIUM_RECTANGLE,AD_UNIT_ID_LOADING);
                    }
                    activeAdView=mkGADAdSizeMediumRectangle;
                    break;
                // Returns before any layout work. If the interstitial has not finished loading, or
                // was never built, the call does nothing and nothing is queued.
                case kGADAdInterstitial:
                    if (mInterstitialAd!=null && mInterstitialAd.isLoaded()) 
                    {
                        mInterstitialAd.show();
                    }
                    return;
                // Unknown type codes, including both smart-banner codes, show the standard banner.
                default:
                    if(mkGADAdSizeBanner==null)
                    {
                        mkGADAdSizeBanner=createAdView(AdSize.BANNER,AD_UNIT_ID_BANNER);
                    }
                    activeAdView=mkGADAdSizeBanner;
                    break;
                }
                
                
                // New params on each call keep rules from an earlier position, such as
                // ALIGN_PARENT_TOP, from lingering beside the new ones.
                layout=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                switch(pos){
                    case TOPCENTER:
                    layout.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                    layout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    break;
                    case CENTER:
                    layout.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    layout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    break;
                    case BOTTOMCENTER:
                    layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    layout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    break;
                    case LEFT:
                    layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                    layout.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    break;
                    case RIGHT:
                    layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                    layout.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
                    break;
                    default:
                    layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                    layout.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                    break;
                }  
                // Example: showAds(1, 1, ...) creates the medium rectangle if needed, then centers
                // it both vertically and horizontally in the container.
                activeAdView.setVisibility(View.VISIBLE); 
                activeAdView.setLayoutParams(layout);
            }});
    }
    
    /**
     * Picks the cached view on the calling thread and posts only the visibility change to the UI
     * thread. If that view was never created, nothing is posted. The interstitial is not affected.
     */
    public static void hideAds(int type)
    {
        switch (type) {
            case kGADAdSizeBanner:
                activeAdView=mkGADAdSizeBanner; 
                break;
            case kGADAdSizeMediumRectangle:
                activeAdView=mkGADAdSizeMediumRectangle; 
                break;
            default:
                activeAdView=mkGADAdSizeBanner;
                break;
        }
        
        if(activeAdView!=null)
        {
            // A showAds still pending on the UI thread may change activeAdView first.
            final AdView hiddenAdView=activeAdView;
            adsActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    hiddenAdView.setVisibility(View.GONE);
                }});
        }
    }

     /**
      * Implemented in native code; it receives the type code of a clicked ad, and the returned int
      * is not used here.
      */
     private  static native int clickAds(int adType);
}
