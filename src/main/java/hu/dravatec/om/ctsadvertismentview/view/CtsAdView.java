/*
 * Turns a WebView into a self-refreshing ad slot. fireAd builds a query string from the zone slug,
 * the position and optional device targeting values, then loads the ad page. Attaching to a window
 * or becoming visible starts loading, and a local "GotSignalStrength" broadcast triggers a reload.
 * Loads are limited to one per two minutes unless forced. Hiding the view with GONE unregisters
 * the receiver and resets that limit. Page script calls resize through the "MyApp" bridge to set
 * the view's height, and link taps are sent to external activities instead of the WebView.
 */
package hu.dravatec.om.ctsadvertismentview.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hu.dravatec.om.ctsadvertismentview.CtsAd;
import hu.dravatec.om.ctsadvertismentview.R;
import hu.dravatec.om.ctsadvertismentview.utils.ConnectivityUtils;
import hu.dravatec.om.ctsadvertismentview.utils.CtsAdViewSettings;
import hu.dravatec.om.ctsadvertismentview.utils.NotificationCenter;

import java.io.FileNotFoundException;
import java.util.Date;

public class CtsAdView extends WebView {
    private static final String USERDB_ID = "70";
    private final static String TAG = "CtsAdView";
    /**
     * Minimum gap between two loads: 2 * 60 * 1000 = 120000 ms, that is two minutes.
     */
    private final static int MIN_FIRE_TIME_ELAPSED_MSECS = 2 * 60 * 1000;

    private NotificationCenter.NCObserver gotSignalStrengthObserver = null;
    private String ctsPosition = "default";
    private String ctsSlug;
    /**
     * Null means not loaded yet, or reset by pauseAd, so the next fireAd is not throttled.
     */
    private Date lastFired;
    /**
     * Pixels per density-independent unit, used by resize to turn the page's height into pixels.
     */
    private float displayDensity;
    private OnResizeListener resizeListener;
    /**
     * Created once and reused, so unregistering always targets the same instance that was
     * registered.
     */
    private SignalStrengthChangeReceiver signalStrengthChangeReceiver = null;
    /**
     * Guards against registering the receiver twice; both removal paths clear it.
     */
    private boolean broadcastReceiverAdded = false;

    /**
     * Receives the pixel height applied by resize, or 0 when the parent layout type is not
     * handled.
     */
    public interface OnResizeListener {
        void onResize(float height);
    }

    public CtsAdView(Context context) {
        super(context);
        init(null, 0);
    }

    public CtsAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CtsAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    /**
     * Shared by all constructors: reads the zone attribute, configures the WebView and registers
     * the signal receiver and the JavaScript bridge.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Read before the edit-mode return, so the density is known even in a layout preview.
        displayDensity = getContext().getResources().getDisplayMetrics().density;

        // In a layout preview the view stops here and never touches the network or the ad helpers.
        if (isInEditMode())
            return;

        // Only logs; loading itself is gated by the same check in fireAd.
        if (!ConnectivityUtils.isConnected(CtsAd.getContext())) {
            Log.i(TAG, "No network connection");
        }

        TypedArray a = getContext().obtainStyledAttributes( attrs, R.styleable.CtsAdView, defStyle, 0);

        // A zone missing from the layout XML falls back to "default".
        ctsSlug                     = a.getString(R.styleable.CtsAdView_adCtsZone);
        if (ctsSlug == null) {
            ctsSlug = "default";
        }

        this.setBackgroundColor(Color.TRANSPARENT);

        this.setWebChromeClient(new WebChromeClient());

        this.setWebViewClient(new WebViewClient() {


            // Every navigation the page starts is handed to an external activity, never shown
            // inside the ad view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, url);
                // An empty URL is swallowed: returning true stops navigation and nothing is
                // opened.
                if ("".equals(url)) {
                    return true;
                }
                Log.i(TAG, "Caught: " + url);

                // Intent to open the click
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK lets startActivity work from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Test if an activity can handle the intent. Otherwise alert the user
                if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    getContext().startActivity(intent);
                } else {
                    // When no installed app handles the URL, a cancelable alert with one close
                    // button is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Figyelmeztetés!")
                            .setMessage("Nincs megfelelő alkalmazás (böngésző) telepítve készülékére, ami alkalmas lenne a hivatkozás megnyitására.")
                            .setNeutralButton("Bezár", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.setCancelable(true).create();
                    alert.show();
                }

                return true; // do NOT open URL in WebView!
            }

            // Detects link taps whose navigation bypasses shouldOverrideUrlLoading. WebView calls
            // this on a background thread, so the hit-test check is posted to the UI thread. The
            // request itself is not blocked.
            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
                CtsAdView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WebView.HitTestResult hr = CtsAdView.this.getHitTestResult();
                            if (hr != null) {
                                switch (hr.getType()) {
                                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                                        // the url is the  same as in hit test
                                        if (url.equals(hr.getExtra())) {
                                            view.stopLoading();
                                            openURL(view, url);
                                        }
                                        break;

                                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                                        // For an image inside a link, the href is only available
                                        // asynchronously: requestFocusNodeHref fills the message's
                                        // data under "url" and delivers it to this handler.
                                        Handler handler = new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                String href = (String)msg.getData().get("url");
                                                if (url.equals(href)) {
                                                    view.stopLoading();
                                                    openURL(view, href);
                                                }
                                            }
                                        };

                                        Message message = handler.obtainMessage();
                                        CtsAdView.this.requestFocusNodeHref(message);
                                        break;
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

                return super.shouldInterceptRequest(view, url);
            }

            // Starts the same kind of view intent as shouldOverrideUrlLoading, without checking
            // first for a handling activity. The log line only compares the view ids.
            private synchronized void openURL(WebView view, String url) {
                Log.i(TAG, ((CtsAdView.this.getId() == view.getId()) ? "Same" : "Wow"));

                // Intent to open the click
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CtsAdView.this.getContext().startActivity(intent);

            }

            // Newer WebView versions call this overload; it delegates so both paths share the
            // hit-test logic.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
        });

        // Starts from an empty cache and history so no earlier page is reused.
        this.clearCache(true);
        this.clearHistory();


        // JavaScript is needed for the ad page and for its calls to the "MyApp" bridge.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDefaultTextEncodingName("UTF-8");

        this.setPadding(0, 0, 0, 0);


        addBroadcastReceivers();
        // Exposes this view's @JavascriptInterface methods, currently only resize, to page script
        // as "MyApp".
        addJavascriptInterface(this, "MyApp");

        // Recycled only after the zone attribute has been read.
        a.recycle();
    }

    /**
     * Called by page script off the UI thread, so the layout change is posted. Example: height
     * 50.5 at density 2.625 gives 132.5625, and the cast makes it 132 px.
     */
    @JavascriptInterface
    public void resize(final float height) {
        CtsAdView.this.post(new Runnable() {
            public void run() {
                float newHeight = height * displayDensity;
                ViewParent parent = getParent();
                // Each layout type needs its own LayoutParams class. Width always matches the
                // parent.
                if (parent instanceof LinearLayout) {
                    CtsAdView.this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)newHeight));
                } else if (parent instanceof FrameLayout) {
                    CtsAdView.this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) newHeight));
                } else if (parent instanceof RelativeLayout) {
                    CtsAdView.this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) newHeight));
                } else {
                    // With any other parent the layout is left unchanged and the listener is told
                    // 0.
                    newHeight = 0;
                }
                if (resizeListener != null) {
                    resizeListener.onResize(newHeight);
                }
            }
        });
    }

    public synchronized void fireAd() throws FileNotFoundException {
        fireAd(false);
    }
    /**
     * Loads a new ad unless offline, or unless the last load is under two minutes old and
     * ignoreTiming is false. Example: 90000 ms since the last load is below 120000, so the call
     * returns early unless forced.
     */
    public synchronized void fireAd(boolean ignoreTiming) throws FileNotFoundException {

        // Lejjebb ezt a korai visszateres miatt hivogato SignalStrength change processzor meghivja.
        addBroadcastReceivers();


        if (!ConnectivityUtils.isConnected(CtsAd.getContext())) {
            Log.i(TAG, "No network connection");
            return;
        }

        // Skip firing again within the minimum interval, unless forced
        Date now = new Date();
        if (lastFired != null) {
            Log.i(TAG, "Last fired: " + (now.getTime() - lastFired.getTime()));
        }
        if ((lastFired != null) && (now.getTime() - lastFired.getTime() < MIN_FIRE_TIME_ELAPSED_MSECS)) {
            Log.i(TAG, "Skip fired too soon");
            if (ignoreTiming) {
                Log.i(TAG, "But let it go, it's forced!");
            } else {
                return;
            }
        }
        // Set before the page loads, so a failed load still counts toward the two-minute limit.
        lastFired = now;

        Log.i(TAG, "fireAd");

        // Stops the previous ad and clears cache and history so only the new page is kept.
        this.stopLoading();
        this.clearHistory();
        this.clearCache(true);

        // Example with default slug and position:
        // "?ctsZone=default&ctsPosition=default&rand=0.42...". The random number makes every
        // request URL distinct.
        String extraParam = "?ctsZone="+ ctsSlug +"&ctsPosition="+ ctsPosition +"&rand=" + String.valueOf(Math.random());
        String extraTarget = "";

        // Every targeting string starts with this fixed id; the optional pairs below are added
        // only when enabled in the settings.
        extraTarget += "userdb_id=" + USERDB_ID;

        // amennyiben a batteryLevel target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetBatteryLevel()) {
            extraTarget += "&batteryLevel=" + String.valueOf(CtsAd.getBatteryLevel());
        }

        // amennyiben a onWifi target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetOnWifi()) {
            extraTarget += "&onWifi=" + CtsAd.isOnWifi();
        }

        // amennyiben a onCellular target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetOnCellular()) {
            extraTarget += "&onCellular=" + CtsAd.isOnCellular();
        }

        // amennyiben a wifiSignalStrength target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetWifiSignalStrength()) {
            extraTarget += "&wifiSignalStrength=" + CtsAd.getWifiSignalStrength();
        }

        // amennyiben a signalStrength target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetSignalStrength()) {
            extraTarget += "&signalStrength=" + CtsAd.getSignalStrength();
        }

        // amennyiben a providerName target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetProviderName()) {
            extraTarget += "&providerName=" + CtsAd.getProviderName();
        }

        // amennyiben a location target-et konfiguráltuk
        if (CtsAdViewSettings.isTargetLocation()) {
            Double latitude = CtsAd.getLatitude();
            // A coordinate equal to 0.0 is left out of the parameters.
            if (0.0 != latitude) {
                extraTarget += "&latitude=" + latitude.toString().replace(",", ".");
            }
            Double longitude = CtsAd.getLongitude();
            if (0.0 != longitude) {
                extraTarget += "&longitude=" + longitude.toString().replace(",", ".");
            }
            Integer cid = CtsAd.getCellCid();
            Integer lac = CtsAd.getCellLac();
            // The cell ids are sent only as a pair, when both are positive.
            if ((cid > 0) && (lac > 0)) {
                extraTarget += "&cellCid=" + cid.toString().replace(",", ".");
                extraTarget += "&cellLac=" + lac.toString().replace(",", ".");
            }
        }

        // The targeting pairs are sent twice: plainly and as Base64. Base64.DEFAULT adds line
        // breaks, which Uri.encode percent-encodes along with '+', '/' and '='.
        String encodedTarget = new String(Base64.encode(extraTarget.getBytes(), Base64.DEFAULT));
        extraParam += "&"+extraTarget+"&customTarget="+Uri.encode(encodedTarget);

        Log.i("AdTest", "fireAd \""+ctsSlug+"\"");
        Log.i("AdTest", "Extra params: " + extraParam);

        // The debug setting selects the debug page; both branches append the same parameters.
        if (CtsAdViewSettings.isDebug()) {
            Log.i("CtsAd fire:", "found");
            loadUrl("https://stat.adserver.example/mobile_group/ads/ctsad-android-debug.html"+extraParam);
        } else {
            Log.i("CtsAd fire:", "found");
            loadUrl("https://stat.adserver.example/mobile_group/ads/ctsad-android.html"+extraParam);
        }
        Log.i(TAG, "Loaded");
    }


    public String getCtsPosition() {
        return ctsPosition;
    }

    public void setCtsPosition(String ctsPosition) {
        this.ctsPosition = ctsPosition;
    }

    private Boolean resourceExists(String zoneSlug) {
        Boolean result = false;
        String zoneSlugCorrected = zoneSlug.replace("-", "_");
        try {
            Context context = CtsAd.getContext();
            Resources res = context.getResources();
            String packageName = getContext().getPackageName();
            int id = res.getIdentifier(zoneSlugCorrected, "raw", packageName);
            if (id > 0) {
                result = true;
            }
        } catch (Exception e) {
            return false;
        }

        return result;
    }



    public void setCtsSlug(String ctsSlug) {
        this.ctsSlug = ctsSlug;
    }

    /**
     * Exceptions from fireAd, including FileNotFoundException, are logged and not rethrown.
     */
    public void startAd() {
        try {
            this.fireAd();
        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
        }
    }

    /**
     * Clearing lastFired here (in removeBroadcastReceivers) means the next startAd loads at once,
     * without the two-minute wait.
     */
    public void pauseAd() {
        removeBroadcastReceivers();
        this.stopLoading();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Also called when an ancestor's visibility changes; only changes to this view are
        // handled. INVISIBLE and VISIBLE both start the ad, and only GONE pauses it.
        if (changedView.equals(this)) {
            if (visibility == GONE) {
                pauseAd();
            } else {
                startAd();
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void addBroadcastReceivers() {
        if (broadcastReceiverAdded) {
            return;
        }
        if (signalStrengthChangeReceiver == null) {
            signalStrengthChangeReceiver = new SignalStrengthChangeReceiver();
        }
        // Listens on the app-local broadcast manager only, for the "GotSignalStrength" action.
        CtsAd.getLocalBroadcastManager().registerReceiver(signalStrengthChangeReceiver, new IntentFilter("GotSignalStrength"));
        broadcastReceiverAdded = true;
    }

    private void removeBroadcastReceivers() {
        // Stops listening to signal strength changes.
        CtsAd.getLocalBroadcastManager().unregisterReceiver(signalStrengthChangeReceiver);
        lastFired = null;
        broadcastReceiverAdded = false;
    }



    /**
     * Releases the WebView; the view must not be loaded again afterwards.
     */
    public void destroyAd() {
        Log.i(TAG, "Ad destroyed");
        this.destroy();
    }

    /**
     * Waits 3000 ms after detaching, then destroys the ad if getContext returns null; otherwise it
     * only logs.
     */
    protected void destroyIfNoActivity() {
        this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        Log.i(TAG, "Parent destroyed");
                        CtsAdView.this.destroyAd();
                    } else {
                        Log.i(TAG, "Parent is alive");
                    }
                }
            }, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG, "Detached");
        super.onDetachedFromWindow();
        // Listened to again when attached; lastFired stays, so that keeps the minimum interval.
        CtsAd.getLocalBroadcastManager().unregisterReceiver(signalStrengthChangeReceiver);
        broadcastReceiverAdded = false;
        try {
            // Failures while scheduling the delayed check are printed and do not stop detaching.
            destroyIfNoActivity();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    public void removeResizeListener() {
        resizeListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i(TAG, "Attached");
        super.onAttachedToWindow();
        // fireAd already registers the receiver, so the next call normally returns at the flag
        // check. It still registers when fireAd threw before reaching that step.
        this.startAd();
        addBroadcastReceivers();
    }

    /**
     * When the object is garbage-collected, the receiver is unregistered and loading stopped, as
     * in pauseAd.
     */
    @Override
    protected void finalize() throws Throwable {
        this.pauseAd();
        super.finalize();
    }

    /**
     * Each broadcast calls startAd, so frequent signal updates still reload at most once per two
     * minutes unless pauseAd has reset lastFired.
     */
    private class SignalStrengthChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                startAd();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
