package com.instabug.chat.model;

import java.io.Serializable;

/**
 * An action button of a chat message: its label ({@link #a()}) and the URL it opens ({@link #c()}).
 */
public class e implements Serializable {

    private final String label;
    private final String url;

    public e(String label, String url) {
        this.label = label;
        this.url = url;
    }

    public String a() {
        return label;
    }

    public String c() {
        return url;
    }
}
