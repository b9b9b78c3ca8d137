/*
 * Measures play time between onStartGame and onStopGame, adds each session to a total stored as a
 * string in the ACHIEVEMENT.TIME preference file, and checks that millisecond total against
 * TYPE_TIME.
 */
package vn.calridor.util.achievement.manager;

import android.content.Context;

import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.security.InvalidChecksumException;

public class TimeAchievementManager extends AchievementManager {
	
	private static final String PLAYED_TIME = "PLAYED_TIME";	
	
	/**
	 * Long.MAX_VALUE means no session is running, so the check in onStopGame fails and returns
	 * null.
	 */
	private long startGameTime = Long.MAX_VALUE;
	private long playedTime;

	public TimeAchievementManager(Context ctx) {
		super(ctx);		
	}
	
	public void onStartGame() {
		startGameTime = System.currentTimeMillis();
	}
	
	public QplayAchievementElement onStopGame() {
		long stopGameTime = System.currentTimeMillis();
		if(stopGameTime > startGameTime) {
			long currentPlayingTime = stopGameTime - startGameTime;
			
			try {
				// A missing, checksum-failed or unparsable total counts as 0; for example, 5 000
				// ms stored plus a 3 000 ms session saves 8 000.
				playedTime = Long.parseLong(getPreferenceManager().getStringValue(PLAYED_TIME, "0"));
			} catch (InvalidChecksumException e) {
				playedTime = 0;
			} catch(NumberFormatException e) {
				playedTime = 0;
			}
			
			playedTime += currentPlayingTime;
			getPreferenceManager().saveValue(PLAYED_TIME, "" + playedTime);
			
			//CHECK FOR ACHIEVEMENT			
			startGameTime = Long.MAX_VALUE;
			// startGameTime was reset just above, so calling onStopGame again without a new
			// onStartGame adds nothing.
			return calculateAchievement(playedTime);
		}
		return null;
	}
		
	@Override
	protected String getPreferenceFileName() {
		return "ACHIEVEMENT.TIME";
	}
	
	@Override
	public QplayAchievementElement[] getAchievementList() {
		return QplayAchievementUserInfo.TYPE_TIME;
	}	
	
	
}
