/*
 * Tests the main activity from its first screen. Fixed pixel taps hit the main menu boxes: new
 * game at (160,200), load at (160,300), settings at (270,362), help at (270,395) and about at
 * (270,433). New game leads through the model dialog and the level dialog into a game. Other
 * cases: people vs people is refused until billing answers, start-up after the trial, the music
 * setting, key navigation, and options menu items that follow the current screen.
 */
package com.veltenex.chinachess.mmhaohuab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RadioButton;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

public class MainActivityTest extends AppTestBase {

	/** The main menu's new-game box: the touch that opens the model dialog. */
	private Dialog touchNewGame() {
		tap(160, 200);
		return latestDialog();
	}

	@Test
	public void startsToMainMenu() {
		assertEquals(AbstractView.ViewType.MAIN_MENU, controlView().getCurrentViewType());
		assertTrue(controlView().getCurrentView() instanceof MainMenuView);
	}

	@Test
	public void newGameTouchLeadsThroughModelAndLevelDialogsIntoGame() {
		Dialog model = touchNewGame();
		((RadioButton) model.findViewById(R.id.peo_to_comp)).performClick();
		// After the model is chosen, a separate level dialog opens.
		clickDialogButton(model, AlertDialog.BUTTON_POSITIVE);
		Dialog level = latestDialog();
		assertNotSame(model, level);
		((RadioButton) level.findViewById(R.id.level_hard)).performClick();
		clickDialogButton(level, AlertDialog.BUTTON_POSITIVE);

		assertEquals(AbstractView.ViewType.GAME, controlView().getCurrentViewType());
		// The level picked in the dialog is the one the activity stores.
		assertEquals(StartManager.LEVEL_HARD, activity.getGameLevel());
		assertEquals(UndoPaySelectManager.MODEL_PEO_TO_COMP, activity.getGameModel());
	}

	@Test
	public void peoToPeoIsRefusedUnpaidAndStartsOncePaid() {
		Dialog model = touchNewGame();
		((RadioButton) model.findViewById(R.id.peo_to_peo)).performClick();
		clickDialogButton(model, AlertDialog.BUTTON_POSITIVE);
		// Unpaid people vs people stays on the main menu.
		assertEquals(AbstractView.ViewType.MAIN_MENU, controlView().getCurrentViewType());

		// the carrier answers an order for people vs people as paid
		PayBilling.buyIdx = 4;
		// buyIdx is set first, and then the billing listener is called directly with code 1001 and
		// an empty map.
		activity.bill.mmIAPListener.onBillingFinish(1001, new HashMap<String, String>());

		model = touchNewGame();
		// The second model dialog opens with people vs people already checked.
		assertTrue(((RadioButton) model.findViewById(R.id.peo_to_peo)).isChecked());
		clickDialogButton(model, AlertDialog.BUTTON_POSITIVE);
		assertEquals(AbstractView.ViewType.GAME, controlView().getCurrentViewType());
		assertEquals(UndoPaySelectManager.MODEL_PEO_TO_PEO, activity.getGameModel());
	}

	@Test
	public void afterTheTrialStartAsksActivationAndReturnsToMainMenu() {
		activity.getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit()
				.putLong("FIRST_RUN_TIME", System.currentTimeMillis() - 4 * 60 * 1000).commit();
		Dialog model = touchNewGame();
		clickDialogButton(model, AlertDialog.BUTTON_POSITIVE);
		// Accepts the model dialog and then the dialog that follows it.
		clickDialogButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);

		// feeAction records that the request came from starting a game.
		assertEquals("start", MainActivity.feeAction);
		assertEquals(AbstractView.ViewType.MAIN_MENU, controlView().getCurrentViewType());
		assertFalse(activity.bill.checkActivated());
	}

	@Test
	public void settingsDialogStoresAndAppliesMusic() {
		// Lets Robolectric's MediaPlayer prepare any source, so background music can really play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
		// The activity is rebuilt after the provider is set, so its player is made with media it
		// can play. The focus call mirrors a device, so the music setting is applied.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).create().start()
				.resume().visible();
		activity = controller.get();
		activity.onWindowFocusChanged(true);
		idle();
		AudioPlayer audio = AudioPlayer.getInstace(null);
		assertTrue(audio.playerReady());
		// Reads the private player field, so the test can check the real playing state.
		MediaPlayer player = ReflectionHelpers.getField(audio, "player");
		assertTrue(player.isPlaying());

		// The settings box on the main menu.
		tap(270, 362);
		Dialog setting = latestDialog();
		assertTrue(((RadioButton) setting.findViewById(R.id.music_on)).isChecked());
		((RadioButton) setting.findViewById(R.id.music_off)).performClick();
		clickDialogButton(setting, AlertDialog.BUTTON_POSITIVE);

		// OK with music off leaves three effects: the stored preference is false, the player
		// stops, and SoundPlayer's musicOn is false.
		assertFalse(activity.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getBoolean("music", true));
		assertFalse(player.isPlaying());
		assertFalse(SoundPlayer.getInstace(null).musicOn);
	}

	@Test
	public void menuBoxesAndKeysOpenHelpAboutAndLoad() {
		tap(270, 433);
		assertEquals("关于", shadowOf((AlertDialog) latestDialog()).getTitle().toString());
		// The help box switches the screen type, not just opening a dialog.
		tap(270, 395);
		assertEquals(AbstractView.ViewType.HELP_ABOUT, controlView().getCurrentViewType());

		activity.openMainMenu();
		// On the main menu, DPAD down and then centre reach the load path, which reports that
		// there is no saved file because none was written.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		idle();
		assertEquals(activity.getString(R.string.txt_no_save_file),
				shadowOf((AlertDialog) latestDialog()).getMessage().toString());
	}

	@Test
	public void optionsMenuFollowsTheScreenAndReturnsToMainMenu() {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// Item visibility follows the screen: index 2 is hidden on the main menu and index 0 is
		// shown.
		assertFalse(menu.getItem(2).isVisible()); // no saving from the main menu
		assertTrue(menu.getItem(0).isVisible());

		activity.startGame();
		// After startGame the two items swap visibility.
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(2).isVisible());
		assertFalse(menu.getItem(0).isVisible());
		// The item with id 5 leaves the game for the main menu.
		shadowOf(activity).clickMenuItem(5);
		assertEquals(AbstractView.ViewType.MAIN_MENU, controlView().getCurrentViewType());
	}
}
