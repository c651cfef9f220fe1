/*
 * Sends screen and event messages flagged with the IDD bit to the platform Idd API as JSON. At
 * construction it checks by reflection whether the Idd class and its addAppDataJSON method exist
 * and, only if they do, caches this app's package name, version name and version code. Each post
 * handler builds a JSONObject from the message and hands it to sendJSON. sendJSON drops the object
 * when support is missing, the package name is null or the JSON could not be built.
 */
package com.velnenor.analytics.destinations.idd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sonyericsson.idd.api.Idd;
import com.velnenor.analytics.Analytics;
import com.velnenor.analytics.destinations.DestinationBase;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.analytics.messages.ScreenMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for processing local screen and event messages and sending them out using IDD.
 */
public class DestinationIdd extends DestinationBase {

    private static final String TAG = DestinationIdd.class.getSimpleName();

    private static final String UNKNOWN_VERSION_NAME = "UnknownVersion";
    private static final int INVALID_VERSION_CODE = -1;

    private static final String IDD_CLASS_NAME = "com.sonyericsson.idd.api.Idd";
    private static final String IDD_METHOD_NAME = "addAppDataJSON";

    private static final String SCREEN_KEY_NAME = "appView";
    /**
     * Names for the event values: the value at index i is stored under the label at index i, so
     * this order must match createJsonFrom(EventMessage).
     */
    private static final JSONArray EVENT_LABELS = new JSONArray();
    static {
        try {
            EVENT_LABELS.put(0, "Action");
            EVENT_LABELS.put(1, "Category");
            EVENT_LABELS.put(2, "Label");
            EVENT_LABELS.put(3, "Value");
        } catch (JSONException e) {
            // Constant labels are valid JSON values
        }
    }

    /**
     * False when the Idd class or method is absent; the other three fields then hold null, null
     * and -1.
     */
    private boolean mIddSupport;
    private String mPackageName;
    private int mVersionCode;
    private String mVersionName;

    public DestinationIdd(Context context) {
        initInternal(context);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(ScreenMessage message) {
        if ((message.getFlags() & Analytics.Type.IDD) > 0) {
            sendJSON(createJsonFrom(message));
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(EventMessage message) {
        if ((message.getFlags() & Analytics.Type.IDD) > 0) {
            sendJSON(createJsonFrom(message));
        }
    }

    private void initInternal(Context context) {
        mIddSupport = checkIddSupportedPlatform();
        if (mIddSupport) {
            mPackageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            mVersionName = getVersionName(packageManager, mPackageName);
            mVersionCode = getVersionCode(packageManager, mPackageName);
        } else {
            mPackageName = null;
            mVersionName = null;
            mVersionCode = INVALID_VERSION_CODE;
        }
    }

    private int getVersionCode(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Could not get version code", e);
        }
        // Reached only when the package lookup throws, giving the same -1 that unsupported
        // platforms get.
        return INVALID_VERSION_CODE;
    }

    private String getVersionName(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Could not get version name", e);
        }
        return UNKNOWN_VERSION_NAME;
    }

    private boolean checkIddSupportedPlatform() {
        boolean isSupported;
        try {
            // Class.forName fails with ClassNotFoundException, or with a LinkageError if the class
            // exists but cannot be loaded. getMethod throws NoSuchMethodException when the
            // (String, String, int, JSONObject) signature is absent. Each of these cases counts as
            // unsupported.
            Class<?> iddClass = Class.forName(IDD_CLASS_NAME);
            iddClass.getMethod(IDD_METHOD_NAME,
                    String.class, String.class, int.class, JSONObject.class);
            isSupported = true;
        } catch (ClassNotFoundException | LinkageError | NoSuchMethodException e) {
            isSupported = false;
            Log.d(TAG, "Idd Not supported");
        }
        return isSupported;
    }

    private JSONObject createJsonFrom(ScreenMessage message) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // For screen id Home this yields {"appView":"Home"}.
            jsonObject.put(SCREEN_KEY_NAME, message.getScreenId());
        } catch (JSONException e) {
            // This should never happen but to keep the compiler happy wrap this in try block
            // if this would happen, return null.
            Log.w(TAG, "Could not put into JSON. " + e.getMessage());
            jsonObject = null;
        }
        return jsonObject;
    }

    private JSONObject createJsonFrom(EventMessage message) {
        JSONObject jsonObject = null;
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0, message.getAction());
            jsonArray.put(1, message.getCategory());
            jsonArray.put(2, message.getLabel());
            jsonArray.put(3, message.getValue());
            // toJSONObject pairs EVENT_LABELS with these values by index, so action "tap" and
            // category "ui" become {"Action":"tap","Category":"ui",...}. On a JSONException, null
            // is returned.
            jsonObject = jsonArray.toJSONObject(EVENT_LABELS);
        } catch (JSONException e) {
            // This should never happen as it takes a jsonArray in...
            // but to keep compiler happy wrap this in try block
            Log.w(TAG, "Could not put into JSON. " + e.getMessage());
        }
        return jsonObject;
    }

    private void sendJSON(JSONObject jsonObject) {
        // When any guard fails, the message is dropped without logging, so on unsupported
        // platforms posting does nothing.
        if (mIddSupport && mPackageName != null && jsonObject != null) {
            try {
                Idd.addAppDataJSON(mPackageName, mVersionName, mVersionCode, jsonObject);
            } catch (NoClassDefFoundError e) {
                Log.w(TAG, "Idd no class def found. " + e.getMessage());
            }
        }
    }

}
