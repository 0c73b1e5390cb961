/*
 * A conversation entry that moves between components as a Parcelable and also carries many public
 * display fields filled directly by callers. Only six private values cross a parcel: uid, name,
 * image, message, time and unread. They are written and read back in that fixed order. The public
 * strings, ints and bitmaps are not parceled and come back at their defaults. Equality and hashing
 * depend on uid alone, so two entries with the same uid count as one conversation whatever their
 * other fields hold.
 */
package wbon.live.amaze.chat;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

public class Conversation implements Parcelable {

    private String uid, name, image, message;
    public String ch_id, userid_fk, username,on_off,online_status,offl_ago,cTpe,PrevID,
            msg_value,msg_status,seen_status,msg_time,v_prof_url,seen_url,prof_url,vType,vFrom,file,apUq,peUrl;
    private Integer unread;
    public int vyLs,type,position_id,msg_count,type_chat,ckAl,uOrs;
    public String time,last_con_id, posNr;
    public boolean from = false;
    public Float value;
    public Bitmap bMap,vMap;

    /**
     * Note that these numbers differ from ChatListModel's, where SPNSR_CHAT is 2 rather than 4.
     */
    public static final int FATCH_CHAT = 0;
    public static final int EMPTY_CHAT = 1;
    public static final int TEXT_CHAT = 2;
    public static final int SPNSR_CHAT = 4;

    /**
     * Leaves every field at its default, including a null unread and a null uid.
     */
    public Conversation(){}

    public Conversation(String uid, String name, String image, String message, String time, Integer unread) {
        this.uid = uid;
        this.name = name;
        this.image = image;
        this.message = message;
        this.time = time;
        this.unread = unread;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getImage() {
        return image;
    }

    public Integer getUnread() {
        return unread;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Conversation that = (Conversation) o;

        // A null uid makes this false, so two entries without a uid are equal only when they are
        // the same object.
        return uid != null && uid.equals(that.uid);

    }

    @Override
    public int hashCode() {
        // Uses only uid, matching equals; a null uid hashes to 0.
        return (uid != null ? uid.hashCode() : 0) * 31;
    }

    /**
     * Reads in the same order writeToParcel writes; unread comes back as an int, so a null unread
     * returns as 0.
     */
    public Conversation(Parcel in) {
        uid = in.readString();
        name = in.readString();
        image = in.readString();
        message = in.readString();
        time = in.readString();
        unread = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the six private values are written; ch_id, msg_value, the bitmaps and other public
        // fields are lost across a parcel.
        try {
            dest.writeString(uid);
            dest.writeString(name);
            dest.writeString(image);
            dest.writeString(message);
            dest.writeString(time);
            // The no-argument constructor leaves unread null, which is written as 0.
            dest.writeInt(unread != null ? unread : 0);
        } catch (ParcelFormatException e) {
            // The exception is logged and not rethrown, so values written before the failure stay
            // in the parcel and the rest are missing.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds entries through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            return new Conversation(in);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
