/*
 * Moves DataLayer pushes off the caller's thread. Each map passed to sendLocked becomes a Message
 * on a handler bound to a dedicated HandlerThread, which is started in the constructor. That
 * thread then pushes the maps to the TagManager's DataLayer one at a time, in the order they were
 * queued.
 */
package com.pelrara.gagtmhelper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

/**
 * 在后台线程中将数据推送到 DataLayer。
 */
class GaGtmBackgroundDispatcher {

    private static final String LOG_TAG = "GaGtmHelper";

    private final HandlerThread mHandlerThread
            = new HandlerThread("mGaGtmBackgroundDispatcher");

    private final Handler mHandler;

    // 该成员假定不变。

    private final TagManager mTagManager;

    public GaGtmBackgroundDispatcher(TagManager tagManager) {
        // The thread is started before getLooper is called; getLooper then waits until the
        // thread's looper exists.
        mHandlerThread.start();

        mTagManager = tagManager;
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (GaGtmLog.isEnabled()) {
                    Log.d(LOG_TAG, "handleMessage msg=" + msg);
                }

                @SuppressWarnings("unchecked")
                Map<String, Object> keyValueData = (Map<String, Object>) msg.obj;

                mTagManager.getDataLayer().push(keyValueData);
            }
        };
    }

    /**
     * 将数据作为消息发送到后台线程。
     * @param keyValueData 要推送到 DataLayer 的数据
     * @return 消息是否成功放入队列
     */
    public boolean sendLocked(Map<String,Object> keyValueData) {
        // obtainMessage takes a pooled Message already targeted at this handler.
        Message msg = mHandler.obtainMessage();
        msg.obj = keyValueData;
        // Returns false when the handler's looper is exiting, in which case the data is not
        // pushed.
        return mHandler.sendMessage(msg);
    }
}
