package com.veltenex.chinachess.mmhaohuab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RadioButton;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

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
		clickDialogButton(model, AlertDialog.BUTTON_POSITIVE);
		Dialog level = latestDialog();
		assertNotSame(model, level);
		((RadioButton) level.findViewById(R.id.level_hard)).performClick();
		clickDialogButton(level, AlertDialog.BUTTON_POSITIVE);

		assertEquals(AbstractView.ViewType.GAME, controlView().getCurrentViewType());
		assertEquals(StartManager.LEVEL_HARD, activity.getGameLevel());
		assertEquals(UndoPaySelectManager.MODEL_PEO_TO_COMP, activity.getGameModel());
	}

	@Test
	public void peoToPeoIsRefusedUnpaidAndStartsOncePaid() {
		Dialog model = touchNewGame();
		((RadioButton) model.findViewById(R.id.peo_to_peo)).performClick();
		clickDialogButton(model, AlertDialog.BUTTON_POSITIVE);
		assertEquals(AbstractView.ViewType.MAIN_MENU, controlView().getCurrentViewType());

		// the carrier answers an order for people vs people as paid
		PayBilling.buyIdx = 4;
		activity.bill.mmIAPListener.onBillingFinish(1001, new HashMap<String, String>());

		model = touchNewGame();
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
		clickDialogButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);

		assertEquals("start", MainActivity.feeAction);
		assertEquals(AbstractView.ViewType.MAIN_MENU, controlView().getCurrentViewType());
		assertFalse(activity.bill.checkActivated());
	}

	@Test
	public void settingsDialogStoresAndAppliesMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
		controller.pause().stop().destroy();
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().start()
				.resume().visible();
		activity = controller.get();
		activity.onWindowFocusChanged(true);
		idle();
		AudioPlayer audio = AudioPlayer.getInstace(null);
		assertTrue(audio.playerReady());
		MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(audio, "player");
		assertTrue(player.isPlaying());

		tap(270, 362);
		Dialog setting = latestDialog();
		assertTrue(((RadioButton) setting.findViewById(R.id.music_on)).isChecked());
		((RadioButton) setting.findViewById(R.id.music_off)).performClick();
		clickDialogButton(setting, AlertDialog.BUTTON_POSITIVE);

		assertFalse(activity.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getBoolean("music", true));
		assertFalse(player.isPlaying());
		assertFalse(SoundPlayer.getInstace(null).musicOn);
	}
}
