package com.velnenor.analytics.messages;

/**
 * A basic screen message.
 * <p>
 * This message is intended to track navigation to different screens and should typically be posted
 * when the user enters a specific view or page.
 * <p>
 * For tracking different events such as viewing content or navigation buttons within a view,
 * see {@link com.velnenor.analytics.messages.EventMessage}.
 */
public class ScreenMessage extends MessageBase {
    private final String mScreenId;

    /**
     * Creates a new screen message.
     *
     * @param name
     *            the name of the screen
     */
    public ScreenMessage(String name) {
        // The name is stored as given and never changes, so a null name gives a null screen ID.
        mScreenId = name;
    }

    /**
     * Returns the ID of the screen message.
     *
     * @return the ID
     */
    public String getScreenId() {
        return this.mScreenId;
    }
}
