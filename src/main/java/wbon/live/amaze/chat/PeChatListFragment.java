/*
 * Shows the user's chat conversations in a one-column list and keeps it current by polling.
 * setContext must be called before the view is created, because setupView builds the preferences,
 * API clients and adapter from that context. The first load runs once the fragment is visible and
 * its view exists. Each received conversation goes into the adapter and updates loadLists,
 * LastConID and lastChannelId. Those fields drive a polling loop that starts only after a load
 * returns at least one item. Every 5 seconds it replaces changed rows and prepends new ones, until
 * the view is destroyed.
 */
package wbon.live.amaze.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbon.live.amaze.chat.libraries.Utility;

public class PeChatListFragment extends Fragment {
    private View view;
    private ChatApi chatService;
    private Retrofit retrofit;
    private ApiManager retrofitManager;
    private PrefsHelper prefs;
    private Context fetchContext;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rView;
    /**
     * LoadTime moves from "0" to "1" when setUserVisibleHint starts the load, then to "2".
     * setupView shows the refresh spinner only while it is still "0".
     */
    private String userId = "X", LoadTime = "0", LastConID, lastChannelId;
    Boolean loaded = false;
    /**
     * time counts conversations ever received, capped at 2: 0 before any, 1 after exactly one, 2
     * after two or more. For example, a first load of three items moves it 0 → 1 → 2, where it
     * stays.
     */
    private int loadLists = 0, TypeChat = 0, time = 0;
    private Handler handler;
    private Runnable m_Runnable;
    private ChatListAdapter chatListAdapter;
    /**
     * Must be called before onCreateView, because setupView passes fetchContext to every helper it
     * creates.
     */
    public void setContext(Context context) {
        fetchContext = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first visible hint once the view exists, when LoadTime is "0", starts a load.
        // Later hints move LoadTime to "2", where it stays.
        if (isVisibleToUser && !loaded && chatService != null) {
            switch (LoadTime) {
                case "0":
                    LoadTime = "1";
                    loadChatList(false);
                    break;
                case "1":
                    LoadTime = "2";
                    break;
                case "2":
                    LoadTime = "2";
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mn_chat_av, container, false);
        setupView();
        return view;
    }
    public void setupView(){
       prefs = new PrefsHelper(fetchContext);
        retrofitManager = new ApiManager(fetchContext);
        retrofit = retrofitManager.getRetrofit(true);
        chatService = retrofit.create(ChatApi.class);
        // userId comes from the stored session token. If none is stored, PrefsHelper.getString
        // returns "N", and that is sent as the user id.
        userId = prefs.getString(ApiManager.getSessionTokenKey());
        chatListAdapter = new ChatListAdapter(fetchContext,1);
        swipeRefresh = view.findViewById(R.id.seCrCtLt);
        rView = view.findViewById(R.id.rView);
        if (LoadTime.equals("0")) {
            swipeRefresh.setRefreshing(true);
        }
        rView.setLayoutManager(new GridLayoutManager(fetchContext,1));
        rView.setItemAnimator(new DefaultItemAnimator());
        rView.setHasFixedSize(true);
        rView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        rView.setAdapter(chatListAdapter);
        // The Handler is created on the thread running onCreateView, the main thread, so the
        // polling runnable and its list updates run there.
        handler = new Handler();

        // Polls for updated and new chats every 5 seconds
        m_Runnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling first keeps a fixed 5000 ms rhythm that does not wait for either
                // request. Both calls below return at once and answer through callbacks.
                handler.postDelayed(m_Runnable,5000);

                fetchChatUpdates();

                fetchNewChats();
            }
        };
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (Utility.isNetworkAvailable(fetchContext)) {
                    // The client is rebuilt with getRetrofit(false) before reloading only when
                    // exactly one conversation has been received so far. When time is 0 or 2, the
                    // existing chatService is reused.
                    if (time == 1) {
                        retrofit = retrofitManager.getRetrofit(false);
                        chatService = retrofit.create(ChatApi.class);
                    }
                    loadChatList(true);
                } else {
                    // When offline, the pull-to-refresh spinner is stopped and no request is sent.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // A hint given before the view existed takes effect now.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop. handler is created in setupView, so this relies on onCreateView
        // having run.
        handler.removeCallbacks(m_Runnable);
        super.onDestroyView();
    }
    private void loadChatList(boolean refresh) {
        // Loads the full list. With refresh true, the adapter and loadLists are cleared just
        // before the first item is added, so an empty response leaves the old list and count in
        // place.
        chatService.getChatMainListPe(userId).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call,@NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");

                    // ChatListItems
                    List<Conversation> conversationList = response.body();
                    for (int i = 0; i < conversationList.size(); i++) {
                        Conversation conversation = conversationList.get(i);
                        if (refresh) {
                            if (i == 0) {
                                chatListAdapter.reset();
                                loadLists = 0;
                            }
                        }
                        if (time == 0) {
                            time = 1;
                        } else if (time == 1) {
                            time = 2;
                        }

                        // loadLists counts every conversation received since the last reset and is
                        // sent as the count to both poll calls. LastConID and lastChannelId end up
                        // holding the last item's values.
                        loadLists = loadLists + 1;
                        LastConID = conversation.last_con_id;
                        lastChannelId = conversation.ch_id;
                        chatListAdapter.addConversationCached(conversation);
                        // Keep a single polling loop scheduled
                        handler.removeCallbacks(m_Runnable);
                        handler.postDelayed(m_Runnable, 2500);
                        swipeRefresh.setRefreshing(false);
                    }
                }
                // Also ends the spinner when the response is unsuccessful or carries no items.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call,@NonNull Throwable t) {

                swipeRefresh.setRefreshing(false);
            }
        });
    }
    /**
     * Uses getDataService rather than chatService.
     */
    public void fetchChatUpdates() {

         // Sends loadLists as the count argument. Each returned entry with type_chat 0 replaces
         // the adapter row at its position_id; entries of other types are skipped.
         retrofitManager.getDataService().getChatUpdateListPe(userId, String.valueOf(loadLists)).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call,@NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");

                    List<Conversation> conversationList = response.body();
                    for (int i = 0; i < conversationList.size(); i++) {
                        Conversation conversation = conversationList.get(i);

                        TypeChat = conversation.type_chat;

                        if (TypeChat == 0) {
                            conversation.setMessage(conversation.msg_value);
                            conversation.setMsg_time(conversation.msg_time);
                            conversation.setTime(conversation.time);
                            if (chatListAdapter != null) {
                                chatListAdapter.setChatList(conversation.position_id, conversation);
                            }
                        }
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call,@NonNull Throwable t) {
                // A failed update poll shows a long toast with the call and error text. The toast
                // appears again on every failing 5-second tick.
                ToastHelper.showMessage(fetchContext, "pe call = " + call.toString() + " t = " + t.toString(), Toast.LENGTH_LONG);
            }
        });
    }
    public void fetchNewChats() {

        // LastConID is already set when this runs, because polling is scheduled only after
        // loadChatList has stored an item's values.
        retrofitManager.getDataService().getNewChatListPe(userId, LastConID, String.valueOf(loadLists)).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call,@NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");

                    List<Conversation> conversationList = response.body();
                    for (int i = 0; i < conversationList.size(); i++) {
                        Conversation conversation = conversationList.get(i);

                        loadLists = loadLists + 1;
                        LastConID = conversation.last_con_id;
                        lastChannelId = conversation.ch_id;
                        // Inserting each item at index 0 reverses the batch. If the server returns
                        // A then B, B ends on top, LastConID takes B's last_con_id and loadLists
                        // grows by 2.
                        chatListAdapter.addConversationAt(0, conversation);
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call,@NonNull Throwable t) {
                // Failures are only logged; the next tick retries with the same LastConID and
                // count.
                Log.e("SUCCESS", "FAILURE");
            }
        });
    }
}
