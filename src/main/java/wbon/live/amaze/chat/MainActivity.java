/*
 * Builds the three chat list fragments, gives each this activity as its context, and pages through
 * them with a ViewPager whose adapter returns the prebuilt instances by position.
 * isAppIsInBackground is a static helper, independent of this activity, that reports whether the
 * app's package is running in a foreground process.
 */
package wbon.live.amaze.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Hosts the three chat lists: MainChatListFragment (list 0), PeChatListFragment (list 1) and
 * ChatListFragment (list 2).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_main);

        MainChatListFragment mainChatList = new MainChatListFragment();
        mainChatList.setContext(this);
        PeChatListFragment peChatList = new PeChatListFragment();
        peChatList.setContext(this);
        ChatListFragment chatListFragment = new ChatListFragment();
        chatListFragment.setContext(this);
        // The array order fixes the page positions: element 0 is page 0, and so on, and getCount
        // follows the array length.
        Fragment[] lists = {mainChatList, peChatList, chatListFragment};

        ViewPager viewPager = findViewById(R.id.vpMain);
        // The older adapter calls setUserVisibleHint, which PeChatListFragment loads from.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return lists[position];
            }

            @Override
            public int getCount() {
                return lists.length;
            }
        });
    }

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // With no process list to inspect, the app is reported as in the background.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a foreground-importance process whose package list contains this app's package
            // counts as foreground; if no such process is found, the loop ends and true is
            // returned.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    if (pkg.equals(context.getPackageName())) return false;
                }
            }
        }
        return true;
    }
}
