/*
 * Carries the layout ID, the view IDs and the product description that LoginDialog reads in its
 * constructor to find and wire its form. It implements Parcelable so it can travel in an Intent or
 * Bundle. writeToParcel writes seven ints and then one string, and the Parcel constructor reads
 * them back through readFromParcel in the same order.
 */
package vn.calridor.util.qplaylogin;

import android.os.Parcel;
import android.os.Parcelable;

public  class LoginIDInfo implements Parcelable{
	protected int mMainLayoutID;
	protected int mUsernameViewID;
	protected int mPasswordViewID;
	protected int mRememberViewID;
	protected int mLoginViewID;
	protected int mRegisterViewID;
	protected int mCancelViewID;	
	
	protected String mProductDescription;
	
	public LoginIDInfo(int mainLayoutID, int usernameID, int passwordID, int rememberID, int loginID, int registerID, int cancelID, String productDescription) {
		this.mMainLayoutID = mainLayoutID;
		this.mUsernameViewID = usernameID;
		this.mPasswordViewID = passwordID;
		this.mRememberViewID = rememberID;
		this.mLoginViewID = loginID;
		this.mCancelViewID = cancelID;
		this.mRegisterViewID = registerID;
		this.mProductDescription = productDescription;				
	}		
	
	/**
	 * Replaces all eight values in place; a LoginDialog already built keeps the views and
	 * description it read at construction.
	 */
	public void setViewID(int mainLayoutID, int usernameID, int passwordID, int rememberID, int loginID, int registerID, int cancelID, String productDescription) {
		this.mMainLayoutID = mainLayoutID;
		this.mUsernameViewID = usernameID;
		this.mPasswordViewID = passwordID;
		this.mRememberViewID = rememberID;
		this.mLoginViewID = loginID;
		this.mCancelViewID = cancelID;
		this.mRegisterViewID = registerID;
		this.mProductDescription = productDescription;				
	}	
	
	public LoginIDInfo(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order here must match readFromParcel exactly, because a Parcel holds values without
	 * names; swapping two writes would swap those IDs on the receiving side.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMainLayoutID);
		dest.writeInt(mUsernameViewID);
		dest.writeInt(mPasswordViewID);
		dest.writeInt(mRememberViewID);
		dest.writeInt(mLoginViewID);
		dest.writeInt(mRegisterViewID);
		dest.writeInt(mCancelViewID);
		dest.writeString(mProductDescription);
	}

	private void readFromParcel(Parcel in) {
		mMainLayoutID = in.readInt();
		mUsernameViewID = in.readInt();
		mPasswordViewID = in.readInt();
		mRememberViewID = in.readInt();
		mLoginViewID = in.readInt();
		mRegisterViewID = in.readInt();
		mCancelViewID = in.readInt();
		mProductDescription = in.readString();
	}	
	
	/**
	 * Used by Android to rebuild instances from a Parcel; newArray only allocates an empty array.
	 */
	public static final Parcelable.Creator<LoginIDInfo> CREATOR = new Parcelable.Creator<LoginIDInfo>() { 

		@Override
		public LoginIDInfo createFromParcel(Parcel in) {
			return new LoginIDInfo(in);
		}

		@Override
		public LoginIDInfo[] newArray(int size) {
			return new LoginIDInfo[size];
		} 
	};
	
}
