package wbon.live.amaze.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wbon.live.amaze.chat.stub.ChatBackend;
import wbon.live.amaze.chat.stub.Host;

/**
 * Runs each test against a fresh stand-in backend, on a device with an ANDROID_ID.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ChatBackend backend;

    @Before
    public void host() throws Exception {
        backend = Host.backend();
        Host.device();
    }

    /** Runs the main looper until the condition holds, while the network threads answer. */
    protected static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Lets the clock run on by that many seconds, running what comes due. */
    protected static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static View row(RecyclerView list, int position) {
        // Lays out what the adapter changed since the last frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A session as a login leaves it. */
    protected static void loggedIn(String token) {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        prefs.setString(ApiManager.getSessionTokenKey(), token);
        prefs.setFirstLaunch(false);
    }
}
