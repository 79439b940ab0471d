/*
 * Draws one help bitmap, decoded when the object is created, stretched over the whole screen size
 * that MainActivity reports; release drops the bitmap and rectangles, so onDraw must not run after
 * it.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

public class HelpView extends AbstractView {
	private Bitmap helpBmp = BitmapFactory.decodeResource(getResources(), R.drawable.help);
	private int helpBmpWidth = helpBmp.getWidth();
	private int helpBmpHeight = helpBmp.getHeight();
	private Rect bmpSrc = new Rect();
	private Rect bmpDst = new Rect();

	public HelpView(Context context) {
		super(context);
	}
	
	public void onDraw(Canvas canvas) {
		bmpSrc.set(0, 0, helpBmpWidth, helpBmpHeight);
    	// The destination spans the full screen, so the image is scaled to fit without keeping its
    	// aspect ratio.
    	bmpDst.set(0, 0, MainActivity.getScreenWidth(), MainActivity.getScreenHeight());
        canvas.drawBitmap(helpBmp, bmpSrc, bmpDst, null);
	}

	public void release() {
		bmpSrc = null;
		bmpDst = null;
		helpBmp = null;
	}
}
