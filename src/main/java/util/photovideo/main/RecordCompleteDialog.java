/*
 * Full-screen progress dialog for export. The constructor sets its layout and shows 0%, and
 * setProgress rewrites the label as the percent followed by a percent sign, e.g. 42 shows 42%.
 */
package util.photovideo.main;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

public class RecordCompleteDialog extends Dialog {
    private TextView progressText;

    public RecordCompleteDialog(Context context) {
        super(context , R.style.FullScreenDialogStyle);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.record_complete_dialog);

        progressText = ( TextView ) findViewById(R.id.progress);

        setProgress(0);
    }

    public void setProgress(int percent) {
        progressText.setText( percent + "%" );
    }
}
