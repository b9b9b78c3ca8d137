/*
 * Holds the resource ids of a registration screen's root layout and of its username, two password,
 * male, female, register and cancel views, and carries them between Android components as a
 * Parcelable. Values come in through the constructor or setViewID. writeToParcel flattens them,
 * and CREATOR rebuilds an instance through the Parcel constructor.
 */
package vn.calridor.util.qplaylogin;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterIDInfo implements Parcelable{
	protected int mMainLayoutID ;
	protected int mUsernameViewID ;
	protected int mPassword1ViewID ;
	protected int mPassword2ViewID ;
	protected int mMaleViewID ;
	protected int mFemaleViewID ;
	protected int mCancelViewID ;
	protected int mRegisterViewID ;
	/**
	 * The register id comes before the cancel id, which is the reverse of the field declarations;
	 * swapping the two arguments would attach the register and cancel handlers to the wrong
	 * buttons.
	 */
	public void setViewID(int mainLayoutID, int usernameViewID, int password1ViewID,int password2ViewID,
			int MaleViewID,int FemaleViewID ,int registerViewID, int cancelViewID  ) {
		mMainLayoutID   = mainLayoutID;
		mUsernameViewID = usernameViewID;
		mPassword1ViewID = password1ViewID;
		mPassword2ViewID = password2ViewID;
		mMaleViewID = MaleViewID;
		mFemaleViewID = FemaleViewID;
		mRegisterViewID = registerViewID;
		mCancelViewID = cancelViewID;
	}
	    public RegisterIDInfo(int mainLayoutID, int usernameViewID,  int password1ViewID,int password2ViewID,
				int MaleViewID,int FemaleViewID , int registerViewID,int cancelViewID  ) {
	    	mMainLayoutID   = mainLayoutID;
			mUsernameViewID = usernameViewID;
			mPassword1ViewID = password1ViewID;
			mPassword2ViewID = password2ViewID;
			mMaleViewID = MaleViewID;
			mFemaleViewID = FemaleViewID;
			mRegisterViewID = registerViewID;
			mCancelViewID = cancelViewID;  

	    }
	  @Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(mMainLayoutID);
			dest.writeInt(mUsernameViewID);
			dest.writeInt(mPassword1ViewID);
			dest.writeInt(mPassword2ViewID);
			dest.writeInt(mMaleViewID);
			dest.writeInt(mFemaleViewID);
			dest.writeInt(mRegisterViewID);
			dest.writeInt(mCancelViewID);
		}
		    
		   public RegisterIDInfo( Parcel in ){
			   readFromParcel( in );
		   }

		   /**
		    * Must read in exactly the order writeToParcel wrote, with register before cancel.
		    */
		   private void readFromParcel( Parcel in ) {
			   mMainLayoutID =in.readInt();
			   mUsernameViewID = in.readInt();
			   mPassword1ViewID = in.readInt();
			   mPassword2ViewID = in.readInt();
			   mMaleViewID = in.readInt();
			   mFemaleViewID = in.readInt();
			   mRegisterViewID = in.readInt();
			   mCancelViewID = in.readInt();
		   }
		   
		    
		   /**
		    * Lets Android rebuild instances from a Parcel: createFromParcel delegates to the
		    * Parcel constructor, and newArray returns an array of nulls of the requested size.
		    */
		   public static final Parcelable.Creator<RegisterIDInfo> CREATOR = new Parcelable.Creator<RegisterIDInfo>() {
		       public RegisterIDInfo createFromParcel(Parcel in) {
		           return new RegisterIDInfo(in);
		       }

		       public RegisterIDInfo[] newArray(int size) {
		           return new RegisterIDInfo[size];
		       }
		   };

}
