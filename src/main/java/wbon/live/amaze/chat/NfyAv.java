/*
 * Opens a link taken from the launching intent's "data" extra and shows no screen of its own. When
 * the network is available it hands the link to MyNotificationManager.openLinkAndTrack; otherwise
 * it shows a short toast. In both cases the activity finishes at once.
 */
package wbon.live.amaze.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import wbon.live.amaze.chat.libraries.MyNotificationManager;
import wbon.live.amaze.chat.libraries.Utility;

public class NfyAv extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyNotificationManager myNotificationManager = new MyNotificationManager(getApplicationContext());
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        if(Utility.isNetworkAvailable(getApplicationContext())) {
            // The activity itself: a link opened without a new task, and uOrs 8, need one.
            myNotificationManager.openLinkAndTrack(this, data);
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"No Internet Connection. Check Your Wifi Or Internet",Toast.LENGTH_SHORT).show();
                }
            });
        }
        // finish runs after either branch, so the activity never stays on screen.
        finish();
    }
}
