/*
 * Full-screen recording screen. It reads an optional media item, whose audio sets the clip length,
 * builds a camera view, and drives the record and stop controls from the camera's state callbacks.
 * With media, the audio plays and a countdown stops recording when its duration runs out, then the
 * clip goes through video and audio processors before encoding. Without media, the camera records
 * its own sound and the clip only goes through the encoder. The recording flag stays true from
 * stop until the result arrives, so onResume does not rebuild the camera meanwhile.
 */
package util.record;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

import java.io.File;

import util.BackgroundThreadHelper;
import util.ffmpeg.MediaApi;
import util.ffmpeg.MediaInfo;
import util.media.MediaItem;
import util.media.VideoPlayActivity;
import util.utils.Logger;

public class RecordActivity extends FragmentActivity implements RecorderManager.RecorderListener,
        VideoRecorderCallback, CameraViewCallback {

	private ViewGroup recordContainer;
	private String outputPath;
	private CameraView cameraView;
	/**
	 * Clip length in ms, taken from the media's audio; a value below 1 means unknown, and the
	 * first player progress report fills it in.
	 */
	private long maxDurationMs;
	private MediaItem mediaModel;
	private RecorderManager recorderManager;
	private View waitView, timeLapseView, stopButton, recordButton, switchButton;
	private RecordProgressView progressView;
	private String sourcePath;
	private TextView titleView;
	private MergeTask mergeTask;
	private RecyclerView filterList;
	private View filterPanel, filterButton;
	private RecordPlayer musicPlayer;
	private MediaInfo audioInfo;
	private String tempDir;
    /**
     * Updated from RecorderManager through setOrientation and pushed into the camera view on each
     * configuration change.
     */
    private boolean portrait = true;
	private boolean faceFront = true;
	/**
	 * True from pressing stop until onRecordDone is handled, not while the camera is actually
	 * recording; onRecordDone ignores results while it is false.
	 */
	private boolean recording;
	private Handler handler;
	private Runnable autoStopTask;
	/**
	 * Kept so that a rebuilt camera view starts with the last chosen filter.
	 */
	private FilterType filterType = DefaultFilter.INSTANCE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The media must be read before RecorderManager and the views are built, because setMedia()
		// below depends on it.
		readMediaFromIntent();
		handler = BackgroundThreadHelper.getMainHandler();
		recorderManager = new RecorderManager(getApplicationContext(), portrait);
		recorderManager.setRecorderListener(this);
		setContentView(R.layout.activity_record);
		bindViews();
		
		// setMedia() sets the title, so bindViews must have run first.
		setMedia(mediaModel);
		waitView = findViewById(R.id.wait_container);
		
		// The Intent_Filter action, sent by launchFilter, opens the filter panel 100 ms after the
		// layout is built.
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("Intent_Filter")) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							filterShow(null);
						}
					}, 100);
				}
			}
		}
	}

	/**
	 * Builds a new output path in the temp directory for each camera view; if the path cannot be
	 * created or its folder is missing, the user is told and the activity finishes.
	 */
	private void prepareOutputFile() {
		tempDir = FileStorage.getTempDir();
		try {
			outputPath = FileStorage.createOutputPath(tempDir);
		} catch (Exception e) {
			ToastHelper.show("Please check your sd card, and grant us permission ");
			e.printStackTrace();
			finish();
			return;
		}
		File outputDir = new File(outputPath).getParentFile();
		if (!outputDir.exists()) {
			ToastHelper.show("Please check your sd card, and grant us permission");
			finish();
		}
	}
	
	private void startCameraView() {
		// Detaching the listeners first keeps the old view from reporting into this activity after
		// it is removed.
		if (cameraView != null) {
			cameraView.setCameraViewCallback(null);
			cameraView.setVideoRecorderCallback(null);
			recordContainer.removeView(cameraView);
		}
		prepareOutputFile();
		cameraView = (CameraView) LayoutInflater.from(this).inflate(R.layout.record_camera_view, recordContainer, false);
		
		// Index 0 places the camera beneath the container's other children, such as the progress
		// bar.
		recordContainer.addView(cameraView, 0);
		cameraView.setPortrait(portrait);
		cameraView.setFaceFront(faceFront);
		cameraView.setCameraViewCallback(this);
		cameraView.setVideoRecorderCallback(this);
		// configure comes after the setters so that the camera it later opens uses this facing and
		// orientation.
		cameraView.configure(new CameraConfig(outputPath, filterType));
		switchButton.setVisibility(View.VISIBLE);
		filterButton.setVisibility(View.VISIBLE);
		timeLapseView.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		recordContainer = (ViewGroup) findViewById(R.id.record_container);
		progressView = (RecordProgressView) recordContainer.findViewById(R.id.progress);
		progressView.reset();
		progressView.setVisibility(View.GONE);
		recordButton = findViewById(R.id.record_button);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.VISIBLE);
				onRecordClick();
			}
		});
		
		stopButton = findViewById(R.id.record_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});
		
		stopButton.setVisibility(View.GONE);
		timeLapseView = findViewById(R.id.time_lapse);
		
		switchButton = findViewById(R.id.camera_switch);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCamera();
				
			}
		});
		
		filterPanel = findViewById(R.id.filter_select);
		filterList = (RecyclerView) filterPanel.findViewById(R.id.filter_container);
		setupFilterList();
		
		filterButton = findViewById(R.id.filter_switch);
		filterHide(null);
		
		// The controls stay hidden until onStateChanged reports a ready preview.
		stopButton.setVisibility(View.INVISIBLE);
		switchButton.setVisibility(View.INVISIBLE);
		filterButton.setVisibility(View.INVISIBLE);
	}
	
	private void switchCamera() {
		if (cameraView != null) {
			faceFront = !faceFront;
			cameraView.setFaceFront(faceFront);
			// Hiding and then showing the preview destroys and recreates the GL surface, which
			// closes the camera and reopens it with the new facing.
			cameraView.hidePreview();
			cameraView.showPreview();
		}
	}
	
	private void setupFilterList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		filterList.setLayoutManager(layoutManager);
		final FilterAdapter adapter = new FilterAdapter(getApplicationContext(), FilterAdapter.TYPES[0]);
		filterList.setAdapter(adapter);
		adapter.setFilterSelectListener(new FilterAdapter.FilterSelectListener() {
			@Override
			public void onFilterSelected(FilterType type) {
				adapter.notifyDataSetChanged();
				// The choice is stored so that camera views built later, for example on the next
				// resume, start with it.
				filterType = type;
				if (cameraView != null) {
					((RecordCameraView) cameraView).setFilter(type);
				}
				filterHide(null);
			}
		});
	}
	
	private void readMediaFromIntent() {
		Intent intent = getIntent();
		try {
			// A missing or wrong extra leaves mediaModel null, which makes this a plain recording
			// with camera audio.
			mediaModel = (MediaItem) intent.getSerializableExtra("MediaModel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh camera view is built on every resume unless a stop is still waiting for its
		// result.
		recorderManager.start();
		startCameraIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		recorderManager.stop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mergeTask != null) {
			mergeTask.cancel();
			mergeTask = null;
		}
		cancelAutoStop();
		stopMusic();
		deleteTempFiles();
	}
	
	private void startCameraIfNeeded() {
		if (!recording) {
			startCameraView();
		}
	}
	
	private void deleteTempFiles() {
		// Temp files are removed on a worker thread, keeping the file deletion off the main
		// thread.
		BackgroundThreadHelper.postToWorker(new Runnable() {
			@Override
			public void run() {
				try {
					File file = FileStorage.getTempDirectory(null);
					FileCleaner.deleteFiles(file.getAbsolutePath(), false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void cancelAutoStop() {
		if (autoStopTask != null) {
			// Removing the pending runnable stops a cancelled countdown from calling stopRecording
			// later; the progress bar is reset as well.
			handler.removeCallbacks(autoStopTask);
			autoStopTask = null;
		}
		progressView.setProgress(0);
		progressView.setVisibility(View.GONE);
	}
	
	private void stopRecording() {
		timeLapseView.setVisibility(View.GONE);
		cancelAutoStop();
		recordButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		// Marks a stop as pending; onRecordDone acts only while this is true, and onRecordFinished
		// clears it.
		recording = true;
		showWaitIndicator();
		stopMusic();
		// save=true asks the recorder to keep the file, and the outcome arrives through
		// onRecordDone.
		cameraView.stopRecording(true);
	}
	
	private void onRecordFinished(boolean success) {
		recording = false;
		hideWaitIndicator();
		if (!success) {
			showRecordFailed();
		} else {
			File file = new File(outputPath);
			// A file of 20 KB (20480 bytes) or less counts as a failed recording and is not
			// merged.
			if (file.exists() && file.length() > 20 * 1024) {
				mergeAndSave();
			} else {
				showRecordFailed();
			}
		}
	}
	
	private void showRecordFailed() {
		ToastHelper.show("Record failed");
	}
	
	private void startRecording() {
		// RecorderManager is stopped for the recording and started again in onResume.
		recorderManager.stop();
		switchButton.setVisibility(View.GONE);
		filterButton.setVisibility(View.GONE);
		// The camera records its own sound only when there is no media; with media, audio is
		// handled by the merge.
		cameraView.startRecording(mediaModel == null);
	}
	
	private void startTimedRecording() {
		// Runs once the recorder is ready; with media, the audio restarts from the beginning
		// together with the countdown.
		if (mediaModel != null) {
			stopMusic();
			startMusic(sourcePath);
			startCountdown();
		}
	}
	
	private void startCountdown() {
		// 开始倒计时
		if (autoStopTask == null && maxDurationMs >= 1) {
			autoStopTask = new Runnable() {
				@Override
				public void run() {
					// Cleared before stopRecording so that cancelAutoStop does not try to remove a
					// task that has already run.
					autoStopTask = null;
					stopRecording();
				}
			};
			handler.postDelayed(autoStopTask, maxDurationMs);
			progressView.setVisibility(View.VISIBLE);
			progressView.animateProgress(1, (int) maxDurationMs);
		}
	}
	
	private void showWaitIndicator() {
		waitView.setVisibility(View.VISIBLE);
	}
	
	private void hideWaitIndicator() {
		waitView.setVisibility(View.INVISIBLE);
	}
	
	// ----------------------------------------------------------------
	// merge video and audio
	// ----------------------------------------------------------------

	private void mergeAndSave() {
		showWaitIndicator();
		mergeTask = new MergeTask();
		mergeTask.setCallback(new MergeCallback() {
			@Override
			public void onMergeFinished(MediaSource source, Exception error, RecordResult result, String tag) {
				// Cleared first so that onDestroy does not cancel a task that has already
				// finished.
				mergeTask = null;
				hideWaitIndicator();
				if (error != null) {
					error.printStackTrace();
					ToastHelper.show("Fail when merge audio.");
				} else {
					onVideoSaved(result);
				}
			}
		});
		RecordResult result = new RecordResult(outputPath, mediaModel);
		// The video and audio processors run only when media was given; a plain recording only
		// goes through the encoder.
		if (mediaModel != null) {
			mergeTask.addProcessor(new VideoProcessor());
			mergeTask.addProcessor(new AudioProcessor());
		}
		mergeTask.setEncoder(new VideoEncoder()).start(result, sourcePath);
	}
	
	private void onVideoSaved(RecordResult recordResult) {
		ToastHelper.show("Saved in videos");
		FileCleaner.scanFile(this, recordResult.getPath());
		Logger.log("preview video:" + recordResult.getPath());
		VideoPlayActivity.start(this, null, recordResult.getPath());
		finish();
	}
	
    @Override
	public void onBackPressed() {
		// Back first closes an open filter panel; only a second press leaves the screen.
		if (filterPanel.getVisibility() == View.VISIBLE) {
			filterHide(null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The View argument is not read, so code callers pass null.
	 */
	public void filterHide(View view) {
		recordButton.setVisibility(View.VISIBLE);
		filterPanel.setVisibility(View.GONE);
		filterButton.setVisibility(View.VISIBLE);
	}

	public void filterShow(View view) {
		recordButton.setVisibility(View.INVISIBLE);
		filterPanel.setVisibility(View.VISIBLE);
		filterButton.setVisibility(View.GONE);
	}

	public void setMedia(MediaItem model) {
		this.mediaModel = model;
		if (mediaModel != null) {
			loadMedia(mediaModel);
			titleView.setText(mediaModel.getTitle());
		} else {
			titleView.setText("");
		}
	}
	
	private void loadMedia(MediaItem mediaModel) {
		sourcePath = mediaModel.getPath();
		loadAudioDuration(mediaModel, sourcePath);
    }
    
    private void loadAudioDuration(MediaItem mediaModel, String path) {
    	audioInfo = new MediaApi().getAudioInfo(path);
		if (audioInfo != null) {
			// Converts the duration from seconds to ms: 12.5 becomes 12500.
			maxDurationMs = (long) (audioInfo.getDuration() * 1000.0);
		} else {
			// Without readable audio info, the item's own duration is used as it is; if that is
			// not positive, maxDurationMs stays 0 and startMusic fills it in later.
			if (mediaModel.getDuration() > 0) {
				maxDurationMs = mediaModel.getDuration();
			}
		}
	}
	
	private void startMusic(String path) {
		musicPlayer = new RecordPlayer(path);
		musicPlayer.setListener(new ProgressListener() {
			@Override
			public void onProgress(int msLeft) {
				// Fills in only an unknown duration: the first progress report sets maxDurationMs
				// to the time left, for example 30000 ms, and starts the countdown; later reports
				// do nothing.
				if (maxDurationMs < 1) {
					maxDurationMs = msLeft;
					startCountdown();
				}
			}
		});
		musicPlayer.start();
	}
	
	private void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer = null;
		}
	}
	
	@Override
	public void onStateChanged(boolean previewReady, boolean recording) {
		// Three cases. With neither flag set the camera is closed, so every control hides and any
		// countdown and music stop. With only the preview ready, record, switch and filter show.
		// While recording, only stop shows.
		if (!previewReady && !recording) {
			recordButton.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			filterButton.setVisibility(View.INVISIBLE);
			filterPanel.setVisibility(View.INVISIBLE);
			cancelAutoStop();
			stopMusic();
		} else if (previewReady && !recording) {
			recordButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			filterButton.setVisibility(View.VISIBLE);
		} else if (recording) {
			recordButton.setVisibility(View.INVISIBLE);
			stopButton.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			filterButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCameraError(Exception e) {
		// A busy camera makes it try the other facing; errors other than these two types are
		// ignored.
		if (e instanceof CameraBusyException) {
			switchCamera();
		} else if (e instanceof CameraOpenException) {
			ToastHelper.show("Open camera failed, please try later");
			finish();
		}
	}

	public static void launch(Context context, MediaItem mediaModel) {
		Intent i = new Intent(context, RecordActivity.class);
		i.putExtra("MediaModel", mediaModel);
		context.startActivity(i);
	}

    public static void launchWithoutMedia(Context context) {
        Intent i = new Intent(context, RecordActivity.class);
        context.startActivity(i);
    }

	public static void launchFilter(Context context) {
		Intent i = new Intent(context, RecordActivity.class);
		i.setAction("Intent_Filter");
		context.startActivity(i);
	}

    private void onRecordClick() {
		// Taps are ignored while the preview is not ready or a recording is already running.
		if (cameraView.isPreviewReady() && !cameraView.isRecording()) {
			startRecording();
    	}
    }

	@Override
	public void onReadyToRecord() {
		// The camera view forwards this from its recorder.
		timeLapseView.setVisibility(View.VISIBLE);
		startTimedRecording();
	}
	
	@Override
	public void onRecordDone(boolean success) {
		// Results that arrive when no stop is pending are dropped.
		if (recording) {
			onRecordFinished(success);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (cameraView != null) {
			// Reapplies the orientation last reported by RecorderManager; the camera view ignores
			// it when it has not changed.
			cameraView.setPortrait(portrait);
		}
	}
	
	@Override
	public void setOrientation(int orientation) {
		// Called by RecorderManager; portrait is read from it before the activity's orientation is
		// requested.
		portrait = recorderManager.isPortrait();
		setRequestedOrientation(orientation);
	}

}
