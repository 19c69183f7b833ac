/*
 * Turns an ad server's XML reply into a RalteVioData. The text is first pre-escaped so that stray
 * ampersands do not break the SAX parser. A handler then collects each element's text and assigns
 * it to the matching field by element name. The result is returned whenever it has enough data or
 * marks that no banner is available, even if parsing stopped early; otherwise the parse error, or
 * a not-enough-data error, is thrown.
 */
package ru.raltevio.android;

import android.util.Log;
import android.util.Xml;

import java.net.URISyntaxException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class RalteVioXmlParser
{
    static final boolean LOCAL_LOGV = false;
	static final String TAG = "AdsXmlParser";

	/**
	 * Any exception from the parser is wrapped and held, including a number-format failure inside
	 * the handler, so partly filled data can still be returned.
	 */
	public static RalteVioData parseAdsData(String adXML) throws SAXException
	{        
		RalteVioHandler handler = new RalteVioHandler();
		SAXException ex = null;
		// Escape unescaped ampersands in received xml
		adXML = prepareToParse(adXML);
		try {
			Xml.parse(adXML, handler);
		} catch (Exception e) {
			ex = new SAXException("Error parsing RalteVio XML.", e);
		}
		

		RalteVioData ads = handler.getData();
		// getData is null when the parser failed before startDocument ran.
		if (ads != null && (ads.hasEnoughData() || ads.isNoBanner())) {
			return ads;			
		} else {
			if (ex == null) {
					ex = new SAXException("Received XML has not enough data.");
			}
			throw ex;
		}
	}

	/** Transforms all standalone ampersands into &amp; of xml string.
	 * @param xml string to parse
	 * @return processed string with xml escape sequences for all "&" chars not followed by "#"
	 * or by a predefined xml entity name.
	 */
	private static String prepareToParse(String xml) {
		StringBuilder out = new StringBuilder();
		// For example, "a&b&amp;c&#38;" becomes "a&amp;b&amp;c&#38;": only the first ampersand is
		// rewritten.
		for(int i = 0; i < xml.length(); i++) {
			char current = xml.charAt(i);
			// 0 stands for no following character, so a trailing '&' is escaped as well.
			char next = 0;
			if (i+1 != xml.length()) {
				next = xml.charAt(i+1);
			}
			if (current == '&' && next != '#' && !isNamedEntity(xml, i + 1)) {
				out.append("&amp;");
			} else {
				out.append(current);
			}
		}
		return out.toString();
	}

	private static boolean isNamedEntity(String xml, int from) {
		// Only the five predefined XML entities are recognised, so any other name, such as &nbsp;,
		// gets its ampersand escaped.
		return xml.startsWith("amp;", from) || xml.startsWith("lt;", from) || xml.startsWith("gt;", from)
				|| xml.startsWith("quot;", from) || xml.startsWith("apos;", from);
	}

	/**
	 * Collects text of each element and maps it onto RalteVioData by case-insensitive local name;
	 * startDocument must run first to create data and builder.
	 */
	static private class RalteVioHandler extends DefaultHandler
	{
		private static final String EXPAND_CONTROL = "ExpandControl";
		private static final String CLOSE_CONTROL = "CloseControl";
		private static final String ROOT = "root";
		private static final String HTML = "HTMLResource";
		private static final String TEXT_COLOR = "TextColor";
		private static final String BKG_COLOR = "BackgroundColor";
		private static final String TIMER_TEXT = "TimerText";
		private static final String LOAD_CONTROL = "LoadControl";
		private static final String CLICK_URL = "AdClickURL";
		private static final String EXP_FLASH = "ExpandedAdFlash";
		private static final String EXP_STAT_IMAGE = "ExpandedAdImageStatic";
		private static final String EXP_ANIM_IMAGE = "ExpandedAdImage";
		private static final String STATIC_IMAGE = "AdImageStatic";
		private static final String ANIMATED_IMAGE = "AdImage";
		private static final String FLASH = "AdFlash";
		private static final String NO_BANNER = "nobanner";
		private static final String TIMEOUT = "TimeOut";
		private static final String FSBANNER_WIDTH = "FSBannerWidth";
		private static final String FSBANNER_HEIGHT = "FSBannerHeight";
		
		private RalteVioData data;
		/**
		 * Holds the text since the last end tag, appended because characters may arrive in several
		 * chunks.
		 */
		private StringBuilder builder;
		
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			builder.append(ch, start, length);
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);
			
			// The buffer is cleared at every end tag, so a parent element sees only the text after
			// its last child, which is usually whitespace and is then skipped.
			String str = builder.toString().trim();
			
			try {
				// Undo the ampersand escaping done in prepareToParse.
				str = str.replace("&amp;", "&");

				// Empty elements are skipped before any name check, so a nobanner element needs
				// some text content to set the flag.
				if (str.length() < 1  ||  localName.equalsIgnoreCase(ROOT)) {
					// there is no data in this field
				} else if (localName.equalsIgnoreCase(NO_BANNER)) {
					data.setNoBanner(true);
				} else if (localName.equalsIgnoreCase(FLASH)) {
					data.setFlashBannerUrl(str);
				} else if (localName.equalsIgnoreCase(ANIMATED_IMAGE)) {
					data.setAnimatedBannerUrl(str);
				} else if (localName.equalsIgnoreCase(STATIC_IMAGE)) {
					data.setStaticBannerUrl(str);
				} else if (localName.equalsIgnoreCase(EXP_FLASH)) {
					data.setExpFlashBannerUrl(str);
				} else if (localName.equalsIgnoreCase(EXP_ANIM_IMAGE)) {
					data.setExpAnimatedBannerUrl(str);
				} else if (localName.equalsIgnoreCase(EXP_STAT_IMAGE)) {
					data.setExpStaticBannerUrl(str);
				} else if (localName.equalsIgnoreCase(CLICK_URL)) {
					data.setClickUrl(str);
				} else if (localName.equalsIgnoreCase(LOAD_CONTROL)) {
					data.setLoadControlUrl(str);
				} else if (localName.equalsIgnoreCase(EXPAND_CONTROL)) {
					data.setExpandControlUrl(str);
				} else if (localName.equalsIgnoreCase(CLOSE_CONTROL)) {
					data.setCloseControlUrl(str);
				} else if (localName.equalsIgnoreCase(TIMEOUT)) {
					data.setTimeout(str);
				} else if (localName.equalsIgnoreCase(TIMER_TEXT)) {
					data.setTimerText(str);
				} else if (localName.equalsIgnoreCase(BKG_COLOR)) {
					data.setBkgColor(str);
				} else if (localName.equalsIgnoreCase(TEXT_COLOR)) {
					data.setTextColor(str);
				} else if (localName.equalsIgnoreCase(HTML)) {
					data.setHtmlResource(str);
				} else if (localName.equalsIgnoreCase(FSBANNER_WIDTH)) {
					// A non-numeric value throws NumberFormatException, which this catch does not
					// handle, so it ends the whole parse.
					data.setFSBannerWidth(Integer.valueOf(str));
				} else if (localName.equalsIgnoreCase(FSBANNER_HEIGHT)) {
					data.setFSBannerHeight(Integer.valueOf(str));
				}							
			} catch (URISyntaxException e) {
				Log.d(TAG, "Ads XML contains malformed url:" + str, e);
			}
			
			builder.setLength(0);
		}
		
		public void startDocument() throws SAXException {
			super.startDocument();
			
			data = new RalteVioData();
			builder = new StringBuilder();
		}
		
		public RalteVioData getData() {
			return data;
		}
	}
}
