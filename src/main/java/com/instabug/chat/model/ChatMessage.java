/*
 * Models one chat message for display. All content is fixed at construction, and only the voice
 * playback state changes afterwards, starting at NONE. The class is Serializable, so its
 * MessageAction list must be too; the enums already are. Any content field may be null.
 */
package com.instabug.chat.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat message as the list shows it: text, image, voice or video, sent from this device
 * ({@link #isMine()}) or received.
 */
public class ChatMessage implements Serializable {

    /** The message's kind. */
    public enum Type {MESSAGE, IMAGE, AUDIO, VIDEO}

    /** A voice message's playback. */
    public enum PlaybackState {NONE, PLAYING}

    @Nullable
    private final Type type;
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
    /**
     * This field is mutable, unlike every other field here. It is serialized too, so a restored
     * message keeps its last playback state.
     */
    private PlaybackState playback = PlaybackState.NONE;

    public ChatMessage(@Nullable Type type, boolean mine, long time, @Nullable String body, @Nullable String senderAvatarUrl,
             @Nullable String remoteUrl, @Nullable String localPath, @Nullable ArrayList<MessageAction> actions) {
        this.type = type;
        this.mine = mine;
        this.time = time;
        this.body = body;
        this.senderAvatarUrl = senderAvatarUrl;
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        // The list is kept, not copied, so later changes to the caller's list show through
        // getActions.
        this.actions = actions;
    }

    /** The kind, or null for one this version can't show. */
    @Nullable
    public Type getType() {
        return type;
    }

    /** Sent from this device. */
    public boolean isMine() {
        return mine;
    }

    /** Has action buttons. */
    public boolean hasActions() {
        // Null and empty lists both count as having no actions.
        return actions != null && !actions.isEmpty();
    }

    /** Sent at, in seconds. */
    public long getTime() {
        return time;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public String getSenderAvatarUrl() {
        return senderAvatarUrl;
    }

    /** The attachment's URL. */
    @Nullable
    public String getRemoteUrl() {
        return remoteUrl;
    }

    /** The attachment's local file. */
    @Nullable
    public String getLocalPath() {
        return localPath;
    }

    @Nullable
    public ArrayList<MessageAction> getActions() {
        // Returns the stored list itself, so callers can change the message's actions through it.
        return actions;
    }

    public PlaybackState getPlaybackState() {
        return playback;
    }

    public void setPlaybackState(PlaybackState playback) {
        this.playback = playback;
    }
}
