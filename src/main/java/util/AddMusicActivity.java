/*
 * Queries the media store for audio sorted by title, keeps one MediaItem per row and shows the
 * titles in a list; a tap finishes the screen with the chosen item as its result. Both lists are
 * filled in the same loop, so a list position indexes the matching item.
 */
package util;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import util.media.MediaItem;

/**
 * Lists the device's music by title; a tap returns that piece as a MediaItem under
 * "intent_media".
 */
public class AddMusicActivity extends ListActivity {

    private List<MediaItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> titles = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.TITLE);
        // The resolver gives null when no media store answers.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns come back in projection order: 0 is the title, 1 the file path and 2 the
                // duration in milliseconds.
                items.add(new MediaItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
                titles.add(cursor.getString(0));
            }
            cursor.close();
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The position matches items because titles and items were appended together, one per
        // cursor row.
        setResult(RESULT_OK, new Intent().putExtra("intent_media", items.get(position)));
        finish();
    }
}
