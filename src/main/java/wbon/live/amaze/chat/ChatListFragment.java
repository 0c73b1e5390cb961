/*
 * Shows the user's conversations in a one-column RecyclerView and keeps them current by polling.
 * setupView runs from onCreateView once the layout is inflated; it builds the client and loads the
 * whole list, and swipe-to-refresh reloads it with reset. After a load delivers a conversation, a
 * Handler loop calls fetchChatUpdates and fetchNewChats every 5 seconds until the view is
 * destroyed. loadLists, LastConID and time are shared by these callbacks.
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

public class ChatListFragment extends Fragment {

    /**
     * Never reassigned, so setupView always shows the refresh spinner until the first load
     * answers.
     */
    private String LoadTime = "0";

    private ApiManager apiManager;
    private Retrofit retrofit;
    private SwipeRefreshLayout swipeRefresh;
    private ChatListAdapter chatListAdapter;

    private RecyclerView recyclerView;
    private PrefsHelper prefs;

    /**
     * Replaced in setupView by the token stored under the session-token key, and sent with every
     * request.
     */
    private String sessionToken = "X";
    private Context context;
    /**
     * LastConID and lastChatId take the values of the latest conversation received. fetchNewChats
     * sends LastConID, which is still null before any load has returned one.
     */
    private String LastConID;
    private Handler handler;

    private String lastChatId;
    private Runnable m_Runnable;
    private View view;
    private ChatApi chatService;
    Boolean loaded = false;
    /**
     * Counts the conversations received since the last refresh, from the list and from
     * fetchNewChats. Both poll endpoints get it as a decimal string.
     */
    private int loadLists = 0;

    /**
     * Holds the type_chat of the last update handled.
     */
    private int TypeChat = 0;
    /**
     * Counts conversations received by loadChatList, up to 2: 0 before any, 1 after exactly one,
     * and 2 after two or more. A refresh rebuilds the client with caching off only while it is 1.
     */
    private int time = 0;

    /**
     * Lets the host supply a Context before the view is created; otherwise setupView falls back to
     * the activity's application context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mn_chat_av, container, false);

        setupView();
        return view;
    }

    public void setupView(){
        if(context == null){
            context = getActivity().getApplicationContext();
        }

        prefs = new PrefsHelper(context);

        // chatService serves the full list and refreshes, while the polls go through
        // apiManager.getDataService().
        apiManager = new ApiManager(context);
        retrofit = apiManager.getRetrofit(true);
        chatService = retrofit.create(ChatApi.class);

        sessionToken = prefs.getString(ApiManager.getSessionTokenKey());
        chatListAdapter = new ChatListAdapter(context, 2);
        swipeRefresh = view.findViewById(R.id.seCrCtLt);
        recyclerView = view.findViewById(R.id.rView);

        if (LoadTime.equals("0")) {
            swipeRefresh.setRefreshing(true);
        }


        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.setAdapter(chatListAdapter);

        // Created during onCreateView, so it posts the polling runnable to that thread's looper.
        handler = new Handler();

        // polls the server for updated and new conversations every 5 seconds
        m_Runnable = new Runnable() {
            @Override
            public void run() {
                // Reposting first keeps the loop running even when a fetch fails.
                handler.postDelayed(m_Runnable, 5000);
                fetchChatUpdates();
                fetchNewChats();
            }
        };

        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Without network the spinner is stopped and nothing is loaded.
                        if (Utility.isNetworkAvailable(context)) {
                            if (time == 1) {
                                retrofit = apiManager.getRetrofit(false);
                                chatService = retrofit.create(ChatApi.class);
                            }
                            loadChatList(true);
                        } else {
                            swipeRefresh.setRefreshing(false);
                        }

                    }
                }
        );


        // The first load keeps existing rows (reset is false).
        loadChatList(false);

    }

    @Override
    public void onDestroyView() {
        // The next view starts its own polling loop.
        handler.removeCallbacks(m_Runnable);
        super.onDestroyView();
    }

    private void loadChatList(boolean reset) {

        // Polling starts only from this callback, 2.5 s after the last conversation is added, as
        // one loop. An empty or failed response never starts it.
        chatService.getChatMainListRm(sessionToken).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call, @NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");
                    List<Conversation> conversations = response.body();
                    for (int i = 0; i < conversations.size(); i++) {
                        Conversation con = conversations.get(i);
                        // Clearing happens at i == 0, so only a response with at least one
                        // conversation replaces the list. An empty refresh leaves the old rows and
                        // the count in place.
                        if(reset){
                            if(i == 0){
                                chatListAdapter.reset();
                                loadLists = 0;
                            }
                        }

                        // Worked example: for a first load of three conversations, time goes from
                        // 0 to 1 at i = 0, from 1 to 2 at i = 1, and stays 2.
                        if (time == 0) {
                            time = 1;
                        } else if (time == 1) {
                            time = 2;
                        }

                        loadLists += 1;
                        LastConID = con.last_con_id;
                        lastChatId = con.ch_id;

                        chatListAdapter.addConversationCached(con);

                        handler.removeCallbacks(m_Runnable);
                        handler.postDelayed(m_Runnable, 2500);
                        swipeRefresh.setRefreshing(false);
                    }
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call, @NonNull Throwable t) {
                swipeRefresh.setRefreshing(false);
            }
        });

    }

    public void fetchChatUpdates() {
        // Sends loadLists as text, so 12 becomes "12". The value is read when the call is made, so
        // conversations that fetchNewChats adds in the same tick count only from the next poll.
        apiManager.getDataService().getChatUpdateListRm(sessionToken, String.valueOf(loadLists)).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call, @NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");

                    List<Conversation> messages = response.body();
                    for (int i = 0; i < messages.size(); i++) {
                        Conversation conObjt = messages.get(i);

                        TypeChat = conObjt.type_chat;

                        // Only type 0 is applied: msg_value is copied into the message, msg_time
                        // and time are set from their own fields, and the row at position_id is
                        // replaced.
                        if (TypeChat == 0) {
                            conObjt.setMessage(conObjt.msg_value);
                            conObjt.setMsg_time(conObjt.msg_time);
                            conObjt.setTime(conObjt.time);
                            if (chatListAdapter != null) {
                                chatListAdapter.setChatList(conObjt.position_id, conObjt);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call beanCall, @NonNull Throwable t) {
                // A failure shows a long toast naming the call and the error.
                ToastHelper.showMessage(context, "rm call = " + beanCall.toString() + " t = " + t.toString(), Toast.LENGTH_LONG);
            }
        });
    }

    // ask server for new conversations
    public void fetchNewChats() {
        // Each new conversation goes to index 0, so a batch [A, B] ends with B on top and A below
        // it. Each one also raises loadLists and moves LastConID forward.
        apiManager.getDataService().getNewChatListRm(sessionToken, LastConID, String.valueOf(loadLists)).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call, @NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");
                    List<Conversation> conversations = response.body();
                    for (int i = 0; i < conversations.size(); i++) {
                        Conversation con = conversations.get(i);
                        loadLists += 1;

                        LastConID = con.last_con_id;
                        lastChatId = con.ch_id;

                        chatListAdapter.addConversationAt(0, con);
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call, @NonNull Throwable t) {
                Log.e("SUCCESS", "FAILURE");
            }
        });
    }
}
