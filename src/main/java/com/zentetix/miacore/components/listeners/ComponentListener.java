package com.zentetix.miacore.components.listeners;

/**
 * Receives the messages sent to a component through the dispatcher.
 */
public interface ComponentListener {

    /**
     * @return the answer to the message, or null
     */
    Object onMessageReceived(String componentId, String componentName, Object message);
}
