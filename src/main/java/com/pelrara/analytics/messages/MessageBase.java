package com.pelrara.analytics.messages;

/**
 * It is a message base class of analytics.
 */

class MessageBase {
    /**
     * Flags default to 57 until setFlags is called; setFlags stores any value without checking it.
     */
    private int mFlags = 57;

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
