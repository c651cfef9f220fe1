package com.pelrara.analytics.messages;

/**
 * The message used to describe the screen.
 */
@SuppressWarnings("WeakerAccess")
public class ScreenMessage extends MessageBase {
    /**
     * The id is stored exactly as given; a null id is not rejected.
     */
    private final String mScreenId;

    /**
     *
     * @param screenId screenId name which is descriptive of the screen
     */
    public ScreenMessage(String screenId) {
        mScreenId = screenId;
    }

    public String getScreenId() {
        return mScreenId;
    }
}
