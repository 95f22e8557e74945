package strand.app.img_editer;

import android.content.DialogInterface;

class TextCancelListener implements DialogInterface.OnCancelListener
{

    TextCancelListener() //constructor
	{
		//don't need to do anything
	}

    public void onCancel(DialogInterface dialog)
	{
    	// Cancelling stores an empty string rather than the null set before the dialog opened.
    	ImageEditTools.pendingText = "";
	}
}
