/*
 * Pairs a button label with the URL it opens. Both are fixed at construction, and the class is
 * Serializable so a ChatMessage holding it can be serialized.
 */
package com.instabug.chat.model;

import java.io.Serializable;

/**
 * An action button of a chat message: its label ({@link #getLabel()}) and the URL it opens ({@link #getUrl()}).
 */
public class MessageAction implements Serializable {

    private final String label;
    private final String url;

    public MessageAction(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
