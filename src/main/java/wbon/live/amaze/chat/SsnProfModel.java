/*
 * Holds one user's profile as public string fields, counts included, set directly by whoever fills
 * it; only prof_url has a getter.
 */
package wbon.live.amaze.chat;

public class SsnProfModel {
    public String userid;
    public String user_name;
    public String username;
    public String sywv_status;
    public String v_prof;
    public String prof_url;

    public String following_count;
    public String followers_count;
    public String post_count;

    public String bio_desc;
    public String bio_link;
    public String story_count;
    public String story_id;
    public String story_position;

    public SsnProfModel(){

    }

    public String getProf_url() {
        return prof_url;
    }
}
