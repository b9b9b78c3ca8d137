/*
 * Counts shares in the ACHIEVEMENT.SHARE preference file, skipping any share that comes within 30
 * seconds of the last counted one, and checks the count against TYPE_SHARE.
 */
package vn.calridor.util.achievement.manager;

import android.content.Context;

import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.security.InvalidChecksumException;

public class ShareAchievementManager extends AchievementManager {
	
	private static final String SHARED_TIME = "SHARED_TIME";	
	private static final String LAST_TIME = "LAST_TIME";
	
	private int sharedTime;	
	private long lastTime;


	public ShareAchievementManager(Context ctx) {
		super(ctx);		
	}
	
	public QplayAchievementElement onShare() {
		long currentTime  = System.currentTimeMillis();
		try {
			sharedTime = getPreferenceManager().getIntValue(SHARED_TIME, 0);
			// The default "1" lets the first share count, because the current time minus 1 ms is
			// well over 30 000 ms.
			lastTime = Long.parseLong(getPreferenceManager().getStringValue(LAST_TIME, "1"));
		} catch (InvalidChecksumException e) {
			sharedTime = 0;
			lastTime = 0;
		}
		
		// After a checksum failure lastTime is 0 and becomes Long.MAX_VALUE, so currentTime minus
		// it is negative and that share is neither counted nor saved.
		if(lastTime == 0) {
			lastTime = Long.MAX_VALUE;
		}
		
		// A share 40 000 ms after the last counted one raises sharedTime and saves the new time,
		// while one 20 000 ms after returns null and leaves lastTime unchanged.
		if(currentTime - lastTime > 30 * 1000) {
			sharedTime++;
			getPreferenceManager().saveValue(SHARED_TIME, sharedTime);
			getPreferenceManager().saveValue(LAST_TIME, "" + currentTime);
			return calculateAchievement(sharedTime);
		}
		
		return null;
	}
			
	@Override
	protected String getPreferenceFileName() {
		return "ACHIEVEMENT.SHARE";
	}
	
	@Override
	public QplayAchievementElement[] getAchievementList() {
		return QplayAchievementUserInfo.TYPE_SHARE;
	}	
	
	
}
