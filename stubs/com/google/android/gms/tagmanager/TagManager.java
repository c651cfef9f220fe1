/*
 * Stand-in for Google Tag Manager (play-services-tagmanager), which no registry here serves.
 * Only the members this app calls. No network is reached: a container load reads the default
 * container resource and succeeds when it can be read.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class TagManager {

    private static final String TAG = "TagManager";

    private static TagManager sInstance;

    private final Context mContext;
    private final DataLayer mDataLayer = new DataLayer();
    private volatile boolean mVerbose;

    private TagManager(Context context) {
        mContext = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setVerboseLoggingEnabled(boolean enableVerboseLogging) {
        mVerbose = enableVerboseLogging;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * No saved or network container can be had here, so the default container is what loads.
     */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(
            final String containerId, final int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public ContainerHolder await(long time, TimeUnit unit) {
                final Status status = new Status(readDefaultContainer(defaultContainerResourceId)
                        ? Status.SUCCESS : Status.ERROR);
                if (mVerbose) {
                    Log.v(TAG, "container " + containerId + " loaded: " + status.isSuccess());
                }
                return new ContainerHolder() {
                    @Override
                    public Status getStatus() {
                        return status;
                    }
                };
            }
        };
    }

    private boolean readDefaultContainer(int resourceId) {
        byte[] buffer = new byte[4096];
        try (InputStream in = mContext.getResources().openRawResource(resourceId)) {
            while (in.read(buffer) != -1) {
                // Read it all: a container that can't be read fails the load.
            }
            return true;
        } catch (Resources.NotFoundException | IOException e) {
            Log.w(TAG, "default container can't be read: " + e.getMessage());
            return false;
        }
    }
}
