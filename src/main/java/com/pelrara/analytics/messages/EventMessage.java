package com.pelrara.analytics.messages;

/**
 * The message used to describe an event: a category, an action and a label.
 */
@SuppressWarnings("WeakerAccess")
public class EventMessage extends MessageBase {
    private final String mCategory;
    private final String mAction;
    private final String mLabel;

    /**
     *
     * @param category category of the event
     * @param action action of the event
     * @param label label of the event
     */
    public EventMessage(String category, String action, String label) {
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getAction() {
        return mAction;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * An event built from category, action and label carries no value, so this is null.
     */
    public Long getValue() {
        return null;
    }
}
