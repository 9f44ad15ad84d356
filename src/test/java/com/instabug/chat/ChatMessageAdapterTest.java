package com.instabug.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.instabug.chat.model.c;
import com.instabug.chat.model.e;
import com.instabug.chat.ui.chat.ChatMessageAdapter;
import com.instabug.library.Instabug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageAdapterTest {

    private final List<String> clicked = new ArrayList<>();
    private ListView list;

    @Before
    public void startSdk() {
        new Instabug.Builder(RuntimeEnvironment.getApplication(), "token").build();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ListView(activity);
        activity.setContentView(list);
    }

    private ChatMessageAdapter adapter(c... messages) {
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
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<e> actions = new ArrayList<>(Arrays.asList(new e("Docs", "https://docs.example"), new e("Call", "tel:1")));
        ChatMessageAdapter adapter = adapter(
                new c(c.b.MESSAGE, false, 1_700_000_000L, "How can we help?", null, null, null, actions),
                new c(c.b.IMAGE, true, 1_700_000_100L, null, null, png.toURI().toString(), null, null));

        View text = adapter.getView(0, null, list);
        assertEquals("How can we help?", ((TextView) text.findViewById(R.id.instabug_txt_message_body)).getText().toString());
        ViewGroup buttons = text.findViewById(R.id.instabug_message_actions_container);
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        assertEquals("action tel:1", clicked.get(0));

        View image = adapter.getView(1, null, list);
        ImageView attachment = image.findViewById(R.id.instabug_img_attachment);
        assertTrue(Main.waitFor(() -> attachment.getDrawable() instanceof BitmapDrawable));
        assertNotNull(((BitmapDrawable) attachment.getDrawable()).getBitmap());
        attachment.performClick();
        assertEquals("image " + png.toURI(), clicked.get(1));
    }
}
