package evvero.mobile.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * One record of a service response. hashData holds the record's fields by element name;
 * populateData copies them into the typed fields of a subclass. A parcel carries hashData only,
 * and the receiving side rebuilds the fields with populateData.
 */
public class SDOutput implements Serializable, Parcelable {
    private static final long serialVersionUID = 5273640716281652373L;

    public HashMap<String, String> hashData = new HashMap<>();

    public SDOutput() {
    }

    public SDOutput(HashMap<String, String> hashData) {
        this.hashData = hashData;
        populateData();
    }

    public void populateData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(hashData);
    }

    public static class Creator<T extends SDOutput> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public Creator(Class<T> type) {
            this.type = type;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T createFromParcel(Parcel source) {
            try {
                T output = type.getDeclaredConstructor().newInstance();
                output.hashData = (HashMap<String, String>) source.readSerializable();
                output.populateData();
                return output;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public T[] newArray(int size) {
            return (T[]) Array.newInstance(type, size);
        }
    }
}
