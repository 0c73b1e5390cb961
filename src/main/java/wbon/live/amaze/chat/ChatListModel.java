/*
 * A plain data holder for one row of a chat list, filled through a twenty-argument constructor and
 * a few setters and ordered by its Float value. The remaining short-named fields and PrevID are
 * public and are assigned directly by callers. Each instance also owns a nested list of further
 * models, reached through getComments.
 */
package wbon.live.amaze.chat;

import java.util.ArrayList;
import java.util.List;

public class ChatListModel implements Comparable<ChatListModel> {
    public Float value;
    public String posNr;
    public int type;
    public String type_chat;
    public int position_id;
    public String last_con_id;
    public String ch_id;
    public String userid_fk;
    public String on_off;
    public String online_status;
    public String offl_ago;
    public String username;
    public String msg_value;
    public String msg_status;
    public int msg_count;
    public String seen_status;
    public String msg_time;
    public String v_prof_url;
    public String seen_url;
    public String prof_url;

    public String PrevID;

    public String ceUq;
    public String cTpe;
    public String ioNr;
    public String exUrl;
    public String peUrl;
    public String wTxt;
    public String rqUrl;
    public String wUrl;
    public String etAn;
    public String peNr;
    public String etCr;
    public String cUrl;
    public String apUq;
    public String acTf;
    public int uOrs;
    public String acTw;

    /**
     * Constants for the int type field; nothing in this class checks that type holds one of them.
     */
    public static final int FATCH_CHAT = 0;
    public static final int EMPTY_CHAT = 1;
    public static final int SPNSR_CHAT = 2;
    public static final int OTHER_AV = 3;

    /**
     * Created empty with every instance; nothing in this class adds to it.
     */
    private List<ChatListModel> comments = new ArrayList<>();


    /**
     * Sets exactly twenty fields; PrevID and the fields from ceUq to acTw keep their defaults
     * (null or 0) until assigned directly, and the parameter positon_id is stored in position_id.
     */
    public ChatListModel(int type, int positon_id, Float value, String posNr, String type_chat, String last_con_id, String ch_id, String userid_fk, String on_off, String online_status, String offl_ago, String username, String msg_value, String msg_status, int msg_count, String seen_status, String msg_time, String v_prof_url, String seen_url, String prof_url) {
        this.type = type;
        this.value = value;
        this.posNr = posNr;
        this.position_id = positon_id;
        this.type_chat = type_chat;
        this.last_con_id = last_con_id;
        this.ch_id = ch_id;
        this.userid_fk = userid_fk;
        this.on_off = on_off;
        this.online_status = online_status;
        this.offl_ago = offl_ago;
        this.username = username;
        this.msg_value = msg_value;
        this.msg_status = msg_status;
        this.msg_count = msg_count;
        this.seen_status = seen_status;
        this.msg_time = msg_time;
        this.v_prof_url = v_prof_url;
        this.seen_url = seen_url;
        this.prof_url = prof_url;
    }

    @Override
    public int compareTo(ChatListModel another) {
        // Orders ascending by value, e.g. 1.5 sorts before 2.0; both values are unboxed, so a null
        // value on either side throws NullPointerException, and a NaN compares as 0 against
        // anything.
        return (this.value > another.value ? 1 : (this.value < another.value ? -1 : 0));
    }

    @Override
    public String toString() {
        // Returns posNr as is, so the result is null when posNr was never set.
        return posNr;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setPosNr (String posNr) {
        this.posNr = posNr;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setType_chat (String type_chat) {
        this.type_chat = type_chat;
    }
    public void setPositon_id(int positon_id) {
        this.position_id = positon_id;
    }
    public void setCh_id (String ch_id) {
        this.ch_id = ch_id;
    }

    public void setUsername (String username) {
        this.username = username;
    }
    public void setMsg_value (String msg_value) {
        this.msg_value = msg_value;
    }
    public void setProf_url (String prof_url) {
        this.prof_url = prof_url;
    }

    /**
     * Hands out the internal list itself, so callers that add to it change this model's list.
     */
    public List<ChatListModel> getComments() {
        return comments;
    }

}
