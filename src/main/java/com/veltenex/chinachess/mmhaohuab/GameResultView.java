/*
 * Shows the end-of-game panel. onDraw centres a background bitmap on the screen, lays the winner
 * banner for MID_ChessBoard's current side over it, and pins two button images to the panel's
 * bottom corners. The constructor decodes every bitmap and caches the screen size and scaled hit
 * areas from MainActivity, so it must finish before any drawing or touch handling. onTouchEvent
 * hit-tests those scaled rectangles, opens a MainActivity dialog for two of the resulting item
 * numbers, and asks the parent ControlView to redraw. release drops the bitmaps and rectangles, so
 * no drawing may follow it.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.veltenex.chinachess.mid.MID_ChessBoard;

public class GameResultView extends AbstractView {
	/**
	 * Item numbers come from the touch hit-test, and only ITEM_BT_AGAIN and ITEM_BT_MAIN lead to
	 * an action in onTouchEvent.
	 */
	private static final int ITEM_WIN_RED = 1;
	private static final int ITEM_WIN_BLACK = 2;
	private static final int ITEM_BT_AGAIN = 3;
	private static final int ITEM_BT_MAIN = 4;
	
	/**
	 * These are reference-layout coordinates for the first hit-test group; the constructor
	 * multiplies them by MainActivity's scale factors to get screen pixels.
	 */
	private static final int REFERENCE_BUTTON_START_X1 = 65;
	private static final int REFERENCE_BUTTON_START_Y = 184;
	private static final int REFERENCE_BUTTON_OFFSET_X1 = 190;
	private static final int REFERENCE_BUTTON_OFFSET_Y = 100;
	private static final int REFERENCE_BUTTON_HEIGHT1 = 50;

	/**
	 * The second and third hit-test groups use these, and the X offset is also the width of the
	 * third group's strip left of buttonStartX1.
	 */
	private static final int REFERENCE_BUTTON_START_X2 = 240;
	private static final int REFERENCE_BUTTON_START_Y2 = 350;
	private static final int REFERENCE_BUTTON_OFFSET_X2 = 60;
	private static final int REFERENCE_BUTTON_OFFSET_Y2 = 39;
	private static final int REFERENCE_BUTTON_HEIGHT2 = 30;

	private int buttonStartX1;
	private int buttonStartX2;
	private int buttonOffsetX1;
	private int buttonOffsetX2;
	private int buttonStartY;
	
	private int buttonOffsetY;
	private int buttonStartY2;
	private int buttonOffsetY2;
	private int buttonHeight1;
	private int buttonHeight2;
	
	private int screenWidth;
	private int screenHeight;
	private int bgWinWidth;
	private int bgWinHeight;
	private int redWinWidth;
	private int redWinHeight;
	private int btnAgainWidth;
	private int btnAgainHeight;

	private MID_ChessBoard midBoard = null;
    private Bitmap bgWin = null;
    private Bitmap redWin = null;
    private Bitmap blackWin = null;
    private Bitmap btnAgain = null;
    private Bitmap btnMain = null;
    private Rect bmpSrc = null;
    private Rect bmpDst = null;
    
    private MainActivity activity ;
    private ControlView parentView;
    /**
     * Holds the last item the touch hit-test matched and starts at ITEM_BT_AGAIN.
     */
    private int curItemIndex = ITEM_BT_AGAIN;
    
    public GameResultView(Context context, ControlView parentView) {
        super(context);
        activity = (MainActivity) context;
        this.parentView = parentView;
        midBoard = MID_ChessBoard.getInstace();
        
        float scaleWidth = MainActivity.getScaleWidth();
        float scaleHeight = MainActivity.getScaleHeight();
        screenWidth = MainActivity.getScreenWidth();
        screenHeight = MainActivity.getScreenHeight();
        
        // Adding 0.5f before the int cast rounds positive products to the nearest pixel, e.g. 65 *
        // 1.5 = 97.5, plus 0.5 gives 98.
        buttonStartX1 = (int) (REFERENCE_BUTTON_START_X1 * scaleWidth + 0.5f);
        buttonStartX2 = (int) (REFERENCE_BUTTON_START_X2 * scaleWidth + 0.5f);
        buttonOffsetX1 = (int) (REFERENCE_BUTTON_OFFSET_X1 * scaleWidth + 0.5f);
        buttonOffsetX2 = (int) (REFERENCE_BUTTON_OFFSET_X2 * scaleWidth + 0.5f);
        buttonStartY = (int) (REFERENCE_BUTTON_START_Y * scaleHeight + 0.5f);
        
        buttonOffsetY = (int) (REFERENCE_BUTTON_OFFSET_Y * scaleHeight + 0.5f);
        buttonStartY2 = (int) (REFERENCE_BUTTON_START_Y2 * scaleHeight + 0.5f);
        buttonOffsetY2 = (int) (REFERENCE_BUTTON_OFFSET_Y2 * scaleHeight + 0.5f);
        buttonHeight1 = (int) (REFERENCE_BUTTON_HEIGHT1 * scaleHeight + 0.5f);
        buttonHeight2 = (int) (REFERENCE_BUTTON_HEIGHT2 * scaleHeight + 0.5f);
        
        bgWin = BitmapFactory.decodeResource(getResources(), R.drawable.bg_win);
        redWin = BitmapFactory.decodeResource(getResources(), R.drawable.red_win);
        blackWin = BitmapFactory.decodeResource(getResources(), R.drawable.black_win);
        btnAgain = BitmapFactory.decodeResource(getResources(), R.drawable.btn_again);
        btnMain = BitmapFactory.decodeResource(getResources(), R.drawable.btn_return_main);
        
        // Sizes are cached once so onDraw can build rectangles without querying the bitmaps on
        // every frame.
        bgWinWidth = bgWin.getWidth();
        bgWinHeight = bgWin.getHeight();
        redWinWidth = redWin.getWidth();
        redWinHeight = redWin.getHeight();
        btnAgainWidth = btnAgain.getWidth();
        btnAgainHeight = btnAgain.getHeight();
        bmpSrc = new Rect();
        bmpDst = new Rect();
        curItemIndex = ITEM_BT_AGAIN;
        
        // Resets the shared PayBilling.gameState field to 0 whenever this view is built.
        PayBilling.gameState = 0;
    }
    
    /**
     * Draws redWin for the red side and blackWin for any other side into the same rectangle, and
     * both branches take their source and destination size from redWin's dimensions.
     */
    private void showWinSide(Canvas canvas, MID_ChessBoard.SIDE curSide) {
    	bmpSrc.set(0, 0, redWinWidth, redWinHeight);
    	
    	if (curSide == MID_ChessBoard.SIDE.RED) {
    		// The banner keeps its own size, centred across the panel and 10 px below its top.
    		bmpDst.set((screenWidth - redWinWidth)/2, (screenHeight - bgWinHeight)/2 + 10, (screenWidth - redWinWidth)/2 + redWinWidth, (screenHeight - bgWinHeight)/2 + 10  + redWinHeight);
    		canvas.drawBitmap(redWin, bmpSrc, bmpDst, null);
    	} else {
    		bmpDst.set((screenWidth - redWinWidth)/2, (screenHeight - bgWinHeight)/2 + 10, (screenWidth - redWinWidth)/2 + redWinWidth, (screenHeight - bgWinHeight)/2 + 10  + redWinHeight);
    		canvas.drawBitmap(blackWin, bmpSrc, bmpDst, null);
    	}
    }
    
    /**
     * Paints back to front so the banner and buttons land on top of the background; for an 800 px
     * wide screen and a 400 px wide panel, the panel's left edge is (800-400)/2 = 200 and the
     * again button starts at 210.
     */
    public void onDraw(Canvas canvas) {
    	bmpSrc.set(0, 0, bgWinWidth, bgWinHeight);
		bmpDst.set((screenWidth - bgWinWidth)/2, (screenHeight - bgWinHeight)/2, (screenWidth - bgWinWidth)/2 + bgWinWidth, (screenHeight - bgWinHeight)/2 + bgWinHeight);
		canvas.drawBitmap(bgWin, bmpSrc, bmpDst, null);
    	
    	showWinSide(canvas, midBoard.getCurSide());
    	
    	bmpSrc.set(0, 0, btnAgainWidth, btnAgainHeight);
        // The again button sits 10 px in from the panel's left and bottom edges.
        bmpDst.set((screenWidth - bgWinWidth)/2 + 10, (screenHeight - bgWinHeight)/2 + bgWinHeight - 10 - btnAgainHeight, (screenWidth - bgWinWidth)/2 + 10 + btnAgainWidth, (screenHeight - bgWinHeight)/2 + bgWinHeight - 10);
		canvas.drawBitmap(btnAgain, bmpSrc, bmpDst, null);
		
		bmpSrc.set(0, 0, btnAgainWidth, btnAgainHeight);
        // The main button mirrors it, 10 px in from the right and bottom edges, and uses
        // btnAgain's size for both source and destination.
        bmpDst.set((screenWidth - bgWinWidth)/2  + bgWinWidth - 10 - btnAgainWidth, (screenHeight - bgWinHeight)/2 + bgWinHeight - 10 - btnAgainHeight, (screenWidth - bgWinWidth)/2  + bgWinWidth - 10, (screenHeight - bgWinHeight)/2 + bgWinHeight - 10);
		canvas.drawBitmap(btnMain, bmpSrc, bmpDst, null);
    }
    
    /**
     * Consumes every key press without acting on it, so each key event is reported as handled
     * while this view is active.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	return true;
    }

	/**
	 * Nulls the fields so the bitmaps can be collected, then requests a garbage collection; onDraw
	 * dereferences these fields, so it must not run afterwards.
	 */
	public void release() {
		bgWin = null;
		redWin = null;
		blackWin = null;
		btnAgain = null;
		btnMain = null;
		bmpSrc = null;
		bmpDst = null;
		System.gc();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int nX = (int) event.getX();
		int nY = (int) event.getY();
		
		// Only the initial press is handled, so moves and releases fall through to return false.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Hit-test three button groups; later groups override earlier matches
			int nItemSelect = -1;
			// The first group has two rows of width buttonOffsetX1 and height buttonHeight1,
			// spaced buttonOffsetY apart, and yields 0 or 1. All bounds are strict, so a touch
			// exactly on an edge misses.
			for(int i=0;i<2;i++)
				if(nX>buttonStartX1  && nX<buttonStartX1+buttonOffsetX1 && nY>buttonStartY + buttonOffsetY*i && nY<buttonStartY + buttonHeight1 + buttonOffsetY*i){
					nItemSelect = i;
					break;
				}
			
			// The second group has three rows spaced buttonOffsetY2 apart and yields
			// ITEM_WIN_BLACK plus the row, i.e. 2, 3 or 4; rows 1 and 2 map to ITEM_BT_AGAIN and
			// ITEM_BT_MAIN.
			for(int i=0;i<3;i++)
				if(nX>buttonStartX2 && nX<buttonStartX2+buttonOffsetX2 && nY>buttonStartY2 + buttonOffsetY2*i && nY<buttonStartY2 + buttonHeight2 + buttonOffsetY2*i){
					nItemSelect = i + ITEM_WIN_BLACK;
					break;
				}
			
			// The third group has two rows in the strip just left of buttonStartX1 and yields 5 or
			// 6, which the switch ignores.
			for(int i=0;i<2;i++)
				if(nX>buttonStartX1-buttonOffsetX2 && nX<buttonStartX1 && nY>buttonStartY2 + buttonOffsetY2*i && nY<buttonStartY2 + buttonHeight2 + buttonOffsetY2*i){
					nItemSelect = i + ITEM_BT_AGAIN + 2;
					break;
				}
			
			// At scale 1.0, a tap at (250, 395) matches second-group row 1 (y from 389 to 419),
			// which gives 3 and opens the start dialog.
			switch (nItemSelect) {
			case ITEM_BT_AGAIN:
				activity.openStartDialog();
				break;
			case ITEM_BT_MAIN:
				activity.openLoadDialog();
				break;

			default:
				break;
			}
			
			// Any match, including values the switch ignores, records the item and asks the parent
			// view to redraw.
			if(nItemSelect != -1)
			{
				curItemIndex = nItemSelect;
				parentView.updateCanvas();
			}

		}
		// Returning false even after a hit tells Android the press was not consumed, so later
		// events of the same gesture are not delivered to this view.
		return false;
	}
}
