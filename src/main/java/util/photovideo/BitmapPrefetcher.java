/*
 * Loads bitmaps for an ordered list of paths and decodes the following entries in the background,
 * so later requests find them ready. A load looks the path up in the shared cache list, decodes on
 * a miss, then queues prefetch tasks for the next positions. All instances queue these tasks on
 * one static single-thread executor. Every access to the cache list locks on the list itself, and
 * entries are kept sorted by position and trimmed to cacheSize.
 */
package util.photovideo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapPrefetcher implements BitmapLoader {

    /**
     * Static, so tasks from all prefetchers run one at a time, in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<String> paths;
    /**
     * Caps the number of cached entries and is also how many positions are prefetched after each
     * load.
     */
    private int cacheSize = 4;
    private List<PrefetchedBitmap> cache;

    private int targetWidth, targetHeight;

    /**
     * Construction already queues decoding of the first cacheSize paths.
     */
    public BitmapPrefetcher(List<String> paths, int targetWidth, int targetHeight) {
        this.paths = new LinkedList<>();
        this.paths.addAll(paths);
        this.cache = new ArrayList<>();

        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;

        prefetch(0, cacheSize);
    }

    @Override
    public Bitmap load(String path, int width, int height) {
        // A path not in the list gives -1; it is still decoded and cached under -1, and
        // prefetching starts at position 0.
        int i = indexOfPath(path);

        // Returning to the first path drops entries cacheSize or more positions away from 0.
        if (i == 0) {
            evictDistant(0);
        }

        Bitmap b = null;
        synchronized (cache) {
            for (PrefetchedBitmap pb : cache) {
                if (pb.path.equals(path)) {
                    if (pb.bitmap != null) {
                        b = pb.bitmap;
                    }

                    break;
                }
            }
        }

        if (b == null) {
            // Decoding runs outside the lock, so a prefetch task may decode the same index at the
            // same time; cacheBitmap keeps whichever result is stored first.
            b = decodeBitmap(path, width, height);
            cacheBitmap(b, i, path);
        }

        prefetch(i + 1, cacheSize);
        return b;
    }

    protected Bitmap decodeBitmap(String path, int width, int height) {
        return BitmapLoaders.INSTANCE.load(path, width, height);
    }

    private int indexOfPath(String path) {
        return paths.indexOf(path);
    }

    /**
     * The i-- makes the loop revisit the slot that the next element shifts into after a removal.
     */
    private void evictDistant(int index) {
        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                PrefetchedBitmap pb = cache.get(i);
                if (Math.abs(pb.index - index) >= cacheSize) {
                    cache.remove(i);
                    i--;
                }
            }
        }
    }


    private void prefetch(int startIndex, int count) {
        for (int i = startIndex; i < startIndex + count && i < paths.size(); i++) {
            String path = paths.get(i);

            PrefetchTask task = new PrefetchTask(path, i);
            executor.submit(task);
        }
    }

    private void cacheBitmap(Bitmap b, int i, String path) {
        synchronized (cache) {
            for (PrefetchedBitmap pb : cache) {
                // The index is already stored by another thread, so this bitmap is dropped.
                if (pb.index == i) {
                    return;
                }
            }

            cache.add(new PrefetchedBitmap(path, i, b));
            Collections.sort(cache, new Comparator<PrefetchedBitmap>() {
                @Override
                public int compare(PrefetchedBitmap lhs, PrefetchedBitmap rhs) {
                    return lhs.index - rhs.index;
                }
            });

            while (cache.size() > cacheSize && cache.size() > 1) {
                // Removes the end farther from the stored index, the front on ties. Example:
                // cacheSize 4 holding 2,3,4,5,6 after storing 6: the front distance 4 is at least
                // the back distance 0, so 2 goes.
                if (Math.abs(cache.get(0).index - i) >= Math.abs(cache.get(cache.size() - 1).index - i)) {
                    cache.remove(0);
                } else {
                    cache.remove(cache.size() - 1);
                }
            }
        }
    }

    static class PrefetchedBitmap {
        String path;
        int index;
        Bitmap bitmap;

        public PrefetchedBitmap(String path, int index, Bitmap bitmap) {
            this.path = path;
            this.index = index;
            this.bitmap = bitmap;
        }
    }

    class PrefetchTask implements Runnable {
        String path;
        int index;

        public PrefetchTask(String path, int index) {
            this.path = path;
            this.index = index;
        }

        @Override
        public void run() {
            // The check and the store are separate locked sections; the single executor thread
            // rules out duplicates among tasks, but not against a foreground load.
            synchronized (cache) {
                for (PrefetchedBitmap pb : cache) {
                    if (pb.index == index) {
                        return;
                    }
                }
            }

            Bitmap b = decodeBitmap(path, targetWidth, targetHeight);
            cacheBitmap(b, index, path);
        }
    }

}
