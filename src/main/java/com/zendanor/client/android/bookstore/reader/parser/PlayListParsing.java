/*
 * Loads the playlist XML named by the manager's videosequence media type from the book directory,
 * converts it to JSON and maps it into Root, MediaMap, MediaPoint, Videotag, MetaData and
 * PlaylistMenu objects, then hands the Root to the shared EPUBManager held in a static field. In
 * parse(), downloadUrl opens the file, and each mediaPoint in the JSON tree is merged with its
 * videotag, downloadtag and subtitle tags. A second path built on XmlPullParser (readFeed through
 * skip) walks the same tags one by one: it pushes the metadata title and video count into the
 * manager and builds Entry values, and readEntry also triggers a DOM parse of the same file. Tags
 * that may occur once or many times are accepted both as a single JSON object and as an array.
 */
package com.zendanor.client.android.bookstore.reader.parser;

import android.util.Log;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONArray;
import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONException;
import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONObject;
import com.zendanor.client.android.bookstore.reader.xmlToJson.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayListParsing {
	/**
	 * Shared singleton: downloadUrl and readVideoMediaPointXml get the file location from it, and
	 * parse and readBookEntry write their results to it.
	 */
	public static EPUBManager manager = EPUBManager.getInstance();
	
	// We don't use namespaces
	private static final String ns = null;

	// The list of media entry objects that we've parsed
	public List<Entry> entriesCollection = null;

	/**
	 * Reads the whole file, converts it to JSON and builds a Root from root/mediaMap/mediaPoint
	 * and root/metadata. Returns true whenever no exception escapes. root, mediaMap, mediaPoint,
	 * mediaPath and metadata are read with getJSONObject/getJSONArray; the other fields use opt*
	 * calls. Returns false when the XML cannot be converted to JSON.
	 */
	public Boolean parse() throws XmlPullParserException, IOException {
		boolean value = false;
		InputStream in;
		in = downloadUrl();
		// The whole file goes into one buffer sized by available(), which for the FileInputStream
		// from downloadUrl is the count of bytes left in the file.
		int size = in.available();
		byte[] buffer = new byte[size];
		in.read(buffer);
		in.close();
		// byte buffer into a string
		String xml = new String(buffer);
		System.out.println("PlayListParsing.parse() xml " + xml);
		
		JSONObject jsonObj = null;
		Root playList = new Root();
		
		try {
			 jsonObj = XML.toJSONObject(xml);
		} catch (JSONException e) {
			e.printStackTrace();
			return value;
		}
		// Debug output only: each pass logs the same object, with an indent of i spaces, and
		// nothing is built here.
		for (int i = 0; i < jsonObj.length(); i++) {
			System.out.println("PlayListParsing.parse() jsonObj.length()==>"+jsonObj.length());
			Log.d("tag", jsonObj.toString(18)); //This will prints the content of jsonObject

		    System.out.println("PlayListParsing.parse()"+jsonObj.toString(i));
		}
		// playList is filled only inside this block; outside it the Root keeps its empty fields.
		if(jsonObj !=null)
		{
			MediaMap mediaMap=new MediaMap();
			JSONObject jsonRootObj = jsonObj.getJSONObject("root");
			
			JSONObject jsonMediaMap = jsonRootObj.getJSONObject("mediaMap");
			// A playlist with a single mediaPoint gives a JSONObject, not an array.
			JSONArray jsonArrayMediaPoint = jsonMediaMap.optJSONObject("mediaPoint") != null
					? new JSONArray().put(jsonMediaMap.getJSONObject("mediaPoint"))
					: jsonMediaMap.getJSONArray("mediaPoint");
			
			// For a mediaMap with two mediaPoint children the converter gives an array of 2 and
			// the loop below runs twice. With one child it gives an object, which the wrap above
			// turns into a 1-element array, so the loop runs once.
			ArrayList<MediaPoint> mMediaPointArrays = new ArrayList<MediaPoint>();
			
			for(int i=0;i<jsonArrayMediaPoint.length();i++)
			{
				MediaPoint mediaPoint = new MediaPoint();
				
				JSONObject mediaPointObject = jsonArrayMediaPoint.getJSONObject(i);
				
				// Attributes that are missing fall back to the opt* defaults instead of failing.
				// Only mediaPath below is required for each point.
				mediaPoint.setIpanel_State(mediaPointObject.optString("ipanel_State"));
				mediaPoint.setId(mediaPointObject.optString("id"));
				mediaPoint.setReplay(mediaPointObject.optString("replay"));
				mediaPoint.setDesc(mediaPointObject.optString("desc"));
				mediaPoint.setOrder(mediaPointObject.optInt("order"));
				mediaPoint.setSequence(mediaPointObject.optString("sequence"));
				mediaPoint.setLabel(mediaPointObject.optString("label"));
				mediaPoint.setAutoPlay(mediaPointObject.optString("autoPlay"));
				mediaPoint.setInteraction(mediaPointObject.optString("interaction"));
				mediaPoint.setNextvideoPlay(mediaPointObject.optString("nextvideoPlay"));
				
				MediaPath mediaPath = new MediaPath();
				// Only thumbSrc is taken from mediaPath.
				mediaPath.setThumbSrc(mediaPointObject.getJSONObject("mediaPath").optString("thumbSrc"));
				mediaPoint.setMediaPath(mediaPath);
				
				ArrayList<Videotag> videotagArrayList = new ArrayList<Videotag>();
				// optJSONObject yields null when videotag is an array or absent. The else branch
				// then handles the array case, and an absent tag leaves the point with no
				// videotags.
				JSONObject jsonObjectVideoTag = mediaPointObject.optJSONObject("videotag");
				if(jsonObjectVideoTag !=null)
				{
					Videotag videoTag = new Videotag();
					videoTag.setDownloadPath(jsonObjectVideoTag.optString("downloadPath"));
					// hls-href wins when it is non-empty. For example, hls-href "a.m3u8" with href
					// "a.mp4" stores "a.m3u8"; an empty hls-href falls back to href.
					if(jsonObjectVideoTag.optString("hls-href") !=null && !jsonObjectVideoTag.optString("hls-href").isEmpty())
						videoTag.setHref(jsonObjectVideoTag.optString("hls-href"));
					else
						videoTag.setHref(jsonObjectVideoTag.optString("href"));
					videoTag.setSrtPath(jsonObjectVideoTag.optString("srtPath"));
					
					// A pauseAt array is stored as its JSON text, e.g. "[5,12]". A scalar pauseAt
					// is stored as its string. When it is empty or missing, pauseAt stays unset.
					JSONArray jsonObjectPauseAt = jsonObjectVideoTag.optJSONArray("pauseAt");
					if (jsonObjectPauseAt!=null && jsonObjectPauseAt.length() != 0)
					{
						videoTag.setPauseAt(jsonObjectPauseAt.toString());
						
						// Debug loop: it prints the same array text once per element.
						for(int mediaPointLen=0;mediaPointLen<jsonObjectPauseAt.length();mediaPointLen++)
						{
							try {
								System.out.println("PlayListParsing.parse() jsonObjectPauseAt.toString()==>"+jsonObjectPauseAt.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						System.out.println("PlayListParsing.parse() not null");
					}
					    else
					    {
					    	String pauseString = jsonObjectVideoTag.optString("pauseAt");
					    	if(pauseString !=null && !pauseString.isEmpty())
					    	{
					    		System.out.println("PlayListParsing.parse()  pauseString==>"+pauseString);
					    		videoTag.setPauseAt(pauseString);
					    	}
					    		
					    	else
					    		System.out.println("PlayListParsing.parse()  null");
				    }
					videotagArrayList.add(videoTag);
				}
				else
				{
					JSONArray jsonArrayVideoTag = mediaPointObject.optJSONArray("videotag");
					// The null check inside the loop condition makes a missing videotag give zero
					// iterations.
					for(int jArrayVideotag=0;jsonArrayVideoTag != null && jArrayVideotag<jsonArrayVideoTag.length();jArrayVideotag++)
					{
						JSONObject videojsonObject = jsonArrayVideoTag.getJSONObject(jArrayVideotag);
						Videotag videoTag = new Videotag();
						videoTag.setDownloadPath(videojsonObject.optString("downloadPath"));
						if(videojsonObject.optString("hls-href") !=null && !videojsonObject.optString("hls-href").isEmpty())
							videoTag.setHref(videojsonObject.optString("hls-href"));
						else
							videoTag.setHref(videojsonObject.optString("href"));
						videoTag.setSrtPath(videojsonObject.optString("srtPath"));
						
						// Same pauseAt rule as for a single videotag.
						JSONArray jsonObjectPauseAt = videojsonObject.optJSONArray("pauseAt");
						if (jsonObjectPauseAt!=null && jsonObjectPauseAt.length() != 0)
						{
							videoTag.setPauseAt(jsonObjectPauseAt.toString());
							System.out.println("PlayListParsing.parse() not null...1");
							for(int mediaPointLen=0;mediaPointLen<jsonObjectPauseAt.length();mediaPointLen++)
							{
								try {
									System.out.println("PlayListParsing.parse() VideojsonObject.toString()==>"+jsonObjectPauseAt.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						    else
						    {
						    	String pauseString = videojsonObject.optString("pauseAt");
						    	if(pauseString !=null && !pauseString.isEmpty())
						    	{
						    		System.out.println("PlayListParsing.parse()...1  pauseString==>"+pauseString);
						    		videoTag.setPauseAt(pauseString);
						    	}
						    		
						    	else
						    		System.out.println("PlayListParsing.parse()...1  null");
						    
						    }
						
						videotagArrayList.add(videoTag);
					}
				}
				
				// downloadtag can be JSONObject or JSONArray
				Object downloadTag = mediaPointObject.opt("downloadtag");
				
				// downloadtag hrefs replace the downloadPath taken from videotag. A single object
				// updates only the first videotag. An array is paired by index up to the shorter
				// length, so 3 videotags and 2 downloadtags update videotags 0 and 1 and leave 2
				// as it was.
				if (downloadTag != null) {
					if(downloadTag.getClass() == JSONObject.class)
					{
						if(videotagArrayList.size() > 0)
							videotagArrayList.get(0).setDownloadPath(((JSONObject) downloadTag).optString("href"));						
					}
					else if(downloadTag.getClass() == JSONArray.class)
					{						
						int dsize =(videotagArrayList.size() < ((JSONArray) downloadTag).length()) ? videotagArrayList.size() : ((JSONArray) downloadTag).length(); 
						for(int dloop=0;dloop<dsize;dloop++) {								
							JSONObject jsonData = ((JSONArray) downloadTag).getJSONObject(dloop);
							videotagArrayList.get(dloop).setDownloadPath(jsonData.optString("href"));
						}						
					}
				}
				// vtttag takes precedence: when both tags exist, only the vtttag href is stored.
				// With neither tag, the point's subtitle tag is never set.
				if(mediaPointObject.has("vtttag"))
				{
					JSONObject vtttag = mediaPointObject.getJSONObject("vtttag");
					if(vtttag !=null)
					{
						SRTTag srtTag = new SRTTag();
						srtTag.setHref(vtttag.optString("href"));
						mediaPoint.setsrtTagPath(srtTag);
					}
				}
				else
				{
					
					if(mediaPointObject.has("srttag"))
					{
						JSONObject srttag = mediaPointObject.getJSONObject("srttag");
						if(srttag !=null)
						{
							SRTTag srtTag = new SRTTag();
							srtTag.setHref(srttag.optString("href"));
							mediaPoint.setsrtTagPath(srtTag);
						}
					}		 
				}
				// The array keeps document order of the videotags.
				mediaPoint.setVideotag(videotagArrayList.toArray(new Videotag[videotagArrayList.size()]));
				mMediaPointArrays.add(mediaPoint);
			}
			
			mediaMap.setMediaPoint(mMediaPointArrays.toArray(new MediaPoint[mMediaPointArrays.size()]));
			
			// menu is optional; Root.menu stays null when it is absent.
			JSONObject menu = jsonRootObj.optJSONObject("menu");
			PlaylistMenu menuObject = null;
			if(menu != null)
				menuObject = new PlaylistMenu(menu);
			
			// metadata is required. noOfVideos is read as an int here, whereas readnoOfVideos
			// keeps it as text.
			JSONObject mMetaData = jsonRootObj.getJSONObject("metadata");
			
			MetaData metaData = new MetaData();
			metaData.setNoOfVideos(mMetaData.optInt("noOfVideos"));
			metaData.setTitle(mMetaData.optString("title"));
			// optJSONObject may pass null here; the Theme constructor then leaves both of its
			// fields null.
			metaData.setTheme(new Theme(mMetaData.optJSONObject("theme")));
			
			playList.setMediaMap(mediaMap);
			playList.setMetadata(metaData);
			if(menuObject != null)
				playList.setMenu(menuObject);
		}

		System.out.println("PlayListParsing.parse() playList " + playList.getMediaMap().getMediaPoint().length);
		// The result reaches the rest of the app only through the shared manager's setRoot.
		manager.setRoot(playList);
		value = true;
		return value;
	}

	/**
	 * The file name is the manager's href for the media type "application/videosequence+xml",
	 * joined to the directory path with "/". The caller owns the returned stream and must close
	 * it, as parse does.
	 */
	private InputStream downloadUrl() throws IOException {
		System.out.println("PlayListParsing.downloadUrl()"+ manager.getCacheDirectory());
		String fileName = manager.getVideoHref("application/videosequence+xml");
		File file = new File(manager.getDirectoryPath().concat("/" + fileName));

		return new FileInputStream(file);
	}

	/**
	 * Walks the children of <root>; the parser must start on that start tag. metadata goes to
	 * readBookEntry, and a mediaMap start tag is stepped past with nextTag so that readEntry
	 * starts on its first mediaPoint. Later mediaPoint siblings hit the mediaPoint branch, other
	 * elements are skipped whole, and the loop stops at the first END_TAG that next() returns,
	 * such as </mediaMap>.
	 */
	private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		List Entrys = new ArrayList<Entry>();

		parser.require(XmlPullParser.START_TAG, ns, "root");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("metadata")) {

				readBookEntry(parser);
			} else if (name.equals("mediaMap")) {
				parser.nextTag();
				Entrys.add(readEntry(parser));

			} else if (name.equals("mediaPoint")) {
				Entrys.add(readEntry(parser));
			}

			else {

				skip(parser);
			}
		}

	}

	/**
	 * Immutable record of one media point for the pull-parser path. readEntry fills only href,
	 * srtPath_href, downloadPath, thumbSrc, label and desc, and passes null for the other seven
	 * fields.
	 */
	public static class Entry {
		public final String id;
		public final String order;
		public final String interaction;
		public final String ipanel_State;
		public final String nextvideoPlay;
		public final String replay;
		public final String sequence;
		public final String href;
		public final String srtPath_href;
		public final String downloadPath;
		public final String thumbSrc;
		public final String label;
		public final String desc;

		public Entry(String id, String order, String interaction, String ipanelState, String nextvideoPlay, String replay, String sequence,
				String href, String srtHref, String downloadPath, String thumbSrc, String label, String desc) {
			this.id = id;
			this.order = order;
			this.interaction = interaction;
			this.ipanel_State = ipanelState;
			this.nextvideoPlay = nextvideoPlay;
			this.replay = replay;
			this.sequence = sequence;
			this.href = href;
			this.srtPath_href = srtHref;
			this.downloadPath = downloadPath;
			this.thumbSrc = thumbSrc;
			this.label = label;
			this.desc = desc;
		}
	}

	// Reads the title and the number of videos from the metadata tag.
	private void readBookEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Results go to the manager rather than being returned. Title and count stay "" when their
		// child tags are absent, and the count is passed on as text.
		parser.require(XmlPullParser.START_TAG, ns, "metadata");
		String tag = parser.getName();
		String title = "";
		String numberOfVideos = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("title")) {
				title = readebookname(parser);
			} else if (name.equals("noOfVideos")) {
				numberOfVideos = readnoOfVideos(parser);
			}

		}
		manager.seteBookTitle(title);
		manager.setNumberOfVideos(numberOfVideos);
	}

	private String readebookname(XmlPullParser parser) throws IOException, XmlPullParserException {
		// nextText returns the element's text and leaves the parser on </title>, which the second
		// require checks; for example, <title>Intro</title> gives "Intro".
		parser.require(XmlPullParser.START_TAG, ns, "title");
		String tag = parser.getName();
		String summary = "";
		if (tag.equals("title")) {
			summary = parser.nextText();
		}
		parser.require(XmlPullParser.END_TAG, ns, "title");
		return summary;
	}

	private String readnoOfVideos(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Same pattern as readebookname; the count stays a String, e.g. "12".
		parser.require(XmlPullParser.START_TAG, ns, "noOfVideos");
		String tag = parser.getName();
		String summary = "";
		if (tag.equals("noOfVideos")) {
			summary = parser.nextText();
		}
		parser.require(XmlPullParser.END_TAG, ns, "noOfVideos");
		return summary;
	}

	/**
	 * Reads one mediaPoint's children. videotag goes through readLink; label, desc and mediaPath
	 * go through their own readers; anything else is skipped. When several videotags appear, the
	 * values of the last one are kept. readVideoMediaPointXml is called first and parses the whole
	 * file again through DOM, but only checks the parser's position.
	 */
	private Entry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "mediaPoint");
		List<VideoMediaPoint> entryXmlPullParserList = new ArrayList<VideoMediaPoint>();
		List<VideoMediaPoint> entryXmlDOMParserList = readVideoMediaPointXml(parser);

		HashMap<String, String> videoTagMap = new HashMap<String, String>();

		String href = null;
		String srtPathHref = null;
		String downloadPathHref = null;
		String thumbSrc = null;
		String label = null;
		String desc = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("videotag")) {
				videoTagMap = readLink(parser);
				href = videoTagMap.get("href");
				srtPathHref = videoTagMap.get("srtPath");
				downloadPathHref=videoTagMap.get("downloadPath");
			} else if (name.equals("label")) {
				label = readLabel(parser);
			} else if (name.equals("desc")) {
				desc = readDesc(parser);
			} else if (name.equals("mediaPath")) {
				thumbSrc = readSummary(parser);
			}

			else {

				skip(parser);
			}
		}
		return new Entry(null, null, null, null, null, null, null, href, srtPathHref,downloadPathHref, thumbSrc, label, desc);

	}

	// Processes link tags in the feed.
	private HashMap<String, String> readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Values come from attributes, and getAttributeValue returns null for a missing one, so it
		// maps to null. nextTag must land on </videotag>, so the element may hold only whitespace.
		parser.require(XmlPullParser.START_TAG, ns, "videotag");

		String name = parser.getName();
		String href = "";
		String srtPathHref = "";
		String downloadPathHref = "";
		HashMap<String, String> subLinkItems = new HashMap<String, String>();
		if (name.equals("videotag")) {
			href = parser.getAttributeValue(null, "href");
			srtPathHref = parser.getAttributeValue(null, "srtPath");
			downloadPathHref=parser.getAttributeValue(null, "downloadPath");
			subLinkItems.put("href", href);
			subLinkItems.put("srtPath", srtPathHref);
			subLinkItems.put("downloadPath", downloadPathHref);
			parser.nextTag();

		}
		parser.require(XmlPullParser.END_TAG, ns, "videotag");
		return subLinkItems;
	}

	// Reads the thumbSrc attribute of a mediaPath tag.
	private String readSummary(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Like readLink, mediaPath may hold only whitespace before its end tag.
		parser.require(XmlPullParser.START_TAG, ns, "mediaPath");
		String tag = parser.getName();
		String summary = "";
		if (tag.equals("mediaPath")) {
			summary = parser.getAttributeValue(null, "thumbSrc");
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, "mediaPath");
		return summary;
	}

	// For 'label' tags, extracts their text values.
	private String readLabel(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "label");
		String tag = parser.getName();
		String label = null;

		if (tag.equals("label")) {

			// nextToken moves to the first token inside the element and getText returns it;
			// <label>Intro</label> gives "Intro". nextTag then moves onto </label>.
			int num = parser.getAttributeCount();
			parser.nextToken();
			label = parser.getText();
			parser.nextTag();

		}
		parser.require(XmlPullParser.END_TAG, ns, "label");
		return label;
	}

	private String readDesc(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "desc");
		String tag = parser.getName();
		String desc = "";

		if (tag.equals("desc")) {

			// isEmptyElementTag is true for <desc/>, so desc keeps "" and nextTag goes straight to
			// the end tag. Otherwise the first token inside is taken, as in readLabel.
			if (!parser.isEmptyElementTag()) {
				int num = parser.getAttributeCount();
				parser.nextToken();
				desc = parser.getText();
			}
			parser.nextTag();

		}
		parser.require(XmlPullParser.END_TAG, ns, "desc");
		return desc;
	}

	/**
	 * Copies seven mediaPoint attributes into a raw HashMap keyed by attribute name, with absent
	 * ones stored as null, and does not move the parser.
	 */
	private HashMap readMetaPoint(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, ns, "mediaPoint");
		String name = parser.getName();

		HashMap subLinkItems = new HashMap();
		if (name.equals("mediaPoint")) {

			String id = parser.getAttributeValue(null, "id");
			String order = parser.getAttributeValue(null, "order");
			String interaction = parser.getAttributeValue(null, "interaction");
			String ipanelState = parser.getAttributeValue(null, "ipanel_State");
			String nextVideoPlay = parser.getAttributeValue(null, "nextvideoPlay");
			String replay = parser.getAttributeValue(null, "replay");
			String sequence = parser.getAttributeValue(null, "sequence");

			subLinkItems.put("id", id);
			subLinkItems.put("order", order);
			subLinkItems.put("interaction", interaction);
			subLinkItems.put("ipanel_State", ipanelState);
			subLinkItems.put("nextvideoPlay", nextVideoPlay);
			subLinkItems.put("replay", replay);
			subLinkItems.put("sequence", sequence);

		}

		return subLinkItems;
	}

	private static List<VideoMediaPoint> readVideoMediaPointXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Only checks that the parser is on a mediaPoint start tag. The data comes from a separate
		// DOM parse of the playlist file, located the same way as in downloadUrl.
		parser.require(XmlPullParser.START_TAG, ns, "mediaPoint");
		String tag = parser.getName();
		List<VideoMediaPoint> entryXmlDOMParserList = new ArrayList<VideoMediaPoint>();
		String fileName = manager.getVideoHref("application/videosequence+xml");

		try {
			File file = new File(manager.getDirectoryPath().concat("/" + fileName));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			// Don't resolve external entities
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each external entity is answered with an empty input, so a DOCTYPE reference
					// reads nothing from outside the file.
					return new InputSource(new StringReader(""));
				}
			});
			Document doc = builder.parse(file);
			// normalize merges adjacent text nodes, so getTextContent returns each label as one
			// joined string.
			doc.getDocumentElement().normalize();

			System.out.println("Root element " + doc.getDocumentElement().getNodeName());

			// getElementsByTagName returns all mediaPoint descendants at any depth, in document
			// order.
			NodeList mediapoints = doc.getElementsByTagName("mediaPoint");
			for (int i = 0; i < mediapoints.getLength(); i++) {
				MediaPoint mediaPoint = new MediaPoint();

				Element mediaPoingElement = (Element) mediapoints.item(i);
				String id = mediaPoingElement.getAttribute("id");
				String order = mediaPoingElement.getAttribute("order");
				String interaction = mediaPoingElement.getAttribute("interaction");
				String ipanelState = mediaPoingElement.getAttribute("ipanel_State");
				String nextvideoPlay = mediaPoingElement.getAttribute("nextvideoPlay");
				String replay = mediaPoingElement.getAttribute("replay");
				String sequence = mediaPoingElement.getAttribute("sequence");

				// Limited to descendants of this mediaPoint, including nested ones.
				NodeList mediaPopintVideoTagList = mediaPoingElement.getElementsByTagName("videotag");

				for (int j = 0; j < mediaPopintVideoTagList.getLength(); j++) {
					Element videotagElement = (Element) mediaPopintVideoTagList.item(j);

					String href = videotagElement.getAttribute("href");
					String srtPathHref = videotagElement.getAttribute("srtPath");
					String downloadPath = videotagElement.getAttribute("downloadPath");
				}

				NodeList labelList = mediaPoingElement.getElementsByTagName("label");
				for (int k = 0; k < labelList.getLength(); k++) {
					Element labelElement = (Element) labelList.item(k);
					String label = labelElement.getTextContent();

				}

			}

		} catch (MalformedURLException e) {
			// Configuration, parse and I/O errors are only printed, and control falls through to
			// the return.
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	

	// Reads the text that follows the current tag.
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Returns the text right after the current tag and moves on to the next tag. For <a>hi</a>
		// read from <a>, it gives "hi" and ends on </a>. If the next event is not TEXT, it returns
		// "" and the parser stays on that event.
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	// Skips tags the parser isn't interested in. Uses depth to handle nested tags.
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must start on a start tag. For <x><y/></x> starting at <x>, depth goes 1, then 2 at <y>,
		// 1 at </y> and 0 at </x>, leaving the parser on </x> so that the caller's next() moves
		// past it.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

}
