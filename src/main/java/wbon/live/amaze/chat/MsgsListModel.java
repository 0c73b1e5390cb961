package wbon.live.amaze.chat;

/**
 * One chat message. type picks the row layout in ChatMessagesAdapter (0 to 11). Fields that ChatMessagesAdapter
 * compares with "N" use it to mean there is nothing to show.
 */
public class MsgsListModel {
    public int type, uOrs;
    public boolean from = false;
    public String last_msg_id, username, uname, fname, vBio, msg_value, msg_time, msg_type, msg_status, seen_status,
            prof_url, exUrl, w_url, file, vFrom, type_chat, NeVe, PeNm, TyWa, TyVe, OIWL, cUrl, rqUrl, wUrl, cTpe, apUq,
            peUrl, peNr, ceUq;
    /** Not kept by the message cache, so a cached message starts with nothing to show. */
    public String v_prof_url = "N", TkYt = "N", etAn = "N", etCr = "N", wTxt = "N", acTf = "N", acTw = "N";

    public MsgsListModel(int type) {
        this.type = type;
    }
}
