/*
 * A single callback that takes an event name and any number of arguments of any type.
 */
package com.torlezo.listener;

/**
 * Receives events sent between screens, fragments and dialogs.
 */
public interface EventListener {

    void onEventReceive(String eventName, Object... params);
}
