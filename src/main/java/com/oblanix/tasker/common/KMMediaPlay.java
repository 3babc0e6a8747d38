/*
 * Keeps one player for the whole process. play releases any current player and then prepares the
 * new one synchronously, and the completion callback clears the field only while it still points
 * at the finished player.
 */
package com.oblanix.tasker.common;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one local audio file at a time; a new play stops the one before.
 */
public class KMMediaPlay {
	private static KMMediaPlay mInstance;
	private MediaPlayer mPlayer;

	private KMMediaPlay() {
	}

	public static synchronized KMMediaPlay getInstance() {
		if (mInstance == null) {
			mInstance = new KMMediaPlay();
		}
		return mInstance;
	}

	public synchronized void play(String localPath) {
		stop();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(localPath);
			player.prepare();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			KMLog.e("play failed:" + localPath + " " + e.getMessage());
			player.release();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The lock and identity check mean a completion never clears a player that play
				// has since put in its place.
				synchronized (KMMediaPlay.this) {
					if (mPlayer == mp) {
						mPlayer = null;
					}
				}
				mp.release();
			}
		});
		mPlayer = player;
		player.start();
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
