package com.veltenex.chinachess.mmhaohuab;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

/** The README's start command: starts the app under Robolectric, its host here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The host's part of playing media: Robolectric's MediaPlayer plays only media it has been
		// told about, as a device's player plays the app's raw sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume().visible();
		// Focus as a device gives it, so MainActivity applies the music setting to the sounds too.
		controller.get().onWindowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		ControlView controlView = ControlView.getInstace(null);
		System.out.println("Screen shown: " + controlView.getCurrentViewType() + " ("
				+ controlView.getCurrentView().getClass().getSimpleName() + ")");
		MediaPlayer player = ReflectionHelpers.getField(AudioPlayer.getInstace(null), "player");
		System.out.println("Background music plays: " + (player != null && player.isPlaying()));
		View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/screen.png");
		controller.pause().stop().destroy();
	}
}
