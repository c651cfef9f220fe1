/*
 * Drives the clock app widgets. handleIntent turns intents from callers and from the screen on/off
 * receiver into bundles keyed by an internal action, and sends them to a handler on its own
 * HandlerThread, where handleMessage creates, redraws or releases the clock. A second
 * HandlerThread runs mTimeRunnable, which redraws every widget and reposts itself at each whole
 * second of uptime. mClockLock guards mClock and mFactory, which both threads use. The constructor
 * builds both handlers, so it must finish before handleIntent is called; after release() both
 * loopers are quit and later messages are not handled.
 */
package com.velnenor.familyclock.controller;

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

import com.velnenor.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.familyclock.R;
import com.velnenor.familyclock.model.FamilyClockModel;
import com.velnenor.familyclock.model.WeatherContainer;
import com.velnenor.familyclock.provider.WeatherConstants;
import com.pelrara.familyclock.settings.SettingsActivity;
import com.velnenor.familyclock.view.ClockBase;
import com.velnenor.familyclock.view.FamilyClockFactory;
import com.pelrara.familyclock.widget.FamilyClockWidgetManager;

import timber.log.Timber;

/**
 * FamilyClock controller.
 */
public class FamilyClockController implements Handler.Callback {

    /**
     * Public actions that callers put on intents for handleIntent; ACTION_START and
     * ACTION_PAGE_CHANGED both end up starting the clock.
     */
    public static final String ACTION_START = "com.velnenor.familyclock.action" +
            ".ACTION_APPWIDGET_UPDATE";
    public static final String ACTION_PAGE_CHANGED =
            "com.velnenor.home_projector.intent.action.PAGE_CHANGED";
    public static final String ACTION_RESTART = "com.velnenor.familyclock.action.RESTART";
    public static final String ACTION_STOP = "com.velnenor.familyclock.action.STOP";
    public static final String ACTION_UPDATE = "com.velnenor.familyclock.action.UPDATE";
    public static final String ACTION_CHANGE_CLOCK = "com.velnenor.familyclock.action" +
            ".CHANGE_CLOCK";
    public static final String ACTION_SETTINGS = "com.velnenor.familyclock.action.SETTINGS";
    public static final String ACTION_WIDGET_SIZE_CHANGED = "com.velnenor.familyclock.action" +
            ".WIDGET_SIZE_CHANGED";
    public static final String ACTION_LINK_ACCU_WEATHER = "com.velnenor.familyclock.action" +
            ".LINK_ACCU_WEATHER";
    /**
     * Extra keys read in handleMessage: KEY_WIDGET_SIZE carries the width for
     * ACTION_WIDGET_SIZE_CHANGED and KEY_ACCU_WEATHER_URL the page URL for
     * ACTION_LINK_ACCU_WEATHER.
     */
    public static final String KEY_WIDGET_SIZE = "key_widget_size";
    public static final String KEY_ACCU_WEATHER_URL = "key_accu_weather_url";

    /**
     * Bundle key under which handleIntent stores the internal action; handleMessage returns false
     * for any message without it.
     */
    private static final String MESSAGE_KEY_ACTION = "action";

    /**
     * One second in milliseconds; tick delays are computed modulo this value so that redraws land
     * on whole-second boundaries of uptime.
     */
    private static final long MILLI_SECOND_RATIO = 1000; // 1000 millisecond * 1 second
    private static final long DEFAULT_INTERVAL = MILLI_SECOND_RATIO;
    /**
     * Every message uses the same what code; the action in the bundle, not what, selects the work.
     */
    private static final int MESSAGE_CODE_WHAT = 0;
    /**
     * The full widget width is split into this many content slots when choosing a view type.
     */
    private static final float TOTAL_CONTENTS_COUNT = 3.0f;
    private static final String HANDLER_THREAD_NAME = "ClockControllerThread";
    private static final String ACTION_BASE = "com.velnenor.familyclock.action";
    private static final String CLOCK_UPDATE_HANDLER_THREAD_NAME = "ClockUpdateThread";
    /**
     * A width equal to this value makes updateTargetWidgetContents skip the widget.
     */
    private static final int INVALID_WIDGET_WIDTH = -1;

    private final Context mContext;
    private final AppWidgetManager mAppWidgetManager;

    private FamilyClockModel mModel;
    private final Object mClockLock = new Object();

    /**
     * Current clock view; null or released means setUpClock must create a new one through
     * mFactory. Read and replaced under mClockLock.
     */
    private ClockBase mClock;
    private FamilyClockFactory mFactory;
    private Handler mHandler;
    private Handler mClockUpdateHandler;
    /**
     * Last clock type reported to analytics; it starts at 0, so the first registration with a
     * non-zero type posts an event.
     */
    private int mPastClockType = 0;
    private WeatherController mWeatherController;

    /**
     * Registered in the constructor for screen on and off only; these broadcasts go to
     * handleIntent, which maps them to start and stop. An intent without an action is replaced by
     * a start request.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Intent sendIntent = new Intent();
            if (action == null) {
                sendIntent.setAction(ACTION_START);
                handleIntent(sendIntent);
                return;
            }

            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                case Intent.ACTION_SCREEN_OFF:
                    handleIntent(intent);
                    break;

                default:
                    // no operation
                    break;
            }

        }
    };

    /**
     * Per-second tick on the clock update thread. If the clock is missing or released, setUpClock
     * rebuilds it and registers a new tick itself, so this run returns without reposting;
     * otherwise it redraws every widget and reposts itself.
     */
    private final Runnable mTimeRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (mClockLock) {
                if (mClock == null || mClock.isReleased()) {
                    setUpClock();
                    return;
                }

                updateAllWidgetContents();
                long uptimeMillis = SystemClock.uptimeMillis();
                // Delay to the next whole second of uptime: at uptime 12345 ms the delay is 1000 -
                // 345 = 655 ms, so the next run falls at 13000 ms; a remainder of 0 gives a full
                // 1000 ms.
                long nextAnimation = MILLI_SECOND_RATIO - uptimeMillis % MILLI_SECOND_RATIO;
                if (mClockUpdateHandler != null) {
                    mClockUpdateHandler.postDelayed(this, nextAnimation);
                }
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context {@link Context}
     */
    public FamilyClockController(@NonNull Context context) {
        Timber.d("FamilyClockController");
        mContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver, filter);

        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        mModel = new FamilyClockModel();
        // Both handlers must exist before any handleIntent call, since it sends through mHandler.
        initCallbackHandler();
        initClockUpdateHandler();
        mWeatherController = new WeatherController(mContext);
        // Starts a weather refresh; the container stays null until the model reports weather data,
        // so widgets drawn before then get a null container.
        mWeatherController.update();
    }

    /**
     * Runs on the ClockControllerThread for each message sent by handleIntent, so actions are
     * processed one at a time in arrival order. Messages without a bundle or action return false.
     * START and UPDATE both go through setUpClock, which reuses a live clock; RESTART refreshes
     * weather first.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        Bundle bundle = (Bundle) msg.obj;
        if (bundle == null) {
            return false;
        }

        String action = bundle.getString(MESSAGE_KEY_ACTION);
        if (action == null) {
            return false;
        }

        switch (action) {
            case ACTION_START:
            case ACTION_UPDATE:
                setUpClock();
                break;
            case ACTION_RESTART:
                if (mWeatherController != null) {
                    mWeatherController.update();
                }
                setUpClock();
                break;
            case ACTION_STOP:
                releaseClock();
                break;
            // Forces a new clock of the currently configured type: the old one is released and
            // replaced even if it is still live, and the tick is restarted after the lock is left.
            case ACTION_CHANGE_CLOCK:
                releaseClock();

                synchronized (mClockLock) {
                    if (mFactory == null) {
                        mFactory = new FamilyClockFactory(mContext);
                    }

                    mClock = mFactory.create(mModel.getType(mContext));
                    updateAllWidgetContents();
                }
                registerPeriodicClockUpdate();
                break;
            case ACTION_SETTINGS:
                // The clock is released before the settings screen opens; a later start or update
                // request builds a new one because mClock is then null.
                releaseClock();

                Intent intent = new Intent(mContext, SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            case ACTION_WIDGET_SIZE_CHANGED:
                // Redraws one widget at a new width. A missing widget ID reads as 0 and is
                // skipped; a missing size reads as 0, which picks the clock-only view whenever the
                // full width is positive.
                if (mWeatherController != null) {
                    WeatherContainer container = mWeatherController.getWeatherContainer();
                    updateTargetWidgetContents(bundle.getInt(KEY_WIDGET_SIZE, 0),
                            bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0), container);
                }
                break;
            case ACTION_LINK_ACCU_WEATHER:
                // Opens the URL from the extras in a browser; if no activity can handle it, the
                // failure is logged and a short toast tells the user.
                String url = bundle.getString(KEY_ACCU_WEATHER_URL);
                Uri uri = Uri.parse(url);
                Intent openAccuWeatherIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The service is no activity, so the browser needs a task of its own.
                openAccuWeatherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(openAccuWeatherIntent);
                } catch (ActivityNotFoundException e) {
                    Timber.w("Open AccuWeather : %s", e.getMessage());
                    Toast.makeText(mContext,
                            mContext.getString(R.string.clock_browser_is_not_found),
                            Toast.LENGTH_SHORT).show();
                }
                handled = false;
                break;
            case WeatherConstants.ACTION_WEATHER_FORECAST_CHANGED:
                // Only refreshes weather; the widgets pick up the new container on the next tick,
                // because each redraw reads it again.
                if (mWeatherController != null) {
                    mWeatherController.update();
                }
                break;
            default:
                Timber.w("unknown action : " + action);
                break;
        }
        return handled;
    }

    /**
     * Release resources.
     */
    public void release() {
        // Order: unregister the screen receiver, stop weather updates under the lock, cancel the
        // periodic tick, release the clock under the lock, then quit both loopers. Quitting
        // discards any messages still queued.
        mContext.unregisterReceiver(mReceiver);
        synchronized (mClockLock) {
            if (mWeatherController != null) {
                mWeatherController.release();
                // With the field null, the weather branches in handleMessage and
                // updateAllWidgetContents do nothing afterwards.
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

        releaseCallBackHandler();
        releaseClockUpdateHandler();
    }

    /**
     * Handles {@link Intent}.
     *
     * @param intent {@link Intent}
     */
    public void handleIntent(@NonNull Intent intent) {
        // Maps an intent to an internal action and queues it on the controller thread, so callers
        // never wait for drawing. Screen on, page change and start become START; screen off
        // becomes STOP; date change becomes UPDATE; the weather, clock-change, settings, size and
        // link actions pass through unchanged. Any other action leaves the bundle without an
        // action, and handleMessage ignores it.
        String action = intent.getAction();
        Bundle bundle = new Bundle();
        if (action == null) {
            bundle.putString(MESSAGE_KEY_ACTION, ACTION_START);
        } else {
            switch (action) {
                case ACTION_START: // fall through
                case ACTION_PAGE_CHANGED: // fall through
                case Intent.ACTION_SCREEN_ON:
                    bundle.putString(MESSAGE_KEY_ACTION, ACTION_START);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    bundle.putString(MESSAGE_KEY_ACTION, ACTION_STOP);
                    break;
                case ACTION_RESTART:
                    bundle.putString(MESSAGE_KEY_ACTION, ACTION_RESTART);
                    break;
                case Intent.ACTION_DATE_CHANGED: // fall through
                case ACTION_UPDATE:
                    bundle.putString(MESSAGE_KEY_ACTION, ACTION_UPDATE);
                    break;
                case WeatherConstants.ACTION_WEATHER_FORECAST_CHANGED: // fall through
                case ACTION_CHANGE_CLOCK: // fall through
                case ACTION_SETTINGS: // fall through
                case ACTION_WIDGET_SIZE_CHANGED: // fall through
                case ACTION_LINK_ACCU_WEATHER:
                    bundle.putString(MESSAGE_KEY_ACTION, action);
                    break;
                default:
                    break;
            }
        }

        // Extras are merged after the action key so that the widget ID, size and URL reach
        // handleMessage; an extra under the same key as the action would replace the mapped value.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            bundle.putAll(extras);
        }

        Message message = mHandler.obtainMessage(MESSAGE_CODE_WHAT, bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Cancels any pending tick first, so that no more than one mTimeRunnable is queued, then posts
     * the next one at the coming whole-second boundary. When the configured clock type differs
     * from the last reported one, it posts an analytics event carrying the type.
     */
    private void registerPeriodicClockUpdate() {
        unregisterPeriodicClockUpdate();
        long uptimeMillis = SystemClock.uptimeMillis();
        long nextAnimation = MILLI_SECOND_RATIO - uptimeMillis % MILLI_SECOND_RATIO;
        if (mClockUpdateHandler != null) {
            mClockUpdateHandler.postDelayed(mTimeRunnable, nextAnimation);

            synchronized (mClockLock) {
                int type = mModel.getType(mContext);
                if (type != mPastClockType) {
                    mPastClockType = type;
                    Analytics.post(new EventMessage(mContext.getString(
                            R.string.analytics_screen_category_name_setting),
                            mContext.getString(R.string.analytics_action_clock_style),
                            String.valueOf(type)), mContext);
                }
            }
        }
    }

    /**
     * Removes pending runs of mTimeRunnable from the clock update queue; does nothing if that
     * handler was never created.
     */
    private void unregisterPeriodicClockUpdate() {
        if (mClockUpdateHandler != null) {
            mClockUpdateHandler.removeCallbacks(mTimeRunnable);
        }
    }

    /**
     * Redraws the clock canvas, then updates every widget with the latest weather container, using
     * the maximum width from each widget's options. mClock is used without a null check, so
     * callers hold mClockLock and have just created or checked the clock. Without a weather
     * controller, only the canvas is redrawn.
     */
    private void updateAllWidgetContents() {
        mClock.drawCanvas();

        if (mWeatherController != null) {

            WeatherContainer container = mWeatherController.getWeatherContainer();

            FamilyClockWidgetManager familyClockWidgetManager
                    = new FamilyClockWidgetManager(mContext);
            int[] allAppWidgetIds = familyClockWidgetManager.getAllWidgetIds();
            for (int id : allAppWidgetIds) {
                Bundle appWidgetOptions = mAppWidgetManager.getAppWidgetOptions(id);
                // A widget whose options have no max width reads 0 here and gets the clock-only
                // view.
                int width = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                updateTargetWidgetContents(width, id, container);
            }
        }
    }

    /**
     * Chooses how many content slots fit the width and passes that view type and the weather
     * container to one widget. Skips the widget when the clock is missing or released, when the
     * width is -1, or when the ID is 0.
     */
    private void updateTargetWidgetContents(int width, int targetWidgetId,
                                            WeatherContainer container) {
        synchronized (mClockLock) {
            if (null == mClock || mClock.isReleased()
                    || width == INVALID_WIDGET_WIDTH || targetWidgetId == 0) {
                return;
            }

            // e.g. a full width of 900 px gives 300 per content: width 500 is below 600 and gives
            // CLOCK_ONLY, width 700 is below 900 and gives LEFT_CONTENTS_AND_CLOCK, and 900 or more
            // gives ALL_CONTENTS.
            float oneContentsWidth = mContext.getResources().getDimensionPixelSize(
                    R.dimen.view_full_width) / TOTAL_CONTENTS_COUNT;
            // View type by how many contents fit into the widget width
            int viewType = FamilyClockModel.ALL_CONTENTS;

            if (width < (oneContentsWidth * 2.0f)) {
                viewType = FamilyClockModel.CLOCK_ONLY;
            } else if (width < (oneContentsWidth * TOTAL_CONTENTS_COUNT)) {
                viewType = FamilyClockModel.LEFT_CONTENTS_AND_CLOCK;
            }

            mClock.updateViewContents(viewType, targetWidgetId, container);
        }
    }

    /**
     * Creates a clock of the configured type only when there is none or the old one was released,
     * so repeated start and update requests reuse the live clock; in both cases it redraws all
     * widgets and restarts the tick. Also called from mTimeRunnable.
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
     * Stops the tick and releases the clock while holding the lock; a running tick also holds the
     * lock, so it cannot draw a clock that is being released.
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
     * Starts the controller thread and binds mHandler to it with this object as callback, so every
     * message reaches handleMessage. getLooper waits for the thread's looper; if it returns null,
     * a warning is logged and mHandler is not assigned.
     */
    private void initCallbackHandler() {
        releaseCallBackHandler();

        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            Timber.w("looper is null");
            return;
        }
        mHandler = new Handler(looper, this);
    }

    /**
     * Quitting the looper drops the messages still queued and ends the thread.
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
     * Works like initCallbackHandler, but the handler has no callback; it only runs Runnables
     * posted to it, here mTimeRunnable.
     */
    private void initClockUpdateHandler() {
        releaseClockUpdateHandler();

        HandlerThread handlerThread = new HandlerThread(CLOCK_UPDATE_HANDLER_THREAD_NAME);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            Timber.w("looper is null");
            return;
        }
        mClockUpdateHandler = new Handler(looper);
    }

    private void releaseClockUpdateHandler() {
        if (mClockUpdateHandler != null) {
            Looper looper = mClockUpdateHandler.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }
}
