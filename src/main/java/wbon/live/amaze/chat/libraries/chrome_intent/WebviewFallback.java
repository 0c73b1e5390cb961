package wbon.live.amaze.chat.libraries.chrome_intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the link with whatever app views it.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
