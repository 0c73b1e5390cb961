/*
 * Exercises MainActivity's three pager lists against the test backend. It covers which rows and
 * row types each list shows, pull to refresh, the polling loop each list runs and how that loop
 * ends with the list's view, and in-place and new-on-top updates from polls. It also covers the
 * row cache in the amec database and what tapping a chat or sponsor row starts. Each test logs in,
 * opens the activity and waits on an adapter's count before acting, because loads arrive on
 * network threads.
 */
package wbon.live.amaze.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTest {

    /**
     * The session token is stored before the activity is built, so the lists' first requests carry
     * it.
     */
    private static MainActivity openMain() {
        loggedIn("tok-ann");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView list(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(page);
        // A condition that is already true just idles the main looper once, letting the page
        // switch settle.
        until(() -> true);
        // FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":" + page)
                .getView().findViewById(R.id.rView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh, and waits until the list has reloaded. */
    private static void refresh(RecyclerView list) throws Exception {
        // The list sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // setRefreshing(true) alone does not call the refresh listener, so the listener is fetched
        // by reflection and called as a user's pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Done once the list's code turns the spinner off again.
        until(() -> !swipe.isRefreshing());
    }

    private long polls(String endpoint) {
        // Slashes on both sides keep chat_update_main_list from also counting
        // chat_update_main_list_pe or _rm requests.
        return backend.requests.stream().filter(request -> request.contains("/" + endpoint + "/")).count();
    }

    /**
     * A row that is offline, with blank status texts and with the given unread count and vyLs
     * flag.
     */
    private static Conversation conversation(String name, int unread, int verified) {
        Conversation row = new Conversation();
        row.username = name;
        row.msg_value = "Hello from " + name;
        row.time = "2026-12-10 10:00:00";
        row.msg_time = row.msg_status = row.seen_status = row.offl_ago = row.online_status = "";
        row.on_off = "Is_Off";
        row.prof_url = "https://media.example/apis_a_chat_social/prof_images/dan.png";
        row.msg_count = unread;
        row.vyLs = verified;
        return row;
    }

    @Test
    public void eachListShowsItsConversationsInTheRowOfTheirType() {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        // Newest first: Cat, Bob, then the sponsor row.
        View cat = row(main, 0);
        assertEquals("Cat", text(cat, R.id.chatListUsername));
        assertEquals("Lunch tomorrow?", text(cat, R.id.chatListMsgValue));
        assertEquals("12:00", text(cat, R.id.chatListMsgTimeAgo));
        // The badge shows the unread count as text.
        assertEquals("1", text(cat, R.id.chatListMsgBadge));
        assertEquals(View.VISIBLE, cat.findViewById(R.id.chatListMsgBadge).getVisibility());
        assertEquals(View.VISIBLE, cat.findViewById(R.id.mBvChOeStatus).getVisibility());
        View bob = row(main, 1);
        // For this row the status view holds an "ago" text.
        assertEquals("5 min ago", text(bob, R.id.mBvChOeStatus));
        assertEquals("2", text(bob, R.id.chatListMsgBadge));
        // The sponsor row has its own view type, 4.
        assertEquals(4, main.getAdapter().getItemViewType(2));
        assertEquals("Sponsor", text(row(main, 2), R.id.spnsrUname));
        assertEquals("Try our app", text(row(main, 2), R.id.spnsrValue));
        assertEquals("Ad", text(row(main, 2), R.id.spnsrType));

        RecyclerView pe = list(activity, 1);
        until(() -> pe.getAdapter().getItemCount() == 2);
        assertEquals("New post", text(row(pe, 0), R.id.chatListMsgValue));
        // Lists other than 0 show no online status.
        assertEquals(View.INVISIBLE, row(pe, 0).findViewById(R.id.mBvChOeStatus).getVisibility());
        // The last row of this list is a text row, not a conversation.
        assertEquals("Pages you follow show here", text(row(pe, 1), R.id.textChat));

        RecyclerView rm = list(activity, 2);
        until(() -> rm.getAdapter().getItemCount() == 2);
        assertEquals("Welcome to the room", text(row(rm, 0), R.id.chatListMsgValue));
        assertEquals(1, rm.getAdapter().getItemViewType(1));
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        // A new message in chat 11 from user 2 is what the refresh should bring in.
        backend.addMessage("11", "2", "Are you there?");
        refresh(main);
        // The refresh reorders rather than adds: there are still three rows, and the conversation
        // that was second is now first.
        until(() -> main.getAdapter().getItemCount() == 3 && text(row(main, 0), R.id.chatListMsgValue).equals("Are you there?"));
        assertEquals("Bob", text(row(main, 0), R.id.chatListUsername));

        // The poll after a refresh counts the reloaded conversations only.
        RecyclerView pe = list(activity, 1);
        until(() -> pe.getAdapter().getItemCount() == 2);
        refresh(pe);
        // Requests from the refresh itself are dropped, so only the following poll is counted.
        backend.requests.clear();
        // Three seconds make the first poll due.
        later(3);
        until(() -> polls("chat_update_main_list_pe") == 1);
        // The poll URL ends with a count of 2 and the query null.
        assertTrue(backend.requests.contains("/chat/chat_update_main_list_pe/tok-ann/2?null"));
    }

    @Test
    public void eachListPollsInOneLoopThatStopsWithItsView() throws Exception {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        backend.requests.clear();
        later(3);
        until(() -> polls("chat_update_main_list") >= 1);
        // The pause gives any further poll time to reach the backend before counting.
        Thread.sleep(300);
        assertEquals(1, polls("chat_update_main_list"));

        // On the third page, the first page's view is gone.
        ((ViewPager) activity.findViewById(R.id.vpMain)).setCurrentItem(2, false);
        RecyclerView rm = list(activity, 2);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpMain + ":0").getView());
        until(() -> rm.getAdapter().getItemCount() == 2);
        backend.requests.clear();
        // Eight seconds cover two polls of the room list.
        later(8);
        until(() -> polls("chat_update_main_list_rm") >= 2);
        Thread.sleep(300);
        assertEquals(2, polls("chat_update_main_list_rm"));
        // Page 0's loop stopped with its view, so it sent nothing.
        assertEquals(0, polls("chat_update_main_list"));
    }

    @Test
    public void listShownBeforeItsViewExistsLoadsWithTheView() {
        MainActivity activity = openMain();
        // The fragment is marked visible before it has a view; its load must wait until the view
        // exists.
        PeChatListFragment pe = new PeChatListFragment();
        pe.setContext(activity);
        pe.setUserVisibleHint(true);
        // commitNow creates the view synchronously.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pe).commitNow();
        RecyclerView list = pe.getView().findViewById(R.id.rView);
        until(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void movedAndReboundRowsShowTheirOwnState() {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        ChatListAdapter adapter = (ChatListAdapter) main.getAdapter();
        // What the adapter reports removed and inserted adds up to its count.
        int[] reported = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                reported[0] -= itemCount;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                reported[0] += itemCount;
            }
        });
        // Moves position 1 to the top with a new row's data; afterwards the observer's total must
        // equal the adapter's count.
        adapter.moveConversationToTop(1, conversation("Eve", 2, 0));
        assertEquals(adapter.getItemCount(), reported[0]);
        assertEquals("Eve", text(row(main, 0), R.id.chatListUsername));

        // Eve's row is unread and unverified; its holder now shows a read, verified row.
        RecyclerView.ViewHolder holder = main.getChildViewHolder(row(main, 0));
        // Replaces the data at position 0 and rebinds the old holder, so views hidden for the old
        // row must be shown again.
        adapter.setChatList(0, conversation("Dan", 0, 1));
        adapter.onBindViewHolder(holder, 0);
        // Binding must reset visibility both ways, because holders are reused.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.chatListMsgStatus).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.chatList_V_Prof).getVisibility());
    }

    @Test
    public void conversationWithoutAnUnreadCountParcels() {
        Parcel parcel = Parcel.obtain();
        // A default Conversation has no unread count set, and writing and reading it back must
        // still give 0.
        new Conversation().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(0, (int) new Conversation(parcel).getUnread());
    }

    @Test
    public void pollUpdatesAConversationInPlaceThenPutsANewOneOnTop() throws Exception {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);

        // A new message in a listed chat updates its row and lifts it to the top while the count
        // stays 3.
        backend.addMessage("11", "2", "Still there?");
        later(3);
        until(() -> text(row(main, 0), R.id.chatListMsgValue).equals("Still there?"));
        assertEquals(3, main.getAdapter().getItemCount());
        // Replaced rows load their image through the file and image cache.
        File image = new File(activity.getExternalFilesDir(null), ".HeFl/bob.png");
        // The replaced row's profile image ends up as a file under the app's external files
        // directory.
        until(image::exists);

        // Of two updates, the one of another chat type is skipped, each by its own type.
        backend.addMessage("11", "2", "Third");
        // Only chat 11's text is awaited; chat 13's update must not replace it.
        backend.addMessage("13", "2", "Ad news");
        later(5);
        until(() -> text(row(main, 0), R.id.chatListMsgValue).equals("Third"));

        // A first message from a user with no conversation yet adds a fourth row on top.
        backend.sendFirst("tok-dan", "1", "Hi Ann, I am Dan");
        later(5);
        until(() -> main.getAdapter().getItemCount() == 4);
        assertEquals("Dan", text(row(main, 0), R.id.chatListUsername));
        assertEquals("Hi Ann, I am Dan", text(row(main, 0), R.id.chatListMsgValue));
    }

    @Test
    public void cachedRowsShowFirstThenTheServersAndEachIsCachedOncePerList() throws Exception {
        MainActivity first = openMain();
        // Page 1 is opened so that both list 0 and list 1 load and cache their rows.
        RecyclerView firstList = list(first, 1);
        until(() -> firstList.getAdapter().getItemCount() == 2 && list(first, 0).getAdapter().getItemCount() == 3);
        backend.addMessage("12", "3", "Changed meanwhile");
        // The delay lets the second activity show the cached rows before the server's answer
        // arrives.
        backend.delayMillis = 1500;

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView main = list(second, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        // The cached text comes first, then the server's changed text replaces it.
        assertEquals("Lunch tomorrow?", text(row(main, 0), R.id.chatListMsgValue));
        until(() -> text(row(main, 0), R.id.chatListMsgValue).equals("Changed meanwhile"));

        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("amec", Context.MODE_PRIVATE, null);
        // Counts cached rows by list: two loads of each list must not duplicate any row, leaving 3
        // for list 0 and 2 for list 1.
        try (Cursor rows = db.rawQuery("SELECT vFrom, COUNT(*) FROM ftch_query GROUP BY vFrom ORDER BY vFrom", null)) {
            rows.moveToFirst();
            assertEquals("0:3", rows.getString(0) + ":" + rows.getInt(1));
            rows.moveToNext();
            assertEquals("1:2", rows.getString(0) + ":" + rows.getInt(1));
        }
    }

    @Test
    public void rowTapOpensTheChatWithItsExtras() {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        // The tap goes to the row's conversation layout.
        row(main, 0).findViewById(R.id.cViewChatLayout).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("0", chat.getStringExtra("from"));
        // The extras carry the top row's chat, 12, and its user, 3.
        assertEquals("12", chat.getStringExtra("action_id"));
        assertEquals("3", chat.getStringExtra("userid_fk"));
        assertEquals("Cat", chat.getStringExtra("uname"));
        assertEquals("https://media.example/apis_a_chat_social/prof_images/cat.png", chat.getStringExtra("pfUrl"));
    }

    @Test
    public void sponsorRowOpensItsLinkOrSaysThereIsNoConnection() {
        MainActivity activity = openMain();
        RecyclerView main = list(activity, 0);
        until(() -> main.getAdapter().getItemCount() == 3);
        row(main, 2).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://chat-server.example/offer", link.getDataString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network puts the device offline for the next tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(main, 2).performClick();
        assertEquals(ApiManager.NO_INTERNET_CONNECTION_TEXT, ShadowToast.getTextOfLatestToast());
        // Offline, only the toast appears and no activity is started.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
