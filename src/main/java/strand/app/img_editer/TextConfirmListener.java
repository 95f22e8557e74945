/*
 * Copies the EditText's text into the shared ImageEditTools.pendingText on click; TouchHandler
 * registers it as the text dialog's OK button.
 */
package strand.app.img_editer;

import android.content.DialogInterface;
import android.widget.EditText;

class TextConfirmListener implements DialogInterface.OnClickListener
{
    private final EditText input;

    TextConfirmListener( EditText new_input )
    {
        input = new_input;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    	ImageEditTools.pendingText = input.getText().toString();
    }
}
