package strand.app.img_editer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/* =========================================================================
 *   キャンバス描画スレッド
 * ========================================================================= */
class EditorSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {

    // ---------- インスタンス --------------------------------------------------
    final Img_editerActivity activity;

    // ---------- コンストラクタ ------------------------------------------------
    public EditorSurfaceView(Img_editerActivity parentActivity, Context ctx) {
        super(ctx);
        // The activity supplies rootLayout, the backgroundThread run flag, pendingTask,
        // startActivity and pickImage. It is the only instance state this view keeps; everything
        // else is read from static fields.
        activity = parentActivity;

        SurfaceHolder holder = getHolder();
        // Registering this view as the callback lets surfaceCreated and surfaceDestroyed start and
        // stop the loop thread.
        holder.addCallback(this);
        // The surface buffer is fixed to the screen size held in ImageEditUtil, so drawing code can
        // use those numbers as canvas bounds.
        holder.setFixedSize(ImageEditUtil.screenWidth, ImageEditUtil.screenHeight);
        // The loop reads touch state from TouchHandler's static fields, not from events passed
        // into this class.
        setFocusable(true);
        // The holder is published through ImageEditUtil so that code outside this view can reach the
        // surface.
        ImageEditUtil.surfaceHolder = holder;
    }

    // ---------- SurfaceHolder.Callback ---------------------------------------
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // 入力欄をいったん外して配置し直す
        activity.rootLayout.removeView(EditToolbar.inputField);
        
        // レイアウト設定
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                        ImageEditUtil.screenWidth * 2 / 3,
                        ImageEditUtil.screenHeight / 10);
        // The input field is two thirds of the screen wide and a tenth of it tall, centred
        // horizontally with its top a third of the way down. On a 1080 by 1920 screen that gives a
        // 720 by 192 box whose top sits 640 pixels down.
        lp.gravity    = Gravity.CENTER_HORIZONTAL;
        lp.leftMargin = 0;
        lp.topMargin  = ImageEditUtil.screenHeight / 3;
        // The field was removed from rootLayout just before this, so addView does not break
        // Android's rule that a view may have only one parent. That rule would otherwise throw on
        // a second surfaceCreated.
        activity.rootLayout.addView(EditToolbar.inputField, lp);
        
        // バックグラウンドスレッド開始
        activity.backgroundThread = new Thread(this);
        // The field is assigned before start, so the new thread's first loop check finds itself
        // there and keeps running. A loop left over from an earlier surface now sees a different
        // thread and leaves after its current pass.
        activity.backgroundThread.start();
        // The activity also keeps this view, as a Runnable, in pendingTask.
        activity.pendingTask = this;
    }

    /**
     * Nothing is recomputed when the surface changes, because drawing uses the fixed screen size
     * set in the constructor.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // 何もしない
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the field ends run at its next loop check. The thread is not joined, so this
        // callback returns while a pass may still be running. The draw step tests the field for
        // null before it locks a canvas.
        activity.backgroundThread = null;
    }

    // ---------- メインループ --------------------------------------------------
    @Override
    public void run() {
        // activity.backgroundThread doubles as the run flag. Any code that sets it to null, or a
        // new surface that starts another loop in it, ends this loop after the current pass.
        while (activity.backgroundThread == Thread.currentThread()) {

            /* ---------- ページ表示要求 ------------------------------- */
            if (AppSettings.helpRequested) {
                // The request flag is cleared first, so the page opens once per request.
                AppSettings.helpRequested = false;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // languageIndex 0 selects helpUrlEn, and any other value selects helpUrlJa.
                if (AppSettings.languageIndex == 0) {
                    intent.setData(Uri.parse(ImageEditUtil.helpUrlEn));
                } else {
                    intent.setData(Uri.parse(ImageEditUtil.helpUrlJa));
                }
                activity.startActivity(intent);
                // Opening the page stops this loop by clearing the run flag and breaking out. A
                // new loop starts only when surfaceCreated runs again.
                activity.backgroundThread = null;
                break;
            }

            /* ---------- タッチ処理 ------------------------------- */
            if (TouchHandler.moved) {
                // moved is cleared before the update is handled, so each touch update is acted on
                // in exactly one pass. An update that arrives during the pass sets the flag again
                // and is handled in the next one.
                TouchHandler.moved = false;
                // These local copies fix the point for the tap tests and for some of the stroke
                // branches. Several other branches read TouchHandler.currentX and currentY
                // directly instead.
                float currentX = TouchHandler.currentX;
                float currentY = TouchHandler.currentY;

                // While ToolHelp.helpActive is set, a touch update is consumed here with no
                // effect, but the draw step still runs on every pass.
                if (!ToolHelp.helpActive) {

                    /* ===== 二本指操作になったら描きかけを取り消す ===== */
                    if (TouchHandler.pinching) {

                        /* ---- ペンツール ---- */
                        if (PenPanel.drawing) {
                            // On a pinch, each tool that has a stroke in progress clears its flag
                            // and gets its layer bitmap back from the snapshot taken at press. The
                            // stroke is discarded without an undo entry.
                            PenPanel.drawing = false;
                            // findLayerIndex maps LayerStore.selectedIndex to a slot in the layers
                            // array. A negative result, or a null snapshot, leaves the layer as it
                            // is.
                            int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                            if (li >= 0 && PenPanel.savedBitmap != null) {
                                // copy with true gives the layer a mutable bitmap of its own, so
                                // later drawing does not alter the snapshot. Only the bitmap is
                                // restored here: savedOffsetX, savedOffsetY, savedScale and
                                // savedMesh are not applied.
                                LayerStore.layers[li].bitmap =
                                        PenPanel.savedBitmap.copy(
                                                Bitmap.Config.ARGB_8888, true);
                            }
                        }
                        /* ---- 筆線ツール ---- */
                        if (StrokeToolPanel.isPressed) {
                            // The stroke tool keeps its in-progress state in isPressed rather than
                            // drawing, and its snapshot is restored the same way.
                            StrokeToolPanel.isPressed = false;
                            int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                            if (li >= 0 && StrokeToolPanel.savedBitmap != null) {
                                LayerStore.layers[li].bitmap =
                                        StrokeToolPanel.savedBitmap.copy(
                                                Bitmap.Config.ARGB_8888, true);
                            }
                        }
                        /* ---- 太さピッカーツール ---- */
                        if (PenWidthPicker.drawing) {
                            // The width picker's cancelled stroke is restored from its own
                            // snapshot.
                            PenWidthPicker.drawing = false;
                            int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                            if (li >= 0 && PenWidthPicker.savedBitmap != null) {
                                LayerStore.layers[li].bitmap =
                                        PenWidthPicker.savedBitmap.copy(
                                                Bitmap.Config.ARGB_8888, true);
                            }
                        }
                        /* ---- 幅パネルツール ---- */
                        if (WidthPanel.drawing) {
                            // The width panel is the last tool with a snapshot to restore. The
                            // stamp's touching flag is then cleared so a pinch does not commit a
                            // stamp on release.
                            WidthPanel.drawing = false;
                            int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                            if (li >= 0 && WidthPanel.savedBitmap != null) {
                                LayerStore.layers[li].bitmap =
                                        WidthPanel.savedBitmap.copy(
                                                Bitmap.Config.ARGB_8888, true);
                            }
                        }
                        /* ---- スタンプツール ---- */
                        StampToolbar.touching = false;

                    } else if (TouchHandler.dragged && !TouchHandler.touching) {

                        /* ===== ドラッグ終了 ===== */
                        if (LayerButtons.selectedIndex >= 0 && LayerButtons.pressedIndex >= 0) {
                            // A drag that ends with both LayerButtons.selectedIndex and
                            // pressedIndex at 0 or above records an undo entry of kind 3. The
                            // entry holds the selected index mapped through findLayerIndex, the
                            // raw pressed index, and the alpha of the layer at the pressed index.
                            // Resetting both indexes to -1 afterwards keeps a second release from
                            // pushing the entry again.
                            UndoHistory.pushState(3,
                                    LayerStore.findLayerIndex(LayerButtons.selectedIndex),
                                    LayerButtons.pressedIndex,
                                    null, 0, 0, 0,
                                    LayerStore.layers[
                                            LayerStore.findLayerIndex(LayerButtons.pressedIndex)
                                    ].paint.getAlpha(),
                                    null);
                            LayerButtons.selectedIndex = -1;
                            LayerButtons.pressedIndex    = -1;
                        }
                        // Clearing dragged and every grab flag means the next press starts over
                        // with fresh hit tests in the press branch.
                        TouchHandler.dragged       = false;
                        EditToolbar.touchHit= false;
                        LayerButtons.layerTouched = false;
                        ToolButtons.selected   = false;
                        EffectButtons.selected   = false;

                    } else if (TouchHandler.dragged && TouchHandler.touching) {

                        /* ===== 要素ドラッグ移動 ===== */
                        if (EditToolbar.touchHit) {
                            // The grab flags are tested in a fixed order, so only the first one
                            // set moves: the toolbar, then the layer panel, then the selected
                            // layer cell, then the tool buttons, then the effect buttons, and last
                            // the selected layer itself. After each applied delta resetStartPoint
                            // runs, so the next pass measures from the point just used.
                            EditToolbar.dragToolbar(TouchHandler.getDeltaX(),
                                                        TouchHandler.getDeltaY());
                            EditToolbar.clearPressed();
                            TouchHandler.resetStartPoint();

                        } else if (LayerButtons.layerTouched) {
                            LayerButtons.moveLayers(TouchHandler.getDeltaX(),
                                                       TouchHandler.getDeltaY());
                            // After the layer panel moves, its buttons' pressed state is cleared.
                            LayerButtons.clearPressed();
                            TouchHandler.resetStartPoint();

                        } else if (LayerButtons.selectedIndex >= 0) {
                            // A selected layer cell with the panel itself not grabbed is slid by
                            // the delta instead.
                            LayerButtons.slideSelection(TouchHandler.getDeltaX(),
                                                       TouchHandler.getDeltaY());
                            LayerButtons.clearPressed();
                            TouchHandler.resetStartPoint();

                        } else if (ToolButtons.selected) {
                            // The tool-button bar and the effect-button bar move the same way as
                            // the toolbar, each clearing its own pressed state.
                            ToolButtons.moveButtons(TouchHandler.getDeltaX(),
                                                  TouchHandler.getDeltaY());
                            ToolButtons.clearPressed();
                            TouchHandler.resetStartPoint();

                        } else if (EffectButtons.selected) {
                            EffectButtons.moveButtons(TouchHandler.getDeltaX(),
                                                     TouchHandler.getDeltaY());
                            EffectButtons.clearPressed();
                            TouchHandler.resetStartPoint();

                        } else if (ToolButtons.buttons[0].selected) {
                            /* 選択レイヤー移動 */
                            if (LayerStore.moveLayer(LayerStore.selectedIndex,
                                    TouchHandler.getDeltaX(), TouchHandler.getDeltaY())) {
                                // The start point is reset only when moveLayer reports that it
                                // applied the move. A refused delta therefore keeps growing: with
                                // a start x of 100, a refused move to 105 is followed by an offer
                                // of 15 when the finger reaches 115.
                                TouchHandler.resetStartPoint();
                            }
                        }

                    } else if (PenPanel.drawing && !TouchHandler.touching) {
                        /* ===== ペンツール確定 ===== */
                        PenPanel.drawing = false;
                        // A null savedBitmap means no snapshot was taken at press. The stroke is
                        // then applied through the pen paint, and no undo entry with a bitmap is
                        // pushed.
                        if (PenPanel.savedBitmap == null) {
                            ImageEditTools.applyPathStroke(PenPanel.paint);
                        } else {
                            // If the selected layer no longer resolves at release, the snapshot
                            // stays in savedBitmap and no entry is pushed.
                            int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                            if (li >= 0) {
                                ImageEditTools.cropToContent(li, null);
                                // The undo entry is kind 0. It carries the pre-stroke bitmap, the
                                // saved offsetX, offsetY and scale, the layer alpha, and the mesh
                                // values. The layer is cropped to its content before the entry is
                                // pushed.
                                UndoHistory.pushState(0,
                                        li, LayerStore.selectedIndex,
                                        PenPanel.savedBitmap,
                                        PenPanel.savedOffsetX, PenPanel.savedOffsetY,
                                        PenPanel.savedScale,
                                        LayerStore.layers[li].paint.getAlpha(),
                                        PenPanel.savedMesh);
                            }
                        }

                    } else if (StrokeToolPanel.isPressed && !TouchHandler.touching) {
                        /* ===== 筆線ツール確定 ===== */
                        if (StrokeToolPanel.colorIndex == 0) {
                            // With colour slot 0 this tool paints nothing. Release only records the
                            // selected colour when its index is not 0, and ends the press.
                            if (StrokeToolPanel.sampledColor != 0) {
                                StrokeToolPanel.addRecentColor(StrokeToolPanel.sampledColor);
                                // The stroke path is discarded only when a colour was actually
                                // sampled.
                                TouchHandler.strokePath = null;
                                StrokeToolPanel.isPressed = false;
                            } else {
                                StrokeToolPanel.isPressed = false;
                            }
                        } else {
                            StrokeToolPanel.isPressed = false;
                            // needsSnapshot is reset here as well. The next press sets it true
                            // again before any snapshot test.
                            StrokeToolPanel.needsSnapshot = false;
                            // Release for a colour slot above 0 mirrors the pen tool: a null
                            // savedBitmap means no snapshot was taken, and a path stroke is
                            // applied instead.
                            if (StrokeToolPanel.savedBitmap == null) {
                                ImageEditTools.applyPathStroke(StrokeToolPanel.paint);
                            } else {
                                int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                                if (li >= 0) {
                                    ImageEditTools.cropToContent(li, null);
                                    UndoHistory.pushState(0,
                                            li, LayerStore.selectedIndex,
                                            StrokeToolPanel.savedBitmap,
                                            StrokeToolPanel.savedOffsetX, StrokeToolPanel.savedOffsetY,
                                            StrokeToolPanel.savedScale,
                                            LayerStore.layers[li].paint.getAlpha(),
                                            StrokeToolPanel.savedMesh);
                                }
                            }
                        }

                    } else if (PenWidthPicker.drawing && !TouchHandler.touching) {
                        /* ===== 太さピッカーツール確定 ===== */
                        PenWidthPicker.drawing = false;
                        // Release crops the layer and pushes a kind 0 undo entry from the snapshot
                        // and the saved offsetX, offsetY and scale.
                        int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                        // savedBitmap is passed without a null test. The press branch sets drawing
                        // only after copying the layer bitmap, so drawing being true means a
                        // snapshot was taken.
                        if (li >= 0) {
                            ImageEditTools.cropToContent(li, null);
                            UndoHistory.pushState(0,
                                    li, LayerStore.selectedIndex,
                                    PenWidthPicker.savedBitmap,
                                    PenWidthPicker.savedOffsetX, PenWidthPicker.savedOffsetY,
                                    PenWidthPicker.savedScale,
                                    LayerStore.layers[li].paint.getAlpha(),
                                    PenWidthPicker.savedMesh);
                        }

                    } else if (WidthPanel.drawing && !TouchHandler.touching) {
                        /* ===== 幅パネルツール確定 ===== */
                        WidthPanel.drawing = false;
                        // The width panel has the same invariant: drawing becomes true only after
                        // its snapshot has been taken.
                        int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                        if (li >= 0) {
                            ImageEditTools.cropToContent(li, null);
                            UndoHistory.pushState(0,
                                    li, LayerStore.selectedIndex,
                                    WidthPanel.savedBitmap,
                                    WidthPanel.savedOffsetX, WidthPanel.savedOffsetY,
                                    WidthPanel.savedScale,
                                    LayerStore.layers[li].paint.getAlpha(),
                                    WidthPanel.savedMesh);
                        }

                    } else if (StampToolbar.touching && !TouchHandler.touching) {
                        /* ===== スタンプツール確定 ===== */
                        StampToolbar.touching  = false;
                        // The stamp is applied by runOverlayTool when the finger lifts. Setting
                        // the anchor back to -1 makes the next press place it at the new touch
                        // point.
                        ImageEditTools.runOverlayTool();
                        StampToolbar.stampX = -1;
                        StampToolbar.stampY = -1;

                    } else if (TouchHandler.touching) {

                        /* ---------- 押下時 ---------- */

                        /* ---- ツールボタン押下 ---- */
                        if (ToolButtons.hitTest(TouchHandler.currentX, TouchHandler.currentY)) {
                            // These five hit tests run in this order, and the first that reports a
                            // hit takes the press. Its point becomes the start point for any drag
                            // that follows, which the drag branch handles.
                            TouchHandler.resetStartPoint();

                        } else if (LayerButtons.hitLayerButton(TouchHandler.currentX,
                                                             TouchHandler.currentY)) {
                            TouchHandler.resetStartPoint();

                        } else if (LayerButtons.hitCell(TouchHandler.currentX,
                                                         TouchHandler.currentY)) {
                            TouchHandler.resetStartPoint();

                        } else if (EditToolbar.hitTest(TouchHandler.currentX,
                                                          TouchHandler.currentY)) {
                            TouchHandler.resetStartPoint();

                        } else if (EffectButtons.hitTest(TouchHandler.currentX,
                                                        TouchHandler.currentY)) {
                            TouchHandler.resetStartPoint();

                        /* ---- ペンボタン選択 → ペンツール起動 ---- */
                        } else if (EditToolbar.toolButtons[0].selected) {

                            if (!PenPanel.drawing) {
                                // drawing is set on the first pass of a press. Later passes
                                // take the else branch and only extend the stroke. A snapshot is
                                // taken only when the layer's kind is 0. savedOffsetX, savedOffsetY
                                // and savedScale then hold the layer's offsetX, offsetY and scale,
                                // and savedMesh holds its mesh, so the undo entry on
                                // release can restore them.
                                PenPanel.drawing = true;
                                PenPanel.active = false;
                                int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                                // Only a layer whose kind is 0 is painted by the pen. For any
                                // other kind, or for no selected layer, the press branch below
                                // records no snapshot.
                                if (li >= 0 && LayerStore.layers[li].kind == 0) {
                                    PenPanel.savedBitmap =
                                            LayerStore.layers[li].bitmap.copy(
                                                    Bitmap.Config.ARGB_8888, true);
                                    PenPanel.savedOffsetX = LayerStore.layers[li].offsetX;
                                    PenPanel.savedOffsetY = LayerStore.layers[li].offsetY;
                                    PenPanel.savedScale = LayerStore.layers[li].scale;
                                    PenPanel.savedMesh = LayerStore.layers[li].getMesh();
                                    // A distorted layer has its mesh baked in before painting, so
                                    // strokes land in the layer's own untransformed pixels. The
                                    // saved mesh lets undo put the distortion back.
                                    if (LayerStore.layers[li].isDistorted()) {
                                        LayerStore.layers[li].fitToScreen();
                                    }
                                    /* 最初の点を即描画 */
                                    PenPanel.brushX = TouchHandler.currentX;
                                    // The brush point sits screenHeight/8 above the finger, which
                                    // is 240 pixels on a 1920-pixel-tall screen. The segment start
                                    // is shifted by the same amount, so both ends of each segment
                                    // share the offset.
                                    PenPanel.brushY = TouchHandler.currentY - ImageEditUtil.screenHeight / 8;
                                    // Each call draws one segment from the last start point to the
                                    // brush point. resetStartPoint then makes this touch point the
                                    // start of the next segment, so the segments join into one
                                    // line.
                                    ImageEditTools.paintStroke(TouchHandler.startX,
                                            TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                            PenPanel.brushX, PenPanel.brushY,
                                            PenPanel.strokeWidth,
                                            PenPanel.paint.getColor());
                                    TouchHandler.resetStartPoint();
                                } else {
                                    // With no snapshot, later passes of this press paint nothing.
                                    // The release branch then sees savedBitmap null and falls back
                                    // to applyPathStroke.
                                    PenPanel.savedBitmap = null;
                                }

                            } else {
                                // Move passes paint only when the press took a snapshot. Otherwise
                                // the finger is followed without drawing until release.
                                if (PenPanel.savedBitmap != null) {
                                    PenPanel.brushX = TouchHandler.currentX;
                                    PenPanel.brushY = TouchHandler.currentY - ImageEditUtil.screenHeight / 8;
                                    ImageEditTools.paintStroke(TouchHandler.startX,
                                            TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                            PenPanel.brushX, PenPanel.brushY,
                                            PenPanel.strokeWidth,
                                            PenPanel.paint.getColor());
                                    TouchHandler.resetStartPoint();
                                }
                            }

                        /* ---- 筆線ボタン選択 → 筆線ツール起動 ---- */
                        } else if (EditToolbar.toolButtons[1].selected) {

                            if (!StrokeToolPanel.isPressed) {
                                // ペンボタン押下 → 描画開始
                                StrokeToolPanel.isPressed = true;
                                // needsSnapshot is set true here so the block below takes the snapshot
                                // in this same pass when the layer's kind is 0. savedOffsetX,
                                // savedOffsetY and savedScale hold offsetX, offsetY and scale.
                                StrokeToolPanel.isActive  = false;
                                StrokeToolPanel.needsSnapshot = true;

                                // With colour slot 0 the press only sets isPressed. Nothing is
                                // drawn, and the release branch handles the sampled colour.
                                if (StrokeToolPanel.colorIndex > 0) {
                                    int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                                    if (li >= 0 && LayerStore.layers[li].kind == 0) {
                                        if (StrokeToolPanel.needsSnapshot) {
                                            StrokeToolPanel.needsSnapshot = false;
                                            StrokeToolPanel.savedBitmap =
                                                    LayerStore.layers[li].bitmap.copy(
                                                            Bitmap.Config.ARGB_8888, true);
                                            StrokeToolPanel.savedOffsetX = LayerStore.layers[li].offsetX;
                                            StrokeToolPanel.savedOffsetY = LayerStore.layers[li].offsetY;
                                            StrokeToolPanel.savedScale = LayerStore.layers[li].scale;
                                            StrokeToolPanel.savedMesh = LayerStore.layers[li].getMesh();
                                            if (LayerStore.layers[li].isDistorted()) {
                                                LayerStore.layers[li].fitToScreen();
                                            }
                                        }
                                        StrokeToolPanel.brushX = TouchHandler.currentX;
                                        StrokeToolPanel.brushY = TouchHandler.currentY - ImageEditUtil.screenHeight / 8;
                                        ImageEditTools.paintStroke(TouchHandler.startX,
                                                TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                                StrokeToolPanel.brushX, StrokeToolPanel.brushY,
                                                StrokeToolPanel.strokeWidth,
                                                StrokeToolPanel.paint.getColor());
                                        TouchHandler.resetStartPoint();
                                    } else {
                                        // With no usable layer at press, savedBitmap is null and
                                        // needsSnapshot stays true. The move branch can then take
                                        // the snapshot later, and it does not check the layer's
                                        // kind.
                                        StrokeToolPanel.savedBitmap = null;
                                    }
                                }

                            } else {
                                // 描画中 → 筆線描画
                                if (StrokeToolPanel.colorIndex > 0) {
                                    // Move passes use the local copy of the touch point taken at
                                    // the top of the pass.
                                    StrokeToolPanel.brushX = currentX;
                                    StrokeToolPanel.brushY = currentY - ImageEditUtil.screenHeight / 8;
                                    // If no snapshot was taken at press, needsSnapshot is still true,
                                    // so the snapshot is taken on the first moving pass instead,
                                    // once a layer is selected.
                                    if (StrokeToolPanel.needsSnapshot
                                            && LayerStore.findLayerIndex(LayerStore.selectedIndex) >= 0) {
                                        int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                                        StrokeToolPanel.needsSnapshot = false;
                                        StrokeToolPanel.savedBitmap =
                                                LayerStore.layers[li].bitmap.copy(
                                                        Bitmap.Config.ARGB_8888, true);
                                        StrokeToolPanel.savedOffsetX = LayerStore.layers[li].offsetX;
                                        StrokeToolPanel.savedOffsetY = LayerStore.layers[li].offsetY;
                                        StrokeToolPanel.savedScale = LayerStore.layers[li].scale;
                                        StrokeToolPanel.savedMesh = LayerStore.layers[li].getMesh();
                                        if (LayerStore.layers[li].isDistorted()) {
                                            LayerStore.layers[li].fitToScreen();
                                        }
                                    }
                                    // The segment is painted on every move pass with a colour slot
                                    // above 0, even while needsSnapshot is still waiting for a
                                    // selected layer.
                                    ImageEditTools.paintStroke(TouchHandler.startX,
                                            TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                            StrokeToolPanel.brushX, StrokeToolPanel.brushY,
                                            StrokeToolPanel.strokeWidth,
                                            StrokeToolPanel.paint.getColor());
                                    TouchHandler.resetStartPoint();
                                }
                            }

                        /* ---- 太さピッカーボタン選択 ---- */
                        } else if (EditToolbar.toolButtons[2].selected) {
                            // Unlike the pen tool, this snapshot does not check the layer state.
                            // strokeWidth is passed as the width and 0 as the colour, which is
                            // fully transparent as an Android ARGB int.
                            if (!PenWidthPicker.drawing) {
                                int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                                if (li >= 0) {
                                    PenWidthPicker.savedBitmap =
                                            LayerStore.layers[li].bitmap.copy(
                                                    Bitmap.Config.ARGB_8888, true);
                                    PenWidthPicker.savedOffsetX = LayerStore.layers[li].offsetX;
                                    PenWidthPicker.savedOffsetY = LayerStore.layers[li].offsetY;
                                    PenWidthPicker.savedScale = LayerStore.layers[li].scale;
                                    PenWidthPicker.savedMesh = LayerStore.layers[li].getMesh();
                                    if (LayerStore.layers[li].isDistorted()) {
                                        LayerStore.layers[li].fitToScreen();
                                    }
                                    // drawing is set only after the snapshot, so while no layer is
                                    // selected every pass retries the press path and paints
                                    // nothing.
                                    PenWidthPicker.drawing = true;
                                    PenWidthPicker.brushX = currentX;
                                    PenWidthPicker.brushY = currentY - ImageEditUtil.screenHeight / 8;
                                    ImageEditTools.paintStroke(TouchHandler.startX,
                                            TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                            PenWidthPicker.brushX, PenWidthPicker.brushY,
                                            PenWidthPicker.strokeWidth, 0);
                                    TouchHandler.resetStartPoint();
                                }
                            } else {
                                // Once drawing is set, later passes keep painting transparent
                                // segments with the picker's width. They do not check the snapshot
                                // or the layer again.
                                PenWidthPicker.brushX = currentX;
                                PenWidthPicker.brushY = currentY - ImageEditUtil.screenHeight / 8;
                                ImageEditTools.paintStroke(TouchHandler.startX,
                                        TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                        PenWidthPicker.brushX, PenWidthPicker.brushY,
                                        PenWidthPicker.strokeWidth, 0);
                                TouchHandler.resetStartPoint();
                            }

                        /* ---- 幅パネルボタン選択 ---- */
                        } else if (EditToolbar.toolButtons[3].selected) {
                            // The width panel follows the width picker's pattern, but it calls
                            // smudgeStroke with only the two points and the width, and no colour.
                            if (!WidthPanel.drawing) {
                                int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                                if (li >= 0) {
                                    WidthPanel.savedBitmap =
                                            LayerStore.layers[li].bitmap.copy(
                                                    Bitmap.Config.ARGB_8888, true);
                                    WidthPanel.savedOffsetX = LayerStore.layers[li].offsetX;
                                    WidthPanel.savedOffsetY = LayerStore.layers[li].offsetY;
                                    WidthPanel.savedScale = LayerStore.layers[li].scale;
                                    WidthPanel.savedMesh = LayerStore.layers[li].getMesh();
                                    if (LayerStore.layers[li].isDistorted()) {
                                        LayerStore.layers[li].fitToScreen();
                                    }
                                    // As with the width picker, drawing becomes true only once a
                                    // layer has been found and copied.
                                    WidthPanel.drawing = true;
                                    WidthPanel.brushX = currentX;
                                    WidthPanel.brushY = currentY - ImageEditUtil.screenHeight / 8;
                                    ImageEditTools.smudgeStroke(TouchHandler.startX,
                                            TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                            WidthPanel.brushX, WidthPanel.brushY,
                                            WidthPanel.strokeWidth);
                                    TouchHandler.resetStartPoint();
                                }
                            } else {
                                // Each move pass smudges from the last start point to the shifted
                                // brush point, then moves the start point up.
                                WidthPanel.brushX = currentX;
                                WidthPanel.brushY = currentY - ImageEditUtil.screenHeight / 8;
                                ImageEditTools.smudgeStroke(TouchHandler.startX,
                                        TouchHandler.startY - ImageEditUtil.screenHeight / 8,
                                        WidthPanel.brushX, WidthPanel.brushY,
                                        WidthPanel.strokeWidth);
                                TouchHandler.resetStartPoint();
                            }

                        /* ---- スタンプツールボタン選択 ---- */
                        } else if (EditToolbar.toolButtons[4].selected) {
                            // stampX and stampY use -1 to mean "not anchored". The first
                            // press anchors them at the touch point, and later passes add the
                            // incremental deltas. If either value becomes negative it is
                            // re-anchored at the current touch.
                            StampToolbar.touching = true;
                            StampToolbar.active  = false;
                            if (StampToolbar.stampX < 0 || StampToolbar.stampY < 0) {
                                StampToolbar.stampX = TouchHandler.currentX;
                                StampToolbar.stampY = TouchHandler.currentY;
                            } else {
                                StampToolbar.stampX += TouchHandler.getDeltaX();
                                StampToolbar.stampY   += TouchHandler.getDeltaY();
                            }
                            TouchHandler.resetStartPoint();
                        }

                    } else if (ToolButtons.buttons[0].onTouchDown(currentX, currentY)) {
                        /* 描画・エフェクトツールの選択解除 */
                        ToolButtons.buttons[0].pressed  = false;
                        ToolButtons.buttons[0].selected = true;
                        // Passing -1 deselects every drawing button and every effect button. The
                        // move mode chosen here is then the only mode the drag branch finds,
                        // through ToolButtons.buttons[0].selected.
                        ImageSticker.setSelectedOnly(EditToolbar.toolButtons, -1);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);

                    } else if (ToolButtons.buttons[1].onTouchDown(currentX, currentY)) {
                        /* ツールボタン表示切替 */
                        ToolButtons.buttons[1].pressed = false;
                        // Each tap flips whether the editing toolbar is enabled.
                        if (EditToolbar.enabled) {
                            EditToolbar.enabled = false;
                        } else {
                            EditToolbar.enabled = true;
                        }
                        // selected is copied from the new value, so the button's look follows the
                        // toolbar state.
                        ToolButtons.buttons[1].selected = EditToolbar.enabled;

                    } else if (ToolButtons.buttons[2].onTouchDown(currentX, currentY)) {
                        /* エフェクトボタン表示切替 */
                        ToolButtons.buttons[2].pressed = false;
                        // The effect-button bar is toggled the same way, and its button mirrors
                        // the visible flag.
                        if (EffectButtons.visible) {
                            EffectButtons.visible = false;
                        } else {
                            EffectButtons.visible = true;
                        }
                        ToolButtons.buttons[2].selected = EffectButtons.visible;

                    } else if (ToolButtons.buttons[3].onTouchDown(currentX, currentY)) {
                        /* レイヤーボタン表示切替 */
                        ToolButtons.buttons[3].pressed = false;
                        // The layer-button bar is toggled too, and its button mirrors
                        // LayerButtons.enabled.
                        if (LayerButtons.enabled) {
                            LayerButtons.enabled = false;
                        } else {
                            LayerButtons.enabled = true;
                        }
                        ToolButtons.buttons[3].selected = LayerButtons.enabled;

                    } else if (ToolButtons.buttons[4].onTouchDown(currentX, currentY)) {
                        /* Undo */
                        ToolButtons.buttons[4].pressed = false;
                        // Each tap on the undo button, and on the redo button below it, steps
                        // UndoHistory once.
                        UndoHistory.undo();

                    } else if (ToolButtons.buttons[5].onTouchDown(currentX, currentY)) {
                        /* Redo */
                        ToolButtons.buttons[5].pressed = false;
                        UndoHistory.redo();

                    } else if (ToolButtons.buttons[6].onTouchDown(currentX, currentY)) {
                        /* ヘルプ */
                        ToolButtons.buttons[6].selected = true;
                        // With helpActive set, the loop skips touch handling from the next pass
                        // on. Unlike the other buttons in this bar, pressed is left as it was.
                        ToolHelp.helpActive = true;

                    } else if (LayerButtons.layerButtons[1].onTouchDown(currentX, currentY)) {
                        /* レイヤー追加 */
                        LayerButtons.layerButtons[1].pressed = false;
                        // A layer is added only when LayerStore has a free slot and
                        // ImageEditUtil.checkMemory(5) agrees.
                        if (LayerStore.hasFreeSlot() && ImageEditUtil.checkMemory(5)) {
                            LayerStore.addLayer(null, LayerStore.selectedIndex, -1);
                            // Kind 1 records the new layer by its array slot, with alpha 255 for
                            // the new layer.
                            UndoHistory.pushState(1,
                                    LayerStore.findLayerIndex(LayerStore.selectedIndex),
                                    0, null, 0, 0, 0, 255, null);
                        }

                    } else if (LayerButtons.layerButtons[2].onTouchDown(currentX, currentY)) {
                        /* 画像読込み */
                        LayerButtons.layerButtons[2].pressed = false;
                        if (LayerStore.hasFreeSlot() && ImageEditUtil.checkMemory(5)) {
                            // return leaves run altogether, so this thread ends without drawing,
                            // and backgroundThread still refers to it. Only surfaceCreated in this
                            // class starts a new loop.
                            activity.pickImage();
                            return;
                        }

                    } else if (LayerButtons.layerButtons[3].onTouchDown(currentX, currentY)) {
                        /* レイヤー複製 */
                        LayerButtons.layerButtons[3].pressed = false;
                        // duplicateLayer returns the copy's slot, or a negative value when no copy
                        // was made. In that case no undo entry is pushed.
                        int li = LayerStore.duplicateLayer(LayerStore.selectedIndex);
                        if (li >= 0) {
                            UndoHistory.pushState(1, li, 0, null, 0, 0, 0,
                                    LayerStore.layers[li].paint.getAlpha(), null);
                        }

                    } else if (LayerButtons.layerButtons[4].onTouchDown(currentX, currentY)) {
                        /* レイヤー削除 */
                        LayerButtons.layerButtons[4].pressed = false;
                        if (LayerStore.selectedIndex >= 0) {
                            int li = LayerStore.findLayerIndex(LayerStore.selectedIndex);
                            // The kind 2 entry is pushed before removeLayer, while the layer and
                            // its alpha are still in place. removeLayer's return value becomes the
                            // new selection.
                            UndoHistory.pushState(2, li, 0, null, 0, 0, 0,
                                    LayerStore.layers[li].paint.getAlpha(), null);
                            LayerStore.selectedIndex =
                                    LayerStore.removeLayer(LayerStore.selectedIndex);
                        }

                    } else if (LayerButtons.layerButtons[0].onTouchDown(currentX, currentY)) {
                        // Layer button 0 takes the tap here without starting any action.
                        LayerButtons.layerButtons[0].pressed = false;

                    } else if (LayerStore.selectLayerAt(currentX, currentY) >= 0) {
                        /* レイヤー選択 */
                        LayerButtons.selectedIndex = -1;
                        // selectLayerAt returns a value of 0 or more when it selects a layer. The
                        // layer panel's cell selection is then cleared, so a later drag does not
                        // slide a stale cell.
                        LayerButtons.pressedIndex    = -1;

                    } else if (EffectButtons.buttons[0].onTouchDown(currentX, currentY)) {
                        // Each effect tool runs with the button bars hidden and shows them again
                        // afterwards. Every effect button is then deselected, so the tool acts
                        // once per tap.
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runRangeSelectTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EffectButtons.buttons[5].onTouchDown(currentX, currentY)) {
                        // The effect buttons are tested in the order 0, 5, 6, 7, 1, 2, 3, 4, and
                        // the earlier one takes a tap wherever their areas overlap.
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runRotateTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EffectButtons.buttons[6].onTouchDown(currentX, currentY)) {
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runBrightnessContrastTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EffectButtons.buttons[7].onTouchDown(currentX, currentY)) {
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runColorBalanceTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EffectButtons.buttons[1].onTouchDown(currentX, currentY)) {
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runFloodEraseTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EffectButtons.buttons[2].onTouchDown(currentX, currentY)) {
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runEraseTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EffectButtons.buttons[3].onTouchDown(currentX, currentY)) {
                        /* キー取得結果に応じて実行または再取得 */
                        int code = ImageEditUtil.keyTask.getResultCode();
                        // Result code 1 enables effect button 3 and renders the edited bitmap.
                        // Codes 0 and 2 disable it and start a new fetch. Any other code only
                        // disables it.
                        switch (code) {
                            case 1:
                                EffectButtons.buttons[3].enabled = true;
                                ImageEditTools.setButtonBarsVisible(false);
                                ImageEditTools.renderEditedBitmap();
                                ImageEditTools.setButtonBarsVisible(true);
                                ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                                EffectButtons.selected = false;
                                break;
                            case 0:
                            case 2:
                                EffectButtons.buttons[3].enabled = false;
                                // A fresh KeyFetchTask built from ImageEditUtil.context replaces
                                // the shared keyTask. A later tap reads the new task's result
                                // code.
                                ImageEditUtil.keyTask = new KeyFetchTask(ImageEditUtil.context);
                                ImageEditUtil.keyTask.execute(new String[] {
                                        "https://www.keyhost.example/app/img_editer_key.txt",
                                        "UTF-8" });
                                break;
                            default:
                                EffectButtons.buttons[3].enabled = false;
                                break;
                        }

                    } else if (EffectButtons.buttons[4].onTouchDown(currentX, currentY)) {
                        ImageEditTools.setButtonBarsVisible(false);
                        ImageEditTools.runCornerDistortTool();
                        ImageEditTools.setButtonBarsVisible(true);
                        ImageSticker.setSelectedOnly(EffectButtons.buttons, -1);
                        EffectButtons.selected = false;

                    } else if (EditToolbar.toolButtons[0].onTouchDown(currentX, currentY)) {
                        EditToolbar.selectTool(0);

                    } else if (!PenPanel.handleTouch(currentX, currentY)) {

                        // From here the tests nest: each tool button is tried first, then that
                        // tool's own panel handler. A handler that returns true takes the tap and
                        // ends the chain, in the order pen, stroke, width picker, width panel,
                        // stamp, then StampPanel.
                        if (EditToolbar.toolButtons[1].onTouchDown(currentX, currentY)) {
                            EditToolbar.selectTool(1);

                        } else if (!StrokeToolPanel.handleTouch(currentX, currentY)) {

                            if (EditToolbar.toolButtons[2].onTouchDown(currentX, currentY)) {
                                EditToolbar.selectTool(2);

                            } else if (!PenWidthPicker.onTouch(currentX, currentY)) {

                                if (EditToolbar.toolButtons[3].onTouchDown(currentX, currentY)) {
                                    EditToolbar.selectTool(3);

                                } else if (!WidthPanel.handleTouch(currentX, currentY)) {

                                    if (EditToolbar.toolButtons[4].onTouchDown(currentX, currentY)) {
                                        EditToolbar.selectTool(4);

                                    } else if (!StampToolbar.handleTouch(currentX, currentY)) {

                                        if (EditToolbar.toolButtons[5].onTouchDown(currentX, currentY)) {
                                            // The text tool runs at once with the bars hidden,
                                            // like the effect tools. selectTool is then called
                                            // with -1 instead of the button's own index 5.
                                            ImageEditTools.setButtonBarsVisible(false);
                                            ImageEditTools.runTextTool();
                                            ImageEditTools.setButtonBarsVisible(true);
                                            EditToolbar.selectTool(-1);

                                        } else if (EditToolbar.toolButtons[6].onTouchDown(currentX, currentY)) {
                                            EditToolbar.selectTool(6);

                                        } else if (!StampPanel.handleTouch(currentX, currentY)) {

                                            /* いずれにもヒットしなかった場合 */
                                            if (EditToolbar.toolButtons[0].selected) {
                                                // A tap that no button or panel takes clears the
                                                // drawing flag of the pen, the width picker or the
                                                // width panel, whichever tool is selected. With any
                                                // other tool selected, including the stroke and
                                                // stamp tools, the tap selects a layer instead.
                                                PenPanel.drawing = false;
                                            } else if (EditToolbar.toolButtons[2].selected) {
                                                PenWidthPicker.drawing = false;
                                            } else if (EditToolbar.toolButtons[3].selected) {
                                                WidthPanel.drawing = false;
                                            } else {
                                                /* レイヤー選択 */
                                                int hit = LayerStore.findLayerAt(currentX, currentY);
                                                // findLayerAt returns a slot or a negative value,
                                                // and only a hit changes the selection.
                                                if (hit >= 0) LayerStore.selectedIndex = hit;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            /* ---------- 描画 ---------- */
            if (activity.backgroundThread != null) {
                // Any exception from drawing or measuring is caught and dropped, so a failed pass
                // does not end the thread.
                try {
                    if (!AppSettings.measureMemory) {
                        /* 通常描画 */
                        Canvas canvas = getHolder().lockCanvas();
                        // The whole scene is redrawn on every pass, whether or not a touch was
                        // handled.
                        ImageEditUtil.drawAll(canvas);
                        getHolder().unlockCanvasAndPost(canvas);
                        // A short ImageEditUtil.sleep follows each frame, and the loop then goes
                        // back to read the next touch.
                        ImageEditUtil.sleep(1);

                    } else {
                        /* メモリ計測 */
                        Paint countPaint = new Paint();
                        // The measuring screen uses white anti-aliased text.
                        countPaint.setAntiAlias(true);
                        countPaint.setARGB(255, 255, 255, 255);
                        // The text size is a twentieth of the shorter screen side, which is 54 on
                        // a 1080 by 1920 screen.
                        int textSize = (ImageEditUtil.screenWidth < ImageEditUtil.screenHeight)
                                ? ImageEditUtil.screenWidth / 20
                                : ImageEditUtil.screenHeight / 20;
                        countPaint.setTextSize(textSize);

                        Canvas canvas = getHolder().lockCanvas();
                        ImageEditUtil.drawAll(canvas);
                        // An overlay of black at alpha 192 out of 255 dims the editor so the
                        // measuring text stands out.
                        canvas.drawColor(Color.argb(192, 0, 0, 0));
                        getHolder().unlockCanvasAndPost(canvas);

                        /* 空き容量を逐次推定 */
                        for (int count = 1; count < 50; count++) {
                            // The probe asks countAllocatable for count from 1 to 49. A positive
                            // answer becomes probeCount, and the first answer of 0 or less stops
                            // with probeCount = count - 1. For example, a 0 at count 8 leaves
                            // probeCount at 7, and if no answer is 0 or less, the answer at count
                            // 49 stays.
                            int avail = ImageEditUtil.countAllocatable(count);
                            if (avail <= 0) {
                                ImageEditUtil.probeCount = count - 1;
                                break;
                            }
                            ImageEditUtil.probeCount = avail;
                            // Each probe step redraws the dimmed scene, then shows the progress
                            // lines for the count reached so far.
                            canvas = getHolder().lockCanvas();
                            ImageEditUtil.drawAll(canvas);
                            canvas.drawColor(Color.argb(192, 0, 0, 0));

                            // On this screen languageIndex 0 selects the Japanese strings.
                            String msg = (AppSettings.languageIndex == 0) ?
                                    "しばらくお待ちください。" : "Please wait.";
                            // The text lines stack one text size apart around mid-height at x =
                            // screenWidth/20. With a 54-pixel size on a 1920-pixel-tall screen,
                            // the three lines sit at y 852, 906 and 960.
                            ImageEditUtil.drawText(canvas, msg,
                                    ImageEditUtil.screenWidth / 20,
                                    ImageEditUtil.screenHeight / 2 - countPaint.getTextSize() * 2,
                                    "left", countPaint);

                            String msg1, msg2;
                            // A probeCount of 14 or more reports 9 layers. From 6 to 13 it reports
                            // probeCount - 5, so 10 gives 5 layers. At 5 or below the line still
                            // reads as measuring.
                            if (ImageEditUtil.probeCount >= 14) {
                                msg1 = (AppSettings.languageIndex == 0) ?
                                        "・使用可能レイヤー数: 9枚" : "Number of layers that can be used: 9";
                            } else if (ImageEditUtil.probeCount > 5) {
                                msg1 = (AppSettings.languageIndex == 0) ?
                                        "・使用可能レイヤー数: " + (ImageEditUtil.probeCount - 5) + "枚"
                                        : "Number of layers that can be used: " + (ImageEditUtil.probeCount - 5);
                            } else {
                                msg1 = (AppSettings.languageIndex == 0) ?
                                        "・使用可能レイヤー数: 計測中" : "Number of layers that can be used: -";
                            }

                            // At 16 or more the undo count shown is (probeCount - 14) / 2 in
                            // integer division, so 16 gives 1 and 21 gives 3. Below 16 the SD
                            // option is shown instead.
                            if (ImageEditUtil.probeCount >= 16) {
                                msg2 = (AppSettings.languageIndex == 0) ?
                                        "・元に戻せる回数設定: " + (ImageEditUtil.probeCount - 14) / 2 + "回"
                                        : "Undo cache: " + (ImageEditUtil.probeCount - 14) / 2;
                            } else {
                                msg2 = (AppSettings.languageIndex == 0) ?
                                        "・元に戻せる回数設定: (SD)を指定" : "Undo cache: (SD)";
                            }
                            ImageEditUtil.drawText(canvas, msg1,
                                    ImageEditUtil.screenWidth / 20,
                                    ImageEditUtil.screenHeight / 2 - countPaint.getTextSize(),
                                    "left", countPaint);
                            ImageEditUtil.drawText(canvas, msg2,
                                    ImageEditUtil.screenWidth / 20,
                                    ImageEditUtil.screenHeight / 2,
                                    "left", countPaint);
                            getHolder().unlockCanvasAndPost(canvas);
                        }

                        /* 計測結果の反映 */
                        System.gc();
                        String msg1, msg2;
                        // The final result uses the same thresholds as the progress lines, except
                        // that 5 or below now reports that the app can't be used for lack of
                        // memory.
                        if (ImageEditUtil.probeCount >= 14) {
                            msg1 = (AppSettings.languageIndex == 0) ?
                                    "・使用可能レイヤー数: 9枚" : "Number of layers that can be used: 9";
                        } else if (ImageEditUtil.probeCount > 5) {
                            msg1 = (AppSettings.languageIndex == 0) ?
                                    "・使用可能レイヤー数: " + (ImageEditUtil.probeCount - 5) + "枚"
                                    : "Number of layers that can be used: " + (ImageEditUtil.probeCount - 5);
                        } else {
                            msg1 = (AppSettings.languageIndex == 0) ?
                                    "メモリ不足でお使いになれません。" : "Can not use due to lack of memory.";
                        }
                        if (ImageEditUtil.probeCount >= 16) {
                            msg2 = (AppSettings.languageIndex == 0) ?
                                    "・元に戻せる回数設定: " + (ImageEditUtil.probeCount - 14) / 2 + "回"
                                    : "Undo cache: " + (ImageEditUtil.probeCount - 14) / 2;
                            UndoHistory.isExternal = false;
                            // From 16 up the history is kept in memory and sized from the probe,
                            // so 20 gives a size of 3.
                            UndoHistory.resizeHistory((ImageEditUtil.probeCount - 14) / 2);
                        } else {
                            msg2 = (AppSettings.languageIndex == 0) ?
                                    "・元に戻せる回数設定: (SD)を指定" : "Undo cache: (SD)";
                            UndoHistory.isExternal = true;
                            // Below 16 the history is marked external and given a fixed size of 5.
                            UndoHistory.resizeHistory(5);
                        }

                        // The new history settings are saved before the result screen is drawn.
                        ImageEditUtil.saveData();

                        // The result screen shows the completion line, the two results and three
                        // notes. Each line is one text size below the one before.
                        canvas = getHolder().lockCanvas();
                        ImageEditUtil.drawAll(canvas);
                        canvas.drawColor(Color.argb(192, 0, 0, 0));
                        String msg = (AppSettings.languageIndex == 0) ? "設定しました。" : "Setup is complete.";
                        ImageEditUtil.drawText(canvas, msg,
                                ImageEditUtil.screenWidth / 20,
                                ImageEditUtil.screenHeight / 2 - countPaint.getTextSize() * 2,
                                "left", countPaint);
                        ImageEditUtil.drawText(canvas, msg1,
                                ImageEditUtil.screenWidth / 20,
                                ImageEditUtil.screenHeight / 2 - countPaint.getTextSize(),
                                "left", countPaint);
                        ImageEditUtil.drawText(canvas, msg2,
                                ImageEditUtil.screenWidth / 20,
                                ImageEditUtil.screenHeight / 2,
                                "left", countPaint);
                        msg = (AppSettings.languageIndex == 0) ?
                                "※現在のおおよその目安です。" : "It is a rough guide to the current.";
                        ImageEditUtil.drawText(canvas, msg,
                                ImageEditUtil.screenWidth / 20,
                                ImageEditUtil.screenHeight / 2 + countPaint.getTextSize(),
                                "left", countPaint);
                        msg = (AppSettings.languageIndex == 0) ?
                                "(SD)を指定の時、回数は変更できます。"
                                : "If you specify the (SD), can change times.";
                        ImageEditUtil.drawText(canvas, msg,
                                ImageEditUtil.screenWidth / 20,
                                ImageEditUtil.screenHeight / 2 + countPaint.getTextSize() * 2,
                                "left", countPaint);
                        msg = (AppSettings.languageIndex == 0) ?
                                "タッチで終了します。" : "End with a touch.";
                        ImageEditUtil.drawText(canvas, msg,
                                ImageEditUtil.screenWidth / 20,
                                ImageEditUtil.screenHeight / 2 + countPaint.getTextSize() * 3,
                                "left", countPaint);
                        getHolder().unlockCanvasAndPost(canvas);

                        // moved is cleared before waiting, so only a touch made after the result
                        // screen is posted counts. When sleepWhileIdle(10) returns, System.exit(0)
                        // ends the whole process instead of returning to the editor.
                        TouchHandler.moved = false;
                        TouchHandler.sleepWhileIdle(10);
                        System.exit(0);
                    }
                } catch (Exception e) {
                    /* 描画例外は無視 */
                }
            }
        }
    }
}
