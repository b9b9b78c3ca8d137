package vn.calridor.util.coupon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the coupon server's answer: &lt;result&gt;&lt;VALUE&gt;..&lt;/VALUE&gt;&lt;MESSAGE&gt;..&lt;/MESSAGE&gt;&lt;/result&gt;,
 * or &lt;result&gt;&lt;ERROR&gt;..&lt;/ERROR&gt;&lt;/result&gt; when the coupon is refused.
 */
public class CouponXMLHandler extends DefaultHandler {
	CouponNode mCouponNode = null;

	private StringBuffer mStringBuffer = null;// collects element text across
												// characters() calls

	public static final String TAG_VALUE = "VALUE";
	public static final String TAG_MESSAGE = "MESSAGE";
	public static final String TAG_ERROR = "ERROR";

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// A new buffer at every start tag means only the innermost element's text is kept, so text
		// of an enclosing element is never collected.
		mStringBuffer = new StringBuffer();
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
			content = mStringBuffer.toString().trim();
			// The buffer is dropped once used, so the closing tag of an enclosing element such as
			// result finds no content and sets nothing.
			mStringBuffer = null;
		}
		// Until setCouponNode is called, parsing still runs but records nothing.
		if (content == null || mCouponNode == null)
			return;

		// Tags are matched on localName; a SAX parser that is not namespace-aware may pass it
		// empty, and then no field is set.
		if (TAG_VALUE.equals(localName)) {
			mCouponNode.mstrValue = content;
		} else if (TAG_MESSAGE.equals(localName)) {
			mCouponNode.mstrResponseMsg = content;
		} else if (TAG_ERROR.equals(localName)) {
			mCouponNode.mstrError = content;
		}
	}

	public void setCouponNode(CouponNode couponNode) {
		mCouponNode = couponNode;
	}
}
