package evvero.mobile.modules.nearby.category;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One nearby category of the category list, all values kept as the list's text: version (of the
 * list), cat (id), cn (name), ico (drawable name), t (type sent to the nearby service), g, color,
 * subs ("name:id;name:id"), editable and nocache.
 */
public class NearbyCategoryData implements Serializable, Parcelable {
    private static final long serialVersionUID = 2690537254312285108L;

    public String version;
    public String cat;
    public String cn;
    public String ico;
    public String t;
    public String g;
    public String color;
    public String subs;
    public String editable;
    public String nocache;

    public NearbyCategoryData() {
    }

    protected NearbyCategoryData(Parcel in) {
        version = in.readString();
        cat = in.readString();
        cn = in.readString();
        ico = in.readString();
        t = in.readString();
        g = in.readString();
        color = in.readString();
        subs = in.readString();
        editable = in.readString();
        nocache = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(cat);
        dest.writeString(cn);
        dest.writeString(ico);
        dest.writeString(t);
        dest.writeString(g);
        dest.writeString(color);
        dest.writeString(subs);
        dest.writeString(editable);
        dest.writeString(nocache);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NearbyCategoryData> CREATOR = new Creator<NearbyCategoryData>() {
        @Override
        public NearbyCategoryData createFromParcel(Parcel in) {
            return new NearbyCategoryData(in);
        }

        @Override
        public NearbyCategoryData[] newArray(int size) {
            return new NearbyCategoryData[size];
        }
    };
}
