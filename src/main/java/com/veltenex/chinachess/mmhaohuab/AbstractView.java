package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.view.View;

/** A screen that ControlView shows; release() frees what it holds before the next one. */
public abstract class AbstractView extends View {
	public static enum ViewType {
		MAIN_MENU, MODEL_SELECT, HELP_ABOUT, ABOUT_US, GAME, RESULT_MENU
	}

	public AbstractView(Context context) {
		super(context);
	}

	public abstract void release();
}
