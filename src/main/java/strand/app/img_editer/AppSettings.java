/*
 * Builds and drives a settings menu of eight buttons stacked in a FrameLayout, keeps the menu's
 * shared static state (language, back key mode, visibility, help request), and writes bitmaps or
 * raw bytes to external storage as JPEG or PNG. addButtons must run before refreshLabels or
 * setMenuVisible, because both use the static button fields it fills. setMenuVisible(true)
 * relabels the buttons from languageIndex, then enables or disables saving from the key task's
 * result code. The save helpers prefix the external storage root, write the file, and register
 * only newly created files with MediaStore.
 */
package strand.app.img_editer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AppSettings {
	static Button languageButton;
	static Button undoButton;
	static Button backKeyButton;
	static Button helpButton;
	static Button newButton;
	static Button saveButton;
	static Button linkButton;
	static Button exitButton;
	/**
	 * Holds the last argument passed to setMenuVisible.
	 */
	static Boolean visible = false;
	/**
	 * Set by HelpClickListener; nothing in this class clears it.
	 */
	static Boolean helpRequested = false;
	/**
	 * 0 selects the Japanese labels and 1 the English ones in refreshLabels; any other value
	 * leaves the labels as they were.
	 */
	static int languageIndex = 0;
	/**
	 * 0 labels the back key option as hiding; every other value labels it as exit.
	 */
	static int backKeyState = 0;
	static Boolean measureMemory = false;
	
	/**
	 * Resolves folderPath under the external storage root and calls writeJpeg with the filename as
	 * title, the current time in milliseconds as date taken and no byte source, so bitmap must not
	 * be null. For folderPath "Pics" the directory becomes root + "/Pics".
	 */
	public static Uri saveJpeg(ContentResolver resolver, Bitmap bitmap, 
			 String folderPath, String filename){
		long dateTaken = System.currentTimeMillis();
		String title = filename;
		folderPath = Environment.getExternalStorageDirectory().toString() + "/" + folderPath;
		return writeJpeg(resolver, title, dateTaken, folderPath, filename, bitmap, null);
	}

	/**
	 * Writes bitmap as JPEG at quality 100 to directory/filename, or the raw source bytes when
	 * bitmap is null, creating the directory first. Returns a MediaStore URI only for a newly
	 * created file; overwriting an existing file, a false result from createNewFile, or any
	 * IOException returns null.
	 */
	public static Uri writeJpeg( ContentResolver resolver, String title, long date,
            String directory, String filename, Bitmap bitmap, byte[] source ){
		Uri uri = null;
		String path = directory + "/" + filename;
		try{
			File dir = new File(directory);
			if( !dir.exists() ){
				// The result of mkdirs is not checked; if the directory is still missing, the file
				// calls below throw IOException and null is returned.
				dir.mkdirs();
			}
			File file = new File( path );
			if( file.exists() ){
				// An existing file is overwritten in place and is not inserted into MediaStore
				// again, so uri stays null on this path.
				try( OutputStream outStream = new FileOutputStream( file ) ){
					if( bitmap != null ) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					else outStream.write(source);
				}
			}
			else{
				if( file.createNewFile() ){
					try( OutputStream outStream = new FileOutputStream( file ) ){
						if( bitmap != null ) bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						else outStream.write(source);
					}
					// 7 is only the initial capacity; five columns are put, and the raw "_data"
					// column carries the absolute file path.
					ContentValues values = new ContentValues( 7 );
					values.put( MediaStore.Images.Media.TITLE, title );
					values.put( MediaStore.Images.Media.DISPLAY_NAME, filename );
					values.put( MediaStore.Images.Media.DATE_TAKEN, date );
					values.put( MediaStore.Images.Media.MIME_TYPE, "image/jpeg" );
					values.put( "_data", path );
					uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} 
			}
		} catch( FileNotFoundException e ){
		} catch( IOException e ){
		}
		return uri;
	}

	/**
	 * Sets every button's text for the current languageIndex. The language button's caption mixes
	 * the two languages: Japanese mode shows "Language：日本語" and English mode "言語：English". The
	 * undo label shows UndoHistory.capacity, prefixed with "(SD) " when UndoHistory.isExternal is
	 * set, for example "Undo cache：(SD) 5".
	 */
	public static void refreshLabels(){
		switch(languageIndex){
		case 0://ja
			helpButton.setText("WEB説明ページ");
			languageButton.setText("Language："+"日本語");
			if(!UndoHistory.isExternal){
				undoButton.setText("元に戻せる回数："+UndoHistory.capacity);
			}
			else{
				undoButton.setText("元に戻せる回数："+"(SD) "+UndoHistory.capacity);
			}
			saveButton.setText("合成して保存する");
			newButton.setText("新規作成");
			linkButton.setText("リンク");
			exitButton.setText("終了する");
			if(backKeyState == 0){
				backKeyButton.setText("Backキー："+"非表示");
			}
			else{
				backKeyButton.setText("Backキー："+"終了");
			}
			break;
		case 1://en
			helpButton.setText("Web how to use");
			languageButton.setText("言語："+"English");
			if(!UndoHistory.isExternal){
				undoButton.setText("Undo cache："+UndoHistory.capacity);
			}
			else{
				undoButton.setText("Undo cache："+"(SD) "+UndoHistory.capacity);
			}
			saveButton.setText("Save to synthesize");
			newButton.setText("New create");
			linkButton.setText("Link");
			exitButton.setText("Exit");
			if(backKeyState == 0){
				backKeyButton.setText("Back key："+"Invisible");
			}
			else{
				backKeyButton.setText("Back key："+"Exit");				
			}
			break;
		}		
	}
	
	/**
	 * Creates the eight buttons hidden, each 2/3 of the screen width by 1/10 of its height,
	 * centred horizontally, each with its own click listener. Integer math multiplies before
	 * dividing, so 720 wide gives 480. Top margins on a 1280-pixel-high screen are 0, 128, 256,
	 * 384, then 576, 704, 896, 1024, leaving a 64-pixel gap above the save button.
	 */
	public static void addButtons(FrameLayout layout){
		helpButton = new Button(ImageEditUtil.context);
    	helpButton.setVisibility(Button.INVISIBLE);
		FrameLayout.LayoutParams params = 
			new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight /10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = 0;
		layout.addView(helpButton, params);
		helpButton.setOnClickListener(new HelpClickListener());
		languageButton = new Button(ImageEditUtil.context);
    	languageButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 3/30;
		layout.addView(languageButton, params);
		languageButton.setOnClickListener(new LanguageClickListener());
		undoButton = new Button(ImageEditUtil.context);
    	undoButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 6/30;
		layout.addView(undoButton, params);
		undoButton.setOnClickListener(new UndoCountDialog());
		backKeyButton = new Button(ImageEditUtil.context);
		backKeyButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 9/30;
		layout.addView(backKeyButton, params);
		backKeyButton.setOnClickListener(new BackKeyDialog());
		saveButton = new Button(ImageEditUtil.context);
    	saveButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 9/20;
		layout.addView(saveButton, params);
		saveButton.setOnClickListener(new SaveDialog());
		newButton = new Button(ImageEditUtil.context);
    	newButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 11/20;
		layout.addView(newButton, params);
		newButton.setOnClickListener(new ClearDialog());		
		linkButton = new Button(ImageEditUtil.context);
    	linkButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 14/20;
		layout.addView(linkButton, params);
		linkButton.setOnClickListener(new BannerToggleListener());
		exitButton = new Button(ImageEditUtil.context);
    	exitButton.setVisibility(Button.INVISIBLE);
		params = new FrameLayout.LayoutParams(ImageEditUtil.screenWidth * 2/3, ImageEditUtil.screenHeight/10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		params.topMargin = ImageEditUtil.screenHeight * 16/20;
		layout.addView(exitButton, params);
		exitButton.setOnClickListener(new ExitDialog());
	}
	
	/**
	 * Stores vis in visible and shows or hides all eight buttons together. Showing relabels first,
	 * so the texts follow the current languageIndex, backKeyState and undo settings.
	 */
	public static void setMenuVisible(Boolean vis){
		visible = vis;
		int act;
		if(visible){
			refreshLabels();
			helpButton.setVisibility(Button.VISIBLE);
	    	languageButton.setVisibility(Button.VISIBLE);
	    	undoButton.setVisibility(Button.VISIBLE);
	    	backKeyButton.setVisibility(Button.VISIBLE);
	    	saveButton.setVisibility(Button.VISIBLE);
	    	newButton.setVisibility(Button.VISIBLE);
	    	linkButton.setVisibility(Button.VISIBLE);
	    	exitButton.setVisibility(Button.VISIBLE);
	    	// Result code 1 enables saving and EffectButtons.buttons[3]; any other code disables
	    	// saving. EffectButtons.buttons[3] is never turned off here.
	    	act = ImageEditUtil.keyTask.getResultCode();
	    	if(act == 1){
	    		saveButton.setEnabled(true);
	    		EffectButtons.buttons[3].enabled = true;
	    	}
	    	else if(act == 0 || act == 2){
	    		// key not fetched yet: fetch it again
	    		saveButton.setEnabled(false);
	    		// A new task replaces the old one and is started; this method reads its result
	    		// code only on a later call, so saving stays disabled while the menu stays shown.
	    		ImageEditUtil.keyTask = new KeyFetchTask(ImageEditUtil.context);
	    		ImageEditUtil.keyTask.execute(new String[] { "http://keys.example/app/img_editer_key.txt", "UTF-8" });	    		
	    	}
	    	else{
	    		saveButton.setEnabled(false);
	    	}
		}
    	else{
    		helpButton.setVisibility(Button.INVISIBLE);
        	languageButton.setVisibility(Button.INVISIBLE);
        	undoButton.setVisibility(Button.INVISIBLE);
        	backKeyButton.setVisibility(Button.INVISIBLE);
        	saveButton.setVisibility(Button.INVISIBLE);
        	newButton.setVisibility(Button.INVISIBLE);
        	linkButton.setVisibility(Button.INVISIBLE);
        	exitButton.setVisibility(Button.INVISIBLE);
    	}		
	}
	/**
	 * Same steps as saveJpeg, but calls writePng.
	 */
	public static Uri savePng(ContentResolver resolver, Bitmap bitmap, 
			 String folderPath, String filename){
		long dateTaken = System.currentTimeMillis();
		String title = filename;
		folderPath = Environment.getExternalStorageDirectory().toString() + "/" + folderPath;
		return writePng(resolver, title, dateTaken, folderPath, filename, bitmap, null);
	}

	/**
	 * Same steps as writeJpeg with PNG compression and an image/png MIME type; the quality of 100
	 * has no effect because PNG is lossless.
	 */
	public static Uri writePng( ContentResolver resolver, String title, long date,
            String directory, String filename, Bitmap bitmap, byte[] source ){
		Uri uri = null;
		String path = directory + "/" + filename;
		try{
			File dir = new File(directory);
			if( !dir.exists() ){
				dir.mkdirs();
			}
			File file = new File( path );
			if( file.exists() ){
				try( OutputStream outStream = new FileOutputStream( file ) ){
					if( bitmap != null ) bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					else outStream.write(source);
				}
			}
			else{
				if( file.createNewFile() ){
					try( OutputStream outStream = new FileOutputStream( file ) ){
						if( bitmap != null ) bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
						else outStream.write(source);
					}
					ContentValues values = new ContentValues( 7 );
					values.put( MediaStore.Images.Media.TITLE, title );
					values.put( MediaStore.Images.Media.DISPLAY_NAME, filename );
					values.put( MediaStore.Images.Media.DATE_TAKEN, date );
					values.put( MediaStore.Images.Media.MIME_TYPE, "image/png" );
					values.put( "_data", path );
					uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} 
			}
		} catch( FileNotFoundException e ){
		} catch( IOException e ){
		}
		return uri;
	}	

	/**
	 * Ensures PhotoEditerData and its PhotoEditerTmp and PhotoEditerUndo subfolders exist under
	 * the external storage root; mkdirs also creates missing parents.
	 */
	public static void createFolders(){
		File folder = new File(Environment.getExternalStorageDirectory().toString()+"/"+"PhotoEditerData");
		if( !folder.exists() ){
			folder.mkdirs();
		}
		folder = new File(Environment.getExternalStorageDirectory().toString()+"/"+"PhotoEditerData/PhotoEditerTmp");
		if( !folder.exists() ){
			folder.mkdirs();
		}
		folder = new File(Environment.getExternalStorageDirectory().toString()+"/"+"PhotoEditerData/PhotoEditerUndo");
		if( !folder.exists() ){
			folder.mkdirs();
		}
		// An empty .nomedia file makes the Android media scanner skip the undo folder.
		// createNewFile returns false when the file already exists, so repeat calls leave it as it
		// is; only an IOException is logged.
		File temp = new File(Environment.getExternalStorageDirectory().toString()+"/"+"PhotoEditerData/PhotoEditerUndo"+"/.nomedia");
		try{
			temp.createNewFile();
		} catch(IOException e){
			e.printStackTrace();
		}
	}
}
