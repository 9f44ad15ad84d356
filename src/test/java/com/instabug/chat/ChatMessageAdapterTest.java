/*
 * Renders chat rows through ChatMessageAdapter inside the ListView of a live activity and checks
 * what each kind of message shows and reports back. The listener given to the adapter appends each
 * click to clicked as its kind and path, so tests read clicks in the order they happened. Rows are
 * built by calling getView directly with the list as parent. Media rows get real inputs: an image
 * file written to the cache directory and a voice URL registered with Robolectric's media player
 * shadow.
 */
package com.instabug.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.instabug.Main;
import com.instabug.bug.R;
import com.instabug.chat.model.ChatMessage;
import com.instabug.chat.model.MessageAction;
import com.instabug.chat.ui.chat.ChatMessageAdapter;
import com.instabug.library.Instabug;
import com.instabug.library.util.threading.PoolProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageAdapterTest {

    /**
     * The click log, in order; each entry is image, video or action followed by its path or URL.
     */
    private final List<String> clicked = new ArrayList<>();
    private ListView list;

    @Before
    public void startSdk() throws Exception {
        new Instabug.Builder(RuntimeEnvironment.getApplication(), "token").build();
        PoolProvider.getNetworkingSingleThreadExecutorService("CORE").submit(() -> { }).get(); // the start's requests
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ListView is set as the content view, so the adapter's rows get a context and a
        // parent.
        list = new ListView(activity);
        activity.setContentView(list);
    }

    private ChatMessageAdapter adapter(ChatMessage... messages) {
        // Arrays.asList returns a fixed-size list, so the messages are copied into an ArrayList
        // the adapter can change.
        ChatMessageAdapter adapter = new ChatMessageAdapter(new ArrayList<>(Arrays.asList(messages)),
                list.getContext(), list, new ChatMessageAdapter.MessageActionListener() {
            @Override
            public void onImageClicked(String imagePath) {
                clicked.add("image " + imagePath);
            }

            @Override
            public void onVideoClicked(String videoPath) {
                clicked.add("video " + videoPath);
            }

            @Override
            public void onActionClicked(String actionUrl) {
                clicked.add("action " + actionUrl);
            }
        }, null);
        list.setAdapter(adapter);
        return adapter;
    }

    @Test
    public void rowsShowTextActionsAndImages() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4×4 PNG lets the image row decode a bitmap from the file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Two actions, so the text row should build two buttons.
        ArrayList<MessageAction> actions = new ArrayList<>(Arrays.asList(new MessageAction("Docs", "https://docs.example"), new MessageAction("Call", "tel:1")));
        ChatMessageAdapter adapter = adapter(
                new ChatMessage(ChatMessage.Type.MESSAGE, false, 1_700_000_000L, "How can we help?", null, null, null, actions),
                new ChatMessage(ChatMessage.Type.IMAGE, true, 1_700_000_100L, null, null, png.toURI().toString(), null, null));

        View text = adapter.getView(0, null, list);
        assertEquals("How can we help?", ((TextView) text.findViewById(R.id.instabug_txt_message_body)).getText().toString());
        ViewGroup buttons = text.findViewById(R.id.instabug_message_actions_container);
        assertEquals(2, buttons.getChildCount());
        // Clicking the second button reports the second action's URL.
        buttons.getChildAt(1).performClick();
        assertEquals("action tel:1", clicked.get(0));

        View image = adapter.getView(1, null, list);
        ImageView attachment = image.findViewById(R.id.instabug_img_attachment);
        // The bitmap is set after getView returns, so the test waits until the drawable is a
        // BitmapDrawable.
        assertTrue(Main.waitFor(() -> attachment.getDrawable() instanceof BitmapDrawable));
        assertNotNull(((BitmapDrawable) attachment.getDrawable()).getBitmap());
        attachment.performClick();
        // The click reports the same URI string the message was built with.
        assertEquals("image " + png.toURI(), clicked.get(1));
    }

    private static ChatMessage message(ChatMessage.Type type, boolean mine) {
        // Every field except type and sender is fixed, so only those two decide the row kind.
        return new ChatMessage(type, mine, 1_700_000_000L, "hi", null, null, null, null);
    }

    @Test
    public void untypedMessagesAreDroppedAndEachKindHasItsRow() {
        ChatMessageAdapter adapter = adapter();
        List<ChatMessage> messages = new ArrayList<>(Arrays.asList(message(ChatMessage.Type.MESSAGE, true), message(null, false),
                message(ChatMessage.Type.MESSAGE, false), message(ChatMessage.Type.IMAGE, true), message(ChatMessage.Type.IMAGE, false), message(ChatMessage.Type.AUDIO, true),
                message(ChatMessage.Type.AUDIO, false), message(ChatMessage.Type.VIDEO, true), message(ChatMessage.Type.VIDEO, false)));
        adapter.setMessages(messages);
        // The message with a null type is dropped: nine are given and eight are kept.
        assertEquals(8, adapter.getCount());
        // View types run 0 to 7 in list order: mine, then others', for message, image, audio and
        // video.
        for (int i = 0; i < 8; i++) {
            assertEquals(i, adapter.getItemViewType(i));
        }
    }

    @Test
    public void voiceRowPlaysAndPauses() {
        String clip = "https://cdn.example/voice.m4a";
        // Registers the clip with a 1 000 ms duration and no preparation delay, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatMessage voice = new ChatMessage(ChatMessage.Type.AUDIO, true, 1_700_000_000L, null, null, clip, null, null);
        View row = adapter(voice).getView(0, null, list);
        ImageView play = row.findViewById(R.id.instabug_btn_play_audio);
        // Tapping the attachment starts playback: the state becomes PLAYING and the button shows
        // the pause icon.
        row.findViewById(R.id.instabug_audio_attachment).performClick();
        assertEquals(ChatMessage.PlaybackState.PLAYING, voice.getPlaybackState());
        assertEquals(R.drawable.ibg_chat_ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Runs the work the player posted to the main looper before the second tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second tap stops playback: the state returns to NONE and the play icon is back.
        row.findViewById(R.id.instabug_audio_attachment).performClick();
        assertEquals(ChatMessage.PlaybackState.NONE, voice.getPlaybackState());
        assertEquals(R.drawable.ibg_chat_ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }
}
