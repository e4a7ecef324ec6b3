/*
 * Reads an NCX-style table-of-contents XML file with a SAX parser and writes its entries straight
 * into the current book's database through SQLLiteHelper, as rows in the meta, docTitle, navPoint,
 * mediaPoint and mediaPath tables. The constructor binds the helper to the current book and parses
 * only when the helper reports the book is not yet stored. An anonymous handler keeps its parsing
 * state in fields. tempSB collects element text, counter tracks navPoint nesting, and navPointObj,
 * mediaPoint and mediaPath hold the elements currently open. Rows are inserted as tags start or
 * end, so rows written before a parse error stay in the database.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCXDocTitle;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCXDocument;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdvanceNcxDbHandler {
    private AdvNCX advNcx;
    private AdvNavMap advNavMap;
    private AdvNCXDocument mAdvanceNCXDocument;
    private int rootChildIndex = -1;
    /**
     * Text of the element just closed, copied from tempSB at each end tag; the end-tag branches
     * read tempSB directly instead.
     */
    private String value;
    /**
     * Id of the navPoint most recently opened, overwritten at each navPoint start tag.
     */
    private String currentNavId;
    /**
     * Id of the outermost navPoint now open; it is set only when a navPoint starts at depth 0, so
     * nested points inherit it as their parent id.
     */
    private String parentNavId;
    /**
     * The mediaPoint being filled. mediaPath starts, desc text and the mediaPoint end tag all read
     * it, so those tags are expected inside a mediaPoint.
     */
    private MediaPoint mediaPoint;
    private MediaPath mediaPath;
    private Stack<Object> complexTags = new Stack<Object>();
    /**
     * Character data seen since the last start tag. startElement clears it and characters appends
     * to it.
     */
    private StringBuilder tempSB = new StringBuilder();
    /**
     * Depth of open navPoint elements. It is 0 outside any navPoint, rises at each navPoint start
     * and falls at its end, and is stored as the point's level.
     */
    private int counter = 0;
    private Context context;
    /**
     * Every insert in this class goes through this helper, created in the constructor for the
     * current book's id.
     */
    private SQLLiteHelper sqlLiteHelper;

    private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
    private List<String> simpleTags = new ArrayList<String>();

    /**
     * Tag names. Some branches compare them with StringUtil.equals, while others use inline
     * literals with equalsIgnoreCase.
     */
    public static final String TAG_NCX = "ncx";
    public static final String TAG_HEAD = "head";

    public static final String TAG_DOCTITLE = "docTitle";
    public static final String TAG_TEXT = "text";
    public static final String TAG_META = "meta";

    public static final String TAG_NAVPOINT = "navPoint";

    public static final String TAG_NAVLABEL = "navLabel";
    public static final String TAG_CONTENT = "content";
    public static final String TAG_MEDIAPOINT = "mediaPoint";
    public static final String TAG_MEDIAPATH = "mediaPath";
    public static final String TAG_DESC = "desc";
    public static final String TAG_CAPTION = "caption";


    /**
     * Attribute names. ATTR_ID and ATTR_MEDIAID hold the same string.
     */
    public static final String ATTR_ID = "id";
    public static final String ATTR_HREF = "href";
    public static final String ATTR_TYPE = "type";
    public static final String ATTR_PLAYORDER = "playOrder";
    public static final String ATTR_PATHCOVERART = "coverArtPath";
    public static final String ATTR_MEDIASIZE = "mediaSize";
    public static final String ATTR_MEDIAID = "id";
    public static final String ATTR_ORDER = "order";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_SRC = "src";
    public static final String ATTR_MEDIATYPE = "mediaType";
    public static final String ATTR_NAME = "name";
    public static final String ATTR_CONTENT = "content";
    public static final String ATTR_THUMBSRC = "thumbSrc";

    /**
     * ReaderActivity.mContextEnhanced and EPUBManager's current book item must be set before this
     * runs, because both are read here. The whole parse runs inside the constructor, on the
     * calling thread.
     */
    public AdvanceNcxDbHandler(String absolutePath) {

        mAdvanceNCXDocument = new AdvNCXDocument();
        simpleTags.add(TAG_META);
        simpleTags.add(TAG_TEXT);
        simpleTags.add(TAG_CONTENT);
        if(Logger.isDebugLevel()){
            Logger.debug(getClass(), "*****AdvanceNcxDbHandler******" +absolutePath);
        }



        context = ReaderActivity.mContextEnhanced;



         sqlLiteHelper = new SQLLiteHelper(context, EPUBManager.getInstance().getCurrentBookItem().getId());


        // The book's NCX is already stored, nothing to parse
        if (sqlLiteHelper.isBookExits()){
            return;
        }

        parseXml(absolutePath);
    }

    /**
     * Parses the file in a single pass and inserts rows as elements are met. Any exception, such
     * as a missing file or malformed XML, is printed and swallowed, so the caller gets no signal,
     * and rows inserted before the failure remain.
     */
    public void parseXml(String absolutePath) {
        SAXParserFactory saxpf = SAXParserFactory.newInstance();
        SAXParser saxp;
        InputStream inputStream = null;

        try {
            // External general and parameter entities are switched off on the factory before
            // newSAXParser, because the parser takes its features from the factory when it is
            // created.
            saxpf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxpf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxp = saxpf.newSAXParser();

            DefaultHandler dh = new DefaultHandler() {
           // The navPoint most recently opened. content and mediaPoint tags attach data to it, so
           // they have to appear inside a navPoint.
           AdvNavPoint navPointObj =null;
            boolean isNavPoint = false;
            boolean isText = false;
            boolean isContent = false;
            boolean isNavLabel = false;

            boolean isMediaPoint = false;
            boolean isMediaPath = false;
            boolean isDesc = false;
            boolean isCaption=false;

                boolean isHead = false;
                boolean isDocTitle = false;
                boolean isMeta = false ;
                boolean isNcx = false ;

                @Override
                public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                    // The buffer is emptied at every start tag. Text read at an end tag is
                    // therefore only what followed the last start tag, and text placed before a
                    // nested child is lost.
                    tempSB.delete(0, tempSB.length());
                    int attSize = attributes.getLength();

                    // Attributes of the latest start tag are collected by qualified name. The
                    // table is emptied at every start tag, and the meta rows read name and
                    // content from here.
                    attributeTable.clear();
                    for (int i = 0; i < attSize; ++i) {
                        attributeTable.put(attributes.getQName(i), attributes.getValue(i));

                    }

                    // Only the first matching branch runs for a given tag name.
                    if (StringUtil.equals(TAG_NCX, qName)) {
                        //Parse Document tag
                        isNcx =true;
                    }
                    // isHead
                    else if (StringUtil.equals(TAG_HEAD, qName)) {
                        // Parse Head tag
                        isHead =true;
                    }

                    else if(StringUtil.equals(TAG_META, qName)){
                        isMeta = true;
                    }

                    // isDocTitle
                    else if (StringUtil.equals(TAG_DOCTITLE, qName)) {
                        isDocTitle = true;
                    }
                    // isText
                    else if (StringUtil.equals(TAG_TEXT, qName)) {
                        isText = true;
                    }

                    // navPoint
                    else if (qName.equalsIgnoreCase("navPoint")) {
                        navPointObj = new AdvNavPoint();

                        String navId = attributes.getValue("id");
                        String ncxPlayOrder = attributes.getValue("playOrder");
                        String ncxPathCoverArt = attributes.getValue("coverArtPath");
                        navPointObj.setAdv_nav_point_id(navId);
                        currentNavId = navId;
                        navPointObj.setPlayOrder(ncxPlayOrder);
                        navPointObj.setLevel(counter);
                        navPointObj.setPathCoverArt(ncxPathCoverArt);
                        isNavPoint = true;
                        if (counter == 0) {
                            parentNavId = navId;

                        }
                        navPointObj.setParentNavId(parentNavId);
                        counter++;

                    }
                    // text
                    else if (qName.equalsIgnoreCase("text")) {
                        isText = true;
                    }
                    // content
                    else if (qName.equalsIgnoreCase("content")) {
                        isContent = true;
                        String contentSrc = attributes.getValue(ATTR_SRC);
                        AdvContent navContent = new AdvContent();
                        navContent.setSrc(contentSrc);
                        navPointObj.setNavContent(navContent);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("navId", navPointObj.getAdv_nav_point_id());
                        contentValues.put("playOrder", navPointObj.getPlayOrder());
                        // The label title comes from the AdvText built when the navLabel's text
                        // element ended.
                        contentValues.put("navLabel", navPointObj.getNavLabel().getText().getTilte().toString());
                        contentValues.put("content", navPointObj.getNavContent().getSrc());
                        contentValues.put("level", navPointObj.getLevel());
                        contentValues.put("coverPath", navPointObj.getPathCoverArt());
                        contentValues.put("parentNavId", navPointObj.getParentNavId());

                        if(Logger.isDebugLevel()){
                            Logger.debug(getClass(), "*****NAVPOINT INSERTED******" +contentValues);
                        }
                        if(Logger.isDebugLevel()){
                            Logger.debug(getClass(), "*****Cover path inserted INSERTED******" +contentValues);
                        }

                        sqlLiteHelper.insert(context, "navPoint", contentValues);
                    }

                    // navLabel
                    else if (qName.equalsIgnoreCase("navLabel")) {
                        isNavLabel = true;
                    }
                    // mediaPoint
                    else if (qName.equalsIgnoreCase("mediaPoint")) {
                        isMediaPoint = true;
                        mediaPoint = new MediaPoint();
                        mediaPoint.setParentNavId(navPointObj.getAdv_nav_point_id());

                        if (attributes.getLength() > 0) {
                            for (int i = 0; i < attributes.getLength(); i++) {
                                String attr = attributes.getQName(i);
                                if (attr.equalsIgnoreCase("id")) {
                                    mediaPoint.setId(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("type")) {
                                    mediaPoint.setType(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("mediaType")) {
                                    mediaPoint.setMediaType(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("mediaSize")) {
                                    mediaPoint.setMediaSize(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("order")) {
                                    mediaPoint.setOrder(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("href")) {
                                    mediaPoint.setHref(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("title")) {
                                    mediaPoint.setTitle(attributes.getValue(i));
                                }
                            }
                        }

                    }
                    // mediaPath
                    else if (qName.equalsIgnoreCase("mediaPath")) {
                        isMediaPath = true;
                        mediaPath = new MediaPath();
                        mediaPath.setMediaId(mediaPoint.getId());
                        if (attributes.getLength() > 0) {
                            for (int i = 0; i < attributes.getLength(); i++) {
                                String attr = attributes.getQName(i);
                                if (attr.equalsIgnoreCase("src")) {
                                    mediaPath.setMediaSrc(attributes.getValue(i));
                                } else if (attr.equalsIgnoreCase("thumbSrc")) {
                                    mediaPath.setMediaThumbSrc(attributes.getValue(i));
                                }
                            }
                            MediaPathCaption mpc=new MediaPathCaption();
                            mpc.setmCaption("");
                            mediaPath.setCaption(mpc);
                            mediaPoint.setMediaPath(mediaPath);
                        }
                    }
                    // desc
                    else if (qName.equalsIgnoreCase("desc")) {
                        isDesc = true;
                    }
                    // caption
                    else if (qName.equalsIgnoreCase("caption")) {
                        isCaption = true;

                    }

                }

                @Override
                public void endElement(String uri, String localName, String qName)
                        throws SAXException {

                    value = tempSB.toString();

                    // This check stands apart from the chain below so that counter drops at every
                    // navPoint end tag.
                    if (qName.equalsIgnoreCase("navPoint")) {
                        counter--;
                        isNavPoint = false;
                    }
                    // The meta row is written at the end tag from the attributes still held in
                    // attributeTable. This works for an empty meta element because no other start
                    // tag comes between its start and end. isHead is set when a head tag starts
                    // and nothing resets it.
                    if (qName.equalsIgnoreCase("meta")){
                        if (isHead) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("name", attributeTable.get(ATTR_NAME));
                            contentValues.put("content", attributeTable.get(ATTR_CONTENT));

                            sqlLiteHelper.insert(context, "meta", contentValues);

                            isMeta =false;
                        }


                    } else if (qName.equalsIgnoreCase("docTitle")){

                        isDocTitle = false;
                    } else if(qName.equalsIgnoreCase("text")){
                        // Text inside docTitle becomes a docTitle row. Text inside navLabel
                        // becomes the open navPoint's label, which is read later when that point's
                        // content tag starts. Text anywhere else is not stored.
                        if (isDocTitle){
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("title", tempSB.toString());


                            sqlLiteHelper.insert(context, "docTitle", contentValues);
                        }
                        else if (isNavLabel) {
                            AdvText advText = new AdvText();
                            advText.setTilte(tempSB.toString());
                            AdvNavLabel advNavLabel = new AdvNavLabel();
                            advNavLabel.setText(advText);
                            navPointObj.setNavLabel(advNavLabel);
                        }
                        isText = false;

                    }
                    else if (qName.equalsIgnoreCase("content")){
                        isContent = false;
                    }
                    else if (qName.equalsIgnoreCase("navLabel")) {
                        isNavLabel = false;
                    } else if (qName.equalsIgnoreCase("desc")) {
                        isDesc = false;
                    } else if (qName.equalsIgnoreCase("caption")) {
                        isCaption = false;
                    } else if (qName.equalsIgnoreCase("mediaPoint")) {
                        // The mediaPoint row is written at its end tag, so the desc text and media
                        // path gathered inside the element are available.
                        isMediaPoint = false;



                        ContentValues contentValues = new ContentValues();
                        contentValues.put("mediaId",mediaPoint.getId());
                        contentValues.put("type", mediaPoint.getType());
                        contentValues.put("mediaSize", mediaPoint.getMediaSize());
                        contentValues.put("mediaOrder", mediaPoint.getOrder());
                        contentValues.put("href", mediaPoint.getHref());
                        contentValues.put("title", mediaPoint.getTitle());
                        contentValues.put("navId", mediaPoint.getParentNavId());


                        Description description=null;
                        description=mediaPoint.getDescription();
                        String descString="";
                        // Any exception raised while reading the description is caught and
                        // printed. The mediaPoint row is still inserted, in that case without a
                        // desc value.
                        try{
                            descString=description.getDesc();
                            if (descString!= null && descString.length()>0) {
                                contentValues.put("desc", descString);
                            } else{
                                contentValues.put("desc","");
                            }
                        } catch (Exception ee){
                            ee.printStackTrace();
                        }

                        // This is logging only, for media under the front_matter navPoint, and it
                        // does not change the stored rows.
                        if (mediaPoint.getParentNavId().equals("front_matter")){
                            Log.d("NavPoint", "MediaId - "+ mediaPoint.getId());
                        }



                        sqlLiteHelper.insert(context, "mediaPoint", contentValues);

                        // Only the first media path of the point is stored, so each mediaPoint
                        // gives at most one mediaPath row. Its caption is always written as an
                        // empty string.
                        List<MediaPath> mediaPathList = mediaPoint.getMediaPathList();

                        if (mediaPathList != null && !mediaPathList.isEmpty()) {
                        ContentValues mediaPathContentValue = new ContentValues();
                        mediaPathContentValue.put("mediaId", mediaPathList.get(0).getMediaId());
                        mediaPathContentValue.put("src", mediaPathList.get(0).getMediaSrc());
                        mediaPathContentValue.put("thumbSrc", mediaPathList.get(0).getMediaThumbSrc());

                        mediaPathContentValue.put("caption", "");
                        sqlLiteHelper.insert(context, "mediaPath", mediaPathContentValue);
                        }
                        Log.d("MediaPoint", "======================================================");



                    }
                    else if (qName.equalsIgnoreCase("mediaPath")) {
                        isMediaPath = false;
                        Log.d("MediaPath", "======================================================");
                    }

                }


                @Override
                public void characters(char[] ch, int start, int length)
                        throws SAXException {
                    // SAX may deliver one element's text in several chunks, so chunks are
                    // appended. Inside desc the Description is rebuilt from the whole buffer on
                    // every chunk, so it holds the full text after the last chunk.
                    tempSB.append(new String(ch, start, length));
                    if (isDesc) {
                        Description desc = new Description();
                        desc.setDesc(tempSB.toString());
                        mediaPoint.setDescription(desc);
                    }
                }
            };
            inputStream = new FileInputStream(absolutePath);
            saxp.parse(inputStream, dh);

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing succeeded or failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void parseHead(){


    }

    protected void parseAdvNCX(){

    }

    /**
     * Builds a doc title from value only when tagName is text. Any other tag name leaves advNcx
     * unchanged.
     */
    private void parseDocTitle(String tagName, String value){
        if (StringUtil.equals(TAG_TEXT, tagName)){
            AdvText advText = new AdvText();
            advText.setTilte(value);
            AdvNCXDocTitle advNCXDocTitle = new AdvNCXDocTitle();
            advNCXDocTitle.setAdvText(advText);
            advNcx.setmAdvDocTitle(advNCXDocTitle);
        }
    }
}
