/*
 * Hosts the picker screen: a full-screen layout with the album list, the selected-photo strip and
 * the photo grid, each in its own container. Callers launch it through start for a result, and
 * onSave hands back the strip's current selection.
 */
package util.photovideo.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.photomusicvideotools.videomaker.R;

import java.util.ArrayList;

public class PhotoChooseActivity extends FragmentActivity {


    private AlbumFragment albumFragment;
    private SelectFragment selectFragment;
    private PhotoFragment photoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.choose_photo);
        albumFragment = new AlbumFragment();
        selectFragment = new SelectFragment();
        photoFragment = new PhotoFragment();

        // All three fragments go into one transaction, so they are added together.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.album_container, albumFragment)
                .replace(R.id.select_container, selectFragment)
                .replace(R.id.photo_container, photoFragment)
                .commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onSave(View view){

        // This is the strip's own list, ordered by when each photo was picked.
        ArrayList<Photo> list = selectFragment.getSelectedPhotos();

        Intent data = new Intent();

        // start and onSave both use the "intent_photo" key, so the caller reads the result under
        // the key it sent.
        data.putExtra("intent_photo", list);
        setResult(RESULT_OK, data);
        finish();
    }

    public static void start(Activity context, int requestCode, ArrayList<Photo> photos){
        Intent intent = new Intent(context, PhotoChooseActivity.class);
        intent.putExtra("intent_photo", photos);
        context.startActivityForResult(intent, requestCode);
    }
}
