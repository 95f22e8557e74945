/*
 * Handles exit-dialog clicks: a which value of 0 ends the process with System.exit(0); any other
 * value only cancels the dialog.
 */
package strand.app.img_editer;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener
{
	
	final ExitDialog parent;
 
	ExitOnClickListener(ExitDialog parent) //constructor
	{
		this.parent = parent;
	}
	
    @Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch( which )
		{
			case 0:
				System.exit(0);
			break;
		}
		dialog.cancel();
	}
    
}
