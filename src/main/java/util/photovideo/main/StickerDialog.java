/*
 * Dialog for entering sticker text. The field can be prefilled with setContent; Cancel just
 * dismisses, and OK dismisses and then passes the field's text to the listener set by setListener.
 */
package util.photovideo.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.photomusicvideotools.videomaker.R;

public class StickerDialog extends Dialog {
    private EditText contentEdit;
    private TextView cancelButton;
    private TextView okButton;

    private OnConfirmListener listener;

    public StickerDialog(Context context) {
        super(context , R.style.CommonDialogStyle);

        init();
    }

    private void init(){
        initViews();
        initListeners();
    }

    private void initViews(){
        setContentView( R.layout.sticker_dialog );

        contentEdit = ( EditText ) findViewById(R.id.content);
        cancelButton = ( TextView ) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( isShowing() )
                    dismiss();
            }
        });
        okButton = ( TextView ) findViewById(R.id.ok);
        okButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismiss comes before the callback; with no listener set, the entered text is
                // dropped.
                if ( isShowing() )
                    dismiss();

                // The listener receives the field's Editable from getText, not a String.
                if (listener != null)
                    listener.onConfirm(contentEdit.getText());
            }
        });
    }

    private void initListeners(){

    }

    public void setContent( CharSequence text ){
        contentEdit.setText( text );
        // The cursor goes to the end of the new text; text must not be null, since length() is
        // called on it.
        contentEdit.setSelection( text.length() );
    }

    public void setListener(OnConfirmListener listener) {
        // A new listener replaces any earlier one; null turns confirmation into a plain dismiss.
        this.listener = listener;
    }

    public interface OnConfirmListener{
        void onConfirm( CharSequence content );
    }
}
