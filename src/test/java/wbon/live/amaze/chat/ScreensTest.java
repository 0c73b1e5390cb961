/*
 * Builds and sets up each of the five activities with Robolectric and checks only that each
 * instance exists; ChatActivity alone gets from=0 and action_id=11, the same chat that the message
 * tests use.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpens() {
        assertNotNull(Robolectric.buildActivity(AvSph5291.class).setup().get());
        assertNotNull(Robolectric.buildActivity(AvLgin4891.class).setup().get());
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("from", "0").putExtra("action_id", "11");
        assertNotNull(Robolectric.buildActivity(ChatActivity.class, chat).setup().get());
        assertNotNull(Robolectric.buildActivity(NfyAv.class).setup().get());
    }
}
