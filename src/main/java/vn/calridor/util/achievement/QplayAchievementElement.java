package vn.calridor.util.achievement;

/**
 * Holds one achievement's values; with no setters, they stay as constructed.
 */
public class QplayAchievementElement {
	private int mId;
	private String mName;
	private long mThreshold;
	private int mTypeId;
	private String mImageName;

	/**
	 * 
	 * @param id
	 * @param name
	 * @param threshold
	 * @param typeId
	 * @param nameImg
	 *            -Name Image with path. E.g: acv/ban_do_tenlua.png
	 */

	public QplayAchievementElement(int id, String name, long threshold, int typeId, String nameImg) {
		// Arguments are stored unchecked, so a null name or image path is kept and returned by the
		// getters.
		mId = id;
		mName = name;
		mThreshold = threshold;
		mTypeId = typeId;
		mImageName = nameImg;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public long getThreshold() {
		return mThreshold;
	}

	public int getTypeId() {
		return mTypeId;
	}

	public String getImageName() {
		return mImageName;
	}
}
