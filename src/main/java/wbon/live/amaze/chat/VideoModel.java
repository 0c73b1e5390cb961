/*
 * Carries one video entry and can be passed between Android components as a Parcelable. Only five
 * fields travel through a Parcel: movieName, crUrl, psNr, ptType and vUrl. They are written and
 * read back in that same order, and every other field comes back at its Java default after
 * unparceling. The public constructor sets the same five fields.
 */
package wbon.live.amaze.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoModel implements Parcelable {
    public String movieName;
    public String crUrl;
    public String psNr="x";
    public String ptType;
    public String vUrl;
    public String voNr;
    public String lkCn;
    public int isCk;
    public String pfUrl;
    public int nxVw;
    public String apUq;
    public String peUrl;
    public String cTpe;
    public int uOrs;

    /**
     * The title argument is stored in crUrl and pageNumber in psNr, replacing the default "x".
     */
    public VideoModel(String movieNames, String title, String pageNumber, String ptType, String videoUrl) {

        this.movieName = movieNames;
        this.crUrl = title;
        this.psNr = pageNumber;
        this.ptType = ptType;
        this.vUrl = videoUrl;
    }

    /**
     * Reads the strings in the exact order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later field reads the wrong value.
     */
    private VideoModel(Parcel in) {
        movieName = in.readString();
        crUrl = in.readString();
        psNr = in.readString();
        ptType = in.readString();
        vUrl = in.readString();
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public String getMovieName() {

        return movieName;
    }
    public String getCrUrl() {

        return crUrl;
    }
    public String getPsNr() {
        return psNr;
    }

    public String getPtType() {

        return ptType;
    }

    public String getVUrl() {

        return vUrl;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(movieName);
        dest.writeString(crUrl);
        dest.writeString(psNr);
        dest.writeString(ptType);
        dest.writeString(vUrl);
    }
}
