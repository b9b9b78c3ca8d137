/*
 * A SAX handler that turns result/config/key/value XML into fields of a ConfigNode. startElement
 * opens a fresh text buffer for each element, characters fills it, and endElement takes the text
 * of key, value and ERROR elements. Once a config has both a key and a value, setValue converts
 * the value according to the key name and ignores unknown keys. The node comes from setConfigNode,
 * or is created on the first element if none was set.
 */
package vn.calridor.util.remoteconfig;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigXMLHandler extends DefaultHandler {
	Properties properties = new Properties();
	ConfigNode mConfigNode = null;

	private String key;
	private String value;
	private StringBuffer mStringBuffer = null;// collects element text across
												// characters() calls

	private boolean mIsStatusOK = false;

	public static final String TAG_DATA = "result";
	public static final String TAG_CONFIG = "config";
	public static final String TAG_KEY = "key";
	public static final String TAG_VALUE = "value";

	private String mStatus = null;

	public static final String STATUS_OK = "OK";

	public static final String TAG_VERSION_CODE = "VERSION_CODE";
	public static final String TAG_VERSION_UPDATE_FORCE = "VERSION_UPDATE_FORCE";
	public static final String TAG_ERROR = "ERROR";
	public static final String TAG_MARKET_LINK = "MARKET_LINK";
	public static final String TAG_QPLAY_LINK = "QPLAY_LINK";
	public static final String TAG_DISCOUNT_DESCRIPTION = "DISCOUNT_DESCRIPTION";
	public static final String TAG_DISCOUNT_POINT = "DISCOUNT_POINT";
	public static final String TAG_DISCOUNT_VALUE = "DISCOUNT_VALUE";
	public static final String TAG_UNIT_PRICE = "UNIT_PRICE";

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Each element starts a new buffer, so text that comes before a child element is dropped
		// and only leaf elements keep their text.
		mStringBuffer = new StringBuffer();
		
		if (mConfigNode == null)
			mConfigNode = new ConfigNode();

		if (mStatus != null) {
			if (!mIsStatusOK)
				return;
		}

		if (TAG_DATA.equals(localName)) { // root data
			if (properties != null)
				properties = new Properties();
		} else if (TAG_CONFIG.equals(localName)) { // item information
			// Clearing the pair at the start of each config keeps a key or value left from the
			// previous config from pairing with the next one.
			key= null;
			value= null;
		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (mStringBuffer != null)
			mStringBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String content = null;
		if (mStringBuffer != null) {
			content = mStringBuffer.toString();
			// Nulling the buffer means container elements such as config and result, whose buffer
			// a child replaced, end with null content and are skipped.
			mStringBuffer = null;
		}
		if (content == null)
			return;

		if (mConfigNode == null)
			return;

		if (TAG_ERROR.equals(localName)) {
			mConfigNode.mstrError = content;
		} else if (TAG_KEY.equals(localName)) {
			key = content;
			// Key and value may arrive in either order; setValue runs when the second of the two
			// ends.
			if(value !=null)
				setValue();
		} else if (TAG_VALUE.equals(localName)) {
			value = content;
			if(key!=null)
				setValue();
		}

	}

	protected void setValue() {
		// Integer.parseInt is not guarded, so a non-numeric VERSION_CODE or UNIT_PRICE throws
		// NumberFormatException out of the parse.
		if (TAG_VERSION_CODE.equals(key)) {
			mConfigNode.mintVersionCode = Integer.parseInt(value.trim());
		} else if (TAG_VERSION_UPDATE_FORCE.equals(key)) {
			String newContent = value.trim();
			// The match is exact and case-sensitive: "1" or "true" gives true, while "Yes" gives
			// false.
			mConfigNode.isUpdateForce = ("yes".equals(newContent) | "true".equals(newContent) | "1".equals(newContent));
		} else if (TAG_MARKET_LINK.equals(key)) {
			mConfigNode.mstrAndroidMarketLink = value.trim();
		} else if (TAG_QPLAY_LINK.equals(key)) {
			mConfigNode.mstrQplayLink = value.trim();
		} else if (TAG_DISCOUNT_DESCRIPTION.equals(key)) {
			mConfigNode.mstrDiscountDescription = value.trim();
			// Pipes become line breaks, so "a|b" is stored as a then a newline then b.
			mConfigNode.mstrDiscountDescription = mConfigNode.mstrDiscountDescription
										.replace('|', '\n');
		} else if (TAG_DISCOUNT_POINT.equals(key)) {
				mConfigNode.mstrDiscount = value.trim();
				// The value is point|percent pairs: "100|5|200|10" splits into four parts, div2 is
				// 2, the points are {100,200} and the percents {5,10}. An odd trailing part is
				// dropped, and parts are not trimmed, so "100| 5" throws on " 5".
				String[] discount = mConfigNode.mstrDiscount.split("\\|");
				int div2 = discount.length/2;
				mConfigNode.intDiscountPercent = new int[div2];
				mConfigNode.intDiscountPoint = new int[div2];
				for (int i = 0 ; i < mConfigNode.intDiscountPoint.length;i++)
				{
					mConfigNode.intDiscountPoint[i] = Integer.parseInt(discount[i*2]);
					mConfigNode.intDiscountPercent[i] = Integer.parseInt(discount[i*2+1]);
				}
		} else if (TAG_UNIT_PRICE.equals(key)) {
			mConfigNode.mintUnitPrice = Integer.parseInt(value.trim());
		}

	}

	public ConfigNode getConfigNode() {
		return mConfigNode;
	}

	public void setConfigNode(ConfigNode configNode) {
		mConfigNode = configNode;
	}
}
