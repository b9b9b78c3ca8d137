package vn.calridor;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * android.util.Xml.parse runs on the device's native Expat, which Robolectric lacks: the JDK's SAX
 * parser (namespace-aware, so localName is set as on Android) does the same work in the tests.
 * Registered for every test in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

	/**
	 * A String carries no bytes, so no encoding is set; the text goes straight to the same SAX
	 * parse as the stream form.
	 */
	@Implementation
	protected static void parse(String xml, ContentHandler handler) throws Exception {
		parse(new InputSource(new StringReader(xml)), handler);
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
		InputSource source = new InputSource(in);
		// Xml.Encoding names use underscores and SAX wants the charset name with hyphens: UTF_8
		// becomes UTF-8.
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, handler);
	}

	private static void parse(InputSource source, ContentHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Without this, the JDK parser leaves localName empty, and handlers that read it as on
		// Android would see no element names.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(source);
	}
}
