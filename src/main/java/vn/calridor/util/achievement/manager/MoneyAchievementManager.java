/*
 * Keeps a running total of purchased money in the ACHIEVEMENT.MONEY preference file, adds each
 * purchase to it, and checks the new total against the TYPE_MONEY thresholds.
 */
package vn.calridor.util.achievement.manager;

import android.content.Context;

import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.security.InvalidChecksumException;

public class MoneyAchievementManager extends AchievementManager {

	private static final String PURCHASED_MONEY = "PURCHASED_MONEY";	
	private int purchasedMoney;
	
	public MoneyAchievementManager(Context ctx) {
		super(ctx);
	}

	public QplayAchievementElement purchaseMoney(int value) {
		
		try {
			// A missing or checksum-failed total counts as 0, and the new sum is saved even when
			// calculateAchievement returns null; for example, 100 stored plus 50 saves 150 and
			// then checks 150.
			purchasedMoney = getPreferenceManager().getIntValue(PURCHASED_MONEY, 0);
		} catch (InvalidChecksumException e) {
			purchasedMoney = 0;
		}
		
		purchasedMoney += value;		
		getPreferenceManager().saveValue(PURCHASED_MONEY, purchasedMoney);
		
		return calculateAchievement(purchasedMoney);
	}	
	
	@Override
	protected String getPreferenceFileName() {
		return "ACHIEVEMENT.MONEY";
	}
	
	@Override
	public QplayAchievementElement[] getAchievementList() {
		return QplayAchievementUserInfo.TYPE_MONEY;
	}	
	
}
