/*
 * Runs the photo-to-video editor screen, where the user picks photos and music through other
 * activities. Each successful photo pick builds a new PhotoVideoPresenter, kept as the
 * PlaybackControl, which receives this activity as its EditorView along with the photos, music,
 * animation index and 360. A Timer fires every 100 ms and posts to a main-thread Handler, which
 * refreshes text and emoji sticker visibility from videoDuration while playback runs. Bottom menu
 * handlers show one of five panels, and record gathers sticker infos from both controllers before
 * starting export. A static instance lets sticker views reach the preview layouts.
 */
package util.photovideo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import io.github.rockerhieu.emojicon.EmojiconGridFragment;
import io.github.rockerhieu.emojicon.EmojiconsFragment;
import io.github.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import util.AddMusicActivity;
import util.BaseAppCompatActivity;
import util.BackgroundThreadHelper;
import util.media.MediaItem;
import util.photovideo.RecordPreview;
import util.photovideo.animation.Animation;
import util.photovideo.animation.AnimationFactory;
import util.photovideo.pickphoto.Photo;
import util.photovideo.pickphoto.PhotoChooseActivity;
import util.record.FileCleaner;
import util.record.FileStorage;
import util.record.ToastHelper;
import util.utils.DisplayUtils;

public class PhotoVideoActivity  extends BaseAppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EditorView {
    /**
     * Display size in pixels, filled in by initScreen during onCreate; both stay 0 until then.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    private View chooseLayout;
    private RecyclerView photoList;
    private ImageView playButton;
    private TransitionAdapter animationAdapter;
    private PhotoPreviewAdapter photoAdapter;

    /**
     * Chosen photos. The list is created empty in initAnimations and appended to by every
     * successful pick, and the same list is handed to each new presenter.
     */
    private ArrayList<Photo> photos;
    /**
     * Selected animation index, first set to 6 by initAnimations. It is stored even while no
     * presenter exists, so the next presenter is built with it.
     */
    private int animationIndex;

    private RecordPreview recordPreview;

    private TextView changeMenu;
    private View animationLayout;
    private RecyclerView animationList;
    private View previewLayout;

    /**
     * Null until the first pick that leaves photos non-empty; replaced on each such pick and
     * released in onDestroy.
     */
    private PlaybackControl recorder;

    /**
     * Export progress dialog, set by showProgressDialog and cleared only when
     * dismissProgressDialog actually dismisses a showing dialog.
     */
    private RecordCompleteDialog completeDialog;

    //Music
    private MediaItem music;
    private TextView musicMenu;
    private View musicLayout;
    private TextView songName;

    //sticker
    private TextView stickerMenu;
    private RelativeLayout emojiLayout;
    private StickerManager stickerController;

    //text
    private TextView textMenu;
    private RelativeLayout textLayout;
    private StickerController textController;

    /**
     * Duration reported by the current presenter, re-read after each photo pick and each period
     * change; used for sticker visibility and for export.
     */
    private long videoDuration;
    private Timer timer;

    private RelativeLayout recordLayout;

    private TextView periodMenu;
    private View periodLayout;
    private TextView currentPeriodText;
    private TextView totalTimeText;

    public RelativeLayout textPreviewLayout;
    public RelativeLayout stickerPreviewLayout;

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity; sticker
     * views read the preview layouts through it.
     */
    public static PhotoVideoActivity instance;

    /**
     * Side of the square preview: the smaller of the record layout's width and height, set on
     * first window focus and 0 before that.
     */
    private int previewSize = 0;
    private boolean firstFocus = true;

    /**
     * Created on the main thread, so messages from the timer thread are handled there. It treats
     * every message alike, ignoring what, and does nothing when there is no presenter or it isn't
     * playing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            if ( recorder == null || !recorder.isPlaying() ) return;

            textController.updateStickerVisibility( videoDuration );
            stickerController.updateVisibility( videoDuration );
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photovideo);

        instance = this;

        chooseLayout = findViewById(R.id.choose_photo_layout);
        photoList = ( RecyclerView ) findViewById(R.id.photo_layout);
        playButton = ( ImageView ) findViewById(R.id.play_button);

        changeMenu = ( TextView ) findViewById(R.id.change_menu);
        musicMenu = ( TextView ) findViewById(R.id.music_menu);
        musicLayout = findViewById(R.id.music_layout);
        songName = ( TextView ) findViewById(R.id.song_name);
        stickerMenu =( TextView ) findViewById(R.id.sticker_menu);
        emojiLayout = ( RelativeLayout ) findViewById(R.id.emoji_layout);
        textMenu =( TextView ) findViewById(R.id.text_menu);
        textLayout = ( RelativeLayout ) findViewById(R.id.text_layout);
        periodMenu = ( TextView ) findViewById(R.id.period_menu);
        periodLayout = findViewById(R.id.period_layout);

        previewLayout = findViewById(R.id.preview_layout);
        recordPreview = ( RecordPreview ) findViewById(R.id.preview_record);
        // Tapping the preview toggles playback; recorder is null until photos are chosen, so a tap
        // before that throws.
        recordPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recorder.togglePlayback();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Selected photos scroll as a horizontal strip.
        photoList.setLayoutManager(linearLayoutManager);

        animationLayout = findViewById(R.id.animation_layout);
        animationList = ( RecyclerView ) findViewById(R.id.animation_list);
        animationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL , false));
        animationAdapter = new TransitionAdapter(this);
        // Tapping an animation thumbnail selects that index, which also updates a live presenter
        // through setAnimation.
        animationAdapter.setOnItemClickListener(new TransitionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                setAnimation(index);
            }
        });

        animationList.setAdapter(animationAdapter);

        // Starts on the photo chooser; recorder is still null, so only visibilities change.
        showChoosePhoto();
        // Must run before initPeriodControls, whose updatePeriodText reads photos.size() on the
        // list created here.
        initAnimations();

        textPreviewLayout = ( RelativeLayout ) findViewById(R.id.preview_text_layout);

        // Text stickers and emoji stickers each get their own controller over their own preview
        // overlay; record merges both lists.
        textController = new StickerController( this , textPreviewLayout);

        stickerPreviewLayout = ( RelativeLayout ) findViewById(R.id.preview_sticker_layout);

        stickerController = new StickerManager( this , stickerPreviewLayout);

        // Finds recordLayout, which onWindowFocusChanged measures later.
        initScreen();

        initPeriodControls();
    }

    private void initAnimations() {
        photos = new ArrayList<>();

        photoAdapter = new PhotoPreviewAdapter(this);
        photoList.setAdapter(photoAdapter);

        List<Animation> animations = AnimationFactory.getAll();
        animationAdapter.setItems( animations );
        // Selects animation 6 as the default; with no presenter yet, this only stores and
        // highlights the index.
        setAnimation(6);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        stickerController.onEmojiSelected( emojicon );
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback of an existing presenter and the sticker timer; stopping first keeps
        // at most one timer running.
        if (recorder!=null)
            recorder.play();

        stopTimer();
        startTimer();
    }

    private void stopTimer(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer(){
        // The TimerTask runs on the timer's own thread, first at once and then every 100 ms. It
        // only posts a message, so view changes happen on the handler's thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0 , 100);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pauses playback and stops the timer while hidden; onResume restarts both.
        if (recorder!=null)
            recorder.pause();

        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (recorder!=null)
           recorder.release();
        // Cleared only when it still points here, so a newer editor instance created before this
        // one is destroyed is left in place.
        if (instance == this)
            instance = null;
        // Temp files are deleted on a worker thread after the presenter is released.
        clearTempFiles();
    }

    public void pickUpMusic( View view ){
        // Request code 100 is matched in onActivityResult to read the chosen music.
        startActivityForResult(new Intent( PhotoVideoActivity.this , AddMusicActivity.class) , 100);
    }

    public void choosePhoto( View view ){
        // Request code 101; the current photos are passed along to the chooser.
        PhotoChooseActivity.start(PhotoVideoActivity.this, 101, photos);
    }

    public void record( View view ){
        if (photos!=null&&photos.size()>0) {
            // Text stickers come first, then emoji stickers are appended. Both get videoDuration,
            // previewSize and 360, the value also given to the presenter and to startExport.
            List< StickerInfo > stickerItems = textController.buildStickerInfos( videoDuration , previewSize , 360);
            stickerItems.addAll(stickerController.buildStickerItems( videoDuration , previewSize , 360));

            recorder.setStickers( stickerItems );

            recorder.startExport( 360 );
        } else
            ToastHelper.show("Please choose photos first");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 100:
                if (resultCode == RESULT_OK) {
                    // The chosen item comes back in the intent_media extra. It is kept even with
                    // no presenter, so the next presenter built by a photo pick uses it.
                    music = (MediaItem) data.getSerializableExtra("intent_media");
                    setMusic(music);

                    // An existing presenter is also given the raw result.
                    if ( recorder != null )
                        recorder.onActivityResult( requestCode, resultCode, data );
                }
                break;
            case 101:
                if (resultCode == RESULT_OK){
                    if ( photos == null )
                        photos = new ArrayList<>();

                    // Chosen photos are appended, so picking twice keeps the earlier photos; a
                    // null extra adds nothing.
                    ArrayList<Photo> choosePhotos = ( ArrayList<Photo> ) data.getSerializableExtra("intent_photo");
                    if ( choosePhotos != null )
                        photos.addAll( choosePhotos );

                    // With no photos after the pick, any presenter is released and dropped, and
                    // the chooser is shown again.
                    if (photos==null || photos.size()==0) {
                        if ( recorder != null ) {
                            recorder.release();
                            recorder = null;
                        }
                        showChoosePhoto();
                        return;
                    }

                    // A new presenter is built on every successful pick, using the current music
                    // and selected animation; the old one is paused and its music freed first.
                    if ( recorder != null ) {
                        recorder.pause();
                        recorder.release();
                    }
                    recorder = new PhotoVideoPresenter( this , 360 , photos , music , animationIndex);

                    // setPhotos fills the strip and toggles playback on the new presenter.
                    setPhotos(photos);
                    showPreview();

                    // videoDuration takes the full duration of the new presenter and is the time
                    // later used for sticker visibility and layout.
                    videoDuration = recorder.getDuration();
                }
                break;
        }
    }

    public void showChoosePhoto() {
        // Switches back to the chooser view and pauses any presenter so nothing plays behind it.
        photoList.setVisibility(View.GONE);
        previewLayout.setVisibility(View.GONE);
        chooseLayout.setVisibility(View.VISIBLE);

        if ( recorder != null )
            recorder.pause();
    }

    public PlaybackControl getRecorder() {
        return recorder;
    }

    public void showPreview() {
        photoList.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.VISIBLE);
        chooseLayout.setVisibility(View.GONE);
    }

    public void setMusic( MediaItem item ){
        // A null item clears the song label instead of failing.
        if ( item != null )
            songName.setText( item.getName() );
        else
            songName.setText("");
    }

    /**
     * recorder must already be set, as it is in the photo-pick result, or the toggle throws.
     */
    public void setPhotos(List<Photo> photos) {
        photoAdapter.setPhotos(photos);
        recorder.togglePlayback();
    }

    @Override
    public RecordPreview getPreview() {
        return recordPreview;
    }

    public void setAnimation(int index) {
        // The index is stored first so presenters built later use it; then the adapter highlights
        // it and any live presenter switches.
        animationIndex = index;
        animationAdapter.selectItem( index );
        if ( recorder != null )
            recorder.setAnimation( index );
    }

    /**
     * Returns the play button visibility, which setPlayButtonVisibility below sets.
     */
    @Override
    public int getPlayButtonVisibility() {
        return playButton.getVisibility();
    }

    @Override
    public void setPlayButtonVisibility(int value) {
        playButton.setVisibility( value );
    }

    @Override
    public void showProgressDialog() {
        // Any earlier dialog is dismissed first so only one is tracked; setCancelable(false) keeps
        // Back from closing it during export.
        dismissProgressDialog();

        completeDialog = new RecordCompleteDialog( this );
        completeDialog.setCancelable( false );
        completeDialog.show();
    }


    @Override
    public void setExportProgress(int percent) {
        // Updates are dropped when no dialog is showing or the activity is finishing.
        if ( completeDialog != null && completeDialog.isShowing() && !this.isFinishing() )
            completeDialog.setProgress( percent );
    }

    @Override
    public void dismissProgressDialog() {
        // The reference is cleared only when a showing dialog was dismissed. An exception from
        // dismiss is printed, and the reference is still cleared.
        if ( completeDialog != null && completeDialog.isShowing() && !this.isFinishing() ) {
            try {
                completeDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }

            completeDialog = null;
        }
    }

    @Override
    public RecordCompleteDialog getCompleteDialog() {
        return completeDialog;
    }

    @Override
    public Photo getPhoto(int position) {
        // Index into the chosen photos; an out-of-range position throws IndexOutOfBoundsException.
        return photos.get( position );
    }

    public void showError(Exception e) {
        // The exception's details are not shown; the user always sees the same generic toast.
        ToastHelper.show("Something error happened, please try again later");
    }

    @Override
    public void setMusicTitleVisibility(int visibility) {

    }

    @Override
    public void setMusicTitle(String title) {

    }
    private void clearTempFiles() {
        BackgroundThreadHelper.postToWorker(new Runnable() {
            @Override
            public void run() {
                //Clear temp files
                try {
                    // Deletes within the temp directory path, passing false as the second
                    // argument. Any exception is printed and swallowed so it never escapes the
                    // worker task.
                    FileCleaner.deleteFiles(FileStorage.getTempDirectory(null).getAbsolutePath(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onChangeMenu( View view ){
        // Each menu handler highlights its own tab in main_light and shows its panel, while
        // setting the other four tabs white and hiding their panels. The change and music menus
        // need no photos.
        changeMenu.setTextColor(getResources().getColor( R.color.main_light ));
        animationLayout.setVisibility(View.VISIBLE);

        musicMenu.setTextColor(getResources().getColor( R.color.white ));
        musicLayout.setVisibility(View.GONE);

        stickerMenu.setTextColor(getResources().getColor( R.color.white ));
        emojiLayout.setVisibility(View.GONE);

        textMenu.setTextColor(getResources().getColor( R.color.white ));
        textLayout.setVisibility(View.GONE);

        periodMenu.setTextColor(getResources().getColor( R.color.white ));
        periodLayout.setVisibility( View.GONE );
    }

    public void onMusicMenu( View view ){
        changeMenu.setTextColor(getResources().getColor( R.color.white ));
        animationLayout.setVisibility(View.GONE);

        musicMenu.setTextColor(getResources().getColor( R.color.main_light ));
        musicLayout.setVisibility(View.VISIBLE);

        stickerMenu.setTextColor(getResources().getColor( R.color.white ));
        emojiLayout.setVisibility(View.GONE);

        textMenu.setTextColor(getResources().getColor( R.color.white ));
        textLayout.setVisibility(View.GONE);

        periodMenu.setTextColor(getResources().getColor( R.color.white ));
        periodLayout.setVisibility( View.GONE );
    }

    public void onStickerMenu( View view ){
        // Sticker, text and period panels open only once photos exist; otherwise a toast asks for
        // photos.
        if (photos!=null&&photos.size()>0) {
            changeMenu.setTextColor(getResources().getColor(R.color.white));
            animationLayout.setVisibility(View.GONE);

            musicMenu.setTextColor(getResources().getColor(R.color.white));
            musicLayout.setVisibility(View.GONE);

            stickerMenu.setTextColor(getResources().getColor(R.color.main_light));
            emojiLayout.setVisibility(View.VISIBLE);

            textMenu.setTextColor(getResources().getColor(R.color.white));
            textLayout.setVisibility(View.GONE);

            periodMenu.setTextColor(getResources().getColor(R.color.white));
            periodLayout.setVisibility( View.GONE );
        } else
            ToastHelper.show("Please choose photos first");
    }

    public void onTextMenu( View view ){
        if (photos!=null&&photos.size()>0) {
            changeMenu.setTextColor(getResources().getColor(R.color.white));
            animationLayout.setVisibility(View.GONE);

            musicMenu.setTextColor(getResources().getColor(R.color.white));
            musicLayout.setVisibility(View.GONE);

            stickerMenu.setTextColor(getResources().getColor(R.color.white));
            emojiLayout.setVisibility(View.GONE);

            textMenu.setTextColor(getResources().getColor(R.color.main_light));
            textLayout.setVisibility(View.VISIBLE);

            periodMenu.setTextColor(getResources().getColor(R.color.white));
            periodLayout.setVisibility( View.GONE );
        } else
            ToastHelper.show("Please choose photos first");
    }

    public void onPeriodMenu( View view ){
        if (photos!=null&&photos.size()>0) {
            changeMenu.setTextColor(getResources().getColor(R.color.white));
            animationLayout.setVisibility(View.GONE);

            musicMenu.setTextColor(getResources().getColor(R.color.white));
            musicLayout.setVisibility(View.GONE);

            stickerMenu.setTextColor(getResources().getColor(R.color.white));
            emojiLayout.setVisibility(View.GONE);

            textMenu.setTextColor(getResources().getColor(R.color.white));
            textLayout.setVisibility(View.GONE);

            periodMenu.setTextColor(getResources().getColor(R.color.main_light));
            periodLayout.setVisibility( View.VISIBLE );

            // The period panel refreshes its labels each time it opens, since the photo count may
            // have changed.
            updatePeriodText();
        } else
            ToastHelper.show("Please choose photos first");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs once, on first focus, when the record layout has been laid out and has real sizes.
        if (hasFocus && firstFocus) {
            firstFocus = false;

            // Square side comes from the smaller dimension. For example, a 1080×1500 record layout
            // gives 1080, and both overlays become 1080×1080.
            previewSize = Math.min( recordLayout.getWidth() , recordLayout.getHeight() );

            RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams ) stickerPreviewLayout.getLayoutParams();
            params.width = params.height = previewSize;
            stickerPreviewLayout.setLayoutParams( params );

            params = ( RelativeLayout.LayoutParams ) textPreviewLayout.getLayoutParams();
            params.width = params.height = previewSize;
            textPreviewLayout.setLayoutParams( params );
        }

    }

    private void initScreen() {
        recordLayout = ( RelativeLayout ) findViewById( R.id.record_layout );

        // get screen size
        screenWidth = DisplayUtils.getDisplayMetrics( PhotoVideoActivity.this ).widthPixels;
        screenHeight = DisplayUtils.getDisplayMetrics( PhotoVideoActivity.this ).heightPixels;
    }

    /**
     * Seconds each photo shows, 2 by default, changed by the period seek bar.
     */
    private int periodSeconds = 2;
    private void initPeriodControls() {
        currentPeriodText = ( TextView ) findViewById(R.id.current_period);
        totalTimeText = ( TextView ) findViewById(R.id.total_time);

        // Sets the initial labels; photos must already exist, which initAnimations ensures.
        updatePeriodText();

        DiscreteSeekBar seekBar = ( DiscreteSeekBar ) findViewById( R.id.period_seek_bar );
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.c() {
            @Override
            public void a(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only a changed value acts. It stores the seconds, refreshes the labels and gives
                // a presenter value×1000 as clip duration (e.g. 3 becomes 3000). It then re-reads
                // videoDuration so sticker updates and export use the new length.
                if ( periodSeconds != value ) {
                    periodSeconds = value;
                    updatePeriodText();

                    if ( recorder != null ) {
                        recorder.setClipDuration( periodSeconds * 1000 );

                        videoDuration = recorder.getDuration();
                    }
                }
            }

            @Override
            public void a(DiscreteSeekBar seekBar) {

            }

            @Override
            public void b(DiscreteSeekBar seekBar) {

            }
        });
    }

    private void updatePeriodText(){
        currentPeriodText.setText( "Period: " + periodSeconds + "s/Pic" );
        // Total is seconds per photo times photo count; e.g. 2 s × 5 photos shows Total: 10s.
        // photos must be non-null.
        totalTimeText.setText( "Total: " + periodSeconds * photos.size() + "s" );
    }

}
