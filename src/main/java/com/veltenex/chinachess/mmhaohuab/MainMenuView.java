/*
 * Draws the main menu as one logo bitmap stretched over the whole screen and maps key presses and
 * touches onto invisible hit areas laid over that image. The hit-area positions are constants
 * measured on a 320x480 reference, scaled in the constructor by MainActivity's width and height
 * factors, so MainActivity.onCreate must have set those first. Chosen items call into MainActivity
 * or PayBilling, and ControlView is asked to redraw after a selection.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class MainMenuView extends AbstractView {

	private Bitmap logoBmp = null;
	private Rect bmpSrc = null;
	private Rect bmpDst = null;
	private int buttonStartX1 ;
	private int buttonOffsetX1;
	private int buttonStartX2 ;
	private int buttonOffsetX2;
	private int buttonStartY;
	private int buttonOffsetY;
	private int buttonStartY2 ;
	private int buttonOffsetY2;
	/**
	 * These defaults are overwritten with scaled values in the constructor.
	 */
	private int buttonHeight1 = 50;
	private int buttonHeight2 = 30;
	private int logoBmpWidth = 0;
	private int logoBmpHeight = 0;
	private int curItemIndex = 0;
	private long mExitTime;
	private ControlView parentView;
	private MainActivity  activity;
	
	/**
	 * Touch mapping depends on these values: 0 to 1 are the large buttons, 2 to 4 the small right
	 * column, and 5 to 6 the small left column.
	 */
	private static final int ITEM_NEW_GAME      = 0;
	private static final int ITEM_LOAD_GAME     = 1;
	private static final int ITEM_GAME_SETTING  = 2;
	private static final int ITEM_GAME_HELP     = 3;
	private static final int ITEM_GAME_ABOUT     = 4;
	private static final int ITEM_GAME_MORE     = 5;
	private static final int ITEM_GAME_EXIT     = 6;
	

	/** this offset value based on the logo picture and default screen(320*480) */
	private static final int REFERENCE_BUTTON_OFFSET_X1 = 190;
	private static final int REFERENCE_BUTTON_OFFSET_Y = 100;
	private static final int REFERENCE_BUTTON_HEIGHT1 = 50;
	private static final int REFERENCE_BUTTON_OFFSET_X2 = 60;
	private static final int REFERENCE_BUTTON_OFFSET_Y2 = 39;
	private static final int REFERENCE_BUTTON_HEIGHT2 = 30;
	private static final int REFERENCE_BUTTON_START_X1 = 65;
	private static final int REFERENCE_BUTTON_START_Y = 184;
	private static final int REFERENCE_BUTTON_START_X2 = 240;
	private static final int REFERENCE_BUTTON_START_Y2 = 350;
	
	public MainMenuView(Context context, ControlView parent ) {
		super(context);
		activity = (MainActivity)context;
		parentView = parent;
		float scaleW = MainActivity.getScaleWidth();
		float scaleH = MainActivity.getScaleHeight();
		
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values; for
		// example, 65*1.5+0.5 = 98.0 gives 98, and 184*1.667+0.5 ≈ 307.2 gives 307.
		buttonStartX1 = (int) (REFERENCE_BUTTON_START_X1 * scaleW + 0.5f);
		buttonStartX2 = (int) (REFERENCE_BUTTON_START_X2 * scaleW + 0.5f);
		buttonOffsetX1 = (int) (REFERENCE_BUTTON_OFFSET_X1 * scaleW + 0.5f);
		buttonOffsetX2 = (int) (REFERENCE_BUTTON_OFFSET_X2 * scaleW + 0.5f);
		buttonStartY = (int) (REFERENCE_BUTTON_START_Y * scaleH + 0.5f);
		buttonOffsetY = (int) (REFERENCE_BUTTON_OFFSET_Y * scaleH + 0.5f);
		buttonStartY2 = (int) (REFERENCE_BUTTON_START_Y2 * scaleH + 0.5f);
		buttonOffsetY2 = (int) (REFERENCE_BUTTON_OFFSET_Y2 * scaleH + 0.5f);
		buttonHeight1 = (int) (REFERENCE_BUTTON_HEIGHT1 * scaleH + 0.5f);
		buttonHeight2 = (int) (REFERENCE_BUTTON_HEIGHT2 * scaleH + 0.5f);
		
		logoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		
		logoBmpWidth = logoBmp.getWidth();
		logoBmpHeight = logoBmp.getHeight();

		bmpSrc = new Rect();
		bmpDst = new Rect();
		
		curItemIndex = ITEM_NEW_GAME ;
		// Entering the main menu sets gameState to 0, which MainActivity.onKeyDown checks when the
		// back key is pressed.
		PayBilling.gameState=0;
	}

	public void onDraw(Canvas canvas) {	
		// The whole bitmap is stretched to the full screen, so the scaled hit-area constants line
		// up with the buttons drawn in the image.
		bmpSrc.set(0, 0, logoBmpWidth, logoBmpHeight);
		bmpDst.set(0, 0, MainActivity.getScreenWidth(), MainActivity.getScreenHeight());
		canvas.drawBitmap(logoBmp, bmpSrc, bmpDst, null);
		
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The D-pad cycles through items 0 to 4 with wrap-around (down from 4 goes to 0, up from 0
		// goes to 4), so the more and exit items can't be reached by keys.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			curItemIndex++;
			if (curItemIndex > ITEM_GAME_ABOUT) {
				curItemIndex = ITEM_NEW_GAME;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			curItemIndex--;
			if (curItemIndex < ITEM_NEW_GAME) {
				curItemIndex = ITEM_GAME_ABOUT;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			switch (curItemIndex) {
			case ITEM_NEW_GAME:
				activity.openStartDialog();
				return true;
			case ITEM_LOAD_GAME:
				activity.openLoadDialog();
				return true;
			case ITEM_GAME_SETTING:
				activity.openSettingDialog();
				return true;
			case ITEM_GAME_HELP:
				activity.openHelpView();
				break;
			case ITEM_GAME_ABOUT:
				PayBilling.about();
				break;
			case ITEM_GAME_EXIT:
				return true;
			}
		}
		parentView.updateCanvas();
		return true;
	}
	
	public void release()
	{
		// Drops the references so the bitmap can be collected; onDraw must not run afterwards,
		// because it uses these fields.
		logoBmp = null;
		bmpSrc = null;
		bmpDst = null;
		System.gc();
	}

	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A local index that shadows the field; -1 means no button was hit.
			int curItemIndex = -1;
			// Two large buttons at the reference scale: x must be strictly between 65 and 255, and
			// y between 184 and 234 for item 0 or between 284 and 334 for item 1.
			for (int i = 0; i < 2; i++) {
				int left = buttonStartX1;
				int top = buttonStartY + buttonOffsetY * i;
				if (touchX > left && touchX < left + buttonOffsetX1) {
					if (touchY > top && touchY < top + buttonHeight1) {
						curItemIndex = i;
						break;
					}
				}
			}

			// Right column of three small buttons: x strictly between 240 and 300, rows starting
			// at y 350, 389 and 428, each 30 tall. A hit here overwrites any earlier match.
			for (int i = 0; i < 3; i++) {
				int left = buttonStartX2;
				int top = buttonStartY2 + buttonOffsetY2 * i;
				if (touchX > left && touchX < left + buttonOffsetX2) {
					if (touchY > top && touchY < top + buttonHeight2) {
						curItemIndex = i+2;
						break;
					}
				}
			}
			// Left column of two small buttons ending at buttonStartX1; at the reference scale x
			// lies strictly between 5 and 65, and the rows are shared with the right column.
			for (int i = 0; i < 2; i++) {
				int left = buttonStartX1-buttonOffsetX2;
				int top = buttonStartY2 + buttonOffsetY2 * i;
				if (touchX > left && touchX < buttonStartX1) {
					if (touchY > top && touchY < top + buttonHeight2) {
						curItemIndex = i+5;
						break;
					}
				}
			}
			
			switch (curItemIndex) {
			case ITEM_NEW_GAME:
				activity.openStartDialog();
				break;
			case ITEM_LOAD_GAME:
				activity.openLoadDialog();
				break;
			case ITEM_GAME_SETTING:
				activity.openSettingDialog();
				break;
			case ITEM_GAME_HELP:
				activity.openHelpView();
				break;
			case ITEM_GAME_ABOUT:
				PayBilling.about();
				break;
			case ITEM_GAME_MORE:
				PayBilling.platformRequest();
				break;	
			case ITEM_GAME_EXIT:
				PayBilling.exitGame();
				// Exit returns before the field update and the redraw.
				return false;
			}
			// The selection is remembered and the canvas redrawn only when a button was actually
			// hit.
			if (curItemIndex != -1) {
				this.curItemIndex = curItemIndex;
				parentView.updateCanvas();
			}
		}
		return false;
	}
	
}
