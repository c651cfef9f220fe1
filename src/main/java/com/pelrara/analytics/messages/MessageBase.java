package com.pelrara.analytics.messages;

import com.pelrara.analytics.Analytics;

/**
 * It is a message base class of analytics.
 */

class MessageBase {
    /**
     * Flags default to ALL until setFlags is called; setFlags stores any value without checking it.
     */
    private int mFlags = Analytics.Type.ALL;

    /**
     * This constructor is only for extended class .
     */
    MessageBase() {
        // No-op
    }

    /**
     * Set the flag.
     * @param flags flags
     */
    public final void setFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Get the flag that was set.
     * @return flag
     */
    @SuppressWarnings("WeakerAccess")
    public final int getFlags() {
        return mFlags;
    }
}
