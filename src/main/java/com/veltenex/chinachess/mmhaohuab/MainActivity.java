/*
 * Hosts the chess game's single activity. On creation it measures the screen, derives width and
 * height scale factors against a 320x480 reference, obtains the shared managers and players, and
 * starts or stops music according to the stored setting. It then installs ControlView as the
 * content view and switches it to the main menu. Other classes reach back through the static
 * instance, context and scale getters, so onCreate must run before they are used. Navigation
 * methods all delegate to ControlView.switchContentView, lifecycle and focus callbacks pause or
 * resume the game view and music, and exitGame releases every manager before finishing.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Static handles assigned in onCreate so other classes can call back into this activity; they
	 * stay null until onCreate has run.
	 */
	public static MainActivity instance = null;
	public static Activity activity = null;
	public static ProgressDialog mProgressDialog;
	public static int feeErr=9999 ;
	public static String feeAction = "";
	/**
	 * Reset to false every time startGame switches to the game view.
	 */
	public static boolean _isSendPay = false;
	public static Handler mHandler = null;
	public static Context context = null;
	
	private Toast toast;
	private long mExitTime;
	private Dialog dialog;
	private LinearLayout layout;
	
	private ControlView controlView = null;
	private SettingManager setting = null;
	private SaveManager saveManager = null;
	private StartManager startManager = null;
	private AudioPlayer audioPlayer = null;
	private GameModelManager gameModelManager = null;
	private UndoPaySelectManager undoPayManager = null;
	private SoundPlayer soundPlayer = null;
	public PayBilling bill = null;
	
	/**
	 * Filled in onCreate; each scale factor stays 1.0 when the screen already matches that
	 * reference dimension.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static float scaleValueW = 1.0f;
	private static float scaleValueH = 1.0f;
	
	// Menu menuItem
	private static final int MENU_ITEM_NEW_GAME = 0;
	private static final int MENU_ITEM_LOAD_GAME = 1;
	private static final int MENU_ITEM_SAVE_GAME = 2;
	private static final int MENU_ITEM_GAME_SETTING = 3;
	private static final int MENU_ITEM_GAME_EXIT = 4;
	private static final int MENU_ITEM_GAME_RETURN = 5;

	/**
	 * Reference layout size that view coordinates are designed against; a scale factor is the
	 * actual pixel size divided by this value.
	 */
	public static final int REFERENCE_VALUE_WIDTH = 320;
	public static final int REFERENCE_VALUE_HEIGHT = 480;

	static {
		// A load failure is only logged, so the class still initializes and the activity still
		// starts.
		try {
			System.loadLibrary("ChinaChess");	
		} catch (UnsatisfiedLinkError e) {
			Log.e("############", "00001");
			Log.e(TAG, e.getMessage());
			Log.e("############", "00002");
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		instance = this;
		
		// Created once and reused by showResultDialog, which replaces its content view on every
		// call.
		dialog = new Dialog(activity);

		System.gc();
		// The no-title feature has to be requested before setContentView further down, or the
		// framework rejects the request.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics(); 
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		
		// Example: a 480x800 screen gives scaleValueW = 480/320 = 1.5 and scaleValueH = 800/480 ≈
		// 1.667, while a 320-wide screen leaves scaleValueW at 1.0.
		if (screenWidth != REFERENCE_VALUE_WIDTH) {
			scaleValueW = (float) screenWidth / REFERENCE_VALUE_WIDTH;
		}

		if (screenHeight != REFERENCE_VALUE_HEIGHT) {
			scaleValueH = (float) screenHeight / REFERENCE_VALUE_HEIGHT;
		}
		
		setting = SettingManager.getInstace(this);
		startManager = StartManager.getInstace(this);
		gameModelManager = GameModelManager.getInstace(this);
		undoPayManager = UndoPaySelectManager.getInstace(this);
		audioPlayer = AudioPlayer.getInstace(this);
		soundPlayer = SoundPlayer.getInstace(this);
		
		// Only one branch runs: an unready player just shows a toast, music on starts the
		// background player, and music off stops the sound player.
		if( audioPlayer.playerReady() == false){
			Log.e(TAG, "music player is null");
			Toast.makeText(this, R.string.player_null, Toast.LENGTH_LONG).show();
		}
		else if(setting.getMusicOnOff()==true){
			audioPlayer.Play();
		}
		else if(setting.getMusicOnOff()==false){
			soundPlayer.Stop();
		}
		
		// The scale factors are already set at this point; MainMenuView's constructor reads them
		// through getScaleWidth and getScaleHeight.
		controlView = ControlView.getInstace(this);
		saveManager = SaveManager.getInstace(this);
		
		//支付相关
		bill = new PayBilling(this);
		bill.isFreeTime();
		
		setContentView(controlView);
	
		instance = this;	 
		context = this;
		 
		// Needs controlView, assigned above, because it delegates to switchContentView.
		openMainMenu();
	}
	
	public void showAbout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("中国象棋豪华版");
		builder.setTitle("关于");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Builds a fresh indeterminate progress dialog on each call and stores it in the static field
	 * that dismissProgressDialog reads.
	 */
	private void showProgressDialog(){
		mProgressDialog=null;
		if(mProgressDialog == null) {
			mProgressDialog =new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	/**
	 * Null-checked so it can be called before any progress dialog was shown or after exitGame
	 * cleared the field.
	 */
	public void dismissProgressDialog(){
		if(mProgressDialog!=null){
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}
	
	
	private void initShow(String msg) {
		Toast.makeText(MainActivity.context, "初始化："+msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Builds the dialog on the static context, so onCreate must have run; a null msg is replaced
	 * by a default text.
	 */
	public void showDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.context);
		builder.setTitle(title);
		builder.setIcon(MainActivity.context.getResources().getDrawable(
				R.drawable.icon));
		if (msg == null)
			msg = "Undefined error";
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Get the current screen width
	 * */
	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Get the current screen height
	 * */
	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Get the scale value of the current screen width and default screen width
	 * */
	public static float getScaleWidth() {
		return scaleValueW;
	}

	/**
	 * Get the scale value of the current screen height and default screen
	 * height value
	 * */
	public static float getScaleHeight() {
		return scaleValueH;
	}

	public void openMainMenu() {	
		controlView.switchContentView(AbstractView.ViewType.MAIN_MENU);
	}
	public void openModelMenu() {	
		controlView.switchContentView(AbstractView.ViewType.MODEL_SELECT);
	}
	
	public void openHelpView(){
		controlView.switchContentView(AbstractView.ViewType.HELP_ABOUT);
	}
	public void openAboutView(){
		controlView.switchContentView(AbstractView.ViewType.ABOUT_US);
	}
	
	public void startGame(){
		_isSendPay=false;
		controlView.switchContentView(AbstractView.ViewType.GAME);
	}

	public void openResultView() {
		controlView.switchContentView(AbstractView.ViewType.RESULT_MENU);
	}
	
	public void updateBottomView() {
		controlView.updateCanvas();
	}

	/**
	 * Each manager is released once and its field nulled, so a second call, such as onDestroy
	 * after the exit menu item, skips the parts already released.
	 */
	public void exitGame() {
		if (controlView != null) {
			controlView.release();
			controlView = null;
		}

		if( gameModelManager != null){
			gameModelManager.release();
			gameModelManager = null;
		}
		
		if (startManager != null) {
			startManager.release();
			startManager = null;
		}

		if (undoPayManager != null) {
			undoPayManager.release();
			undoPayManager = null;
		}

		if (setting != null) {
			setting.release();
			setting = null;
		}

		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
		
		if (saveManager != null) {
			saveManager.release();
			saveManager = null;
		}

		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		mProgressDialog=null;
		System.gc();
		finish();
	}

	/**
	 * Both fields are null after exitGame, so these checks make pausing and resuming a no-op once
	 * the game has exited; they also act only when the music setting is on and the player is
	 * ready.
	 */
	public void pauseMusic() {
		if(setting != null && audioPlayer != null){
			if (setting.getMusicOnOff() == true && audioPlayer.playerReady()) {
				audioPlayer.Pause();
			} 
		}
	}

	public void resumeMusic() {
		if(setting != null && audioPlayer != null){
			if (setting.getMusicOnOff() == true && audioPlayer.playerReady()) {
				audioPlayer.Play();
			} 
		}
	}
	
	public void openStartDialog() {
		gameModelManager.openModelDialog();
	}

	public void openSettingDialog() {
		setting.openSettingDialog();
	}

	public void openLoadDialog() {
		saveManager.openLoadDialog();
	}

	public void openSaveDialog() {
		saveManager.openSaveDialog();
	}

	/**
	 * The positive button starts a new game in the current GameView, and the negative button
	 * returns to the main menu.
	 */
	public void showGameOverDialog(int strID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(strID);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(R.string.bt_str_again,
				new GameOverDialogListener());
		builder.setNegativeButton(R.string.bt_str_mainmenu,
				new GameMainMenuDialogListener());
		builder.create().show();
	}

	public void openPayUndoStepDialog() {
		undoPayManager.openUndoPaySelectDialog();
	}

	public void closePayUndoStepDialog() {
		undoPayManager.dialog.dismiss();
	}
	
	/**
	 * Reuses the single dialog from onCreate. It is not cancelable, so the player must pick one of
	 * the two buttons, and each touch listener acts on the first touch event it gets and then
	 * dismisses the dialog.
	 */
	public void showResultDialog(int strID) {
		
		dialog.setContentView(R.layout.result);

		Button again = (Button) dialog.findViewById(R.id.game_again);
		
		Button main = (Button) dialog.findViewById(R.id.game_main);

		again.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((GameView) controlView.getCurrentView()).newGame();
				dialog.dismiss();
				return true;
			}
		});

		main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				openMainMenu();
				dialog.dismiss();
				return true;
			}
		});
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Game's menu create function
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The item ids equal their insertion order 0 to 5, which onPrepareOptionsMenu relies on
		// when it addresses items by position through getItem.
		menu.add(0, MENU_ITEM_NEW_GAME, 0, R.string.game_model);
		menu.add(0, MENU_ITEM_LOAD_GAME, 0, R.string.load_game);
		menu.add(0, MENU_ITEM_SAVE_GAME, 0, R.string.save_game);
		menu.add(0, MENU_ITEM_GAME_SETTING, 0, R.string.game_setting);
		menu.add(0, MENU_ITEM_GAME_EXIT, 0, R.string.game_exit);
		menu.add(0, MENU_ITEM_GAME_RETURN, 0, R.string.game_return);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// In GAME, new-game and exit are hidden; in HELP_ABOUT every item is hidden; in MAIN_MENU
		// save and return are hidden. Any other view type keeps whatever visibility was set last.
		AbstractView.ViewType type = controlView.getCurrentViewType();
		if (type == AbstractView.ViewType.GAME) {
			menu.getItem(0).setVisible(false);
			menu.getItem(4).setVisible(false);
			/*------游戏界面-----------------*/
			menu.getItem(5).setVisible(true);
			menu.getItem(2).setVisible(true);
			menu.getItem(1).setVisible(true);
			menu.getItem(3).setVisible(true);
			
		} else if (type == AbstractView.ViewType.HELP_ABOUT) {
			menu.getItem(5).setVisible(false);
			menu.getItem(4).setVisible(false);
			menu.getItem(0).setVisible(false);
			menu.getItem(2).setVisible(false);
			menu.getItem(1).setVisible(false);
			menu.getItem(3).setVisible(false);
		}else if(type == AbstractView.ViewType.MAIN_MENU){
			/*-------初始界面----------------*/
			menu.getItem(2).setVisible(false);
			menu.getItem(5).setVisible(false);
			menu.getItem(0).setVisible(true);
			menu.getItem(4).setVisible(true);
			menu.getItem(1).setVisible(true);
			menu.getItem(3).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_NEW_GAME:
			openStartDialog();
			break;
		case MENU_ITEM_LOAD_GAME:
			openLoadDialog();
			break;
		case MENU_ITEM_SAVE_GAME:
			openSaveDialog();
			break;
		case MENU_ITEM_GAME_SETTING:
			openSettingDialog();
			break;
		case MENU_ITEM_GAME_EXIT:
			exitGame();
			break;
		case MENU_ITEM_GAME_RETURN:
			openMainMenu();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		// Back key: when more than 2000 ms have passed since the last press, gameState 0 calls
		// PayBilling.exitGame and any other state shows a toast. Example: presses at 10.0 s and
		// 11.5 s with a nonzero gameState show the toast first, then on the second press switch to
		// the game view and straight on to the main menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				if (PayBilling.gameState == 0) {
					PayBilling.exitGame();
				} else {
					Toast.makeText(this, R.string.game_return_mainmenu,
							Toast.LENGTH_SHORT).show();
				}
				mExitTime = System.currentTimeMillis();
			} else {
				if (PayBilling.gameState == 0) {
					PayBilling.exitGame();
				} else {
					startGame();
					openMainMenu();
				}
			}
		} else {
			// Keys other than back go to the current ControlView; super handles them only after
			// exitGame has nulled controlView.
			if(controlView != null){
				ret = controlView.onKeyDown(keyCode, event);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){  
		if (controlView != null) {
			controlView.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The game view handles its own pausing; music is paused directly only outside the game.
		if(controlView != null && controlView.getCurrentViewType() == AbstractView.ViewType.GAME){
			((GameView) controlView.getCurrentView()).pauseGame();
		} else {
			pauseMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(controlView != null && controlView.getCurrentViewType() == AbstractView.ViewType.GAME){
			// A game the player paused with the pause key stays paused; only a pause caused by the
			// lifecycle is undone here.
			boolean pausedByPauseKey = ((GameView) controlView.getCurrentView()).isPauseKeyPressed();
			GameView gameView = ((GameView) controlView.getCurrentView());
			if(pausedByPauseKey == false && gameView.getGameStatus() == GameView.GameStatus.PAUSE){
				gameView.resumeGame();
			}
		} else {
			resumeMusic();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitGame();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Acts only on gaining focus. Music and sound follow the setting, and in the game view
		// they also require RUNNING status, so a paused game regains focus silently.
		if(hasFocus){
			if(setting != null && audioPlayer != null){
				if(controlView != null && controlView.getCurrentViewType() == AbstractView.ViewType.GAME){
					GameView gameView = (GameView) controlView.getCurrentView();
					if(setting.getMusicOnOff() && gameView.getGameStatus() == GameView.GameStatus.RUNNING){
						audioPlayer.Play(); 
						soundPlayer.Start();
					}else{
						audioPlayer.Pause(); 
						soundPlayer.Stop();
					}
				} else if(setting.getMusicOnOff()){
					audioPlayer.Play();
					soundPlayer.Start();
				}else{
					audioPlayer.Pause(); 
					soundPlayer.Stop();
				}
			}
		} 
	}
	
	/**
	 * These accessors delegate to SettingManager and need setting to be non-null, so they are
	 * valid only before exitGame.
	 */
	public int getGameModel()
	{
		return setting.getGameModel();	
	}
	
	public int getGameLevel()
	{
		return setting.getGameLevel();
	}
	
	public int getWinNum(){
		return setting.getWinNum();
	}
	
	public int getLoseNum(){
		return setting.getLoseNum();
	}
	
	public int getRedWinNum(){
		return setting.getRedWinNum();
	}
	public int getBlackWinNum(){
		return setting.getBlackWinNun();
	}
	
	public boolean saveWinLoseNum(boolean isWin){
		return setting.saveWinLoseNum(isWin);
	}
	
	public boolean saveRedOrBlackWinNum(boolean isRed){
		return setting.saveRedOrBlackWinNum(isRed);
	}
	
	public void playStartMusic()
	{
		if (setting != null && soundPlayer != null) 
		{
			// Only the non-null checks gate this; the music setting is not consulted here.
			soundPlayer.playSounds(SoundPlayer.INDEX_START);
		}
	}
	
	public void playStartMusicOn(boolean isPlay)
	{
		if (setting != null && soundPlayer != null) 
		{
			if (isPlay) 
			{
				soundPlayer.Start();
			}
			else {
				soundPlayer.Stop();
			}
		}
	}
	
	/**
	 * Casts the current view to GameView, so this listener assumes the game view is still showing
	 * when the button is pressed.
	 */
	private class GameOverDialogListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			((GameView) controlView.getCurrentView()).newGame();
		}
	}

	private class GameMainMenuDialogListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			openMainMenu();
		}
	}
}
