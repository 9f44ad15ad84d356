package com.instabug.chat.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat message as the list shows it: text, image, voice or video, sent from this device
 * ({@link #j()}) or received.
 */
public class c implements Serializable {

    /** The message's kind. */
    public enum b {MESSAGE, IMAGE, AUDIO, VIDEO}

    /** A voice message's playback. */
    public enum a {NONE, PLAYING}

    @Nullable
    private final b type;
    private final boolean mine;
    private final long time;
    @Nullable
    private final String body;
    @Nullable
    private final String senderAvatarUrl;
    @Nullable
    private final String remoteUrl;
    @Nullable
    private final String localPath;
    @Nullable
    private final ArrayList<MessageAction> actions;
    private a playback = a.NONE;

    public c(@Nullable b type, boolean mine, long time, @Nullable String body, @Nullable String senderAvatarUrl,
             @Nullable String remoteUrl, @Nullable String localPath, @Nullable ArrayList<MessageAction> actions) {
        this.type = type;
        this.mine = mine;
        this.time = time;
        this.body = body;
        this.senderAvatarUrl = senderAvatarUrl;
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.actions = actions;
    }

    /** The kind, or null for one this version can't show. */
    @Nullable
    public b g() {
        return type;
    }

    /** Sent from this device. */
    public boolean j() {
        return mine;
    }

    /** Has action buttons. */
    public boolean i() {
        return actions != null && !actions.isEmpty();
    }

    /** Sent at, in seconds. */
    public long c() {
        return time;
    }

    @Nullable
    public String a() {
        return body;
    }

    @Nullable
    public String f() {
        return senderAvatarUrl;
    }

    /** The attachment's URL. */
    @Nullable
    public String h() {
        return remoteUrl;
    }

    /** The attachment's local file. */
    @Nullable
    public String e() {
        return localPath;
    }

    @Nullable
    public ArrayList<MessageAction> b() {
        return actions;
    }

    public a d() {
        return playback;
    }

    public void a(a playback) {
        this.playback = playback;
    }
}
