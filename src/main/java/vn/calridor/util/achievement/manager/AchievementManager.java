package vn.calridor.util.achievement.manager;

import android.content.Context;

import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;

public abstract class AchievementManager {
	/**
	 * Lưu lại level hiện tại để kiểm tra khi đạt được huy chương mà không bị tính 2 lần
	 */	
	
	public static final String LEVEL = "LEVEL";	
	
	public QplayAchievementElement[] mAchievementList;
	
	private int currentLevel;
	
	private CalridorLoadParam loadParam;
	private CalridorPreferenceManager preferenceManager;
	
	private Context mContext;
	
	public AchievementManager(Context ctx) {
		mContext  = ctx;
		loadParam = new CalridorLoadParam(ctx);
		// Both abstract methods run here, during construction and before subclass fields are
		// initialized, so overrides must not rely on those fields.
		preferenceManager = new CalridorPreferenceManager(ctx, getLoadParams().getDataFolder(), getPreferenceFileName(), 1);
		mAchievementList = getAchievementList();
	}
	
	/**
	 * Tên file lưu thông tin
	 */	
	protected abstract String getPreferenceFileName();

	/**
	 * Danh sách các huy chương cần resolve
	 */
	public abstract QplayAchievementElement[] getAchievementList();
	
	protected Context getContext() {
		return mContext;
	}

	protected final CalridorLoadParam getLoadParams() {
		return loadParam;
	}
	
	protected final CalridorPreferenceManager getPreferenceManager() {
		return preferenceManager;
	}
	
	/**
	 * Tính toán xem giá trị hiện tại đã đạt được huy chương nào chưa
	 * 
	 * @return trả về huy chương mới đạt được hay null nếu không có 
	 */
	protected QplayAchievementElement calculateAchievement(long value) {
		try {
			currentLevel = getPreferenceManager().getIntValue(LEVEL, -1);
		} catch (InvalidChecksumException e) {
			// A bad checksum counts as no saved level, so achievements can be granted again.
			currentLevel = -1;
		}
		
		// Scans from the highest index, so only the best newly reached achievement is returned.
		// The level is saved as index + 1: from level 1, a value past index 2 saves 3, and index 1
		// is never returned.
		for(int i = mAchievementList.length - 1; i >= 0 ; i--) {
			if(value >= mAchievementList[i].getThreshold() && currentLevel < i + 1) {
				currentLevel = i + 1;
				getPreferenceManager().saveValue(LEVEL, currentLevel);
				return mAchievementList[i];
			}
		}
		return null;
	}
}
