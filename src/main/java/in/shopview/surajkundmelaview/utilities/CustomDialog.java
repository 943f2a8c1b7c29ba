package in.shopview.surajkundmelaview.utilities;

import android.app.Dialog;
import android.content.Context;

import in.shopview.surajkundmelaview.R;

/**
 * The progress dialog shown while a request or an upload runs.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Style and layout come from resources; the caller shows and dismisses the dialog.
        super(context, R.style.CustomDialog);
        setContentView(R.layout.custom_dialog);
    }
}
