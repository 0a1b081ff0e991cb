package util.photovideo.main;

import util.photovideo.RecordPreview;
import util.photovideo.pickphoto.Photo;

/**
 * What the editor screen offers to control preview, title, duration and photos.
 */
public interface EditorView {
    RecordPreview getPreview();

    void setTitle(String title);

    void setDuration(int duration);

    int getSelectedIndex();

    void setSelectedIndex(int position);

    Photo getPhoto(int photoPosition);

    void clearPhotos();

    void removePhoto(int position);

    void showPreview();

    RecordCompleteDialog getCompleteDialog();
}
