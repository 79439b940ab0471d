package com.veltenex.chinachess.mmhaohuab;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** The one view set as content: it draws the current screen and hands it the input. */
public class ControlView extends View {
	private static ControlView self = null;
	private final MainActivity activity;
	private AbstractView currentView = null;
	private AbstractView.ViewType currentViewType = null;

	private ControlView(MainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	public static ControlView getInstace(MainActivity activity) {
		if (self == null && activity != null)
			self = new ControlView(activity);
		return self;
	}

	public void release() {
		if (currentView != null) {
			currentView.release();
			currentView = null;
		}
		self = null;
	}

	/**
	 * Releases the current screen, then builds the new one. Types without a screen of their own
	 * leave the current one.
	 */
	public void switchContentView(AbstractView.ViewType type) {
		if (type == AbstractView.ViewType.MODEL_SELECT || type == AbstractView.ViewType.ABOUT_US)
			return;
		if (currentView != null)
			currentView.release();
		switch (type) {
		case MAIN_MENU:
			currentView = new MainMenuView(activity, this);
			break;
		case GAME:
			currentView = new GameView(activity, this);
			break;
		case HELP_ABOUT:
			currentView = new HelpView(activity);
			break;
		default:
			currentView = new GameResultView(activity, this);
			break;
		}
		currentViewType = type;
		invalidate();
	}

	public AbstractView getCurrentView() {
		return currentView;
	}

	public AbstractView.ViewType getCurrentViewType() {
		return currentViewType;
	}

	/** Redraws from any thread. */
	public void updateCanvas() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentView != null)
			currentView.draw(canvas);
	}

	/** Only the touch-down goes on, so a tap acts once. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			currentView.onTouchEvent(event);
			invalidate();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return currentView != null && currentView.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return currentView != null && currentView.onKeyUp(keyCode, event);
	}
}
