/*
 * Feeds a RecyclerView of chat conversations held in a Conversations list, choosing one of four
 * row layouts from each item's type field and filling it in onBindViewHolder. The add, set and
 * move methods change the list and then notify the view. Some of them also set the shared type
 * flag, which later decides how a user row's profile image is loaded. The from value given to the
 * constructor chooses between two ways of showing message status and is passed to ChatActivity
 * when a user row is clicked. Profile images come from an external files directory, from a fetch
 * helper, or from an "image" table in the SQLite database opened at construction; check() reads
 * that table and, when nothing is found, fills it through the SaveIntoDatabase task.
 */
package wbon.live.amaze.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbon.live.amaze.chat.libraries.DataFetchListner;
import wbon.live.amaze.chat.libraries.Database;
import wbon.live.amaze.chat.libraries.CustomTextView;
import wbon.live.amaze.chat.libraries.Utility;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DataFetchListner {

    /**
     * Set to 1 by addMessage and addConversationCached, and to 2 by setChatList and
     * moveConversationToTop. onBindViewHolder loads user profile images through ImageLoader when
     * it is 1 and through the file and database path when it is 2; while it is 0, neither branch
     * runs.
     */
    int type=0;
    /**
     * Screen mode from the constructor: 0 shows delivery and seen icons and the online indicator
     * in user rows, and any other value hides them. Clicks start ChatActivity only for 0, 1 or 2.
     */
    int from=0;
    /**
     * Changed later by the response callback in fetchCheckAllowed. The last item in the response
     * whose ckAl is 1 or 2 decides its value.
     */
    boolean checkAllowed = false;
    /**
     * Replaced in the constructor by the stored session token and sent as the first argument of
     * each availability request.
     */
    String sessionId = "x";


    /**
     * Starts as an empty list rather than null, so getItemCount returns 0 before anything is
     * added. Several methods swap this reference for the sorted copy returned by sortedByDate.
     */
    private Conversations conversations = new Conversations(new ArrayList<Conversation>());


    private Context mContext;
    private Database mDatabase;
    /**
     * Opened once in the constructor. check() queries its image table, and addConversationCached
     * passes it to the duplicate check.
     */
    private SQLiteDatabase imageDb;
    ProgressDialog progressDialog;

    private ApiManager apiClient;
    private Retrofit retrofit;
    private ChatApi service;

    private PrefsHelper prefs;


    /**
     * Builds the Retrofit ChatApi service and reads the session token, so both are ready before
     * any request. The argument f becomes the from mode.
     */
    public ChatListAdapter(Context context,int f) {
        this.mContext = context;
        this.from = f;
        mDatabase = new Database(mContext);
        progressDialog = new ProgressDialog(mContext);

        this.apiClient = new ApiManager(mContext);
        this.retrofit = apiClient.getRetrofit();
        this.service = retrofit.create(ChatApi.class);

        this.prefs = new PrefsHelper(mContext);
        sessionId = prefs.getString(ApiManager.getSessionTokenKey());

        // Opened through the application context, so the handle is not bound to the context that
        // was passed in.
        imageDb = mContext.getApplicationContext().openOrCreateDatabase("amec", Context.MODE_PRIVATE, null);

    }

    /**
     * Empties the list and redraws every row; the type flag keeps its last value.
     */
    public void reset(){
        conversations.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the item, then replaces the list with a date-sorted copy before a full refresh, so
     * the new item takes its date position instead of staying at the end. It also switches user
     * rows to the ImageLoader image path.
     */
    public void addMessage(Conversation conversation)
    {
        this.conversations.add(conversation);

        type=1;
        conversations = this.conversations.sortedByDate();

        notifyDataSetChanged();
    }

    /**
     * Adds and sorts like addMessage, then tags the item with the current from value. It saves the
     * item to the local Database only when ToastHelper finds no stored conversation with the same
     * ch_id for this from value, so an item delivered again is not stored twice.
     */
    public void addConversationCached(Conversation conversation)
    {
        this.conversations.add(conversation);
        notifyDataSetChanged();

        type=1;
        conversations = this.conversations.sortedByDate();

        conversation.vFrom = from+"";
        if(!ToastHelper.conversationExists(imageDb,conversation.ch_id,from)){
            if(mDatabase != null){
                this.mDatabase.saveConversation(conversation);
            }

        }


    }

    /**
     * Inserts at pos through addF, then notifies the insert and a change from pos onward, so rows
     * that shifted down are bound again with their new positions.
     */
    public void addConversationAt(int pos,Conversation conver){
        this.conversations.addF(pos,conver);
        notifyItemInserted(pos);
        notifyItemRangeChanged(pos,this.conversations.size());
    }

    /**
     * Appends without sorting and without touching the type flag or the database.
     */
    public void appendConversation(Conversation conversation)
    {
        this.conversations.add(conversation);
        notifyDataSetChanged();

    }

    /**
     * Returns "x" when the list reference is null; otherwise returns the profile URL of the item
     * at pos.
     */
    public String getProfileUrl(int pos){
        if(conversations==null) return "x";
        return this.conversations.getConversationAt(pos).prof_url;
    }

    /**
     * Replaces the item at position, then sorts by date and redraws everything, so the replaced
     * item can end up at another index. Type 2 routes profile images through the file and database
     * path.
     */
    public  void setChatList(int position, Conversation conversation) {
        this.conversations.set(position,conversation);

        this.type=2;
        this.conversations = this.conversations.sortedByDate();

        notifyDataSetChanged();
    }

    /**
     * Removes the item, then inserts it at index 0 with item-level notifications instead of a full
     * refresh, so the view can animate the move. Unlike setChatList, it does not sort. Example:
     * moving position 3 notifies a removal at 3 and then an insert at 0.
     */
    public void moveConversationToTop(int position, Conversation conversation)
    {
        this.conversations.remove(position);

        this.type=2;
        notifyItemRemoved(position);

        this.conversations.addF(0,conversation);

        notifyItemInserted(0);
    }



    /**
     * Called by check() to put a bitmap read from the image table into the row's image view; posi
     * is not used here.
     */
    @Override
    public void onDeliverData(RoundedImageView iposView, int posi, Conversation conversation) {
        iposView.setImageBitmap(conversation.bMap);
    }

    /**
     * Items that arrive through the fetch listener take the caching add path, so they are sorted
     * and stored once.
     */
    @Override
    public void onItemFetched(Conversation conversation) {
        addConversationCached(conversation);
    }

    /**
     * Enqueues an availability request with the session token and returns at once. On a successful
     * response the callback walks the list and sets checkAllowed to true for ckAl 1 and false for
     * ckAl 2. Other ckAl values and failed requests leave the flag as it was.
     */
    private boolean fetchCheckAllowed(String value) {
        service.fetchCheckAvailability(sessionId, value).enqueue(new Callback<List<Conversation>>() {
            @Override
            public void onResponse(@NonNull Call<List<Conversation>> call,
                    @NonNull Response<List<Conversation>> response) {
                if (response.isSuccessful()) {
                    Log.e("SUCCESS", "SUCCESS");
                    List<Conversation> list = response.body();
                    for (int i = 0; i < list.size(); i++) {
                        Conversation conversation = list.get(i);
                        if (conversation.ckAl == 1) {
                            checkAllowed = true;
                        } else if (conversation.ckAl == 2) {
                            checkAllowed = false;
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Conversation>> call, @NonNull Throwable e) {

            }
        });
        // returns the value known before this request completes
        return checkAllowed;
    }

    @Override
    public void onImageNotFound(RoundedImageView holder, int posi, String imageUrl,final Conversation apConversation) {

    }

    /**
     * Background task that downloads the conversation's profile image from prof_url, decodes it
     * into bMap and stores it through Database.saveImage. Any exception, whether from the URL, the
     * stream or the save, is printed, and the task ends with nothing further done.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveIntoDatabase extends AsyncTask<Conversation, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Conversation... voids) {

            Conversation conversationlocal  = voids[0];

            try {
                URL url = new URL(conversationlocal.prof_url);

                // The try-with-resources block closes the stream once decoding finishes and before
                // the save runs.
                try (InputStream in = url.openStream()) {
                    conversationlocal.bMap = BitmapFactory.decodeStream(in);
                }
                mDatabase.saveImage(mContext, conversationlocal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }



    /**
     * Each view-type code from getItemViewType has its own layout and holder class, which
     * onBindViewHolder casts back by the same code.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        switch (viewType)
        {

            case Conversation.FATCH_CHAT:

                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_chat_list_users, parent, false);
                return new ChatListViewHolder(view);

            case Conversation.TEXT_CHAT:

                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_chat_list_text, parent, false);
                return new TextChatViewHolder(view);

            case Conversation.EMPTY_CHAT:

                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adp_chat_list_empty, parent, false);
                return new EmptyChatViewHolder(view);

            case Conversation.SPNSR_CHAT:

                view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_cstm_spnsr, parent, false);
                return new SpnsrChatViewHolder(view);



        }
        return null;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Passes the four known item types through unchanged and returns -1 for any other value.
        switch (this.conversations.getConversationAt(position).type)
        {
            case Conversation.FATCH_CHAT:

                return Conversation.FATCH_CHAT;

            case Conversation.TEXT_CHAT:

                return Conversation.TEXT_CHAT;

            case Conversation.EMPTY_CHAT:

                return Conversation.EMPTY_CHAT;


            case Conversation.SPNSR_CHAT:

                return Conversation.SPNSR_CHAT;
        }
        return -1;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        Conversation apConversation = conversations.getConversationAt(position);
        // The singleton ImageLoader is initialised here on each bind, so it is configured before
        // the displayImage calls in the user and sponsor branches.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(PrefsHelper.getConfig(mContext));


        if(apConversation !=null)
        {
            switch (apConversation.type)
            {
                case Conversation.FATCH_CHAT:
                    ChatListViewHolder itemHolder = (ChatListViewHolder) holder;

                    // Only in type 1 mode are the profile and v_prof images loaded from URLs here.
                    // In type 2 mode the profile image is handled further down.
                    if(type==1){
                        imageLoader.displayImage(apConversation.prof_url, itemHolder.chatProfImageRound);
                        imageLoader.displayImage(apConversation.v_prof_url, itemHolder.v_prof_image);
                    }


                    // A vyLs of 1 shows the verified icon; any other value hides the view and
                    // frees its space.
                    if(apConversation.vyLs ==1){
                        itemHolder.v_prof_image.setImageResource(R.drawable.verified_icon);
                        itemHolder.v_prof_image.setVisibility(View.VISIBLE);
                    }else{
                        itemHolder.v_prof_image.setVisibility(View.GONE);
                    }

                    itemHolder.chatUsername.setText(apConversation.username);
                    itemHolder.chatMsgValue.setText(apConversation.msg_value);
                    itemHolder.chatMsgTimeAgo.setText(apConversation.msg_time);

                    // For any mode other than 0, the status icon and online indicator are hidden,
                    // and only the unread badge and text weight reflect msg_count.
                    if(from!=0){
                        itemHolder.chatOnlineStatus.setVisibility(View.INVISIBLE);
                        itemHolder.chatMsgStatus.setVisibility(View.GONE);

                        // A count of 0 hides the badge and uses normal text. A positive count
                        // shows it in the badge with bold text; for example, 3 shows "3". Negative
                        // counts match neither branch, so the views keep whatever a previous bind
                        // set.
                        if (apConversation.msg_count == 0) {

                            itemHolder.chatListMsgBadge.setVisibility(View.GONE);
                            itemHolder.chatUsername.setTypeface(null, Typeface.NORMAL);
                            itemHolder.chatMsgValue.setTypeface(null, Typeface.NORMAL);

                        } else if (apConversation.msg_count > 0) {

                            itemHolder.chatMsgStatus.setVisibility(View.GONE);

                            itemHolder.chatListMsgBadge.setVisibility(View.VISIBLE);

                            String bVal = String.valueOf(apConversation.msg_count);
                            itemHolder.chatListMsgBadge.setText(bVal);
                            itemHolder.chatUsername.setTypeface(null, Typeface.ITALIC);
                            itemHolder.chatUsername.setTypeface(null, Typeface.BOLD);
                            itemHolder.chatMsgValue.setTypeface(null, Typeface.BOLD);

                        }

                    }else{

                        if (apConversation.msg_count == 0) {

                            itemHolder.chatListMsgBadge.setVisibility(View.GONE);
                            itemHolder.chatUsername.setTypeface(null, Typeface.NORMAL);
                            itemHolder.chatMsgValue.setTypeface(null, Typeface.NORMAL);
                            itemHolder.chatMsgStatus.setVisibility(View.VISIBLE);


                            // With no unread messages, "msg_sent" shows the sent icon.
                            // "msg_deliverd" shows the delivered icon unless seen_status is
                            // "msg_seen", in which case Picasso loads seen_url into the same view.
                            // Any other status string leaves the icon as the recycled view had it.
                            switch (apConversation.msg_status) {
                                case "msg_sent":
                                    itemHolder.chatMsgStatus.setImageResource(R.drawable.msg_sent);
                                    break;
                                case "msg_deliverd":

                                    //if deliverd check seen msg
                                    switch (apConversation.seen_status) {
                                        case "msg_unseen":
                                            itemHolder.chatMsgStatus.setImageResource(R.drawable.msg_deliverd);
                                            break;
                                        case "msg_seen":
                                            Picasso.with(mContext)
                                                    .load(apConversation.seen_url)
                                                    .into(itemHolder.chatMsgStatus);
                                            break;
                                    }

                                    break;
                            }

                        } else if (apConversation.msg_count > 0) {

                            itemHolder.chatMsgStatus.setVisibility(View.GONE);

                            itemHolder.chatListMsgBadge.setVisibility(View.VISIBLE);

                            String bVal = String.valueOf(apConversation.msg_count);
                            itemHolder.chatListMsgBadge.setText(bVal);
                            itemHolder.chatUsername.setTypeface(null, Typeface.ITALIC);
                            itemHolder.chatUsername.setTypeface(null, Typeface.BOLD);
                            itemHolder.chatMsgValue.setTypeface(null, Typeface.BOLD);

                        }


                        //if online_offline is_on
                        if(apConversation.on_off.equals("Is_On")){

                            switch (apConversation.online_status){


                                case "online"://online

                                    itemHolder.chatOnlineStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                                    itemHolder.chatOnlineStatus.setVisibility(View.VISIBLE);
                                    itemHolder.chatOnlineStatus.setText(" ");

                                    break;

                                case "offline"://offline

                                    itemHolder.chatOnlineStatus.setBackgroundColor(mContext.getResources().getColor(R.color.color2Light));
                                    itemHolder.chatOnlineStatus.setVisibility(View.VISIBLE);
                                    itemHolder.chatOnlineStatus.setText(apConversation.offl_ago);

                                    // INVISIBLE rather than GONE keeps the label's space, so the
                                    // row layout does not shift when offl_ago is empty.
                                    if(apConversation.offl_ago.equals("")){
                                        itemHolder.chatOnlineStatus.setVisibility(View.INVISIBLE);
                                    }

                                    break;

                            }

                        }else{
                            //if online_offline is_off
                            itemHolder.chatOnlineStatus.setVisibility(View.GONE);
                        }

                    }





                    // Type 2 path: the image is looked for as a file in the external ".HeFl"
                    // directory. Picasso loads the file when it exists; otherwise
                    // ToastHelper.fetchFromUrl is asked for a bitmap.
                    if(this.type==2)
                    {
                        // Casting mContext to Activity means the adapter must be built with an
                        // Activity context whenever this branch runs.
                        File file = ((Activity) mContext).getApplication().getExternalFilesDir(null);

                        File dir = new File(file.getPath() + "/.HeFl/");

                        if (!dir.exists()) {
                            dir.mkdir();
                            dir.mkdirs();
                        }

                        // The file name is prof_url with the fixed media prefix removed. For
                        // example, a URL ending in "prof_images/a.jpg" gives "a.jpg".
                        File f = new File(dir, apConversation.prof_url.replace("https://media.example/apis_a_chat_social/prof_images/", ""));

                        if (f.exists()){
                            Picasso.with(mContext)
                                    .load(f)
                                    .into(itemHolder.chatProfImageRound);
                        }else{


                            try {

                                Bitmap  bMap = ToastHelper.fetchFromUrl(mDatabase,apConversation,mContext,f,apConversation.prof_url);
                                itemHolder.chatProfImageRound.setImageBitmap(bMap);

                            }catch(Exception e){
                                PrefsHelper.showText(mContext, "e = "+e.toString()+" check = "+from+" f = "+apConversation.prof_url+"  "+check(itemHolder.chatProfImageRound,position,apConversation.prof_url));
                                // When the fetch throws, check() is consulted. It either delivers
                                // a bitmap from the image table or starts a download, and only the
                                // result 0 also sets the conversation's own bMap on the view.
                                if(check(itemHolder.chatProfImageRound,position,apConversation.prof_url)==0){

                                    itemHolder.chatProfImageRound.setImageBitmap(apConversation.bMap);

                                }
                            }

                        }

                        // Repeats the verified-icon rule after the type 2 image work, so vyLs
                        // decides the final visibility in this mode as well.
                        if(apConversation.vyLs ==1){
                            itemHolder.v_prof_image.setImageResource(R.drawable.verified_icon);
                            itemHolder.v_prof_image.setVisibility(View.VISIBLE);
                        }else{
                            itemHolder.v_prof_image.setVisibility(View.GONE);
                        }
                    }


                    break;

                case Conversation.TEXT_CHAT:

                    TextChatViewHolder textChatViewHolder = (TextChatViewHolder) holder;
                    // Text rows show only msg_value.
                    textChatViewHolder.textChat.setText(apConversation.msg_value);
                    break;

                case Conversation.SPNSR_CHAT:

                    SpnsrChatViewHolder spnsrChatViewHolder = (SpnsrChatViewHolder) holder;

                    // Sponsor rows load prof_url and seen_url through ImageLoader and show
                    // username, msg_value and vType as text.
                    imageLoader.displayImage(apConversation.prof_url, spnsrChatViewHolder.spnsrUrlPf);
                    imageLoader.displayImage(apConversation.seen_url, spnsrChatViewHolder.spnsrIvIm);


                    spnsrChatViewHolder.spnsrUname.setText(apConversation.username);
                    spnsrChatViewHolder.spnsrValue.setText(apConversation.msg_value);
                    spnsrChatViewHolder.spnsrType.setText(apConversation.vType);

                    break;
            }
        }


    }

    // 0: cached image delivered, 2: no readable row, 1: image is loaded and cached
    private int check(final RoundedImageView iVim,final int pos,final String urlIm){

        // The lookup key is the URL with the media prefix stripped and then its extension removed
        // by ToastHelper. Rows must be stored under this same form for the query to find them.
        String f = ToastHelper.removeExtension(urlIm.replace("https://media.example/apis_a_chat_social/prof_images/",""));

        Cursor res = imageDb.rawQuery("SELECT * FROM image WHERE photo_url = ?", new String[]{f});


        // A query that reports rows but cannot move to the first one returns 2 and delivers
        // nothing.
        int count = res.getCount();
        if(count > 0){

            if(res.moveToFirst()){

                Conversation conversation = new Conversation();

                // The photo blob is decoded into a bitmap on a temporary Conversation, which
                // onDeliverData then puts on the view.
                byte[] bytePhoto = res.getBlob(res.getColumnIndex("photo"));
                conversation.bMap =  Utility.getBitmapFromByte(bytePhoto);

                onDeliverData(iVim,pos,conversation);
                res.close();

                return 0;

            }else{
                res.close();

                return 2;
            }




        }else{
            res.close();

            // When no row is found, the work is posted to the main looper. Picasso shows the
            // remote image, and SaveIntoDatabase downloads it again to store it, so a later check
            // can find it. The method returns 1 before the posted work runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    Conversation conversation  = new Conversation();
                    conversation.file = f;
                    conversation.prof_url = urlIm;
                    Picasso.with(mContext)
                            .load(urlIm)
                            .into(iVim);
                    new SaveIntoDatabase().execute(conversation);


                }
            });

            return 1;

        }




    }

    @Override
    public int getItemCount() {
        // Counts every item, including text, empty and sponsor rows.
        return conversations.size();
    }




    @Override
    public void onHideDialog() {

    }



    /**
     * Creates a new lazylist ImageLoader with the given context on each call and hands it the URL
     * and target view.
     */
    public static void loadImage(String imageUrl, ImageView imageView, Context c) {
        wbon.live.amaze.chat.libraries.lazylist.ImageLoader img = new wbon.live.amaze.chat.libraries.lazylist.ImageLoader(c);
        img.DisplayImage(imageUrl, imageView);
    }


    /**
     * Holder for user rows. Its click handler reads the current item and opens ChatActivity with
     * that item's identifiers.
     */
    public class ChatListViewHolder extends RecyclerView.ViewHolder {

        CardView cViewChatItem;
        RoundedImageView chatProfImageRound;
        ImageView v_prof_image;
        RoundedImageView chatMsgStatus;
        ImageView chatOnlineOffline;
        TextView chatUsername;
        TextView chatMsgValue;
        CustomTextView chatMsgTimeAgo,chatOnlineStatus;
        CustomTextView chatListMsgBadge;


        public ChatListViewHolder(View itemView) {
            super(itemView);

            cViewChatItem = itemView.findViewById(R.id.cViewChatLayout);
            chatProfImageRound = itemView.findViewById(R.id.chatListRoundProf);
            v_prof_image = itemView.findViewById(R.id.chatList_V_Prof);
            chatMsgStatus = itemView.findViewById(R.id.chatListMsgStatus);
            chatOnlineOffline = itemView.findViewById(R.id.chatListOnlineOffline);
            chatUsername = itemView.findViewById(R.id.chatListUsername);

            chatOnlineStatus = itemView.findViewById(R.id.mBvChOeStatus);

            chatMsgValue = itemView.findViewById(R.id.chatListMsgValue);
            chatMsgTimeAgo = itemView.findViewById(R.id.chatListMsgTimeAgo);
            chatListMsgBadge = itemView.findViewById(R.id.chatListMsgBadge);


            cViewChatItem.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    // getAdapterPosition gives the current index, which reflects inserts and moves
                    // made since this holder was bound.
                    int position = getAdapterPosition();
                    Conversation apConversation = conversations.getConversationAt(position);
                    Intent i =null;

                    // Modes 0, 1 and 2 each open ChatActivity; any other mode returns without
                    // starting anything.
                    if(from==0){

                        i = new Intent(view.getContext(), ChatActivity.class);

                    }else if(from==1) {

                        i = new Intent(view.getContext(), ChatActivity.class);

                    }else if(from==2) {

                        i = new Intent(view.getContext(), ChatActivity.class);

                    }else{
                        return;
                    }

                    // from is sent as a string, and ch_id is sent under the key "action_id".
                    i.putExtra("from",from+"");
                    i.putExtra("action_id",apConversation.ch_id);
                    i.putExtra("userid_fk",apConversation.userid_fk);
                    i.putExtra("uname",apConversation.username);
                    i.putExtra("pfUrl",apConversation.prof_url);
                    i.putExtra("vUrl",apConversation.v_prof_url);

                    view.getContext().startActivity(i);

                }

            });


        }
    }

    /**
     * Holder for empty-state rows, bound to the cViewChatLayoutEmpty card.
     */
    public class EmptyChatViewHolder extends RecyclerView.ViewHolder {

        CardView cViewEmptyCard;

        public EmptyChatViewHolder(View itemView) {
            super(itemView);

            cViewEmptyCard = itemView.findViewById(R.id.cViewChatLayoutEmpty);

            cViewEmptyCard.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    int position = getAdapterPosition();
                    Conversation apConversation = conversations.getConversationAt(position);

                }

            });

        }

    }

    /**
     * Holder for plain text rows; its single TextView receives msg_value.
     */
    public class TextChatViewHolder extends RecyclerView.ViewHolder {

        TextView textChat;

        public TextChatViewHolder(View itemView) {
            super(itemView);

            textChat = itemView.findViewById(R.id.textChat);

            textChat.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    int pos = getAdapterPosition();
                    Conversation conv = conversations.getConversationAt(pos);

                }

            });

        }

    }


    /**
     * Holder for sponsor rows. A click opens the conversation link through PrefsHelper when a
     * network is available, and otherwise shows a short toast.
     */
    public class SpnsrChatViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView spnsrUrlPf;
        TextView spnsrUname;
        TextView spnsrValue;
        CustomTextView spnsrType;
        ImageView spnsrIvIm;


        public SpnsrChatViewHolder(View itemView) {
            super(itemView);

            spnsrUrlPf = itemView.findViewById(R.id.spnsrUrlPf);
            spnsrUname = itemView.findViewById(R.id.spnsrUname);
            spnsrValue = itemView.findViewById(R.id.spnsrValue);
            spnsrType = itemView.findViewById(R.id.spnsrType);
            spnsrIvIm = itemView.findViewById(R.id.spnsrIvIm);

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    int position = getAdapterPosition();
                    Conversation apConversation = conversations.getConversationAt(position);



                    if(Utility.isNetworkAvailable(mContext)){

                        PrefsHelper.openConversationLink(mContext,apConversation);

                    }else{
                        Toast.makeText(mContext,"No Internet Connection. Check Your Wifi Or Internet",Toast.LENGTH_SHORT).show();
                    }


                }

            });

        }

    }




}
