package com.CYVITIX.BBVP;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** Reads a chart file into its note list with XMLContentHandler. */
public class SaxBMPService {
	/**
	 * Parses namespace-aware, since XMLContentHandler matches tags on localName. Closes the stream.
	 */
	public static List<ButtonContact> readXML(InputStream inStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLContentHandler handler = new XMLContentHandler();
		try {
			factory.newSAXParser().parse(inStream, handler);
		} finally {
			inStream.close();
		}
		return handler.getButtonContacts();
	}
}
