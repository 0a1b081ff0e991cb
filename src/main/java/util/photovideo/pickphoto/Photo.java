/*
 * An image that can be picked: its file path, the name of its folder, whether it is selected and
 * its place in the selection. Setters return the photo so a new one can be built in one chain. The
 * Parcelable methods write and read the four fields in a fixed order.
 */
package util.photovideo.pickphoto;

import android.os.Parcel;
import android.os.Parcelable;

public class Photo implements Parcelable{

    private String albumName; //专辑名字
    private String path;
    private boolean selected = false;
    /**
     * -1 means no place has been assigned; SelectFragment numbers selected photos from 1.
     */
    private int order = -1;

    public Photo(){

    }

    protected Photo(Parcel in) {
        albumName = in.readString();
        path = in.readString();
        // The boolean travels as one byte, 1 or 0, and fields must be read in the order
        // writeToParcel writes them.
        selected = in.readByte() != 0;
        order = in.readInt();
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public Photo setPath(String path) {
        this.path = path;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public Photo setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Photo setOrder(int order) {
        this.order = order;
        return this;
    }

    public String getAlbumName() {
        return albumName;
    }

    public Photo setAlbumName(String albumName) {
        this.albumName = albumName;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumName);
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(order);
    }
}
