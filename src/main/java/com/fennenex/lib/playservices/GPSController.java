package com.fennenex.lib.playservices;

import android.util.Log;

import com.fennenex.data.Config;
import com.fennenex.interfaces.MiInterfaz;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Google Play Games for the game: sign-in, scores, leaderboards and achievements. Play Games itself
 * is a stand-in (it can't be had here): there is no account to sign in with, so the player is
 * never signed in and every call is answered "not signed in".
 */
public class GPSController {
	private static final String TAG = "GPS";
	private static GPSController instancia;

	/** Screens that show the Play Games state and redraw it on updateGPS. */
	public interface GPSStateListener {
		void updateGPS();
	}

	public static GPSController GetInstancia() {
		if (instancia == null) instancia = new GPSController();
		return instancia;
	}

	/** Play Games is offered when the server gives a leaderboard. */
	public boolean GPSIsAvailable() {
		return Config.config_gms_leaderboards_enabled;
	}

	/** Signed in and ready for scores, leaderboards and achievements. */
	public boolean GPSIsReady() {
		return false;
	}

	/** The stand-in has no account, so the sign-in fails and the player stays signed out. */
	public void UserIniciatedLogin(MiInterfaz miInterfaz) {
		Log.d(TAG, "sign-in: no Play Games account");
	}

	public void Logout(MiInterfaz miInterfaz) {
	}

	public void GPSReportScore(int score, String leaderboardId, MiInterfaz miInterfaz, ResultCallback<Leaderboards.SubmitScoreResult> callback) {
		Leaderboards.submitScore(leaderboardId, score, callback);
	}

	public void GPSUnlockAchievement(String achievementId) {
		Log.d(TAG, "unlock " + achievementId + ": not signed in");
	}

	public void GPSIncrementAchievement(String achievementId, int steps) {
		Log.d(TAG, "increment " + achievementId + " by " + steps + ": not signed in");
	}

	/** Play Games shows its own screens only to a signed-in player. */
	public void GPSShowLeaderboards(MiInterfaz miInterfaz) {
		Log.d(TAG, "leaderboards: not signed in");
	}

	public void GPSShowAchievements(MiInterfaz miInterfaz) {
		Log.d(TAG, "achievements: not signed in");
	}
}
