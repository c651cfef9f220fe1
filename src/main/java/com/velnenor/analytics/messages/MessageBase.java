package com.velnenor.analytics.messages;

import com.velnenor.analytics.Analytics;

/**
 * Base class for all messages, containing flags.
 */
class MessageBase {
    /**
     * Every message starts with these default flags until setFlags replaces them; any int is
     * accepted without checking.
     */
    private int mFlags = Analytics.Type.ALL;

    /**
     * Overrides the default flags.
     * <p>
     * Typically used in a constructor to set the flags that are to be shared among all instances of
     * a message.
     *
     * @param flags
     *            the flags
     */
    public final void setFlags(int flags) {
        mFlags = flags;
    }

    /**
     * Returns the message flags.
     *
     * @return the flags
     */
    public final int getFlags() {
        return mFlags;
    }
}
