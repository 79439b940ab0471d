/*
 * Plays the looping background music through one MediaPlayer that is shared by a lazily created
 * static instance. release() frees the player and drops the instance, so the next getInstace
 * builds a new one.
 */
package com.veltenex.chinachess.mmhaohuab;

import android.content.Context;
import android.media.MediaPlayer;

/** The looping background music; Play and Pause do nothing while the player is not ready. */
public class AudioPlayer {
	private static AudioPlayer self = null;
	private MediaPlayer player;

	private AudioPlayer(Context context) {
		player = MediaPlayer.create(context, R.raw.gamebg);
		// create can return null, and every method checks for that null.
		if (player != null)
			player.setLooping(true);
	}

	public static AudioPlayer getInstace(Context context) {
		// The context is used only when the instance is created.
		if (self == null)
			self = new AudioPlayer(context);
		return self;
	}

	public boolean playerReady() {
		return player != null;
	}

	public void Play() {
		if (player != null && !player.isPlaying())
			player.start();
	}

	public void Pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		self = null;
	}
}
