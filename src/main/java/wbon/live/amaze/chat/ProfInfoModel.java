/*
 * Data holder for one profile, with no methods. Five int constants, 0 to 4, sit beside the int
 * type field, and every other field is a public String.
 */
package wbon.live.amaze.chat;

public class ProfInfoModel {

    public static final int UserPublic = 0;
    public static final int UserPrivate = 1;
    public static final int SessionProf = 2;
    public static final int EmpOwnFacts = 3;
    public static final int OwnFacts = 4;
    public int type;
    public String prof_url,block_status,block_type,ex_url,user_posts,open_link_with,f_status_opn,upnb_status,post_notify,story_notify;
    public String ftchrq_status,follow_type;
    public String user_name,bio_desc,bio_desc_mention,hastagText,hastag_name,username,bio_url_link,follow_status,follower_counts,following_count,userid,v_prof;
    public String chatType,chatID,bType;
}
