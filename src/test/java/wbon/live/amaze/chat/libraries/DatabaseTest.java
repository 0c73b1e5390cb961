/*
 * Saves a 4x4 bitmap under the file key "bob" through Database, then runs a Database.DataFetcher
 * thread for that key and checks, through its listener, that the cached bitmap comes back with the
 * same view and position.
 */
package wbon.live.amaze.chat.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import wbon.live.amaze.chat.AppTest;
import wbon.live.amaze.chat.Conversation;

public class DatabaseTest extends AppTest {

    @Test
    public void dataFetcherDeliversTheCachedImageToItsViewAndPosition() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Conversation cached = new Conversation();
        cached.file = "bob";
        cached.bMap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new Database(app).saveImage(app, cached);

        RoundedImageView view = new RoundedImageView(app);
        List<Object> delivered = new ArrayList<>();
        // The listener records the view, the position and the bitmap's width in that order. A miss
        // records the fetch URL first instead, so the assertSame below then fails on a string.
        Database.DataFetcher fetcher = new Database.DataFetcher(new DataFetchListner() {
            @Override
            public void onDeliverData(RoundedImageView roundedImageView, int position, Conversation dataItem) {
                delivered.add(roundedImageView);
                delivered.add(position);
                delivered.add(dataItem.bMap.getWidth());
            }

            @Override
            public void onItemFetched(Conversation dataItem) {
            }

            @Override
            public void onImageNotFound(RoundedImageView roundedImageView, int position, String fetUrl, Conversation dataItem) {
                delivered.add(fetUrl);
            }

            @Override
            public void onHideDialog() {
            }
        }, app.openOrCreateDatabase("amec", Context.MODE_PRIVATE, null), view, 4, "bob");
        fetcher.start();
        fetcher.join();
        // Waits until the listener has recorded something, since the assertions read the list by
        // index and would fail on an empty one.
        until(() -> !delivered.isEmpty());
        assertSame(view, delivered.get(0));
        // This 4 is the position passed to the fetcher's constructor; the next 4 is the width of
        // the 4x4 bitmap saved above.
        assertEquals(4, delivered.get(1));
        assertEquals(4, delivered.get(2));
    }
}
