// Stands in for the device's media store (the provider behind authority "media") and for the
// durations the audio output knows: under Robolectric neither exists, so a folder's files answer
// MediaStore.Images.Media / MediaStore.Audio.Media queries and ShadowMediaPlayer reads each
// path's duration from the file; a listed audio file that no decoder reads fails with an IOException.
package util.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import util.ffmpeg.MediaApi;

public final class MediaStandIns {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav");
    private static final String[] ALL_COLUMNS = {"_id", "_data", "_display_name", "title",
            "date_added", "date_modified", "_size", "duration"};
    // Only when prepareAsync answers; durations come from the files.
    private static final int PREPARATION_DELAY_MS = 10;

    private MediaStandIns() {
    }

    /** Call inside a Robolectric test: both registrations are reset after each test. */
    public static void register(File folder) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Provider(folder));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public MediaInfo get(DataSource source) {
                String path = ReflectionHelpers.getField(source, "dataSource");
                long duration = durationMs(path);
                // Unknown to the shadow, like a file no decoder takes.
                return duration < 0 ? null : new MediaInfo((int) duration, PREPARATION_DELAY_MS);
            }
        });
    }

    /** -1 when the file is not audio MediaApi can read. */
    static long durationMs(String path) {
        util.ffmpeg.MediaInfo info = new MediaApi().getAudioInfo(path);
        return info == null ? -1 : (long) (info.getDuration() * 1000);
    }

    static class Provider extends ContentProvider {
        private final File folder;

        Provider(File folder) {
            this.folder = folder;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            List<String> kinds;
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                kinds = IMAGES;
            else if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
                kinds = AUDIO;
            else
                return null;
            String[] columns = projection != null ? projection : ALL_COLUMNS;
            final List<File> files = new ArrayList<>();
            collect(folder, kinds, files);
            // A phone's player answers a file that no decoder reads with an IOException.
            if (kinds == AUDIO)
                for (File f : files)
                    if (durationMs(f.getAbsolutePath()) < 0)
                        ShadowMediaPlayer.addException(DataSource.toDataSource(f.getAbsolutePath()),
                                new IOException("Prepare failed: " + f.getName()));
            // Ids follow the path order; the rows come in the order asked for.
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < files.size(); i++)
                order.add(i);
            if (sortOrder != null) {
                // Only the first term of an order like "date_added DESC" or "title" is kept.
                String[] terms = sortOrder.trim().split("[\\s,]+");
                final String column = terms[0];
                if (!Arrays.asList(ALL_COLUMNS).contains(column))
                    throw new IllegalArgumentException("no such column: " + column);
                final int sign = terms.length > 1 && terms[1].equalsIgnoreCase("DESC") ? -1 : 1;
                Collections.sort(order, new Comparator<Integer>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public int compare(Integer a, Integer b) {
                        Object x = value(files.get(a), a + 1, column), y = value(files.get(b), b + 1, column);
                        return sign * (x instanceof String ? ((String) x).compareToIgnoreCase((String) y)
                                : ((Comparable<Object>) x).compareTo(y));
                    }
                });
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i : order) {
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++)
                    row[c] = value(files.get(i), i + 1, columns[c]);
                cursor.addRow(row);
            }
            return cursor;
        }

        private static void collect(File dir, List<String> kinds, List<File> out) {
            File[] files = dir.listFiles();
            if (files == null)
                return;
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName();
                if (f.isDirectory())
                    collect(f, kinds, out);
                else if (kinds.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)))
                    out.add(f);
            }
        }

        private static Object value(File f, long id, String column) {
            String name = f.getName();
            switch (column) {
                case "_id": return id;
                case "_data": return f.getAbsolutePath();
                case "_display_name": return name;
                case "title": return name.substring(0, Math.max(0, name.lastIndexOf('.')));
                case "date_added":
                case "date_modified": return f.lastModified() / 1000;
                case "_size": return f.length();
                case "duration": return Math.max(0, durationMs(f.getAbsolutePath()));
                default: return null;
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
