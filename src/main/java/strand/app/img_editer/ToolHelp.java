/*
 * Maps a touch point to a help message for the editor's controls and shows it in a dialog.
 * showHelpAt tests the point against the static button arrays of ToolButtons, LayerButtons,
 * EffectButtons and EditToolbar, and the layer items through LayerStore. The first hit becomes a
 * numeric help id, which is passed to getHelpText. getHelpText picks one of two texts by
 * AppSettings.languageIndex, each written as a title and a body joined by '@', and showHelpAt
 * splits that into the dialog's title and message. A touch on the help button itself ends help
 * mode through the shared helpActive flag instead of showing a dialog.
 */
package strand.app.img_editer;

import android.app.AlertDialog;
import android.graphics.Paint;

/**
 * Has only static members, so the help flag and both methods are shared by every caller.
 */
public class ToolHelp{
/**
 * Shared help-mode flag; it starts false, and in this class it is only ever set back to false,
 * when the help button at ToolButtons.buttons[6] is touched.
 */
public static Boolean helpActive=false;
/**
 * Returns the '@'-separated title and body for a help id. Ids are grouped by tens: 1-6 for the top
 * tool buttons, 11-16 for layer controls, 21-28 for repair effects and 31-37 for drawing tools,
 * matching the values showHelpAt assigns. An id with no case, such as 0, 7 or 29, falls through
 * the switch and returns the empty string.
 */
public static String getHelpText(int id){
	String out="";
	// Index 0 selects the first text of each pair; every other index, including out-of-range ones,
	// gets the English text.
	int lang=AppSettings.languageIndex;
	switch(id){
	// Each text puts the title before its single '@' and the body after it, with \n for line
	// breaks. A second '@' in a body would cut the message at that point, because showHelpAt shows
	// only the second part of the split.
	case 1://move cur image
		out=(lang==0)
			?"移動@選択中の画像の移動。\n他の画像に変えたい時は、レイヤーか画像をタッチしてください。\n選択中のレイヤーは、枠が赤くなります。"
			:"MOVE@Move the currently selected image.\nIf you want to change to another image, please touch the image or layer.\nSelected layer, the frame will turn red.";
		
	break;
	case 2://show or hide the drawing tools
		out=(lang==0)
			?"表示の切り替え@描画ツールの表示/非表示を切り替えます。"
			:"SHOW/HIDE@Shows / hides the drawing tool.";
	break;
	case 3://show or hide the repair
		out=(lang==0)
			?"表示の切り替え@修正ツールの表示/非表示を切り替えます。"
			:"SHOW/HIDE@Shows / hides the repair tools.";
	break;
	case 4://show or hide a layer
		out=(lang==0)
			?"表示の切り替え@レイヤーの表示/非表示を切り替えます。"
			:"SHOW/HIDE@Show / hide a layer.";
	break;
	case 5://undo
		out=(lang==0)
			?"戻す@一つ前の状態に戻します。\n戻せる回数は、本体Menuボタンから変更できます。\n変更すると、現在の戻せる状態はクリアされます。"
			:"UNDO@Return to the previous state.\nThe number of times the back, you can change the Menu button from the main body.\nIf you do, return the current state is cleared.";
	break;
	case 6://redo
		out=(lang==0)
			?"やり直す@一つ後の状態に戻します。\n戻せる回数は、本体Menuボタンから変更できます。\n変更すると、現在の戻せる状態はクリアされます。"
			:"REDO@Returned to the state after one.\nThe number of times the back, you can change the Menu button from the main body.\nIf you do, return the current state is cleared.";
	break;
	case 11://save the layer
		out=(lang==0)
			?"レイヤー保存@選択中のレイヤーを保存します。(PNG形式)\n削除はギャラリーなどから直接削除してください。"
			:"SAVE LAYER@Save the selected layer. Format (PNG)\nPlease remove deleted directly from the galleries.";
	break;
	case 12://new layer
		out=(lang==0)
			?"新規レイヤー@新しいレイヤーを作成します。\n(最大9レイヤーまで)"
			:"NEW LAYER@Create a new layer.\n(Up to a maximum layer 9)";
	break;
	case 13://open layer
		out=(lang==0)
			?"写真を開く@カメラ等で保存済みの写真を新規レイヤーで取り込みます。\n(最大9レイヤーまで)"
			:"OPEN@Captured in a new layer of the saved photo camera or the like.\n(Up to a maximum layer 9)";
	break;
	case 14://copy layer
		out=(lang==0)
			?"レイヤーコピー@選択中のレイヤーを、新規レイヤーを作成して複製します。\n(最大9レイヤーまで)"
			:"COPY@Duplicated to create a new layer and the selected layer.\n(up to a maximum layer 9)";
	break;
	case 15://delete the layer
		out=(lang==0)
			?"レイヤー削除@選択中のレイヤーを削除します。\n保存されているデータは削除されません。\nデータの削除はギャラリーなどから直接削除してください。"
			:"DELETE@Delete the selected layer.\nDoes not delete the data that is stored.\nDelete the data directly from the galleries, please delete.";
	break;
	case 16://the item to select layer item
		out=(lang==0)
			?"レイヤーアイテム@9枚まで同時に開くことができ、タッチすると選択することができます。\n選択中のレイヤーを再度タッチすると、そのレイヤーの表示/非表示を切り替えれます。\nまた、スライドすることで、上下を入れ替えることができ、上に行くほど前面に出てきます。"
			:"LAYER ITEM@Choose to open at the same time can be up to nine, and then touch.\nTouch again and the selected layer will show / hide the layer.\nIn addition, you can slide, you can swap the top and bottom, I come to the front as it goes on.";
	break;
	case 21://range select
		out=(lang==0)
			?"範囲選択@選択中のレイヤーを、範囲選択して、切り取り/削除します。"
			:"RANGE@Select the range, the selected layer, we cut or removed.";
	break;
	case 22://auto delete the surrounding approx color
		out=(lang==0)
			?"自動消去@選択中のレイヤーから、色を選んで、その周囲の近似色を消去します。"
			:"AUTO DELETE@From the selected layer, choose the color, I will erase the approximate color of its surroundings.";
	break;
	case 23://delete the approx color
		out=(lang==0)
			?"近似色消去@選択中のレイヤーから、色を選んで、画像全体の近似色を消去します。"
			:"APPROXIMATE COLOR DELETE@From the selected layer, choose the color, I will erase the approximate color of the entire image.";
	break;
	case 24://layer synthesis
		out=(lang==0)
			?"レイヤー合成@選択中のレイヤーを、現在表示されているレイヤーを合成して1枚にした画像に置き換えます。\nフレーム画像は合成されません。"
			:"SYNTHESIS@replace the images are combined to a single layer that is currently displayed, the selected layer.\nImage frame is not synthesized.";
	
	break;
	case 25://free shape
		out=(lang==0)
			?"自由変形@選択中の画像の4隅の四角をタッチして変形させます。\nタッチして青くしてから、画面内をタッチ＆スライドで移動します。\n複数の角を選択することも可能です。\n選択していない時は、画像を移動させることができます。\n4隅以外をタッチすると選択を解除できます。\n基本的に、変形後に自由変形以外を行うと、拡大率がリセットされます。"
			:"SHAPE@You deform touch the four corners of the square of the selected image.\nFrom the blue touch, I touch & slide to move around the screen.\nIt is also possible to select more than one angle.\nWhen not selected, you can move the image.\nYou can cancel the selection by touching the outside corners.\nBasically, other than the free transform and perform after deformation, the magnification is reset.";
	
	break;
	case 26://rotate
		out=(lang==0)
			?"回転@選択中のレイヤーを、スライド・90度回転で回転させます。"
			:"ROLL@Rotated at 90 degrees or slide, the selected layer.";
	break;
	case 27://bright
		out=(lang==0)
			?"明るさ@選択中のレイヤーの、明るさ・コントラスト・透明度を変更します。"
			:"BRIGHT@Change the selected layer, transparency, contrast, brightness.";
	break;
	case 28://color
		out=(lang==0)
			?"色調補正@選択中のレイヤーの色合いを変更します。"
			:"COLOR COMPENSATION@Change the hue of the selected layer.";
	break;
	case 31://pen
		out=(lang==0)
			?"ペン@選択中のレイヤーに線を引きます。\nファイルを読み込んだレイヤーでは、綺麗に線が引けませんが、拡大率が保持されるので、写真の修整が可能です。\n\t\t新規レイヤーで作成したレイヤー上では、綺麗に線を引くことが可能ですが、拡大率は保持されません。"
			:"PEN@Draw a line in the selected layer.\nIn the Layers reading the file, but not close to clean line, enlargement ratio will be maintained, it is possible to enhance photos.\nOn a layer that you created in the new layer, draw a line that neatly is possible, but the magnification is not retained.";
	
	break;
	case 32://dropper
		out=(lang==0)
			?"スポイト&ペン@色パレットの左下か、色の無いものを選択すると、スポイトモードになり、画像の色を取得できます。\n取得した色は、色パレットに順番に保存されます。\nいっぱいになると、古い色から消えていきます。\n色を選択した場合は、ペンツールと同様です。"
			:"DROPPER@Or the lower left corner of the color palette, and select the one with no color, become dropper mode, you can get the color of the image.\nThe color obtained is stored in order in the color palette.\nBecomes full, I will disappear from the old color.\nIf you select a color, it is similar to the pen tool.";
	
	break;
	case 33://eraser
		out=(lang==0)
			?"消しゴム@選択中のレイヤーを部分的に消去することができます。"
			:"ERASER@Partially erase the selected layer.";
	break;
	case 34://blur selected layer pixels
		out=(lang==0)
			?"ぼかし@選択中のレイヤーをぼかします。\n大きさを選んで、タッチ&スライドで、範囲内をぼかします。"
			:"BLUR@Blur the selected layer.\nChoose the size, touch & slide, I blur in the range.";
	break;
	case 35://stamp in image
		out=(lang==0)
			?"スタンプ@選択中のレイヤーにスタンプを押します。\nスタンプの種類をタッチして、スタンプ・大きさを選択します。\n拡大率は保持されません。"
			:"STAMP@Stamped the selected layer.\nTouch the type of stamp, we select the size stamp.\nMagnification ratio is not preserved.";
	
	break;
	case 36://insert the text
		out=(lang==0)
			?"文字入れ@選択中のレイヤーに文字を入力します。\n改行も可能です。\n文字を入力後、色・サイズ・位置を決定します。\n2本指での拡大縮小で、画像そのものの大きさを変更できます。\n拡大率は保持されません。"
			:"TEXT@Enter a character in the selected layer.\nLine break is also possible.\nAfter entering the text, I will determine the location, size, color.\nIn the scaling of two fingers, you can change the size of the image itself.\nMagnification ratio is not preserved.";
	
	break;
	case 37://frame and back color select
		out=(lang==0)
			?"フレーム@フレームと背景色を選んで表示します。\nフレームを選択すると、位置・フレームサイズ・画像サイズを変更できます。\n角をタッチして青くしてから画面内をタッチ＆スライドで移動します。\n選択していない時は、画像を移動させることができます。\n4隅以外をタッチすると選択を解除できます。\n2本指での拡大縮小で、画像そのものの大きさを変更できます。\nこの変更は、元に戻す/やり直すには反映されません。\n本体Menuボタンからの合成して保存の時のみ、フレームも合成され保存されます。"
			:"FRAME@Choose the background color and the display frame.\nWhen you select a frame, you can change the image size, position and frame size.\nI will go with a touch screen and slide in from the blue touch the corner\nWhen not selected, you can move the image.\nYou can cancel the selection by touching the outside corners.\nIn the scaling of two fingers, you can change the size of the image itself.\nThis change is not reflected undo / redo.\nOnly when the save is saved frame is also synthesized by the synthesis of Menu button from the main body.";
	break;
	}
	return out;
}
//*******************************************************************
//show the help
//*******************************************************************
public static void showHelpAt(float px,float py){
	// Divisor base for the text size below: cl*8+1 gives 25, so a base dimension of 1000 yields a
	// text size of 40.
	final int cl=3;

	// 0 means no help. It stays 0 when the touch hits the help button or no known control, so no
	// dialog appears.
	int helpIndex=0;
	// The help button is tested first, and with onTouchDown rather than contains, so touching it
	// leaves help mode: the flag is cleared and the button's selected and pressed states are
	// reset.
	if	(ToolButtons.buttons[6].onTouchDown(px,py)){
		ToolHelp.helpActive=false;
		ToolButtons.buttons[6].selected=false;
		ToolButtons.buttons[6].pressed=false;
	}
	else if	(ToolButtons.buttons[0].contains(px,py)){ //move tool
		helpIndex=1;
	}
	else if	(ToolButtons.buttons[1].contains(px,py)){ //show / hide the drawing tools
		helpIndex=2;
	}
	else if	(ToolButtons.buttons[2].contains(px,py)){ //show / hide the repair tools
		helpIndex=3;
	}
	else if	(ToolButtons.buttons[3].contains(px,py)){ //show / hide a layer
		helpIndex=4;
	}
	else if	(ToolButtons.buttons[4].contains(px,py)){ //undo
		helpIndex=5;
	}
	else if(ToolButtons.buttons[5].contains(px,py)){ //redo
		helpIndex=6;
	}
	else if	(LayerButtons.layerButtons[1].contains(px,py)){ //new layer
		helpIndex=12;
	}
	
	else if	(LayerButtons.layerButtons[2].contains(px,py)){ //open the photo file
		helpIndex=13;
	}
	else if	(LayerButtons.layerButtons[3].contains(px,py)){ //copy a layer
		helpIndex=14;
	}
	else if	(LayerButtons.layerButtons[4].contains(px,py)){ //delete a layer
		helpIndex=15;
	}
	
	else if	(LayerButtons.layerButtons[0].contains(px,py)){ // save a layer
		helpIndex=11;
	}
	else if	(LayerStore.findHandleAt(px,py)>=0){  //the item to select layer item
		helpIndex=16;
	}
	else if	(EffectButtons.buttons[0].contains(px,py)){//range select
		helpIndex=21;
	}
	else if	(EffectButtons.buttons[5].contains(px,py)){//rotate
		helpIndex=26;
	}
	else if	(EffectButtons.buttons[6].contains(px,py)){ //bright
		helpIndex=27;
	}
	else if	(EffectButtons.buttons[7].contains(px,py)){ //color adjust
		helpIndex=28;
	}
	else if	(EffectButtons.buttons[1].contains(px,py)){ //auto delete in the cur layer
		helpIndex=22;
	}
	else if	(EffectButtons.buttons[2].contains(px,py)){ //delete the cur layer approx colors
		helpIndex=23;
	}
	else if	(EffectButtons.buttons[3].contains(px,py)){ //layer composition
		helpIndex=24;
	}
	else if	(EffectButtons.buttons[4].contains(px,py)){ //free transform
		helpIndex=25;
	}
	else if	(EditToolbar.toolButtons[0].contains(px,py)){ //pen
		helpIndex=31;
	}
	else if	(EditToolbar.toolButtons[1].contains(px,py)){ //dropper
		helpIndex=32;
	}
	else if	(EditToolbar.toolButtons[2].contains(px,py)){ //eraser
		helpIndex=33;
	}
	else if	(EditToolbar.toolButtons[3].contains(px,py)){ //blur selected layer
		helpIndex=34;
	}
	else if	(EditToolbar.toolButtons[4].contains(px,py)){ //stamp
		helpIndex=35;
	}
	else if	(EditToolbar.toolButtons[5].contains(px,py)){ //insert the text
		helpIndex=36;
	}
	else if	(EditToolbar.toolButtons[6].contains(px,py)){ //choice frame
		helpIndex=37;
	}
	// Only a positive id reaches getHelpText, so a touch on the help button or on empty space
	// never builds a dialog.
	if	(helpIndex>0){
		String msg=ToolHelp.getHelpText(helpIndex);
		if(msg!=null){
			// split cuts at every '@': part 0 becomes the dialog title and part 1 the message.
			String[] msgAry=msg.split("@");
			// Both title and body must exist. A text without any '@' splits into a single part, so
			// nothing is shown.
			if(msgAry!=null&&msgAry.length>=2&&msgAry[0]!=null&&msgAry[1]!=null){
				Paint paint=new Paint();
				paint.setAntiAlias(true);
				paint.setARGB(255,255,255,255 );
				// baseHeight/25 is used when the screen is wider than tall or square, and
				// baseWidth/25 when it is taller than wide. The two tests are exact complements,
				// so exactly one of them sets the size.
				if(ImageEditUtil.screenWidth>=ImageEditUtil.screenHeight) {
					paint.setTextSize(ImageEditUtil.baseHeight/(cl*8+1));
				}
				if(ImageEditUtil.screenWidth<ImageEditUtil.screenHeight) {
					paint.setTextSize(ImageEditUtil.baseWidth/(cl*8+1));
				}
				// The builder is created with ImageEditUtil.context, so that context must be set
				// before help is shown. The "OK" button label is fixed and does not follow
				// languageIndex.
				AlertDialog.Builder builder =new AlertDialog.Builder(ImageEditUtil.context);
				builder.setTitle(msgAry[0]);
				builder.setMessage(msgAry[1]);
				builder.setPositiveButton("OK", new NoOpClickListener());
				builder.setOnCancelListener(new NoOpCancelListener());
				builder.show();
			}
		}
	}
}
}
