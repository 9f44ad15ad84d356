/*
 * Feeds a ListView with chat messages, choosing one of eight row layouts by message kind (text,
 * image, audio, video) and by whether the message is this device's own. getView inflates or reuses
 * a row, caches its child views in a MessageViewHolder, and bindMessage hands the row to a
 * per-kind binder that tints backgrounds, sets the time text and wires clicks to the
 * MessageActionListener. Images, remote videos and avatars load on IO tasks, and their results are
 * applied to views on the main thread. A single AudioPlayer serves every audio row, and the
 * autoScrollPending flag is shared with BitmapDisplayTask.
 */
package com.instabug.chat.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.instabug.bug.R;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.internal.media.AudioPlayer;
import com.instabug.library.internal.storage.cache.AssetsCacheManager;
import com.instabug.library.model.AssetEntity;
import com.instabug.library.model.IBGTheme;
import com.instabug.library.ui.custom.CircularImageView;
import com.instabug.library.util.BitmapUtils;
import com.instabug.library.util.Colorizer;
import com.instabug.library.util.InstabugDateFormatter;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.OnVideoFrameReady;
import com.instabug.library.util.ThemeApplier;
import com.instabug.library.util.VideoManipulationUtils;
import com.instabug.library.util.threading.PoolProvider;
import com.instabug.library.view.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An adapter class that manages the messages in chat.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Must hold only ChatMessage objects, because getItem casts each entry to that type.
     */
    private List messages;
    private MessageActionListener actionListener;

    private final IBGTheme theme;
    /**
     * One player for all audio rows, so a pause from any row acts on whatever clip this instance
     * is playing.
     */
    private final AudioPlayer audioPlayer;

    /**
     * Package-visible because BitmapDisplayTask scrolls this list and AssetImageLoader reads the
     * context.
     */
    ListView listView;
    Context context;
    /**
     * Starts true and is set to false by BitmapDisplayTask after the first attachment image
     * scrolls the list to its end, so that jump happens at most once per adapter.
     */
    boolean autoScrollPending = true;
    /**
     * SRC_IN paints the primary color only where the play icon is opaque, keeping the icon's
     * shape.
     */
    private ColorFilter primaryColorFilter;


    public ChatMessageAdapter(List messages, Context context,
                              ListView listView,
                              MessageActionListener actionListener,
                              IBGTheme theme) {
        this.messages = messages;
        this.listView = listView;
        this.context = context;
        this.actionListener = actionListener;
        this.theme = theme;
        audioPlayer = new AudioPlayer();

        // The primary color is read once here, whereas tintWithPrimaryColor reads it again on
        // every bind.
        primaryColorFilter = new PorterDuffColorFilter(
                InstabugCore.getPrimaryColor(),
                PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public com.instabug.chat.model.ChatMessage getItem(int i) {
        return (com.instabug.chat.model.ChatMessage) messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return i;
    }

    /**
     * Example: an IMAGE message not sent by this device yields 3, which getLayoutForType maps to
     * the received-image layout.
     */
    @Override
    public int getItemViewType(int position) {
        /* returns an integer from 0 to 7 that corresponds to a certain message type,
         * or -1 for an unknown type
         * 0: text message from device
         * 1: another's message
         * 2: image message from device
         * 3: image message from another device
         * 4: audio message from device
         * 5: audio message from another device
         * 6: video message from device
         * 7: video message from another device
         * */

        com.instabug.chat.model.ChatMessage message = getItem(position);
        if (message.getType() == null)
            return -1;

        switch (message.getType()) {
            case MESSAGE:
                return message.isMine() ? 0 : 1;

            case IMAGE:
                return message.isMine() ? 2 : 3;

            case AUDIO:
                return message.isMine() ? 4 : 5;

            case VIDEO:
                return message.isMine() ? 6 : 7;
        }

        return -1;
    }

    @Override
    public View getView(int position, @Nullable View convertView, ViewGroup parent) {

        MessageViewHolder viewHolder;

        // Without a parent there is nothing to inflate into, so convertView is returned as given,
        // which may be null.
        if (parent == null)
            return convertView;
        int viewType = getItemViewType(position);

        // The list recycles rows per view type, so a reused row was built for this same layout and
        // its tagged holder has the matching child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(getLayoutForType(viewType), parent, false);
            viewHolder = new MessageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        // Any exception from binding is caught here, so getView still returns the row.
        try {
            bindMessage(viewHolder, getItem(position));
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Has to match the eight values 0 to 7 that getItemViewType returns for known types.
        return 8;
    }

    /**
     * Type 0 (own text) and any value not listed, including -1, fall through to the default
     * own-text layout.
     */
    private static int getLayoutForType(int type) {
        int out;
        switch (type) {
            case 1:
                out = R.layout.instabug_message_list_item;
                break;
            case 2:
                out = R.layout.instabug_message_list_item_img_me;
                break;
            case 3:
                out = R.layout.instabug_message_list_item_img;
                break;
            case 4:
                out = R.layout.instabug_message_list_item_voice_me;
                break;
            case 5:
                out = R.layout.instabug_message_list_item_voice;
                break;
            case 6:
                out = R.layout.instabug_message_list_item_video_me;
                break;
            case 7:
                out = R.layout.instabug_message_list_item_video;
                break;
            default:
                out = R.layout.instabug_message_list_item_me;
                break;
        }
        return out;
    }

    /**
     * Removes typeless messages from the caller's list itself and then keeps that same list; it
     * does not notify the list view, so the caller must do that.
     */
    public void setMessages(List messages) {
        // remove all the messages that has unsupported type.
        Iterator<com.instabug.chat.model.ChatMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            com.instabug.chat.model.ChatMessage message = iterator.next();
            if (message.getType() == null)
                iterator.remove();
        }

        this.messages = messages;
    }

    /**
     * A null holder means there is no row to fill. After the per-type binder runs, the time text
     * style is applied for every message, including those with no type.
     */
    private void bindMessage(MessageViewHolder holder, com.instabug.chat.model.ChatMessage message) {

        if (holder == null) {
            return;
        }

        if (message.getType() != null) {
            switch (message.getType()) {
                case MESSAGE:
                    bindTextMessage(holder, message);
                    break;

                case IMAGE:
                    bindImageMessage(holder, message);
                    break;

                case AUDIO:
                    bindAudioMessage(holder, message);
                    break;

                case VIDEO:
                    bindVideoMessage(holder, message);
                    break;

            }
        }
        //set message time text theme
        ThemeApplier.applySecondaryTextStyle(holder.timeText, theme);
    }

    /**
     * Own messages tint the body text background with the primary color, while received messages
     * tint the bubble and rebuild their action buttons. Clearing actionsContainer before adding
     * buttons matters because rows are recycled: without it a reused row would keep the previous
     * message's buttons.
     */
    private void bindTextMessage(MessageViewHolder holder, com.instabug.chat.model.ChatMessage message) {

        if (message.isMine()) {
            if (holder.bodyText != null) {
                ThemeApplier.setViewBackground(holder.bodyText, tintWithPrimaryColor(holder.bodyText));
            }
        } else {
            if (holder.bubbleContainer != null) {
                ThemeApplier.setViewBackground(holder.bubbleContainer, tintWithThemeColor(holder.bubbleContainer));
            }
            if (holder.actionsContainer != null) {
                holder.actionsContainer.removeAllViews();
            }
            if (message.hasActions()) {
                addActionButtons(message, holder);
            }
        }

        // Each holder field is null-checked because every layout contains only some of the views,
        // and the holder stores null for any id the layout lacks.
        if (holder.timeText != null) {
            holder.timeText.setText(InstabugDateFormatter.formatMessageDate(context, message.getTime()));
        }

        if (message.getBody() != null) {
            if (holder.bodyText != null) {
                holder.bodyText.setText(message.getBody());
            }
        }

        if (holder.senderAvatar != null && message.getSenderAvatarUrl() != null) {
            // Avatars load with isAttachment false, so they never trigger the auto-scroll.
            loadImageAsync(message.getSenderAvatarUrl(), holder.senderAvatar, false);
        }

        //set message primary text theme
        ThemeApplier.applyPrimaryTextStyle(holder.bodyText, theme);

    }

    /**
     * Reads the current primary color on each call and tints the view's existing background
     * drawable.
     */
    private Drawable tintWithPrimaryColor(View v) {
        return Colorizer.getTintedDrawable(
                InstabugCore.getPrimaryColor(),
                v.getBackground());
    }

    /**
     * Uses the theme's secondary text color when a theme is set and that color is non-zero,
     * otherwise the primary color. Example: a null theme, or one whose secondary text color is 0,
     * both give the primary color.
     */
    private Drawable tintWithThemeColor(View v) {
        return Colorizer.getTintedDrawable(
                theme != null && theme.getSecondaryTextColor() != 0 ?
                        theme.getSecondaryTextColor() :
                        InstabugCore.getPrimaryColor(),
                v.getBackground());
    }

    /**
     * A null or empty action list adds nothing. Each button's id is its index in the list, and a
     * click sends that action's URL to actionListener.
     */
    private void addActionButtons(com.instabug.chat.model.ChatMessage message, MessageViewHolder holder) {
        ArrayList<com.instabug.chat.model.MessageAction> actions = message.getActions();
        if (actions == null || actions.size() <= 0)
            return;

        for (int i = 0; i < actions.size(); i++) {
            final com.instabug.chat.model.MessageAction action = actions.get(i);

            Button actionButton = new Button(context);
            actionButton.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // 8 dp of side padding converted to pixels for the screen density, for example 16 px
            // at a density of 2.
            int sidePadding = ViewUtils.convertDpToPx(context, 8);
            actionButton.setPadding(sidePadding, 0, sidePadding, 0);

            actionButton.setText(action.getLabel());
            actionButton.setTextColor(ContextCompat.getColor(
                    context, android.R.color.white));
            actionButton.setBackgroundColor(InstabugCore.getPrimaryColor());
            actionButton.setMaxEms(30);
            actionButton.setMaxLines(1);
            actionButton.setId(i);
            actionButton.setOnClickListener(view ->
                    actionListener.onActionClicked(action.getUrl()));


            // A row without an actions container still gets the button built and styled, but it is
            // never shown.
            if (holder.actionsContainer != null)
                holder.actionsContainer.addView(actionButton);

            // Applied after the defaults above, so any property the CTA style sets replaces the
            // white text and primary background.
            ThemeApplier.applyCtaStyle(actionButton, theme);
        }
    }

    /**
     * Tints the attachment frame (primary color for own, theme color for received), sets the time,
     * loads the image and its click handler, then the avatar.
     */
    private void bindImageMessage(final MessageViewHolder holder, com.instabug.chat.model.ChatMessage message) {

        if (message.isMine() && holder.attachmentImage != null) {
            ThemeApplier.setViewBackground(
                    holder.attachmentImage,
                    tintWithPrimaryColor(holder.attachmentImage));
        } else if (!message.isMine() && holder.attachmentImage != null) {

            ThemeApplier.setViewBackground(
                    holder.attachmentImage,
                    tintWithThemeColor(holder.attachmentImage));
        }

        if (holder.timeText != null) {
            holder.timeText.setText(InstabugDateFormatter.formatMessageDate(context, message.getTime()));
        }

        bindAttachmentClick(message, holder);

        if (holder.senderAvatar != null && message.getSenderAvatarUrl() != null) {
            loadImageAsync(message.getSenderAvatarUrl(), holder.senderAvatar, false);
        }

    }

    /**
     * Own video messages also color the play button with the primary filter; received ones keep
     * the layout's icon color.
     */
    private void bindVideoMessage(final MessageViewHolder holder, com.instabug.chat.model.ChatMessage message) {

        if (message.isMine()) {
            if (holder.videoThumbnail != null) {
                ThemeApplier.setViewBackground(
                        holder.videoThumbnail,
                        tintWithPrimaryColor(holder.videoThumbnail));
            }

            if (holder.playVideoButton != null) {
                holder.playVideoButton.setColorFilter(primaryColorFilter);
            }
        } else {
            if (holder.videoThumbnail != null) {
                ThemeApplier.setViewBackground(
                        holder.videoThumbnail,
                        tintWithThemeColor(holder.videoThumbnail));
            }
        }

        if (holder.timeText != null) {
            holder.timeText.setText(InstabugDateFormatter.formatMessageDate(
                    context, message.getTime()));
        }

        bindVideoPreview(message, holder);

        if (holder.senderAvatar != null && message.getSenderAvatarUrl() != null) {
            loadImageAsync(message.getSenderAvatarUrl(), holder.senderAvatar, false);
        }
    }

    /**
     * A local file takes precedence; the remote URL is used only when there is no local path.
     */
    private void bindVideoPreview(com.instabug.chat.model.ChatMessage message, MessageViewHolder holder) {
        if (message.getLocalPath() != null) {
            bindLocalVideo(message, holder);
        } else {
            bindRemoteVideo(message, holder);
        }
    }

    /**
     * Mirrors the video binder: own messages tint the frame and color the play button, then
     * playback wiring and the avatar follow.
     */
    private void bindAudioMessage(final MessageViewHolder holder, com.instabug.chat.model.ChatMessage message) {

        if (message.isMine()) {
            if (holder.audioAttachment != null) {
                ThemeApplier.setViewBackground(
                        holder.audioAttachment,
                        tintWithPrimaryColor(holder.audioAttachment));
            }

            if (holder.playAudioButton != null) {
                holder.playAudioButton.setColorFilter(primaryColorFilter);
            }
        } else {
            if (holder.audioAttachment != null) {
                ThemeApplier.setViewBackground(
                        holder.audioAttachment,
                        tintWithThemeColor(holder.audioAttachment));
            }
        }

        if (holder.timeText != null) {
            holder.timeText.setText(InstabugDateFormatter.formatMessageDate(
                    context, message.getTime()));
        }


        bindAudioPlayback(message, holder);


        if (holder.senderAvatar != null && message.getSenderAvatarUrl() != null) {
            loadImageAsync(message.getSenderAvatarUrl(), holder.senderAvatar, false);
        }
    }

    private void bindAudioPlayback(final com.instabug.chat.model.ChatMessage message, final MessageViewHolder holder) {
        // The remote URL is preferred over the local path; the chosen value both starts playback
        // and keys the stop listener.
        String path = message.getRemoteUrl() != null ? message.getRemoteUrl() : message.getLocalPath();

        // Rows are recycled, so the spinner is hidden and the play button shown again on every
        // bind.
        if (holder.audioProgress != null && holder.audioProgress.getVisibility() == View.VISIBLE) {
            holder.audioProgress.setVisibility(View.GONE);
        }
        if (holder.playAudioButton != null && holder.playAudioButton.getVisibility() == View.GONE) {
            holder.playAudioButton.setVisibility(View.VISIBLE);
        }
        if (holder.audioAttachment != null) {
            holder.audioAttachment.setOnClickListener(v -> togglePlayback(message, path, holder, v));
        }

        // When playback of this path stops, the message returns to NONE and the row shows the play
        // icon again. A new listener is registered on each bind of the row.
        audioPlayer.addOnStopListener(new AudioPlayer.OnStopListener(path) {
            @Override
            public void onStop() {
                message.setPlaybackState(com.instabug.chat.model.ChatMessage.PlaybackState.NONE);
                if (holder.playAudioButton != null)
                    holder.playAudioButton.setImageResource(R.drawable.ibg_chat_ic_play);
            }
        });
    }

    /**
     * The playback state is kept on the message, not the view, so it survives row recycling. NONE
     * starts the clip and shows the pause icon; any other state pauses the shared player and goes
     * back to NONE.
     */
    private void togglePlayback(final com.instabug.chat.model.ChatMessage message, String path, final MessageViewHolder holder, View v) {
        if (message.getPlaybackState() == com.instabug.chat.model.ChatMessage.PlaybackState.NONE) {
            /// Start playback
            audioPlayer.start(path);
            message.setPlaybackState(com.instabug.chat.model.ChatMessage.PlaybackState.PLAYING);
            if (holder.playAudioButton != null)
                holder.playAudioButton.setImageResource(R.drawable.ibg_chat_ic_pause);
        } else {
            // Pause playback
            audioPlayer.pause();
            message.setPlaybackState(com.instabug.chat.model.ChatMessage.PlaybackState.NONE);
            if (holder.playAudioButton != null)
                holder.playAudioButton.setImageResource(R.drawable.ibg_chat_ic_play);
        }
    }


    /**
     * isAttachment becomes the loader's scrollToBottom, so only attachment loads can perform the
     * one-time scroll to the end.
     */
    private void loadImageAsync(String path, ImageView imageView, boolean isAttachment) {
        AssetImageLoader runnable =
                new AssetImageLoader(this, path, imageView, isAttachment);
        PoolProvider.postIOTask(runnable);
    }

    private void bindRemoteVideo(final com.instabug.chat.model.ChatMessage message, final MessageViewHolder holder) {
        // With no remote URL the row is left as it is, spinner included.
        if (message.getRemoteUrl() == null)
            return;

        // The download runs on an IO task. On success, all view changes are posted back to the
        // main thread: hide the spinner, show the play button, extract the first frame as a
        // thumbnail, and make taps open the downloaded file's path.
        PoolProvider.postIOTask(new Runnable() {
            @Override
            public void run() {
                String video = message.getRemoteUrl();
                if (video == null)
                    return;

                AssetsCacheManager.getAssetEntity(
                        AssetsCacheManager.createEmptyEntity(
                                ChatMessageAdapter.this.context,
                                video, AssetEntity.AssetType.VIDEO),
                        new AssetsCacheManager.OnDownloadFinished() {
                            @Override
                            public void onSuccess(@NonNull AssetEntity assetEntity) {
                                InstabugSDKLogger.v("IBG-BR", "Asset Entity download succeeded: ");
                                PoolProvider.postMainThreadTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.videoProgress != null)
                                            holder.videoProgress.setVisibility(View.GONE);

                                        if (holder.playVideoButton != null)
                                            holder.playVideoButton.setVisibility(View.VISIBLE);

                                        VideoManipulationUtils.extractFirstVideoFrame(
                                                assetEntity.getFile().getPath(),
                                                new OnVideoFrameReady() {
                                                    @Override
                                                    public void onReady(@Nullable Bitmap bitmap) {
                                                        // A null frame leaves the thumbnail as it was.
                                                        if (bitmap == null)
                                                            return;

                                                        if (holder.videoThumbnail != null)
                                                            holder.videoThumbnail.setImageBitmap(bitmap);

                                                    }
                                                });

                                        if (holder.videoAttachment != null) {
                                            holder.videoAttachment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    actionListener.onVideoClicked(assetEntity.getFile().getPath());
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                // A failed download is only logged, so the progress spinner stays
                                // visible and taps do nothing new.
                                InstabugSDKLogger.e("IBG-BR", "Asset Entity downloading got error: " + throwable.getMessage());
                            }

                        });
            }
        });
    }

    /**
     * A local video is available right away, so the spinner is hidden and the play button shown at
     * once. The click handler reads the local path again and needs a non-null listener.
     */
    private void bindLocalVideo(final com.instabug.chat.model.ChatMessage message, final MessageViewHolder holder) {
        if (holder.videoProgress != null)
            holder.videoProgress.setVisibility(View.GONE);

        if (holder.playVideoButton != null)
            holder.playVideoButton.setVisibility(View.VISIBLE);

        if (holder.videoAttachment != null) {
            holder.videoAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && message.getLocalPath() != null) {
                        actionListener.onVideoClicked(message.getLocalPath());
                    }
                }
            });
        }

        if (message.getLocalPath() != null) {
            VideoManipulationUtils.extractFirstVideoFrame(message.getLocalPath(),
                    new OnVideoFrameReady() {
                        @Override
                        public void onReady(@Nullable Bitmap bitmap) {
                            if (bitmap == null)
                                return;

                            if (holder.videoThumbnail != null)
                                holder.videoThumbnail.setImageBitmap(bitmap);

                        }
                    });
        }
    }

    /**
     * A local image loads directly through BitmapUtils; otherwise a remote URL loads through
     * loadImageAsync with isAttachment true. A tap sends the local path if present, else the
     * remote URL, and does nothing when both are null or no listener is set.
     */
    private void bindAttachmentClick(final com.instabug.chat.model.ChatMessage message, MessageViewHolder holder) {

        if (message.getLocalPath() != null && holder.attachmentImage != null) {
            BitmapUtils.loadBitmap(message.getLocalPath(), holder.attachmentImage);
        } else if (message.getRemoteUrl() != null && holder.attachmentImage != null) {
            loadImageAsync(message.getRemoteUrl(), holder.attachmentImage, true);
        }

        if (holder.attachmentImage != null) {
            holder.attachmentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener == null)
                        return;

                    if (message.getLocalPath() != null) {
                        actionListener.onImageClicked(message.getLocalPath());
                    } else if (message.getRemoteUrl() != null) {
                        actionListener.onImageClicked(message.getRemoteUrl());
                    }

                }
            });
        }
    }

    /**
     * Caches child view lookups for one row. Any field stays null when the inflated layout has no
     * view with that id, which is why every binder checks before use.
     */
    public static class MessageViewHolder {
        public CircularImageView senderAvatar;
        public TextView timeText;
        public TextView bodyText;
        public ImageView attachmentImage;
        public ImageView playAudioButton;
        public FrameLayout audioAttachment;
        public ProgressBar audioProgress;
        public ImageView videoThumbnail;
        public ImageView playVideoButton;
        public FrameLayout videoAttachment;
        public ProgressBar videoProgress;
        public LinearLayout actionsContainer;
        public LinearLayout bubbleContainer;

        public MessageViewHolder(View v) {
            senderAvatar = v.findViewById(R.id.instabug_img_message_sender);
            timeText = v.findViewById(R.id.instabug_txt_message_time);
            bodyText = v.findViewById(R.id.instabug_txt_message_body);
            attachmentImage = v.findViewById(R.id.instabug_img_attachment);

            playAudioButton = v.findViewById(R.id.instabug_btn_play_audio);
            audioAttachment = v.findViewById(R.id.instabug_audio_attachment);
            audioProgress = v.findViewById(R.id.instabug_audio_attachment_progress_bar);

            videoThumbnail = v.findViewById(R.id.instabug_img_video_attachment);
            playVideoButton = v.findViewById(R.id.instabug_btn_play_video);
            videoAttachment = v.findViewById(R.id.instabug_video_attachment);
            videoProgress = v.findViewById(R.id.instabug_video_attachment_progress_bar);

            actionsContainer = v.findViewById(R.id.instabug_message_actions_container);

            bubbleContainer = v.findViewById(R.id.bubble_received_container);
        }
    }

    /**
     * Gets the local path or remote URL of a tapped image or video, and the URL of a tapped action
     * button.
     */
    public interface MessageActionListener {
        void onImageClicked(String imagePath);

        void onVideoClicked(String videoPath);
        void onActionClicked(String actionUrl);
    }

}
