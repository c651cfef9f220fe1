/*
 * Destination that sends messages carrying the IDD bit to the Idd API as JSON, tagged with the
 * app's package name, version name and version code. The constructor uses reflection to check that
 * Idd and its addAppDataJSON method exist, and reads the package data only if they do. sendJSON
 * requires that check to have passed and a non-null payload, so on an unsupported platform
 * messages are dropped without any error. A screen becomes a single appView entry, and an event
 * becomes a four-field object keyed by EVENT_LABELS.
 */
package com.pelrara.analytics.destinations.idd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.destinations.DestinationBase;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.analytics.messages.ScreenMessage;
import com.sonyericsson.idd.api.Idd;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationIdd extends DestinationBase {

    private static final String TAG = DestinationIdd.class.getSimpleName();

    private static final String UNKNOWN_VERSION_NAME = "UnknownVersion";
    private static final int INVALID_VERSION_CODE = -1;
    private static final String SCREEN_KEY_NAME = "appView";

    private static final String IDD_CLASS_NAME = "com.sonyericsson.idd.api.Idd";
    private static final String IDD_METHOD_NAME = "addAppDataJSON";

    /**
     * Key names by position, paired with the values that createJsonFrom(EventMessage) puts at the
     * same indices; the two orders must stay aligned.
     */
    private static final JSONArray EVENT_LABELS = new JSONArray();
    static {
        // Indexed put declares a checked JSONException, so it has to be caught here even though
        // these indices and strings are valid.
        try {
            EVENT_LABELS.put(0, "Action");
            EVENT_LABELS.put(1, "Category");
            EVENT_LABELS.put(2, "Label");
            EVENT_LABELS.put(3, "Value");
        } catch (JSONException e) {
        }
    }

    /**
     * Set once in the constructor. When it is false, mPackageName stays null as well, and sendJSON
     * checks both.
     */
    private boolean mIddSupport;
    private String mPackageName;
    private int mVersionCode;
    private String mVersionName;

    public DestinationIdd(final Context context) {
        initInternal(context);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(final ScreenMessage event) {
        if ((event.getFlags() & Analytics.Type.IDD) > 0) {
            sendJSON(createJsonFrom(event));
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(final EventMessage event) {
        if ((event.getFlags() & Analytics.Type.IDD) > 0) {
            sendJSON(createJsonFrom(event));
        }
    }

    private void initInternal(final Context context) {
        mIddSupport = checkIddSupportedPlatform();
        if (mIddSupport) {
            mPackageName = context.getPackageName();

            final PackageManager pm = context.getPackageManager();
            // A failed package lookup falls back to UnknownVersion and -1 instead of throwing.
            mVersionName = getVersionName(pm, mPackageName);
            mVersionCode = getVersionCode(pm, mPackageName);
        } else {
            mPackageName = null;
            mVersionName = null;
            mVersionCode = INVALID_VERSION_CODE;
        }
    }

    private int getVersionCode(final PackageManager pm, final String packageName) {
        try {
            return pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException nameException) {
            Log.w(TAG, "Could not get version code", nameException);
            return INVALID_VERSION_CODE;
        }
    }

    private String getVersionName(final PackageManager pm, final String packageName) {
        String versionName;
        try {
            versionName = pm.getPackageInfo(packageName, 0).versionName;
        } catch(PackageManager.NameNotFoundException nameException) {
            Log.w(TAG, "Could not get version name", nameException);
            versionName = UNKNOWN_VERSION_NAME;
        }
        return versionName;
    }

    /**
     * Resolves the class by name and checks the exact signature String, String, int, JSONObject
     * that sendJSON calls, so a missing class or method gives false instead of an exception;
     * LinkageError covers a class that is present but cannot be loaded.
     */
    private boolean checkIddSupportedPlatform() {
        boolean iddSupport = false;

        try {
            Class<?> clazz = Class.forName(IDD_CLASS_NAME);
            clazz.getMethod(
                    IDD_METHOD_NAME,
                    String.class,
                    String.class,
                    int.class,
                    JSONObject.class);
            iddSupport = true;

        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException ex) {
            Log.d(TAG, "Idd Not supported");
        }

        return iddSupport;
    }

    private JSONObject createJsonFrom(final ScreenMessage screenMessage) {
        try {
            JSONObject iddJson = new JSONObject();
            // A screen id of home produces {"appView":"home"}.
            iddJson.put(SCREEN_KEY_NAME, screenMessage.getScreenId());
            return iddJson;
        } catch (JSONException e) {
            // The null result is passed on, and sendJSON then skips the message.
            Log.w(TAG, "Could not put into JSON. " + e.getMessage());
            return null;
        }
    }

    /**
     * Action tap, category ui, label ok and value 3 become
     * {"Action":"tap","Category":"ui","Label":"ok","Value":3}, because toJSONObject pairs each
     * name in EVENT_LABELS with the value at the same index.
     */
    private JSONObject createJsonFrom(final EventMessage eventMessage) {
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0, eventMessage.getAction());
            jsonArray.put(1, eventMessage.getCategory());
            jsonArray.put(2, eventMessage.getLabel());
            jsonArray.put(3, eventMessage.getValue());

            return jsonArray.toJSONObject(EVENT_LABELS);

        } catch (JSONException e) {
            Log.w(TAG, "Could not put into JSON. " + e.getMessage());
            return null;
        }
    }

    private void sendJSON(final JSONObject jsonObject) {
        // An unsupported platform, an unset package name or a failed JSON build each drops the
        // message here.
        if (mIddSupport && mPackageName != null && jsonObject != null) {
            try {
                Idd.addAppDataJSON(mPackageName, mVersionName, mVersionCode, jsonObject);
            } catch (NoClassDefFoundError error) {
                Log.w(TAG, "Idd no class def found. " + error.getMessage());
            }
        }
    }

}
