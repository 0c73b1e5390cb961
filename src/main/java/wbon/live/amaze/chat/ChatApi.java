/*
 * Declares the chat backend's read endpoints for Retrofit, which builds the implementation from
 * these annotations. Every method is a GET whose first path segment is the session token. Most
 * come in threes: a base path plus _pe and _rm paths that take the same arguments and return the
 * same type. Each method returns an unstarted Call, which the caller must execute or enqueue once.
 * Retrofit URL-encodes each @Path value before putting it into the path.
 */
package wbon.live.amaze.chat;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ChatApi {


    /**
     * Loads the message list of one chat. The chat id fills the ch_id segment and is encoded, so
     * an id containing a slash does not split the path.
     */
    @GET("fetch_msgs_chat_list/{sessionToken}/{ch_id}")
    Call<List<MsgsListModel>> fetchMsgsChatList(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId);

    @GET("fetch_msgs_chat_list_pe/{sessionToken}/{ch_id}")
    Call<List<MsgsListModel>> fetchMsgsChatListPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId);

    @GET("fetch_msgs_chat_list_rm/{sessionToken}/{ch_id}")
    Call<List<MsgsListModel>> fetchMsgsChatListRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId);

    /**
     * The paged variants add prevId as a third segment after the chat id. For chat 7 and prevId
     * 120, the path ends in /7/120.
     */
    @GET("fetch_msgs_chat_list_prev/{sessionToken}/{ch_id}/{prevID}")
    Call<List<MsgsListModel>> fetchMsgsChatListPrev(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("prevID") String prevId);

    @GET("fetch_msgs_chat_list_prev_pe/{sessionToken}/{ch_id}/{prevID}")
    Call<List<MsgsListModel>> fetchMsgsChatListPrevPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("prevID") String prevId);

    @GET("fetch_msgs_chat_list_prev_rm/{sessionToken}/{ch_id}/{prevID}")
    Call<List<MsgsListModel>> fetchMsgsChatListPrevRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("prevID") String prevId);

    /**
     * The sponsor lists use the same path shape as the message lists, but their replies are parsed
     * as Conversation objects instead of MsgsListModel.
     */
    @GET("fetch_msgs_chat_list_spnsr/{sessionToken}/{ch_id}")
    Call<List<Conversation>> fetchMsgsChatListSponsor(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId);

    @GET("fetch_msgs_chat_list_spnsr_pe/{sessionToken}/{ch_id}")
    Call<List<Conversation>> fetchMsgsChatListSponsorPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId);

    @GET("fetch_msgs_chat_list_spnsr_rm/{sessionToken}/{ch_id}")
    Call<List<Conversation>> fetchMsgsChatListSponsorRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId);

    /**
     * lastMsgId is sent as the third segment and passed through as text, with no check on the
     * client side.
     */
    @GET("fetch_new_msg_of_chat/{sessionToken}/{ch_id}/{last_msg_id}")
    Call<List<MsgsListModel>> fetchNewMsgOfChat(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId);

    @GET("fetch_new_msg_of_pe/{sessionToken}/{ch_id}/{last_msg_id}")
    Call<List<MsgsListModel>> fetchNewMsgOfChatPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId);

    @GET("fetch_new_msg_of_rm/{sessionToken}/{ch_id}/{last_msg_id}")
    Call<List<MsgsListModel>> fetchNewMsgOfChatRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId);

    /**
     * Takes the same three segments as fetchNewMsgOfChat plus a fourth, viaAction, under a
     * different path prefix.
     */
    @GET("fetch_new_msg_chat_ue/{sessionToken}/{ch_id}/{last_msg_id}/{viaAction}")
    Call<List<MsgsListModel>> fetchNewMsgChat(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId, @Path("viaAction") String viaAction);

    @GET("fetch_new_msg_chat_pe/{sessionToken}/{ch_id}/{last_msg_id}/{viaAction}")
    Call<List<MsgsListModel>> fetchNewMsgChatPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId, @Path("viaAction") String viaAction);

    @GET("fetch_new_msg_chat_rm/{sessionToken}/{ch_id}/{last_msg_id}/{viaAction}")
    Call<List<MsgsListModel>> fetchNewMsgChatRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId, @Path("viaAction") String viaAction);

    /**
     * The seen variants take the same arguments as fetchNewMsgOfChat; only the path name differs.
     */
    @GET("fetch_new_msg_of_chat_seen/{sessionToken}/{ch_id}/{last_msg_id}")
    Call<List<MsgsListModel>> fetchNewMsgOfChatSeen(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId);

    @GET("fetch_new_msg_of_chat_seen_pe/{sessionToken}/{ch_id}/{last_msg_id}")
    Call<List<MsgsListModel>> fetchNewMsgOfChatSeenPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId);

    @GET("fetch_new_msg_of_chat_seen_rm/{sessionToken}/{ch_id}/{last_msg_id}")
    Call<List<MsgsListModel>> fetchNewMsgOfChatSeenRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatId, @Path("last_msg_id") String lastMsgId);

    /**
     * The main conversation list needs only the token, so it carries no chat id.
     */
    @GET("chat_main_list_user/{sessionToken}")
    Call<List<Conversation>> getChatMainList(@Path("sessionToken") String sessionToken);

    @GET("chat_main_list_user_pe/{sessionToken}")
    Call<List<Conversation>> getChatMainListPe(@Path("sessionToken") String sessionToken);

    @GET("chat_main_list_user_rm/{sessionToken}")
    Call<List<Conversation>> getChatMainListRm(@Path("sessionToken") String sessionToken);

    /**
     * loadLists is sent as the second path segment exactly as given; nothing here checks its
     * value.
     */
    @GET("chat_update_main_list/{sessionToken}/{loadLists}")
    Call<List<Conversation>> getChatUpdateList(@Path("sessionToken") String sessionToken,@Path("loadLists") String loadLists);

    @GET("chat_update_main_list_pe/{sessionToken}/{loadLists}")
    Call<List<Conversation>> getChatUpdateListPe(@Path("sessionToken") String sessionToken,@Path("loadLists") String loadLists);

    @GET("chat_update_main_list_rm/{sessionToken}/{loadLists}")
    Call<List<Conversation>> getChatUpdateListRm(@Path("sessionToken") String sessionToken,@Path("loadLists") String loadLists);

    /**
     * The segments go in the order token, lastID, loadLists. Both are Strings, so swapping the two
     * arguments sends them to the wrong slots without a compile error.
     */
    @GET("chat_update_main_list_new/{sessionToken}/{lastID}/{loadLists}")
    Call<List<Conversation>> getNewChatList(@Path("sessionToken") String sessionToken, @Path("lastID") String lastID ,@Path("loadLists") String loadLists);

    @GET("chat_update_main_list_new_pe/{sessionToken}/{lastID}/{loadLists}")
    Call<List<Conversation>> getNewChatListPe(@Path("sessionToken") String sessionToken, @Path("lastID") String lastID ,@Path("loadLists") String loadLists);

    @GET("chat_update_main_list_new_rm/{sessionToken}/{lastID}/{loadLists}")
    Call<List<Conversation>> getNewChatListRm(@Path("sessionToken") String sessionToken, @Path("lastID") String lastID ,@Path("loadLists") String loadLists);


    /**
     * The RoomID parameter fills the ckNr segment, and the reply is parsed as Conversation
     * objects.
     */
    @GET("ck_room_s_avail/{sessionToken}/{ckNr}")
    Call<List<Conversation>> fetchCheckAvailability(@Path("sessionToken") String sessionToken, @Path("ckNr") String RoomID);

    /**
     * Returns the typing state for one chat, parsed into MsgTypingModel; the _pe and _rm versions
     * follow with the same arguments.
     */
    @GET("fetch_user_typing_status/{sessionToken}/{ch_id}")
    Call<List<MsgTypingModel>> fetchUserTypingStatus(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatID);

    @GET("fetch_user_typing_status_pe/{sessionToken}/{ch_id}")
    Call<List<MsgTypingModel>> fetchUserTypingStatusPe(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatID);

    @GET("fetch_user_typing_status_rm/{sessionToken}/{ch_id}")
    Call<List<MsgTypingModel>> fetchUserTypingStatusRm(@Path("sessionToken") String sessionToken, @Path("ch_id") String chatID);

    /**
     * Profile info comes back as a list, even though only one session token is sent.
     */
    @GET("user_session_profile_info/{sessionToken}")
    Call<List<SsnProfModel>> fetchSessionProfileInfo(@Path("sessionToken") String sessionToken);

    /**
     * The unread count arrives as NewMsgCountModel, whose count is a String.
     */
    @GET("fetch_chat_id_unread_msgs/{sessionToken}/{ch_id}")
    Call<List<NewMsgCountModel>> fetchChatUnreadMsgs(
            @Path("sessionToken") String token,
            @Path("ch_id") String chatId
    );
    /**
     * The _pe and _rm unread counts use the same NewMsgCountModel shape as the base call above.
     */
    @GET("fetch_chat_id_unread_msgs_pe/{sessionToken}/{ch_id}")
    Call<List<NewMsgCountModel>>fetchChatUnreadMsgsPe(
            @Path("sessionToken") String token,
            @Path("ch_id") String chatId
    );
    @GET("fetch_chat_id_unread_msgs_rm/{sessionToken}/{ch_id}")
    Call<List<NewMsgCountModel>> fetchChatUnreadMsgsRm(
            @Path("sessionToken") String token,
            @Path("ch_id") String chatId
    );

}
