/*
 * Holds one album row's name, cover image path and highlight flag. Equality compares names only,
 * and two null names count as equal.
 */
package util.photovideo.pickphoto;

public class AlbumItem {

    private String name;
    private String coverPath;
    /**
     * Set by AlbumFragment.selectAlbum and read by AlbumAdapter to choose the row's look.
     */
    private boolean selected = false;

    public AlbumItem(String name, String coverPath){
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !this.getClass().equals(o.getClass())){
            return false;
        }
        AlbumItem item = (AlbumItem) o;
       return name == null && item.name == null || name != null && name.equals(item.name);
    }

}
