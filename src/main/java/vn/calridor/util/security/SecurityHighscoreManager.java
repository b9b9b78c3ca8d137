package vn.calridor.util.security;

/**
 * Signs what is sent to the Qplay high-score service (scores, user renames) with the user's token.
 */
public class SecurityHighscoreManager {

	public String getSHAHighscore(String strUser, String strScore, String strProductId, String strToken) {
		// The field order and the ":::" separator are part of the signed text. Changing either
		// changes every hash.
		return new SHAEncrypter().generateHash(strUser + ":::" + strScore + ":::" + strProductId + ":::" + strToken);
	}
}
