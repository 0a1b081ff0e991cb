package util.photovideo.main;

import util.photovideo.RecordPreview;
import util.photovideo.pickphoto.Photo;

/**
 * What the editor screen offers to control the preview, the play button, the music title and the
 * export's progress dialog.
 */
public interface EditorView {
    RecordPreview getPreview();

    void setMusicTitle(String title);

    void setPlayButtonVisibility(int visibility);

    int getPlayButtonVisibility();

    void setExportProgress(int percent);

    Photo getPhoto(int photoPosition);

    void dismissProgressDialog();

    void setMusicTitleVisibility(int visibility);

    void showProgressDialog();

    RecordCompleteDialog getCompleteDialog();
}
