/*
 * Runs the share flows against a Graph server that lives inside the test. The GraphServer shadow
 * replaces the connection factory of the SDK's request class, so each request gets a Post that
 * records its body and always answers 200 with {"id":"1"}. Before each test the setup clears the
 * recorded posts, makes async tasks run on the calling thread, opens a session that holds the
 * publish permission, and stores a tip with an edited log. One test shares from the strike screen
 * to the feed; the other shares a photo from the fish log's share tab. Each then decodes the
 * recorded body to find the message.
 */
package com.cynodor.bluetipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynodor.bluetipz.activity.ShareActivity;
import com.cynodor.bluetipz.activity.TipupActivity;
import com.cynodor.bluetipz.activity.fishlogs.FishLogActivity;
import com.cynodor.bluetipz.model.BlueTip;
import com.cynodor.bluetipz.model.FishLog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/** Facebook's Graph server is answered inside the test: the SDK's connections never leave the JVM. */
@Config(shadows = ShareTest.GraphServer.class)
public class ShareTest extends AppTest {

    /**
     * The shadowed class is named as a string and marked as outside the Android SDK, because it
     * belongs to the Facebook library.
     */
    @Implements(className = "com.facebook.Request", isInAndroidSdk = false)
    public static class GraphServer {
        /**
         * The list is static and shared by every test, so the setup clears it.
         */
        static final List<Post> posts = new ArrayList<>();

        @Implementation
        protected static HttpURLConnection createConnection(URL url) {
            // Each connection the SDK asks for is recorded, so posts.get(0) is the first request
            // made.
            Post post = new Post(url);
            posts.add(post);
            return post;
        }
    }

    /** One request to the Graph API, answered as Facebook does for a new post. */
    static class Post extends HttpURLConnection {
        /**
         * Every byte the SDK writes as the request body ends up here, so it can be decoded after
         * the click.
         */
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Post(URL url) {
            super(url);
        }

        @Override public OutputStream getOutputStream() { return body; }
        /**
         * Each call returns a new stream, so the reply can be read again.
         */
        @Override public InputStream getInputStream() { return new ByteArrayInputStream("{\"id\":\"1\"}".getBytes()); }
        @Override public int getResponseCode() { return 200; }
        @Override public void connect() {}
        @Override public void disconnect() {}
        @Override public boolean usingProxy() { return false; }
    }

    private FishLog log;

    @Before
    public void loggedInCatch() {
        GraphServer.posts.clear();
        // Running async tasks inline means a single idle() is enough for a request to be sent and
        // answered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the part of Facebook's login: a session holding the publish permission
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.TEST_USER,
                        Constants.FB_PUBLISH_PERMISSOINS), null);
        BlueTip tip = new BlueTip();
        tip.setName("Tip 1");
        db().addBluetip(tip);
        log = db().createFishlog(tip);
        log.setFishSpecies("Pike");
        log.setFishLength("24 in");
        // The species and length have to be stored, since the share message is built from the
        // saved log.
        db().updateFishlog(log);
    }

    @Test
    public void sharesTheCatchToTheFeedAndCloses() throws Exception {
        Intent tipup = new Intent(RuntimeEnvironment.getApplication(), TipupActivity.class)
                .putExtra(TipupActivity.INTENT_FISH_LOG, log);
        TipupActivity strike = Robolectric.buildActivity(TipupActivity.class, tipup).setup().get();
        strike.findViewById(R.id.activity_tipup_btn_share).performClick();
        Intent share = shadowOf(strike).getNextStartedActivity();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // Idling lets the share screen finish loading before its views are checked.
        idle();

        assertEquals("BlueTipz Tip 1 just landed a 24 in Pike!",
                ((TextView) activity.findViewById(R.id.fragment_share_txt_message)).getText().toString());
        // The open session hides the connect button and shows the share panel right away.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_share_btn_connect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_share_view_share).getVisibility());

        activity.findViewById(R.id.fragment_share_btn_share).performClick();
        idle();
        Post post = GraphServer.posts.get(0);
        assertEquals("POST", post.getRequestMethod());
        assertTrue(post.getURL().getPath().endsWith("/me/feed"));
        // The feed request's body arrives gzip-compressed, so it is unpacked before being read as
        // a URL-encoded form.
        String form = new String(new GZIPInputStream(new ByteArrayInputStream(post.body.toByteArray())).readAllBytes());
        // The surrounding ampersands show that the message is one whole form field in the middle
        // of the body.
        assertTrue(URLDecoder.decode(form, "UTF-8").contains("&message=BlueTipz Tip 1 just landed a 24 in Pike!&"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareTabPostsThePhotoAndReturnsToBasic() throws Exception {
        log.setFishPhoto(FishLogActivityTest.photo().getPath());
        FishLogActivity activity = FishLogActivityTest.open(log);
        FishLogActivityTest.tab(activity, 1);
        ((TextView) activity.findViewById(R.id.fragment_fish_txt_length)).setText("30 in");
        FishLogActivityTest.tab(activity, 3);
        assertEquals("BlueTipz Tip 1 just landed a 30 in Pike!",
                ((TextView) activity.findViewById(R.id.fragment_share_txt_message)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.fragment_share_img_photo)).getDrawable());

        activity.findViewById(R.id.fragment_share_btn_share).performClick();
        idle();
        Post post = GraphServer.posts.get(0);
        assertTrue(post.getURL().getPath().endsWith("/me/photos"));
        // The photo post is multipart, and ISO-8859-1 maps each byte to one char, so the image's
        // binary data cannot break the text search.
        String form = post.body.toString("ISO-8859-1");
        assertTrue(form.contains("name=\"message\"\r\n\r\nBlueTipz Tip 1 just landed a 30 in Pike!\r\n"));
        assertTrue(form.contains("name=\"picture\""));
        // After the post, the screen goes back to its first tab.
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
    }
}
