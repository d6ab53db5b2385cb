/*
 * An immutable carrier for one message string, set once in the constructor and read by
 * subscribers.
 */
package com.honeywell.his.ha.dc.core.data.model.event;

/**
 * Posted on the app's bus when the cloud link has delivered a message.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
