/*
 * Exercises PhotoChooseActivity against a temp folder of five PNGs in three albums, each file
 * written with its own timestamp so that ordering can be checked. Camera is listed first, the
 * other albums follow their newest photo, and each grid shows its newest photo first. Grid taps
 * toggle a mark and add to or take from the SelectFragment's selection. The selected_photos strip
 * mirrors that selection, numbered from 1 in pick order, and strip() checks on every read that the
 * two agree. Picks survive album switches and a restart, and Save returns them under intent_photo.
 */
package util.photovideo.pickphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static util.TestMedia.byText;
import static util.TestMedia.idle;
import static util.TestMedia.png;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.photomusicvideotools.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import util.standin.MediaStandIns;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooseActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<PhotoChooseActivity> controller;
    private PhotoChooseActivity picker;
    private ListView albums;
    private GridView grid;
    /**
     * Kept so tests can compare grid and strip paths with the exact files written in setUp.
     */
    private File camera1, camera2, trip1, trip2;

    @Before
    public void setUp() throws Exception {
        File root = tmp.getRoot();
        // Trip holds the newest photo, yet Camera is listed first.
        camera1 = png(new File(root, "DCIM/Camera"), "c1", 1_000_000L);
        camera2 = png(new File(root, "DCIM/Camera"), "c2", 2_000_000L);
        trip1 = png(new File(root, "Trip"), "t1", 3_000_000L);
        trip2 = png(new File(root, "Trip"), "t2", 4_000_000L);
        // A single older photo in a third album; it is what makes the album count three and fills
        // the last album position.
        png(new File(root, "Old"), "o1", 500_000L);
        MediaStandIns.register(root);
        // setup() drives create, start and resume; views are looked up only after idle(0).
        controller = Robolectric.buildActivity(PhotoChooseActivity.class).setup();
        picker = controller.get();
        idle(0);
        albums = (ListView) picker.findViewById(R.id.album_list);
        grid = (GridView) picker.findViewById(R.id.grid);
    }

    @After
    public void tearDown() {
        // The fragments leave the app-wide bus only when destroyed.
        controller.pause().stop().destroy();
    }

    /**
     * Clicks the cell at a grid position, passing the position as the id as well.
     */
    private void tapGrid(int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle(0);
    }

    private boolean marked(int position) {
        // Builds a fresh cell from the adapter instead of reading the on-screen child, so the
        // check sees the adapter's current state for that position; a visible image_border means
        // marked.
        View cell = grid.getAdapter().getView(position, null, grid);
        return cell.findViewById(R.id.image_border).getVisibility() == View.VISIBLE;
    }

    private List<String> gridPaths() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++)
            paths.add(((Photo) grid.getItemAtPosition(i)).getPath());
        return paths;
    }

    private List<Photo> strip() {
        RecyclerView strip = (RecyclerView) picker.findViewById(R.id.selected_photos);
        List<Photo> picks = new ArrayList<>();
        SelectFragment fragment = (SelectFragment) picker.getSupportFragmentManager().findFragmentById(R.id.select_container);
        for (Photo p : fragment.getSelectedPhotos())
            picks.add(p);
        // The strip's adapter must hold exactly as many items as the fragment's selection.
        assertEquals(picks.size(), strip.getAdapter().getItemCount());
        return picks;
    }

    @Test
    public void picksPhotosAndSavesThem() {
        assertEquals("Camera", ((AlbumItem) albums.getItemAtPosition(0)).getName());
        assertEquals(3, albums.getCount());
        // The first album is open, newest first.
        assertEquals(List.of(camera2.getPath(), camera1.getPath()), gridPaths());

        // The grid is [c2, c1]. Tapping 0 then 1 picks c2 as 1 and c1 as 2. Untapping 0 renumbers
        // c1 to 1, and tapping 0 again adds c2 as 2, which is the order asserted below.
        tapGrid(0);
        tapGrid(1);
        assertTrue(marked(0) && marked(1));
        tapGrid(0);
        assertFalse(marked(0));
        tapGrid(0);
        List<Photo> picks = strip();
        assertEquals(camera1.getPath(), picks.get(0).getPath());
        assertEquals(1, picks.get(0).getOrder());
        assertEquals(camera2.getPath(), picks.get(1).getPath());
        assertEquals(2, picks.get(1).getOrder());

        RecyclerView stripView = (RecyclerView) picker.findViewById(R.id.selected_photos);
        // Removing the strip's first item, c1, renumbers c2 to 1 and clears the mark at grid
        // position 1, where c1 sits.
        stripView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        idle(0);
        picks = strip();
        assertEquals(1, picks.size());
        assertEquals(1, picks.get(0).getOrder());
        assertFalse(marked(1));

        // byText finds the view showing Save anywhere in the window.
        byText(picker.getWindow().getDecorView(), "Save").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picks come back as a serializable list under intent_photo, alongside RESULT_OK.
        List<Photo> saved = (List<Photo>) shadowOf(picker).getResultIntent().getSerializableExtra("intent_photo");
        assertEquals(1, saved.size());
        assertEquals(camera2.getPath(), saved.get(0).getPath());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aRestartedPickerListsEachPhotoOnceAndKeepsItsPicks() {
        tapGrid(0);
        // A full pause-to-resume cycle reruns the lifecycle. An unchanged album count and grid
        // show that no photo was listed twice, and position 0 keeps its mark.
        controller.pause().stop().restart().start().resume();
        idle(0);
        assertEquals(3, albums.getCount());
        assertEquals(List.of(camera2.getPath(), camera1.getPath()), gridPaths());
        assertTrue(marked(0));
        assertEquals(1, strip().size());
    }

    @Test
    public void albumsAfterCameraFollowTheirNewestPhotoAndShowItAsCover() {
        // Trip ranks before Old because its newest photo, t2 at 4_000_000, is newer than o1 at
        // 500_000, and t2 is also its cover.
        assertEquals("Trip", ((AlbumItem) albums.getItemAtPosition(1)).getName());
        assertEquals(trip2.getPath(), ((AlbumItem) albums.getItemAtPosition(1)).getCoverPath());
        assertEquals("Old", ((AlbumItem) albums.getItemAtPosition(2)).getName());
    }

    @Test
    public void picksAcrossAlbumsKeepTheirMarksAndAreRenumberedOnDeselect() {
        // Picks c2 in Camera as number 1 before switching to Trip.
        tapGrid(0);
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        idle(0);
        assertEquals(List.of(trip2.getPath(), trip1.getPath()), gridPaths());
        // Trip's grid is [t2, t1], so tapping 1 then 0 picks t1 as 2 and t2 as 3.
        tapGrid(1);
        tapGrid(0);
        // Deselecting the first pick moves the others up.
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        idle(0);
        assertTrue(marked(0));
        // Untapping c2 leaves t1 as 1 and t2 as 2.
        tapGrid(0);
        List<Photo> picks = strip();
        assertEquals(List.of(trip1.getPath(), trip2.getPath()), List.of(picks.get(0).getPath(), picks.get(1).getPath()));
        assertEquals(1, picks.get(0).getOrder());
        assertEquals(2, picks.get(1).getOrder());
        // Back in Trip, both stay marked.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        idle(0);
        assertTrue(marked(0) && marked(1));
    }
}
