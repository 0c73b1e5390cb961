/*
 * A plain data holder with public fields and no methods. Any field the filling code does not set
 * stays null or zero, except psNr, which defaults to the string "x".
 */
package wbon.live.amaze.chat;

public class VideoTrackModel {
    public String crUrl;
    public String psNr = "x";
    public String movieName;
    public String fUrl;
    public String file;
    public String apkUl;
    public String apUq;
    public String peUrl;
    public String voNr;
    public int nxVw;
    public String lkCn;
    public String pfUrl;
    public int isCk;
    public String cTpe;
    public int uOrs;
    public String pType;
    public String lkCp;
    public String lkVe;
    public String lkOn;
    public String lkMp;
    public String apVle;
    public String apke;
    public String apUl;
    public String vUrl;
    public String apVrl;
    public static final int SliderPt=1;
    public int type;

}
