package wbon.live.amaze.chat.libraries.chrome_intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the link with whatever app views it, in a new task.
 */
public class WebviewFallbackContext implements CustomTabActivityHelperContext.CustomTabFallback {
    @Override
    public void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
