package wbon.live.amaze.chat;

/**
 * One chat message. type picks the row layout in ChMsgsLtAdp (0 to 11). Fields that ChMsgsLtAdp
 * compares with "N" use it to mean there is nothing to show.
 */
public class MsgsListModel {
    public int type, uOrs;
    public boolean from = false;
    public String last_msg_id, username, uname, fname, vBio, msg_value, msg_time, msg_type, msg_status, seen_status,
            prof_url, v_prof_url, exUrl, w_url, file, vFrom, type_chat, NeVe, PeNm, TyWa, TyVe, OIWL, TkYt, etAn, etCr,
            wTxt, acTf, acTw, cUrl, rqUrl, wUrl, cTpe, apUq, peUrl, peNr, ceUq;

    public MsgsListModel(int type) {
        this.type = type;
    }
}
