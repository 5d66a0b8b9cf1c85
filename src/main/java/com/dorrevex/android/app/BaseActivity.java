/*
 * Base activity that wraps a subclass-supplied app view in a shared shell. onCreate restores the
 * theme, crash counters, crash handler and serialized state, then places the app view above either
 * an ad banner or an IntervalCarousel. The lifecycle methods keep the banner, the app view and the
 * persisted pause and resume timestamps in step. onResume passes shared and clipboard text to
 * views that implement IntentInputHandler. Subclasses supply the view, app name, ad unit id and
 * default state.
 */
package com.dorrevex.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.security.ProviderInstaller.ProviderInstallListener;
import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DrawableIds;
import com.dorrevex.android.InsetLayout;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeHolder;

import java.io.File;
import java.io.IOException;

public abstract class BaseActivity extends Activity implements ProviderInstallListener {

    /**
     * These are the themes offered by default. The first entry is also the fallback that
     * createUiStyle uses.
     */
    private static final ThemeHolder[] styleOptions = { new ThemeHolder("Normal Mode", ThemeHolder.baseThemeClassName), new ThemeHolder("Dark Mode", ThemeHolder.darkThemeClassName), new ThemeHolder("W2K", ThemeHolder.classicThemeClassName) };

    InsetLayout root;
    View appView;
    IntervalCarousel bannerContainer;
    AdView adView;
    String uiStyleClassName;
    /**
     * Both counts are persisted in preferences. CrashRecordingHandler raises crashCount, and
     * onCreate raises surpriseCrashCount when the previous run recorded no pause.
     */
    int crashCount, surpriseCrashCount;
    SharedPreferences prefs;
    /**
     * This is the handler installed before this activity's CrashRecordingHandler. Crashes are
     * passed on to it after they are recorded.
     */
    Thread.UncaughtExceptionHandler previousExceptionHandler;
    protected File appStateFile;
    public AppState appState;

    /**
     * onResume sets this when the activity was started with shared text, so that Back finishes
     * with RESULT_OK.
     */
    private boolean finishOnBack;

    private boolean resumed;

    protected ThemeHolder[] styles = styleOptions;
    protected String defaultStyleClassName = ThemeHolder.baseThemeClassName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInfo.initialize(this, getAppName());
        AppInfo.log("savedInstanceState = ", savedInstanceState);
        super.onCreate(savedInstanceState);
        prefs = getPreferences(MODE_PRIVATE);
        uiStyleClassName = prefs.getString("ui_style_class_name", defaultStyleClassName);
        ViewStyles.attach(this, createUiStyle());
        crashCount = prefs.getInt("crash_count", 0);
        surpriseCrashCount = prefs.getInt("surprise_crash_count", 0);
        AppInfo.log("crash_count: ", crashCount, ", surpriseCrashCount: ", surpriseCrashCount);
        // Missing timestamps read as 0. On a first run, a resume of 0 is not greater than a pause
        // of 0, so no surprise crash is counted.
        long lastPauseTimestamp = prefs.getLong("last_pause_timestamp", 0L);
        long lastResumeTimestamp = prefs.getLong("last_resume_timestamp", 0L);
        long lastCrashTimestamp = prefs.getLong("last_crash_timestamp", 0L);
        AppInfo.log("last_pause_timestamp: ", AppInfo.formatTime(lastPauseTimestamp), ", last_resume_timestamp: ", AppInfo.formatTime(lastResumeTimestamp), ", last_crash_timestamp: ", AppInfo.formatTime(lastCrashTimestamp));
        // A resume newer than both the last pause and the last recorded crash means the previous run ended unnoticed
        if (lastResumeTimestamp > lastPauseTimestamp && lastResumeTimestamp > lastCrashTimestamp) {
            // Example: resume 1000, pause 900 and crash 0 count one surprise crash, but a pause at
            // 1200 or a crash at 1100 would not. commit writes synchronously, so the count is
            // stored before anything else can fail.
            surpriseCrashCount++;
            prefs.edit().putInt("surprise_crash_count", surpriseCrashCount).commit();
        }
        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // A handler of an earlier instance of the activity is replaced, not wrapped.
        if (previousExceptionHandler instanceof CrashRecordingHandler)
            previousExceptionHandler = ((CrashRecordingHandler) previousExceptionHandler).owner.previousExceptionHandler;
        // The new handler records the crash in prefs and then delegates to
        // previousExceptionHandler, if one exists.
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecordingHandler(this));
        try {
            // Asks Play services to update the security provider in the background. Both callbacks
            // are empty, and any exception is only logged, so startup continues.
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        catch (Exception e) {
            AppInfo.logError(e);
        }
        appStateFile = new File(AppInfo.filesDirectory, "app-state");
        loadAppState(appStateFile);
        appView = createAppView(appState);
        setContentView(buildContent());
    }

    @Override
    public void onProviderInstalled() {
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
    }

    public ThemeHolder[] getStyles() {
        return styles;
    }

    public String getStyleClassName() {
        return uiStyleClassName;
    }

    /**
     * This only stores the name. The theme is picked from it by createUiStyle, which onCreate
     * calls.
     */
    public void setStyleClassName(String className) {
        uiStyleClassName = className;
        prefs.edit().putString("ui_style_class_name", className).commit();
    }

    /**
     * Returns the theme whose holder class name equals uiStyleClassName. If a stored name matches
     * no entry in styles, the first entry's theme is used.
     */
    protected Theme createUiStyle() {
        for (ThemeHolder opt : styles) {
            if (opt.className.equals(uiStyleClassName)) {
                return opt.getTheme();
            }
        }
        return styles[0].getTheme();
    }

    /**
     * The app view goes in the center and either an IntervalCarousel or the ad banner goes south.
     * In this class only one of bannerContainer and adView gets set, and onResume and onPause
     * branch on that.
     */
    ViewGroup buildContent() {
        BorderLayout layout = new BorderLayout();
        layout.setCenter(appView);
        ViewGroup view;
        if (usesCustomLayout()) {
            view = bannerContainer = new IntervalCarousel(this);
        }
        else {
            view = buildAdBanner();
        }
        layout.setSouth(view);
        root = new InsetLayout(this);
        root.setRootBox(layout);
        return root;
    }

    ViewGroup buildAdBanner() {
        ImageView shadow = new ImageView(this);
        shadow.setBackgroundResource(DrawableIds.shadow_bottom);
        BoxView boxView = new BoxView(this);
        Box box = new Box();
        box.addCover(createAdView(boxView));
        box.addCover(shadow);
        boxView.setRootBox(box);
        return boxView;
    }

    /**
     * The parent starts as GONE and is shown only when AdListenerAdapter sees a loaded ad. The
     * request itself is posted to AppInfo.handler instead of being made here.
     */
    private View createAdView(ViewGroup parent) {
        parent.setVisibility(View.GONE);
        adView = new AdView(this);
        adView.setAdListener(new AdListenerAdapter(this, parent));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getAdUnitId());
        AppInfo.handler.post(new AdRequestTask(this));
        return adView;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppInfo.log("onNewIntent(", intent, ")");
        super.onNewIntent(intent);
        AppInfo.log("onNewIntent(", intent, ")");
        AppInfo.log("getIntent() = ", getIntent(), ")");
        setIntent(intent);
        AppInfo.log("getIntent() = ", getIntent(), ")");
    }

    @Override
    protected void onResume() {
        AppInfo.log("* * * * * * * * * * * * * * * * * * * * onResume()");
        super.onResume();
        // The resume time is committed at once. The next onCreate compares it with the pause and
        // crash times to detect a run that ended without onPause.
        prefs.edit().putLong("last_resume_timestamp", System.currentTimeMillis()).commit();
        resumed = true;
        RateMe.init(this);
        // adView is null only when the custom layout built a carousel, so the carousel is started
        // instead.
        if (adView != null) {
            adView.resume();
        }
        else {
            bannerContainer.start();
        }
        // This is reset on each resume, so Back finishes the activity only while the current
        // intent carries shared text.
        finishOnBack = false;
        String intentText = null;
        Intent ownIntent = getIntent();
        AppInfo.log("intent = ", ownIntent);
        if (ownIntent != null) {
            // Only an ACTION_SEND intent with EXTRA_TEXT supplies intentText; any other intent
            // leaves it null.
            if (Intent.ACTION_SEND.equals(ownIntent.getAction())) {
                if (ownIntent.hasExtra(Intent.EXTRA_TEXT)) {
                    intentText = ownIntent.getStringExtra(Intent.EXTRA_TEXT);
                    AppInfo.log("intent_text = ", intentText);
                    finishOnBack = true;
                }
            }
        }
        String clipboardText = null;
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        if (clipboard.hasText()) {
            CharSequence text = clipboard.getText();
            clipboardText = text == null ? null : text.toString().trim();
            AppInfo.log("clipboard_text = ", clipboardText);
        }
        boolean handled;
        // A view that does not implement IntentInputHandler counts as not handled, so the rating
        // prompt may be shown.
        if (appView instanceof IntentInputHandler) {
            handled = ((IntentInputHandler)appView).handleInput(intentText, clipboardText);
        }
        else {
            handled = false;
        }
        if (!handled) {
            RateMe.showIfNeeded(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (finishOnBack) {
            setResult(RESULT_OK);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        AppInfo.log("* * * * * * * * * * * * * * * * * * * * onPause()");
        // State is saved at the start of every pause. saveAppState skips the write unless
        // needsSave is set.
        saveAppState(appStateFile);
        if (appView instanceof PausableView) {
            ((PausableView)appView).pause();
        }
        if (adView != null) {
            adView.pause();
        }
        else {
            bannerContainer.stop();
        }
        resumed = false;
        // The pause time is committed last. A later resume timestamp newer than this one is what
        // onCreate treats as an unexpected exit.
        prefs.edit().putLong("last_pause_timestamp", System.currentTimeMillis()).commit();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppInfo.log("* * * * * * * * * * * * * * * * * * * * onDestroy()");
        if (appView instanceof ReleasableView) {
            ((ReleasableView)appView).release();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns true once any crash has been recorded, either by the handler or by the surprise
     * check. Neither counter is reset in this class.
     */
    public boolean hasCrashed() {
        return crashCount > 0 || surpriseCrashCount > 0;
    }

    boolean usesCustomLayout() {
        return false;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Loads only once per instance: if appState is already set, nothing happens. A missing or
     * unreadable file falls back to createDefaultState.
     */
    protected void loadAppState(File stateFile) {
        if (appState == null) {
            AppInfo.log("app_state_file: ", stateFile);
            if (stateFile.isFile()) {
                try {
                    appState = (AppState)AppInfo.readObject(stateFile);
                }
                catch (Exception e) {
                    AppInfo.logError(e);
                }
            }
            if (appState == null) {
                appState = createDefaultState();
            }
            AppInfo.log("appState: ", appState);
        }
    }

    /**
     * Returns true only when a write succeeded. needsSave is cleared only in that case, so a
     * failed write is tried again on the next pause.
     */
    protected boolean saveAppState(File stateFile) {
        boolean res;
        if (appState == null || !appState.needsSave) {
            res = false;
        }
        else {
            AppInfo.log("app_state_file: ", stateFile);
            try {
                AppInfo.writeObject(appState, stateFile);
                res = true;
                appState.needsSave = false;
            }
            catch (IOException e) {
                AppInfo.logError(e);
                res = false;
            }
        }
        return res;
    }

    protected abstract View createAppView(AppState state);

    protected abstract String getAppName();

    protected abstract String getAdUnitId();

    protected abstract AppState createDefaultState();

}
