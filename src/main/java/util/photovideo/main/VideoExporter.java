package util.photovideo.main;

import util.media.MediaItem;
import util.photovideo.animation.AnimationProcessor;
import util.record.AudioProcessor;
import util.record.MediaSource;
import util.record.MergeCallback;
import util.record.MergeTask;
import util.record.RecordResult;
import util.record.ToastHelper;
import util.record.VideoEncoder;
import util.record.VideoProcessor;

/**
 * Runs the merge pipeline on an encoded video and reports the outcome to the RecordObserver.
 */
public class VideoExporter {
    private RecordObserver listener;
    private MergeTask pipeline;
    private String outputName;

    public VideoExporter(RecordObserver listener) {
        this.listener = listener;
    }

    public void export(MediaItem selection, RecordResult result) {
        // onExportStarted is called before the pipeline starts, so the observer can begin its
        // merge progress right away.
        listener.onExportStarted();
        if (selection == null) {
            // With no selection, no earlier title names the output.
            outputName = null;
            buildPipeline(selection, result);
        } else {
            outputName = selection.getTitle();
            buildPipeline(selection, result);
        }
    }


    private void buildPipeline(MediaItem selection, RecordResult result) {
        pipeline = new MergeTask();
        pipeline.setCallback(new MergeCallback() {
            @Override
            public void onMergeFinished(MediaSource source, Exception e, RecordResult newResult, String outputPath) {
                // The reference is cleared before the listener is notified, whether the merge
                // failed or succeeded.
                pipeline = null;
                if (e != null) {
                    e.printStackTrace();
                    ToastHelper.show("Video create failed");
                    // On failure the observer gets a null result, so onExportFinished must not
                    // read it when success is false.
                    listener.onExportFinished(false, null);
                } else {
                    listener.onExportFinished(true, newResult);
                }
            }
        });
        // The video and audio processors are added only when music is selected. The encoder and
        // animation processors are always added.
        if (selection != null) {
            pipeline.addProcessor(new VideoProcessor());
            pipeline.addProcessor(new AudioProcessor());
        }
        RecordResult processedResult = new RecordResult(result.getPath(), selection);
        pipeline.addProcessor(new VideoEncoder())
                .addProcessor(new AnimationProcessor()).start(processedResult, outputName);
    }
}
