/*
 * Runs the photo slideshow editor. It keeps a preview playing in a ScreenRecorder and, on request,
 * encodes the same clips plus overlays, text stickers and a closing fade into an MP4 file.
 * TransitionPlanner supplies the clip list for both paths. RecordManager holds the music and is
 * played, paused and stopped along with the recorder. After encoding, VideoExporter merges the
 * file and reports back through onExportStarted and onExportFinished, which drive a progress
 * dialog. The constructor creates the planner, recorder and playback that most methods use.
 */
package util.photovideo.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.AppApplication;
import util.BackgroundThreadHelper;
import util.media.VideoPlayActivity;
import util.photovideo.CachedBitmapSource;
import util.photovideo.DelegatingBitmapSource;
import util.photovideo.FrameBuilder;
import util.photovideo.SceneTimeline;
import util.photovideo.SourcedBitmapRenderer;
import util.photovideo.TextOverlayRenderer;
import util.photovideo.animation.Animation;
import util.photovideo.animation.AnimationFactory;
import util.photovideo.animation.FadeAnimation;
import util.photovideo.animation.RandomAnimation;
import util.photovideo.pickphoto.Photo;
import util.photovideo.ScreenRecorder;
import util.photovideo.ClipItem;
import util.photovideo.BitmapCache;
import util.photovideo.PlaybackListener;
import util.record.RecordResult;
import util.record.ToastHelper;
import util.utils.FileHelper;

public class PhotoVideoPresenter implements RecordHost, RecordObserver, PlaybackControl {
    /**
     * The same object as view, kept with its activity type for showError, isFinishing, assets and
     * the cache directory.
     */
    private PhotoVideoActivity activity;
    private ClipProvider planner;
    private ScreenRecorder recorder;
    private VideoExporter exporter;
    private util.media.MediaItem music;
    private List<Photo> photos;
    /**
     * Edge length in pixels of the square preview frame. startExport takes its own size for the
     * output frame.
     */
    private int size;
    private util.photovideo.Mp4VideoEncoder videoCreator;
    private EditorView view;
    /**
     * mergeEstimateMs and startTime are set by onExportStarted and read by each scheduled progress
     * update.
     */
    private int mergeEstimateMs;
    private long startTime;
    /**
     * Set by startExport and read by the encoder's onFinish, which hands the file to the exporter.
     */
    private String outputPath;
    private RecordController playback;
    private List<OverlayInfo> overlays;
    private List<StickerInfo> stickers;
    /**
     * Total export length, set by startExport from the frame builder.
     */
    private int durationMs;
    /**
     * Serves overlay bitmaps during export, apart from the planner's own cache.
     */
    private MemoryBitmapCache memoryCache;

    public PhotoVideoPresenter(PhotoVideoActivity activity, int size, List<Photo> photos, util.media.MediaItem music, int index) {
        this.activity = activity;
        this.view = activity;
        this.size = size;
        this.photos = photos;
        this.music = music;
        // The capacity is one tenth of the heap limit. For example, 268,435,456 gives 26,843,545.
        long maxmemory = Runtime.getRuntime().maxMemory();
        int memory = (int) (maxmemory * 0.1);
        this.memoryCache = new MemoryBitmapCache(memory);
        // init() must run before setAnimation(), because setAnimation uses planner and recorder,
        // which init creates.
        init();
        setAnimation(index);
    }

    private void init() {
        if (music == null) {
            // Without a chosen track the bundled asset is used, so music is never null after this
            // line.
            music = loadDefaultMusic("default.mp3");
        }
        planner = new TransitionPlanner(photos);
        playback = new RecordManager(this);
        playback.setMedia(music);
        exporter = new VideoExporter(this);
        Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The recorder draws into a size by size ARGB bitmap. The third argument grows with area:
        // size 720 gives 5,184,000.
        recorder = new ScreenRecorder(frame, 60, size * size * 10);
        recorder.setListener(new PlaybackListener() {
            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onStart() {
                view.setPlayButtonVisibility(View.GONE);
            }

            @Override
            public void onFinish(boolean success) {
                // Encoding has ended, with or without success, so the play button returns and the
                // music stops. Only a failure shows an error, and it passes no message.
                view.setPlayButtonVisibility(View.VISIBLE);
                playback.stop();
                if (!success) {
                    activity.showError(null);
                }
            }
        });
        // Hands the recorder to the preview view that shows its frames.
        view.getPreview().setRecorder(recorder);
    }

    @Override
    public void play() {
        buildPreview();
    }

    private void buildPreview() {
        // A running recorder is stopped first so the new timeline starts fresh. The early return
        // below still leaves the recorder stopped.
        stopRecorder();
        if (photos == null || photos.size() == 0) {
            return;
        }
        // The timeline and the recorder are linked both ways before the clips are added and the
        // recorder starts.
        SceneTimeline timeline = new util.photovideo.SceneTimeline();
        timeline.setRenderer(recorder);
        recorder.setTimeline(timeline);
        timeline.addSegments(planner.getClips());
        recorder.start();
        playback.play();
    }

    private void stopRecorder() {
        if (recorder.isRunning()) {
            recorder.stop(true);
        }
    }

    @Override
    public void setAnimation(int index) {
        // A RandomAnimation makes the planner draw a new transition for each segment. Any other
        // kind is one instance shared by all segments.
        Animation animation = AnimationFactory.create(index);
        if (animation instanceof RandomAnimation) {
            planner.buildRandomClips(photos);
        } else {
            planner.buildClips(animation, photos);
        }
        buildPreview();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the switch, so whatever the playback controller takes from the result
        // is in place when refreshAfterPick reads getMedia.
        playback.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                refreshAfterPick();
                break;
        }
    }

    private void refreshAfterPick() {
        // Without media nothing restarts. Otherwise the preview is rebuilt from its first frame.
        if (playback.getMedia() != null) {
            buildPreview();
            playback.play();
        }
    }

    @Override
    public void togglePlayback() {
        // The play button's visibility picks the branch: VISIBLE runs resumePlayback, which resumes
        // or rebuilds the preview and plays. Any other value runs pausePlayback, which pauses.
        if (view.getPlayButtonVisibility() == View.VISIBLE) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    private void resumePlayback() {
        // The button is hidden before resuming, so the next togglePlayback takes the pause branch.
        view.setPlayButtonVisibility(View.GONE);
        // A paused recorder still reports running and resumes where it stopped. A stopped one
        // needs a whole new timeline.
        if (recorder.isRunning()) {
            recorder.resume();
        } else {
            buildPreview();
        }
        playback.play();
    }

    private void pausePlayback() {
        view.setPlayButtonVisibility(View.VISIBLE);
        recorder.pause();
        playback.pause();
    }

    @Override
    public void startExport(int size) {
        // A new export starts only when none is encoding, so repeated taps during encoding are
        // ignored.
        if (videoCreator == null || !videoCreator.isRunning()) {
            // The preview is paused so it stops drawing and playing music during the export.
            pausePlayback();

            outputPath = FileHelper.createVideoPath();
            // This size is the method parameter, not the preview field, so the output frame can
            // differ from the preview frame. The second argument to the encoder is 30 here,
            // against 60 for the preview recorder.
            Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            videoCreator = new util.photovideo.Mp4VideoEncoder(outputPath, frame, 30, size * size * 10);
            videoCreator.setListener(new PlaybackListener() {
                @Override
                public void onProgress(int current, int total) {
                    updateProgress(current, total);
                }

                @Override
                public void onStart() {
                    // A dialog still showing from an earlier run is dismissed before a new one is
                    // shown. The isFinishing check keeps dialog calls off a closing activity.
                    if (view.getCompleteDialog() != null && view.getCompleteDialog().isShowing() && !activity.isFinishing()) {
                        view.dismissProgressDialog();
                    }
                    view.showProgressDialog();
                }

                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        // The encoded file becomes the input of the merge step, together with the
                        // current music.
                        RecordResult result = new RecordResult();
                        result.setPath(outputPath);
                        // exporter.export also calls onExportStarted, which starts the time-based
                        // progress for the merge phase.
                        exporter.export(playback.getMedia(), result);
                    } else {
                        ToastHelper.show("Video create failed.");
                        if (view.getCompleteDialog() != null && view.getCompleteDialog().isShowing() && !activity.isFinishing()) {
                            view.dismissProgressDialog();
                        }
                    }
                }
            });
            FrameBuilder frameBuilder = new FrameBuilder();
            frameBuilder.setEncoder(videoCreator);
            videoCreator.setTimeline(frameBuilder);
            if (overlays != null && overlays.size() > 0) {
                for (int i = 0; i < overlays.size(); i++) {
                    OverlayInfo overlay = overlays.get(i);
                    SourcedBitmapRenderer renderer = new SourcedBitmapRenderer();
                    // The overlay path is handed to a loader that copies it from the app assets
                    // into the cache directory before decoding.
                    ExternalThumbnailLoader loader = new ExternalThumbnailLoader(overlay.getPath());
                    CachedBitmapSource source = new CachedBitmapSource(memoryCache.getCache(), overlay.getPath(), loader);
                    renderer.setSource(source);
                    android.graphics.Rect rect = new android.graphics.Rect(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom());
                    // Overlays narrower or shorter than 2 pixels are skipped. For example, a 10 by
                    // 1 rect is never added.
                    if (rect.width() > 1 && rect.height() > 1) {
                        renderer.setBounds(rect);
                        renderer.setRotation(overlay.getRotation());
                        frameBuilder.addRenderer(renderer, overlay.getStartMs(), overlay.getEndMs());
                    }
                }
            }
            if (stickers != null && stickers.size() > 0) {
                for (int i = 0; i < stickers.size(); i++) {
                    StickerInfo sticker = stickers.get(i);
                    TextOverlayRenderer renderer = new TextOverlayRenderer();
                    // Unlike overlays, stickers are added whatever their bounds.
                    renderer.setBounds(new android.graphics.Rect(sticker.getLeft(), sticker.getTop(), sticker.getRight(), sticker.getBottom()));
                    renderer.setRotation(sticker.getRotation());
                    renderer.setText(sticker.getText());
                    renderer.setTextSize(sticker.getTextSize());
                    renderer.setColor(sticker.getColor());
                    frameBuilder.addRenderer(renderer, sticker.getStartMs(), sticker.getEndMs());
                }
            }
            // Renderers for overlays and stickers are added before the photo clips, and the
            // closing clip from buildClosingClip is added last.
            frameBuilder.addClips(planner.getClips());
            frameBuilder.addClip(buildClosingClip());
            // durationMs feeds the merge progress estimate in onExportStarted; getDuration()
            // already counts the closing clip.
            durationMs = frameBuilder.getDuration();
            // Encoding runs from here. Progress and the result come back through the listener set
            // above.
            videoCreator.start();
        }
    }

    private void updateProgress(int current, int total) {
        // Encoder progress as a percentage, capped at 100. For example, 45 of 90 gives 50, which
        // becomes 40 once scaled by 0.8 when music is set.
        int progress = (int) ((float) current / total * 100);
        if (progress > 100) {
            progress = 100;
        }
        // With music, encoding fills the first 80% and merging the rest
        if (playback.getMedia() != null) {
            progress = (int) (progress * 0.8f);
        }
        // Updates are dropped unless the dialog opened in onStart is still showing.
        if (view.getCompleteDialog() != null && view.getCompleteDialog().isShowing() && !activity.isFinishing()) {
            view.setExportProgress(progress);
        }
    }

    /**
     * The closing clip fades on the first photo the view returns. With a single photo, createClip
     * leaves the second source null.
     */
    private ClipItem buildClosingClip() {
        FadeAnimation animation = new FadeAnimation();
        List<Photo> viewPhotos = new ArrayList<>();
        viewPhotos.add(view.getPhoto(0));
        return planner.createClip(animation, viewPhotos);
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void onRecordLoaded(String title) {
        if (TextUtils.isEmpty(title)) {
            // An empty title hides the label but keeps its space. onRecordCleared instead removes
            // the label from the layout.
            view.setMusicTitleVisibility(View.INVISIBLE);
        } else {
            view.setMusicTitleVisibility(View.VISIBLE);
            view.setMusicTitle(title);
        }
    }

    @Override
    public void onRecordCleared() {
        view.setMusicTitleVisibility(View.GONE);
    }

    @Override
    public int getPlayButtonVisibility() {
        return view.getPlayButtonVisibility();
    }

    @Override
    public void onExportStarted() {
        // Without music no timed progress is started.
        if (playback.getMedia() == null) {
            return;
        }
        // The merge time is estimated as one tenth of durationMs. For example, 30000 ms gives
        // mergeEstimateMs 3000.
        mergeEstimateMs = (int) (durationMs * 0.1f);
        startTime = System.currentTimeMillis();
        scheduleProgressUpdate();
    }

    // Estimates the merge progress from elapsed time, covering the last 20%
    private void scheduleProgressUpdate() {
        // Each run is posted 100 ms after the last one and schedules the next run itself.
        BackgroundThreadHelper.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Elapsed time is measured against mergeEstimateMs and mapped onto 20 points. For
                // example, 1500 ms elapsed with a step of 3000 gives 10, so the shown progress is
                // 90. If mergeEstimateMs is 0, the float division yields Infinity or NaN, and the
                // int cast turns these into a large value or 0.
                int progress = (int) ((float) (System.currentTimeMillis() - startTime) / mergeEstimateMs * 100 * 0.2f);
                // The estimate starts at 80, where encoding stopped when music is set.
                progress += 80;
                if (progress > 100) {
                    progress = 100;
                }
                if (view.getCompleteDialog() != null && view.getCompleteDialog().isShowing() && !activity.isFinishing()) {
                    view.setExportProgress(progress);
                }
                // Rescheduling stops at 100, or once the dialog is closed, for instance by
                // onExportFinished.
                if (progress < 100 && view.getCompleteDialog() != null && view.getCompleteDialog().isShowing()) {
                    scheduleProgressUpdate();
                }
            }
        }, 100);
    }

    @Override
    public void onExportFinished(boolean success, RecordResult result) {
        if (view.getCompleteDialog() != null && view.getCompleteDialog().isShowing() && !activity.isFinishing()) {
            view.dismissProgressDialog();
        }
        if (success) {
            // The file is registered with FileCleaner before the player opens on it.
            util.record.FileCleaner.register(activity, result.getPath());
            VideoPlayActivity.start(activity, null, result.getPath());
        } else {
            ToastHelper.show("Video create failed, please try later.");
        }
    }

    @Override
    public void release() {
        playback.release();
    }

    /**
     * The asset is copied into the external cache on first use only, and later calls reuse the
     * copy.
     */
    private util.media.MediaItem loadDefaultMusic(String name) {
        File file = new File(activity.getExternalCacheDir(), name);
        if (!file.exists()) {
            FileHelper.copyAsset(name, file, activity.getAssets());
        }
        return new util.media.MediaItem(
                "default", file.getAbsolutePath(), 0);
    }

    @Override
    public int getCurrentPosition() {
        return recorder.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return recorder.isRunning();
    }

    @Override
    public int getDuration() {
        // Sums only the planner's clips, so unlike durationMs it leaves out the closing clip.
        int total = 0;
        List<ClipItem> clips = planner.getClips();
        for (ClipItem clip : clips) {
            total += clip.getDuration();
        }
        return total;
    }

    /**
     * Treats the path as an asset name. Each load copies it to the same relative path under the
     * external cache, then decodes the copy.
     */
    class ExternalThumbnailLoader extends DelegatingBitmapSource {

        public ExternalThumbnailLoader(String path) {
            super(path);
        }

        @Override
        protected Bitmap loadBitmap(String path, int width, int height) {
            File file = new File(AppApplication.getInstance().getExternalCacheDir(), path);
            // The path may contain folders, so parent directories are created before copying.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileHelper.copyAsset(path, file, AppApplication.getInstance().getAssets());
            return super.loadBitmap(file.getAbsolutePath(), width, height);
        }
    }

    @Override
    public void setStickers(List<StickerInfo> infos) {
        stickers = infos;
    }

    /**
     * Binds the base cache to the application context rather than the activity.
     */
    class MemoryBitmapCache extends BitmapCache {
        public MemoryBitmapCache(int capacity) {
            super(AppApplication.getInstance(), capacity);
        }
    }

    @Override
    public void setClipDuration(int clipDurationMs) {
        // Reuses the transitions chosen by the last buildClips or buildRandomClips with a new
        // duration. The list passed in must not be longer than the one those calls built, or
        // transitions.get(i) goes out of range.
        planner.rebuildClips(photos, clipDurationMs);
    }
}
