/*
 * Drives the home-screen clock widgets from intents. handleIntent and a screen on/off receiver
 * turn each intent's action into an internal action string, put it in a Bundle with the intent's
 * extras and post it to a handler thread, where handleMessage starts, stops or swaps the clock,
 * opens settings or a browser, or refreshes weather. A second handler thread runs mTimeRunnable,
 * which redraws every widget and reposts itself at the next whole second of uptime. mClockLock
 * guards the clock, the factory and the weather controller, which both threads touch. The
 * constructor starts both threads, and release must be called to unregister the receiver, stop the
 * weather listener and quit both loopers.
 */
package com.pelrara.familyclock.controller;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.familyclock.R;
import com.pelrara.familyclock.model.FamilyClockModel;
import com.pelrara.familyclock.model.WeatherContainer;
import com.pelrara.familyclock.provider.WeatherConstants;
import com.pelrara.familyclock.settings.SettingsActivity;
import com.pelrara.familyclock.view.ClockBase;
import com.pelrara.familyclock.view.FamilyClockFactory;
import com.pelrara.familyclock.widget.FamilyClockWidgetManager;

import timber.log.Timber;

/**
 * Acts as the Handler.Callback for mHandler, so handleMessage runs on the ClockControllerThread
 * and never on the caller's thread.
 */
public class FamilyClockController implements Handler.Callback {

    public static final String ACTION_CHANGE_CLOCK
            = "com.pelrara.familyclock.action.CHANGE_CLOCK";
    public static final String ACTION_RESTART
            = "com.pelrara.familyclock.action.RESTART";
    public static final String ACTION_SETTINGS
            = "com.pelrara.familyclock.action.SETTINGS";
    /**
     * The string ends in ACTION_APPWIDGET_UPDATE, not START, and intents must carry this exact
     * value to match the start case in handleIntent.
     */
    public static final String ACTION_START
            = "com.pelrara.familyclock.action.ACTION_APPWIDGET_UPDATE";
    public static final String ACTION_STOP
            = "com.pelrara.familyclock.action.STOP";
    public static final String ACTION_UPDATE
            = "com.pelrara.familyclock.action.UPDATE";
    public static final String ACTION_WIDGET_SIZE_CHANGED
            = "com.pelrara.familyclock.action.WIDGET_SIZE_CHANGED";
    public static final String ACTION_LINK_ACCU_WEATHER
            = "com.pelrara.familyclock.action.LINK_ACCU_WEATHER";
    public static final String KEY_ACCU_WEATHER_URL
            = "key_accu_weather_url";
    public static final String KEY_WIDGET_SIZE
            = "key_widget_size";
    /**
     * This action has a different prefix from the other actions, and handleIntent maps it to
     * ACTION_START.
     */
    public static final String ACTION_PAGE_CHANGED
            = "com.pelrara.home_projector.intent.action.PAGE_CHANGED";
    private static final String ACTION_BASE
            = "com.pelrara.familyclock.action";
    /**
     * updateTargetWidgetContents returns without drawing when it gets this width.
     */
    private static final int INVALID_WIDGET_WIDTH = -1;
    /**
     * The tick delay is DEFAULT_INTERVAL minus uptime modulo MILLI_SECOND_RATIO: at uptime 12345
     * ms the delay is 1000 - 345 = 655 ms, so the next tick lands at 13000, on a whole second.
     */
    private static final long DEFAULT_INTERVAL = 1000L; // 1 sec
    private static final long MILLI_SECOND_RATIO = 1000; // 1 sec
    private static final String HANDLER_THREAD_NAME = "ClockControllerThread";
    private static final String CLOCK_UPDATE_HANDLER_THREAD_NAME = "ClockUpdateThread";
    /**
     * Bundle key for the internal action. Intent extras are merged after this key is written, so
     * an extra named "action" replaces the mapped value.
     */
    private static final String MESSAGE_KEY_ACTION = "action";
    private static final int MESSAGE_CODE_WHAT = 0;
    /**
     * The full widget width is split into this many equal content slots when a view type is
     * chosen.
     */
    private static final float TOTAL_CONTENTS_COUNT = 3.0f;

    private final Context mContext;
    private final AppWidgetManager mAppWidgetManager;
    private FamilyClockFactory mFactory;
    /**
     * Held by both handler threads around any read or replacement of mClock and around the weather
     * controller teardown in release.
     */
    private final Object mClockLock = new Object();
    private FamilyClockModel mModel;
    private ClockBase mClock;
    private WeatherController mWeatherController;
    private Handler mHandler;
    private Handler mClockUpdateHandler;
    /**
     * Last clock type sent to analytics. It starts at 0, so the first registration posts an event
     * unless the model returns type 0.
     */
    private int mPastClockType = 0;

    /**
     * Only screen on and screen off are registered, and both are forwarded unchanged to
     * handleIntent.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Intent sendIntent = new Intent();
            // A null action becomes a fresh ACTION_START intent, so any extras of the received
            // intent are dropped.
            if (action == null) {
                sendIntent.setAction(ACTION_START);
                handleIntent(sendIntent);
            } else {
                switch (action) {
                    case Intent.ACTION_SCREEN_ON:
                    case Intent.ACTION_SCREEN_OFF:
                        handleIntent(intent);
                        break;
                    default: break;
                }
            }
        }
    };

    /**
     * Runs on the ClockUpdateThread.
     */
    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {

            synchronized (mClockLock) {
                // If the clock is gone, setUpClock builds one and its registerPeriodicClockUpdate
                // posts this runnable again, so returning here keeps a single pending tick.
                if (mClock == null || mClock.isReleased()) {
                    setUpClock();
                    return;
                }
                updateAllWidgetContents();
                long nextAnimation = DEFAULT_INTERVAL -
                        SystemClock.uptimeMillis() % MILLI_SECOND_RATIO;
                // Null only if the update thread's looper was null at setup; then ticking stops.
                if (mClockUpdateHandler != null) {
                    mClockUpdateHandler.postDelayed(this, nextAnimation);
                }
            }
        }
    };

    /**
     * The receiver is registered first, then both handler threads are created, and then the first
     * weather request is made.
     */
    public FamilyClockController(@NonNull Context context) {

        Timber.d("FamilyClockController");

        mContext = context;
        // Register receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceiver, filter);

        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        mModel = new FamilyClockModel();

        // Both handlers must exist before handleIntent is called, because handleIntent posts to
        // mHandler without a null check.
        initCallbackHandler();
        initClockUpdateHandler();

        // Execute weather data request.
        mWeatherController = new WeatherController(mContext);
        // The weather container stays null until the model listener gets a WEATHER update, and
        // until then widgets are updated with a null container.
        mWeatherController.update();
    }

    /**
     * Returns false when the bundle or its action is missing and for ACTION_LINK_ACCU_WEATHER, and
     * true for every other action, including unknown ones.
     */
    @Override
    public boolean handleMessage(Message msg) {

        Bundle bundle = (Bundle) msg.obj;
        if (bundle == null) {
            return false;
        }
        String action = bundle.getString(MESSAGE_KEY_ACTION);
        if (action == null) {
            return false;
        }

        switch (action) {
            // Both reuse a live clock, because setUpClock only builds a new one when mClock is
            // null or released.
            case ACTION_START:
            case ACTION_UPDATE:
                setUpClock();
                break;
            // A restart also asks the weather controller to refresh settings before the clock is
            // set up.
            case ACTION_RESTART:
                if (mWeatherController != null) {
                    mWeatherController.update();
                }
                setUpClock();
                break;
            // Reached from screen off. Releasing the clock also cancels the pending tick.
            case ACTION_STOP:
                releaseClock();
                break;
            // The clock is always released first, so the factory builds a clock of the model's
            // current type even when the old one was still live.
            case ACTION_CHANGE_CLOCK:
                releaseClock();
                synchronized (mClockLock) {
                    if (mFactory == null) {
                        mFactory = new FamilyClockFactory(mContext);
                    }
                    mClock = mFactory.create(mModel.getType(mContext));
                    updateAllWidgetContents();
                }
                // Called after the lock is left, and it takes the lock again itself to check the
                // clock type for analytics.
                registerPeriodicClockUpdate();
                break;
            case ACTION_SETTINGS: {
                // The clock is released and ticking stops before settings open.
                // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an activity.
                releaseClock();
                Intent settingsIntent = new Intent(mContext, SettingsActivity.class);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(settingsIntent);
                break;
            }
            case ACTION_WIDGET_SIZE_CHANGED: {
                if (mWeatherController != null) {
                    WeatherContainer container = mWeatherController.getWeatherContainer();
                    // Redraws only the one widget named in the extras. A missing id reads as 0,
                    // and updateTargetWidgetContents then returns without drawing.
                    updateTargetWidgetContents(bundle.getInt(KEY_WIDGET_SIZE, 0),
                            bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0),
                            container);
                }
                break;
            }
            case ACTION_LINK_ACCU_WEATHER: {
                String url = bundle.getString(KEY_ACCU_WEATHER_URL);
                Uri uri = Uri.parse(url);

                Intent openAccuWeatherIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The service is no activity, so the browser needs a task of its own.
                openAccuWeatherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(openAccuWeatherIntent);
                } catch (ActivityNotFoundException e) {
                    Timber.w("Open AccuWeather : %s", e.getMessage());
                    Toast.makeText(mContext, mContext.getString(R.string.clock_browser_is_not_found),
                            Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the Handler's own handleMessage see the message too.
                return false;
            }
            // A forecast change only refreshes weather settings; widgets get new data on the next
            // tick after the model reports WEATHER.
            case WeatherConstants.ACTION_WEATHER_FORECAST_CHANGED:
                if (mWeatherController != null) {
                    mWeatherController.update();
                }
                break;
            default: {
                // Reached only when the bundle's action holds an unmapped value, for example one
                // supplied through an extra named "action", because handleIntent writes no action
                // for unknown intents.
                Timber.w("unknown action : " + action);
                break;
            }
        }
        return true;
    }

    /**
     * Order matters. The screen receiver and weather listening stop first, then pending ticks are
     * removed before the clock is released, and the loopers are quit last.
     */
    public void release() {

        mContext.unregisterReceiver(mReceiver);
        // Under the lock, so a running tick never sees the weather controller vanish.
        synchronized (mClockLock) {
            if (mWeatherController != null) {
                mWeatherController.release();
                mWeatherController = null;
            }
        }
        unregisterPeriodicClockUpdate();
        synchronized (mClockLock) {
            if (mClock != null && !mClock.isReleased()) {
                mClock.release();
                mClock = null;
            }
        }
        // Quitting the loopers drops their queued messages and ticks, so handleIntent calls made
        // after release are never processed.
        releaseCallBackHandler();
        releaseClockUpdateHandler();
    }

    /**
     * Can be called from any thread, because the work runs on the ClockControllerThread. Screen
     * on, page change and start all become ACTION_START, date change becomes ACTION_UPDATE, and
     * screen off becomes ACTION_STOP. An unknown action writes no key, so handleMessage returns
     * false for it unless an extra supplies one.
     */
    public void handleIntent(@NonNull Intent intent) {

        String action = intent.getAction();
        Bundle data = new Bundle();
        if (action == null) {
            data.putString(MESSAGE_KEY_ACTION, ACTION_START);
        } else {
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                case ACTION_PAGE_CHANGED:
                case ACTION_START:
                    data.putString(MESSAGE_KEY_ACTION, ACTION_START);
                    break;
                case ACTION_RESTART:
                    data.putString(MESSAGE_KEY_ACTION, ACTION_RESTART);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    data.putString(MESSAGE_KEY_ACTION, ACTION_STOP);
                    break;
                case ACTION_CHANGE_CLOCK:
                    data.putString(MESSAGE_KEY_ACTION, ACTION_CHANGE_CLOCK);
                    break;
                case Intent.ACTION_DATE_CHANGED:
                case ACTION_UPDATE:
                    data.putString(MESSAGE_KEY_ACTION, ACTION_UPDATE);
                    break;
                case ACTION_SETTINGS:
                    data.putString(MESSAGE_KEY_ACTION, ACTION_SETTINGS);
                    break;
                case ACTION_WIDGET_SIZE_CHANGED:
                // Passed through unchanged, because handleMessage switches on these same strings.
                case WeatherConstants.ACTION_WEATHER_FORECAST_CHANGED:
                    // Pass Through
                    data.putString(MESSAGE_KEY_ACTION, action);
                    break;
                case ACTION_LINK_ACCU_WEATHER: {
                    data.putString(MESSAGE_KEY_ACTION, action);
                    break;
                }
                default:
                    break;
            }
        }

        // The extras carry KEY_WIDGET_SIZE, EXTRA_APPWIDGET_ID and KEY_ACCU_WEATHER_URL through to
        // handleMessage.
        Bundle extra = intent.getExtras();
        if (extra != null) {
            data.putAll(extra);
        }

        Message message = mHandler.obtainMessage(MESSAGE_CODE_WHAT, data);
        mHandler.sendMessage(message);
    }

    /**
     * After updating, set the next update time.
     */
    private void registerPeriodicClockUpdate() {

        // Pending ticks are removed before the new post, so repeated calls leave one scheduled
        // tick instead of stacking.
        unregisterPeriodicClockUpdate();
        long nextAnimation = DEFAULT_INTERVAL -
                SystemClock.uptimeMillis() % MILLI_SECOND_RATIO;
        if (mClockUpdateHandler != null) {
            mClockUpdateHandler.postDelayed(mTimeRunnable, nextAnimation);
            synchronized (mClockLock) {
                int clockType = mModel.getType(mContext);
                // Posts only when the type differs from the last one reported: types 2, 2, 3 post
                // events for 2 and 3.
                if (clockType != mPastClockType) {
                    mPastClockType = clockType;
                    Analytics.post(
                            new EventMessage(
                                    mContext.getString(R.string.analytics_screen_category_name_setting),
                                    mContext.getString(R.string.analytics_action_clock_style),
                                    String.valueOf(clockType)), mContext);
                }
            }
        }
    }

    private void unregisterPeriodicClockUpdate() {

        if (mClockUpdateHandler != null) {
            mClockUpdateHandler.removeCallbacks(mTimeRunnable);
        }
    }

    /**
     * Callers must hold mClockLock with mClock non-null, because the canvas is drawn before any
     * check. The canvas is drawn once, then every widget id gets the same container.
     */
    private void updateAllWidgetContents() {

        mClock.drawCanvas();
        if (mWeatherController == null) {
            return;
        }
        WeatherContainer container = mWeatherController.getWeatherContainer();
        FamilyClockWidgetManager widgetManager =
                new FamilyClockWidgetManager(mContext);
        int[] widgetIds = widgetManager.getAllWidgetIds();
        Bundle options;
        for (int id : widgetIds) {
            options = mAppWidgetManager.getAppWidgetOptions(id);
            // A widget without this option reads as width 0, which selects the clock-only view.
            int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            updateTargetWidgetContents(width, id, container);
        }
    }

    /**
     * The lock is reentrant, so this also works when called from updateAllWidgetContents while the
     * caller already holds it.
     */
    private void updateTargetWidgetContents(int width, int targetWidgetId,
                                            WeatherContainer container) {
        synchronized (mClockLock) {
            if (mClock == null || mClock.isReleased()) {
                return;
            }

            // An id of 0 means no widget was given, as when EXTRA_APPWIDGET_ID is missing from a
            // size-change intent.
            if (width == INVALID_WIDGET_WIDTH || targetWidgetId == 0) {
                return;
            }

            // View type by width: all contents, left contents and clock, or the clock only
            int viewType = FamilyClockModel.ALL_CONTENTS;
            // If view_full_width is 900 px, each slot is 300. A width under 600 gives CLOCK_ONLY,
            // under 900 gives LEFT_CONTENTS_AND_CLOCK, and anything else gives ALL_CONTENTS.
            float oneContentsWidth = mContext.getResources()
                    .getDimensionPixelSize(R.dimen.view_full_width) / TOTAL_CONTENTS_COUNT;
            if (width < oneContentsWidth * 2.0f) {
                viewType = FamilyClockModel.CLOCK_ONLY;
            } else if (width < oneContentsWidth * TOTAL_CONTENTS_COUNT) {
                viewType = FamilyClockModel.LEFT_CONTENTS_AND_CLOCK;
            }

            // The clock draws the selected layout into the one widget with the given container,
            // which may be null.
            mClock.updateViewContents(viewType, targetWidgetId, container);
        }
    }

    /**
     * The factory is created on first use, and the clock is built from the model's type only if
     * none is live. It then redraws all widgets and schedules the next tick.
     */
    private void setUpClock() {

        synchronized (mClockLock) {
            if (mClock == null || mClock.isReleased()) {
                if (mFactory == null) {
                    mFactory = new FamilyClockFactory(mContext);
                }
                mClock = mFactory.create(mModel.getType(mContext));
            }
            updateAllWidgetContents();
            registerPeriodicClockUpdate();
        }
    }

    /**
     * The tick is cancelled under the lock before the clock is released and cleared, so the next
     * setUpClock builds a new one.
     */
    private void releaseClock() {

        synchronized (mClockLock) {
            unregisterPeriodicClockUpdate();
            if (mClock != null && !mClock.isReleased()) {
                mClock.release();
                mClock = null;
            }
        }
    }

    /**
     * HandlerThread.getLooper blocks until the thread has started and returns null only if the
     * thread is not alive. In that case mHandler keeps its old value.
     */
    private void initCallbackHandler() {

        releaseCallBackHandler();
        HandlerThread thread = new HandlerThread(HANDLER_THREAD_NAME);
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) {
            Timber.w("looper is null");
        } else {
            mHandler = new Handler(looper, this);
        }
    }

    /**
     * Looper.quit drops queued messages without running them. mHandler keeps pointing at the quit
     * looper.
     */
    private void releaseCallBackHandler() {

        if (mHandler != null) {
            Looper looper = mHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * Same setup as the callback handler, but without a callback, because this handler only runs
     * posted Runnables.
     */
    private void initClockUpdateHandler() {

        releaseClockUpdateHandler();
        HandlerThread thread = new HandlerThread(CLOCK_UPDATE_HANDLER_THREAD_NAME);
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) {
            Timber.w("looper is null");
        } else {
            mClockUpdateHandler = new Handler(looper);
        }
    }

    /**
     * Quitting drops any pending mTimeRunnable post, which stops the ticks for good.
     */
    private void releaseClockUpdateHandler() {
        if (mClockUpdateHandler != null) {
            Looper looper = mClockUpdateHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

}
