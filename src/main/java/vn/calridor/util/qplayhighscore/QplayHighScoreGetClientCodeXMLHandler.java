package vn.calridor.util.qplayhighscore;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a reply of the Qplay score service:
 * <result><CLIENT_CODE>..</CLIENT_CODE><TOKEN>..</TOKEN><ERROR></ERROR></result>
 */
public class QplayHighScoreGetClientCodeXMLHandler extends DefaultHandler {
	public static final String TAG_CLIENT_CODE = "CLIENT_CODE";
	public static final String TAG_TOKEN = "TOKEN";
	public static final String TAG_ERROR = "ERROR";

	private StringBuffer mStringBuffer = null;
	private String mstrClientCode = null;
	private String mstrToken = null;
	private String mstrError = null;

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// Every start tag resets the buffer, so text collected for a parent is dropped when a
		// child starts.
		mStringBuffer = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mStringBuffer != null)
			mStringBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		if (mStringBuffer == null)
			return;
		String content = mStringBuffer.toString().trim();
		// The buffer is cleared after each end tag, so a parent's closing tag finds null and is
		// skipped. Only leaf elements are stored.
		mStringBuffer = null;
		// Empty or whitespace-only elements leave the field null, so an empty <ERROR></ERROR>
		// means no error.
		if (content.length() == 0)
			return;

		if (TAG_CLIENT_CODE.equals(localName)) {
			mstrClientCode = content;
		} else if (TAG_TOKEN.equals(localName)) {
			mstrToken = content;
		} else if (TAG_ERROR.equals(localName)) {
			mstrError = content;
		}
	}

	public String getClientCode() {
		return mstrClientCode;
	}

	public String getToken() {
		return mstrToken;
	}

	/**
	 * @return the service's refusal, null when the request was accepted
	 */
	public String getError() {
		return mstrError;
	}
}
