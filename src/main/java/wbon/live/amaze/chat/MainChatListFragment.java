/*
 * Shows the user's conversations in a RecyclerView, first from a local SQLite cache and then from
 * the chat server. setupView builds the Retrofit service, reads the session token and starts a
 * cached load through Database.ConversationFetcher with this fragment as listener, so rows arrive
 * through onItemFetched. A swipe refresh or onHideDialog fetches the full list from the server,
 * resetting the adapter. Each server row reschedules a polling Runnable that asks for changed rows
 * and for new chats. The fields loadLists, LastConID and lastChannelId carry state between the
 * full fetch and both polling requests. Polling stops in onDestroyView.
 */
package wbon.live.amaze.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbon.live.amaze.chat.libraries.DataFetchListner;
import wbon.live.amaze.chat.libraries.Database;
import wbon.live.amaze.chat.libraries.Utility;

public class MainChatListFragment extends Fragment implements DataFetchListner {
    private View view;
    private ChatListAdapter chatListAdapter;

    private ApiManager retrofitProvider;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mn_chat_av, container, false);
        setupView();
        return view;
    }

    private PrefsHelper preferences;
    private RecyclerView rView;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler;
    private Runnable m_Runnable;
    private String LastConID;

    private Retrofit retrofit;
    private Context context;

    /**
     * Takes effect only if called before onCreateView, since setupView reads context once.
     */
    public void setContext (Context ct) {
        this.context = ct;
    }

    /**
     * Replaced in setupView by the session token read from preferences, and sent with every
     * request.
     */
    private String token ="X";
    private ChatApi apiService;
    /**
     * Counts rows received from the server since the last reset; both polling calls send it.
     */
    private int loadLists = 0;
    private String lastChannelId;
    SQLiteDatabase sqLiteDatabase;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    /**
     * Needs view to be inflated already, since every lookup goes through it. Falls back to the
     * activity's application context when setContext was not called beforehand.
     */
    public void setupView(){
        if (context == null) {
            context = this.getActivity().getApplicationContext();
        }
        preferences = new PrefsHelper(context);
        retrofitProvider = new ApiManager(context);
        retrofit = retrofitProvider.getRetrofit(true);
        apiService = retrofit.create(ChatApi.class);
        token = preferences.getString(ApiManager.getSessionTokenKey());

        chatListAdapter = new ChatListAdapter(context, 0);
        // Opens or creates the private database file "amec" that the cached load reads from.
        sqLiteDatabase = context.openOrCreateDatabase("amec", Context.MODE_PRIVATE, null);

        swipeRefresh = view.findViewById(R.id.seCrCtLt);
        rView = view.findViewById(R.id.rView);
        rView.setLayoutManager(new GridLayoutManager(context, 1));
        rView.setItemAnimator(new DefaultItemAnimator());
        rView.setHasFixedSize(true);
        rView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        rView.setAdapter(chatListAdapter);
        // The spinner stays on until the cached load or a server response switches it off.
        swipeRefresh.setRefreshing(true);

        // Created during onCreateView, so the Handler runs the polling Runnable on the main
        // thread.
        handler = new Handler();
        // Polls for updated and new chats every 5 seconds
        m_Runnable = new Runnable() {
            @Override
            public void run() {
                // The Runnable reschedules itself before requesting, so the loop keeps running
                // even when a request fails.
                handler.postDelayed(m_Runnable, 5000);
                fetchChatUpdates();
                fetchNewChats();
            }
        };

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(Utility.isNetworkAvailable(context)){
                    // time is 1 only when exactly one server row has been received so far; only
                    // then is the service rebuilt from getRetrofit(false).
                    if (time == 1) {
                        retrofit = retrofitProvider.getRetrofit(false);
                        apiService = retrofit.create(ChatApi.class);
                    }
                    fetchChatList(true);
                }else {
                    // Without a network the refresh only stops the spinner; no request is made.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });


        // false selects the cached load, so opening the list makes no server call.
        fetchChatList(false);
    }

    @Override
    public void onDestroyView() {
        // The next view starts its own polling loop.
        handler.removeCallbacks(m_Runnable);
        super.onDestroyView();
    }

    @Override
    public void onDeliverData(RoundedImageView riv, int viewCount, Conversation conversation) {

    }

    @Override
    public void onImageNotFound(RoundedImageView riv, int viewCount, String imgUrl, Conversation conversation) {

    }

    @Override
    public void onItemFetched(Conversation conversation) {
        // The cache holds every list's rows; this one shows list 0's.
        if (!"0".equals(conversation.vFrom)) return;
        // Remembers the last cached row's ids, which fetchNewChats later sends and compares
        // against.
        LastConID = conversation.last_con_id;
        lastChannelId = conversation.ch_id;
        if (chatListAdapter != null) {
            chatListAdapter.addConversationCached(conversation);
        }
    }

    @Override
    public void onHideDialog() {
        // Forces a server fetch, which replaces the current rows.
        fetchChatList(true);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Holds type_chat of the most recent row handled by fetchChatUpdates.
     */
    private int TypeChat = 0;
    /**
     * Goes 0 to 1 on the first server row and 1 to 2 on the second, then stays at 2; it is never
     * reset.
     */
    private int time = 0;
    private void fetchChatList(boolean flag){
        /*** use local chats to display first instead of pinging server **/
        if (!flag && (sqLiteDatabase != null)) {
            Database.ConversationFetcher fetcher = new Database.ConversationFetcher(this, sqLiteDatabase);
            fetcher.start();
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        /*** Fall back on main server **/
        Call<List<Conversation>> call = apiService.getChatMainList(token);
        call.enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call, @NonNull Response<List<Conversation>> response) {
                if(response.isSuccessful()){
                    Log.e("SUCCESS","SUCCESS");
                    List<Conversation> model = response.body();
                    for(int limit = 0; limit < model.size(); limit++){
                        Conversation dataModels = model.get(limit);
                        // The reset happens only on the first row of a refresh, so an empty
                        // response keeps the old rows while a refresh with 4 rows clears the list
                        // and sets loadLists to 4.
                        if ((flag) && (limit == 0)) {
                            chatListAdapter.reset();
                            loadLists = 0;
                        }
                        if (time==0){ time=1; }
                        else if (time==1){ time=2; }
                        // Running count of rows received since the last reset. It is sent as a
                        // string with both polling requests.
                        loadLists += 1;
                        // After the loop these hold the last row's ids; fetchNewChats sends
                        // LastConID and checks against lastChannelId.
                        LastConID = dataModels.last_con_id;
                        lastChannelId = dataModels.ch_id;
                        chatListAdapter.addConversationCached(dataModels);
                        // Keep a single polling loop scheduled
                        handler.removeCallbacks(m_Runnable);
                        // The first poll comes 2.5 seconds after the last row, and later polls
                        // come every 5 seconds.
                        handler.postDelayed(m_Runnable, 2500);
                        swipeRefresh.setRefreshing(false);
                    }
                }
                // Also clears the spinner when the response is unsuccessful or empty.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call, @NonNull Throwable t) {
                swipeRefresh.setRefreshing(false);
            }

        });
    }

    public void fetchChatUpdates(){
        // loadLists goes as text, e.g. 12 is sent as "12".
        retrofitProvider.getDataService().getChatUpdateList(token, String.valueOf(loadLists)).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call, @NonNull Response<List<Conversation>> response) {
                if(response.isSuccessful()){
                    Log.e("SUCCESS","SUCCESS");
                    List<Conversation> model = response.body();
                    for(int limit = 0; limit < model.size(); limit++){
                        final Conversation dataModel = model.get(limit);
                        if (chatListAdapter!=null){
                            // Stops the whole batch at the row whose index + 1 equals the adapter
                            // count: with 3 items and 5 rows, only rows 0 and 1 are applied.
                            if ((limit+1) == chatListAdapter.getItemCount()) return;
                        }

                        TypeChat = dataModel.type_chat;
                        // Each row is applied in its own task posted to the main looper, after
                        // this loop has finished.
                        Handler handlers = new Handler(Looper.getMainLooper());
                        handlers.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only rows with type_chat 0 are applied, and position_id picks
                                // the adapter slot that gets replaced.
                                if (dataModel.type_chat == 0) {
                                    // Copies msg_value into message, which getMessage returns; the
                                    // next two calls assign each field its own value.
                                    dataModel.setMessage(dataModel.msg_value);
                                    dataModel.setMsg_time(dataModel.msg_time);
                                    dataModel.setTime(dataModel.time);
                                    if (chatListAdapter!=null) {
                                        chatListAdapter.setChatList(dataModel.position_id, dataModel);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call, @NonNull Throwable t) {
                // A failed update shows a long toast with the call and the error text.
                ToastHelper.showMessage(context,"ct call = "+call.toString()+" t = "+t.toString(), Toast.LENGTH_LONG);
            }

        });
    }

    public void fetchNewChats(){
        retrofitProvider.getDataService().getNewChatList(token, LastConID, String.valueOf(loadLists)).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call, @NonNull Response<List<Conversation>> response) {
                if(response.isSuccessful()){
                    Log.e("SUCCESS","SUCCESS");
                    List<Conversation> model = response.body();
                    for(int limit = 0; limit < model.size(); limit++) {
                        final Conversation dataModel = model.get(limit);
                        // The count goes up before the duplicate check, so a duplicate row still
                        // counts.
                        loadLists += 1;
                        LastConID = dataModel.last_con_id;
                        // Both ids are compared as integers, so "07" matches "7"; a match ends the
                        // whole batch, not just this row.
                        if (Integer.valueOf(lastChannelId).equals(Integer.valueOf(dataModel.ch_id))) return;
                        lastChannelId = dataModel.ch_id;
                        // Each new chat goes to the top, so later rows of a batch end up above
                        // earlier ones.
                        chatListAdapter.addConversationAt(0 ,dataModel);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call, @NonNull Throwable t) {
                // A failure is only logged; the next scheduled poll sends the request again.
                Log.e("SUCCESS","FAILURE");
            }

        });
    }
}
