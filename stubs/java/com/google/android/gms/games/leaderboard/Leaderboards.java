/*
 * Stand-in for Google Play Games leaderboards (Play Games, which can't be had here). There is no
 * Play Games account, so no player is ever signed in: a submitted score is answered, on the main
 * thread, with Status.SIGN_IN_REQUIRED.
 */
package com.google.android.gms.games.leaderboard;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Leaderboards {

	public interface SubmitScoreResult {
		Status getStatus();
	}

	private Leaderboards() {}

	public static void submitScore(String leaderboardId, long score, final ResultCallback<SubmitScoreResult> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new SubmitScoreResult() {
					@Override
					public Status getStatus() {
						return Status.SIGN_IN_REQUIRED;
					}
				});
			}
		});
	}
}
