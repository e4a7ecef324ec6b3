/*
 * Connects an EPUB reading WebView and its host activity in both directions. The string fields
 * hold JavaScript function definitions that injectJavascript loads into the page. The
 * @JavascriptInterface methods are what those scripts call back through the TextSelection name.
 * Layout scripts report page count, current page and the visible paragraph class into EPUBManager
 * or the reader view. Click handlers on images, tables, videos, quiz buttons and links send back a
 * source path, which is resolved against a book folder, checked to lie inside it and opened in
 * another activity. Highlight merging works the other way, updating the stored selection and
 * sending Hilite calls back through loadJavascript.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.bookstore.reader.activity.EpubVideo;
import com.zendanor.client.android.bookstore.reader.activity.EpubVideoFragment;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderTable;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderWebview;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.VideoViewWithPlayList;
import com.zendanor.client.android.bookstore.reader.application.AhaApplication;
import com.zendanor.client.android.bookstore.reader.db.VideoInformations;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.io.File;
import java.io.IOException;

public class JavaScriptInterface {
    private static final String TAG = "TextSelectionJavascriptInterface";
    /**
     * Host activity. Most methods cast it to EPUBReader, but videoXmlParseWithResult casts it to
     * EpubVideo, so the context passed to the constructor must match the methods the page will
     * call.
     */
    Context mContext;
    public CustomWebView reader;
    public CustomVideoWebView videoBook;
    /**
     * count holds the last total from searchCount and is -1 before any search. currentpoint also
     * starts at -1, and searchCount resets it to 0.
     */
    public int count=-1;
    public int currentpoint = -1;
    public String bodycontent;
    /**
     * Becomes true only when setLoadRangy receives exactly "true". Nothing in this class sets it
     * back to false.
     */
    public boolean rangy = false;
    /**
     * Filled by setHeight from the page and read back through getHeight.
     */
    private int height;
    private int width;
    private final String interfaceName = "TextSelection";
    /**
     * Defines pagination(mode). It lays the html element out as CSS columns one viewport wide and
     * high with no gap, so content flows sideways into screen-sized pages. Mode 3 halves the
     * column width, giving two columns per screen; for example, innerWidth 800 with mode 3 gives
     * 400px columns. The rule goes into the document's first stylesheet through addRule, and
     * nothing is added where that method is absent.
     */
    String pagination = "javascript:function pagination(mode) { var d = document.getElementsByTagName('html')[0];var ourH = window.innerHeight; var ourW = window.innerWidth; if(mode == 3){  ourW=Math.floor(ourW/2);}var css='width:'+ourW+'px; height:'+ourH+'px; -webkit-column-gap:0px;-webkit-column-width:'+ourW+'px;-webkit-column-height:'+ourH+'px;'; var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule('html', css);}}";
    String justify = "javascript:function justify() { var d = document.getElementsByTagName('html')[0];d.text-align='justify' ;}";
    /**
     * Defines getScrollwidth. It reports page count and sizes through setPageCount and
     * getBookmarkMarkCollection, then jumps to the last page. Pages are counted with ceil, so a
     * partial last column counts as a page. Example: scrollWidth 4000 and innerWidth 800 give 5
     * pages, setCurrentpage(4) is called, and the view scrolls to x = 3200.
     */
    String scrollwidth="javascript:function getScrollwidth(direction) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.ceil(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);var ourW = window.innerWidth;var page = pageCount-1;TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}";
    /**
     * Defines getBookmarkPoint(percent). It reports the layout as getScrollwidth does but counts
     * pages with floor, then turns a fraction of the document width into a page index. Example:
     * scrollWidth 4000, innerWidth 800 and percent 0.45 give 1800 / 800 = 2.25, which rounds to
     * page 2, and the view scrolls to x = 1600.
     */
    String bookmark ="javascript:function getBookmarkPoint(percent) { var d =document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount = Math.floor(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);TextSelection.getBookmarkMarkCollection(d,ourW);var percentage=parseFloat(percent);var scrollwidth=(d*percentage);var page = Math.round(scrollwidth/ourW);TextSelection.showLog('page number is'+page);TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}";
    /**
     * Defines getAnchorPoint(page), which snaps the horizontal scroll to a whole page after the
     * view has moved. If pageXOffset lies past page × innerWidth it rounds up, otherwise it rounds
     * to the nearest page. Example with width 800 and page 2: offset 1700 gives ceil(2.125) = 3
     * and a scroll to 2400, while offset 1500 gives round(1.875) = 2.
     */
    String anchorpoint = "javascript:function getAnchorPoint(page) { var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.round(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
    /**
     * Defines gotoLast, which scrolls vertically to the document's scrollHeight. The browser
     * clamps that value to the last reachable position, so a vertically scrolled chapter ends up
     * at its bottom.
     */
    String gotolast = "javascript:function gotoLast() { var d = document.getElementsByTagName('html')[0];var scrollHeight=d.scrollHeight;var ourH = window.innerHeight; window.scroll(0,scrollHeight);}";
    /**
     * Defines a global scrollTo(page, width) that scrolls horizontally to page ×
     * window.innerWidth, so page is a zero-based index. For example, page 3 at width 800 lands on
     * x = 2400.
     */
    String scroolto = "javascript:function scrollTo(page,width) {var ourW = window.innerWidth;var x = (ourW*page);TextSelection.showLog('Inside scrollTo current page is'+x);window.scroll(x,0);}";
    String font1 = "javascript:function setFont(font) { document.body.getElementsByTagName('*').style.fontFamily=font;}";
    /**
     * Defines setCSSRule(selector, newRule). It adds the rule to the first stylesheet through
     * addRule, or, where that method is missing, through insertRule with the text built as
     * selector{newRule;}.
     */
    String addRuleToCss = "javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;mySheet.insertRule(selector + '{' + newRule + ';}', -1);}}";
    /**
     * Defines search1, the search entry point. It passes empty start and end tags, which makes
     * doHighlight fall back to its built-in marker with numbered anchors; gotoLink and
     * scrollSearchToWindow look those anchors up.
     */
    String search = "javascript:function search1(defaultText, htmlbodytext) {highlightStartTag = \"\";highlightEndTag = \"\";return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);}";
    /**
     * Defines highlightSearchTerms. It runs doHighlight over the body's HTML, writes the marked
     * HTML back into the body, then navigates to #search0, the first match.
     */
    String highlightSearchTerms = "javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {searchArray = [searchText];var bodyText = document.body.innerHTML;for (var i = 0; i < searchArray.length; i++) {  bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}document.body.innerHTML = bodyText;var link=\"#search0\";window.location=link ;return true;}";
    /**
     * Defines doHighlight, a case-insensitive scan. Each match is wrapped in the start tag, an
     * anchor named search<counter> numbered from 0, the original-case text and the end tag, after
     * which scanning restarts on the rest of the text. A match is wrapped only when the nearest
     * preceding '>' is at or after the nearest preceding '<', and only when it lies outside a
     * script element; otherwise the search resumes one character on. Example: "cat" in "<p>Cat and
     * cat</p>" yields anchors search0 and search1.
     */
    String dohighlight = "javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {if ((!highlightStartTag) || (!highlightEndTag)) {highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";highlightEndTag = \"</font>\";}var newText = \"\";var i = -1;var counter=0;var lcSearchTerm = searchTerm.toLowerCase();var lcBodyText = bodyText.toLowerCase();while (bodyText.length > 0) { i = lcBodyText.indexOf(lcSearchTerm, i+1);  if (i < 0) {   newText += bodyText;    bodyText = \"\";  } else {     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;       bodyText = bodyText.substr(i + searchTerm.length);        lcBodyText = bodyText.toLowerCase();        i = -1;        counter=counter+1;      }     } }}return newText;}";
    /**
     * Defines gotoLink(point), which jumps to an anchor written by doHighlight; point 2 goes to
     * #search2, the third match.
     */
    String gotolink="javascript:function gotoLink(point) {var link=\"#search\"+point;window.location=link ;}";
    String gotoanchor="javascript:function gotoAnchor(link) {TextSelection.showLog('Inside gotoAnchor');window.location.href=link ;}";
    String gotoHighlightLink="javascript:function gotoHighlightLink(point) {window.location.hash=point;}";
    /**
     * Defines addImageListener so that a click on any img sends its raw src attribute to
     * showImagesNormal. injectJavascript later loads a second global addImageListener, which
     * replaces this one once it runs.
     */
    String addImageclickEvent="javascript:function addImageListener(){var image=document.getElementsByTagName('img');for(var i=0; i<image.length ; i++){image[i].addEventListener('click',function(){var imsSrc=this.getAttribute('src');TextSelection.showImagesNormal(imsSrc);});}};";
    String scrollAnim = "javascript:function autoScrollTo(el) {var scrollY = 0;var distance = 40;var speed = 24;var currentY = window.pageYOffset;var targetY = document.getElementById(el).offsetTop;var bodyHeight = document.body.offsetHeight; var yPos = currentY + window.innerHeight;var animator = setTimeout('autoScrollTo(''+el+'')',24); if(yPos > bodyHeight){clearTimeout(animator); } else { if(currentY < targetY-distance){ scrollY = currentY+distance;window.scroll(0, scrollY); } else { clearTimeout(animator);}}}";
    String gotoHorizontalHighlightLink="javascript:function gotoHorizontalHighlightLink(point,page) {TextSelection.showLog('Inside gotoHorizontalHighlightLink page  number is'+page );window.location.hash=point;var newpage=page;if(window.pageYOffset!= undefined){var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.floor(xoffset/ourW);}TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);TextSelection.showLog('Newpage:'+newpage);}}";
    /**
     * Defines addJavascript(theme), which prepares a chapter page. It links the fonttypes
     * stylesheet from the app assets, reports the theme through updateUIForthemeChange, and adds a
     * non-zoomable viewport meta tag. It then appends script elements for hilite.js and jquery.js
     * from the assets.
     */
    String add="javascript:function addJavascript(theme) { var head= document.getElementsByTagName('head')[0];var element= document.createElement('link');element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element);TextSelection.updateUIForthemeChange(theme); var viewPortTag=document.createElement('meta'); viewPortTag.id=\"viewport\"; viewPortTag.name = \"viewport\"; viewPortTag.content =\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; document.getElementsByTagName('head')[0].appendChild(viewPortTag);var head= document.getElementsByTagName('head')[0];var script4= document.createElement('script');script4.type= 'text/javascript';script4.src= 'file:///android_asset/hilite.js';head.appendChild(script4);var script= document.createElement('script');script.type= 'text/javascript';script.src= 'file:///android_asset/jquery.js';head.appendChild(script);}";
    String gotoHighlight = "javascript:function gotoHighlight(link) {window.location.hash=link;var storedHash =window.location.hash;window.setInterval(function () {if (window.location.hash != storedHash) { storedHash = window.location.hash;window.location.href = document.URL; hashChanged(storedHash); } }, 100);}";
    /**
     * Defines addTheme(theme): 2 adds the nightMode body class, 1 adds sepiaMode and 0 adds
     * defaultMode, then the theme is reported to updateUIForthemeChange. Classes are appended
     * rather than swapped, so the previous theme class stays unless removeTheme takes it off.
     */
    String addTheme = "javascript:function addTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.className += ' nightMode';}else if(appliedTheme==1){ document.body.className += ' sepiaMode';}else if(appliedTheme==0) { document.body.className += ' defaultMode';}TextSelection.updateUIForthemeChange(appliedTheme);}";
    /**
     * Defines removeTheme(theme), the inverse of addTheme, for the same codes 0, 1 and 2. Any
     * other value changes nothing.
     */
    String removetheme = "javascript:function removeTheme(theme) {var appliedTheme=theme;if(appliedTheme==2){ document.body.classList.remove('nightMode');}else if(appliedTheme==1){ document.body.classList.remove('sepiaMode');}else if(appliedTheme==0) { document.body.classList.remove('defaultMode');}}";
    /**
     * Defines display(theme), which styles inline instead of through classes. For 2 and 1 it sets
     * a body background and a text colour on every element, then gives anchors and their direct
     * children one link colour. For 0 it does nothing, so inline colours from an earlier call
     * remain.
     */
    String onOrentationChange = "javascript:function display(theme) {var appliedTheme=theme; var text_color_change = document.querySelectorAll('*'); if(appliedTheme==2){document.body.style.backgroundColor='#000000'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#ffffff'; }var element_length = document.getElementsByTagName('a');for(var j=0; j<element_length.length; j++){element_length[j].style.color='#0645AD'; var c = element_length[j].children;for (var i = 0; i < c.length; i++) {c[i].style.color = '#0645AD';}}}else if(appliedTheme==1){document.body.style.backgroundColor='#f9f0de'; for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#9c3907'; }var element_length = document.getElementsByTagName('a');for(var j=0; j<element_length.length; j++){element_length[j].style.color='#0645AD'; var c = element_length[j].children;for (var i = 0; i < c.length; i++) {c[i].style.color = '#0645AD';}}}else if(appliedTheme==0){}}";
    String addTouchEventsToAll = "javascript:function addImageListener() { var touchMoveCalled = 0;var doubleTapImgPath;var imageExists = 0; window.addEventListener('click', addTouchevent, false);var addTouchevent=function touchStartMethod(event) { touchMoveCalled = 0;imageExists = 0; var ele = event.target || event.srcElement;if (ele.nodeName == 'img') {doubleTapImgPath = ele.src;TextSelection.showImages(doubleTapImgPath);imageExists = 1;} }}";
    /**
     * Defines applyClassName, which appends a class IPCPGMAPPER_<n>, counting from 1 in document
     * order, to every element under body; the third element gets IPCPGMAPPER_3. scrollToParagraph
     * compares only the last class token, so it relies on this tag being appended last.
     */
    String applyClass = "javascript:function applyClassName() {TextSelection.showLog('applyClassNameOnParagraph');var classNameElements, classNameElementsLength;classNameElements=document.querySelectorAll('body *'); classNameElementsLength = classNameElements.length;for (var i = 0; i <classNameElementsLength; i++) {classNameElements[i].className+=' IPCPGMAPPER_'+(i+1);}}";
    /**
     * Defines getVisibleParaTag(readerMode, checkOrientation). It finds the first element whose
     * page position lies past the current scroll, using its top when readerMode is 1 and its left
     * otherwise. It reports that element's IPCPGMAPPER_ class, or null when no element qualifies.
     * The report goes to getClassNameOrientation when checkOrientation equals 'true', otherwise to
     * getPTagClassName. A boolean true is not == 'true', so the flag must be passed as text.
     */
    String visibleParagraph = "javascript:function getVisibleParaTag(readerMode,checkOrientation){var scrollY = window.scrollY;var scrollX= window.scrollX;var paragraphElements,paragraphElementsLength;var paragraphElement,pClassName;paragraphElements = document.querySelectorAll('body *');paragraphElementsLength=paragraphElements.length;for (var i = 0; i <paragraphElementsLength; i++) {    var paragraphPosY = paragraphElements[i].getBoundingClientRect().top +scrollY;    var paragraphPosX = paragraphElements[i].getBoundingClientRect().left + scrollX;    if(readerMode == 1){        if(paragraphPosY > scrollY){            paragraphElement=paragraphElements[i];           break;       }   }else{       if(paragraphPosX > scrollX){           paragraphElement = paragraphElements[i];           break;       }   }} if(paragraphElement!=null && paragraphElement.length != 0){    var className = 'IPCPGMAPPER_';    var mapperClassName = paragraphElement.className.split(' ');    for(var i=0;i<mapperClassName.length; i++){        if(mapperClassName[i].substring(0,className.length) === className){           pClassName = mapperClassName[i];        }   } if(checkOrientation=='true'){TextSelection.getClassNameOrientation(pClassName);}else{ TextSelection.getPTagClassName(pClassName);}}else{if(checkOrientation=='true'){TextSelection.getClassNameOrientation(null); }else{TextSelection.getPTagClassName(null);}}}";
    /**
     * Defines scrollToParagraph(pageMapper, rMode), which finds the first element whose last class
     * token equals pageMapper. Mode 1 scrolls vertically to the element's top plus scrollY. Any
     * other mode scrolls horizontally to the element's viewport left minus the body's left margin;
     * for example, left 850 and margin 20px give scroll(830, 0). With no match nothing scrolls.
     */
    String navigateLocation ="javascript:function scrollToParagraph(pageMapper,rMode){var pTags = document.querySelectorAll('body *'); for(var i=0;i<pTags.length;i++){   var p = pTags[i].className.split(' ');   if(p[p.length - 1] == pageMapper){if(rMode == 1){ var y = (pTags[i].getBoundingClientRect().top + window.scrollY);window.scroll(0,y);break;}else if(rMode == 2){var x = (pTags[i].getBoundingClientRect().left); var element = document.getElementsByTagName('body')[0]; style = window.getComputedStyle(element); var marginLeft=style.getPropertyValue('margin-left').split('px'); var xMargin=x-marginLeft[0];window.scroll(xMargin,0);break;}else{var x = (pTags[i].getBoundingClientRect().left); var element = document.getElementsByTagName('body')[0]; style = window.getComputedStyle(element); var marginLeft=style.getPropertyValue('margin-left').split('px'); var xMargin=x-marginLeft[0];window.scroll(xMargin,0);break;  } } } }" ;
    /**
     * Defines scrollFitToWindow(spanTagId). Unlike scrollToParagraph it scrolls relatively,
     * shifting by the element's viewport left minus the body's left margin; for example, left 1630
     * with margin 30px calls scrollBy(1600, 0).
     */
    String scrollFitToWindow = "javascript:function scrollFitToWindow(spanTagId) { console.log('scrollFitToWinodw:'+spanTagId);var d=document.getElementById(spanTagId);var offsetValue=d.getBoundingClientRect().left;console.log('offsetValue:'+offsetValue); var element = document.getElementsByTagName('body')[0];style = window.getComputedStyle(element);var marginLeft=style.getPropertyValue('margin-left').split('px');console.log('marginLeft-'+marginLeft);var xMargin=offsetValue-(marginLeft[0]);console.log('xMargin-'+xMargin);window.scrollBy(xMargin,0);}";
    /**
     * Defines scrollSearchToWindow, which scrolls horizontally by the viewport left of the first
     * search anchor, search0, bringing the first match's column into view.
     */
    String scrollSearchToWindow="javascript:function scrollSearchToWindow() {  var d=document.getElementsByName('search0')[0];var pTag=d.getBoundingClientRect().left;var scrollX=pTag;window.scrollBy(scrollX,0);}";

    /**
     * Sets no fields, so reader, videoBook and mContext stay null for an instance built this way.
     */
    public JavaScriptInterface(WebView view) {
    }

	    /*Instantiate the interface and set the context */
    public JavaScriptInterface(CustomWebView reader, Context mContext) {
        this.reader = reader;
        this.mContext = mContext;
    }

    /**
     * Video-book form. reader stays null, and videoXmlParseWithResult casts the context to
     * EpubVideo.
     */
    public JavaScriptInterface(CustomVideoWebView videoBook, Context mContext) {
        this.videoBook = videoBook;
        this.mContext = mContext;
    }


    /*
     * This method can be called from any Javascript present in your HTML file
     */
    @JavascriptInterface
    public void callback(String contentWidth) {
        System.out.println("Page Width === " + contentWidth+"view width-="+reader.getWidth());
    }




    @JavascriptInterface
    public void submitButton(String jsonString) {
        System.out.println("jsonString" + jsonString);
    }

    /**
     * Receives the media list as JSON. It first refreshes the media records for the application's
     * current book id through VideoInformations. It then opens the playlist player with the JSON
     * and folder name, but only while the EpubVideo activity reports itself active.
     */
    @JavascriptInterface
    public void videoXmlParseWithResult(String jsonString) {
        System.out.println("XXXjsonString1++++++++" + jsonString);

        // Errors while reading the media records are printed and swallowed, so the player launch
        // below still proceeds.
        try {
            AhaApplication application = (AhaApplication) mContext.getApplicationContext();
            VideoInformations info=new VideoInformations(mContext,application.getBookId());
            info.selectMedia();
            info.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // isEntered is cleared before the launch, and the player's result returns to the activity
        // under request code 101.
        if(((EpubVideo)mContext).active) {
            Intent i = new Intent(mContext, VideoViewWithPlayList.class);
            i.putExtra("jsonString", jsonString);
            i.putExtra("Folder_Name", EpubVideoFragment.currentBookId);

            ((EpubVideo) mContext).isEntered = false;
            ((EpubVideo) mContext).startActivityForResult(i, 101);
        }
    }

    @JavascriptInterface
    public void log(String message) {
        Log.w("javascript", message);
    }

    @JavascriptInterface
    public void showHTML(String html) {
        html.contains("some keyword");
    }

    /**
     * Called from getScrollwidth and getBookmarkPoint with the document scroll width and viewport
     * width as numeric text. It passes both, together with the OPF id and shelf item id from
     * EPUBManager, to onLoadPageFinished. Float.parseFloat throws on non-numeric text.
     */
    @JavascriptInterface
    public void getBookmarkMarkCollection(String documentWidth, String viewWidth) {
        if (mContext != null) {
            EPUBManager manager = EPUBManager.getInstance();
            ((EPUBReader) mContext).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(), Float.parseFloat(documentWidth), Float.parseFloat(viewWidth));
        }
    }

    /**
     * Takes the match total as integer text, shows a centered toast with either "No results
     * found." or the count, and resets currentpoint to 0. Integer.parseInt throws on any other
     * text.
     */
    @JavascriptInterface
    public void searchCount(String Count) {
        count=Integer.parseInt(Count);
        if(count==0) {
            Toast toast = Toast.makeText(reader.getContext(), "No results found.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }else{
            Toast toast = Toast.makeText(reader.getContext(), Count+" results found.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        currentpoint=0;
        System.out.println("Search Count::" + Count);
    }
    /**
     * Stores the page-reported height, which must be integer text, for later reads through
     * getHeight.
     */
    @JavascriptInterface
    public void setHeight(String Height) {
        height=Integer.parseInt(Height);
        System.out.println("Webview height in JavaScriptInterface::" + height);
    }

	
	 /*method for getHeight called via Javascript*/
    @JavascriptInterface
    public int getHeight() {
        return height;
    }


	
		/*method for setBodyContent called via Javascript*/


    @JavascriptInterface
    public void setBodyContent(String bodyText) {
        // Stores the page's body text for getBodycontent. A null argument is accepted and
        // recorded.
        bodycontent=bodyText;
        if (bodycontent != null) {
            System.out.println("Body Content was set::");
        } else {
            System.out.println("Body Content was NULL::");
        }
    }


    /**
     * Receives page-side error messages. They are logged under the EPUBReader class only when
     * debug logging is on and are dropped otherwise.
     */
    @JavascriptInterface
    public void jsError(String errorMsg) {
        if (Logger.isDebugLevel()) {
            Logger.debug(EPUBReader.class, " Java Script Message :- " + errorMsg);
        }
    }

    @JavascriptInterface
    public void setLoadRangy(String truths) {
          if(truths.equals("true")){
        rangy=true;
    }

    }

    /**
     * Trace hook used by many of the scripts above. It prefixes the text and prints it to standard
     * output.
     */
    @JavascriptInterface
    public void showLog(String toastString) {
        String showLog = "returned Text: "+toastString;
        System.out.println(showLog);
    }


    @JavascriptInterface
    public void showImages(String url) {
        EPUBManager manager = EPUBManager.getInstance();
        String path = url;
        String titlePath = null;
        if (path != null) {
            String loadbaseUrl=manager.getCompleteChapterUrlWithoutInitials(((EPUBReader) mContext).mSpineItem);
            // Drops the chapter file name, so .../OEBPS/text/ch1.xhtml gives the base
            // .../OEBPS/text.
            String s=loadbaseUrl.substring(0, loadbaseUrl.lastIndexOf("/"));//epubContentDir
            File file = new File(s + File.separatorChar +path);
            try {
                titlePath = file.getCanonicalPath();
            } catch (Exception e) {
            }
            // The check compares canonical paths, so a source such as ../../x.png that climbs out
            // of the book root is refused.
            if (isWithin(manager.getRootPathWithoutInitial(), file)) {
                Intent i = new Intent();
                i.setClass((EPUBReader) mContext, EpubReaderImageNormal.class);
                i.putExtra("ImagePath","file:///" + titlePath);
                ((EPUBReader) mContext).startActivityWithAnimation(i);
            }

        }
    }
    /**
     * Stores the class reported by getVisibleParaTag on the reader view. Both branches assign, so
     * a null report clears an earlier value.
     */
    @JavascriptInterface
    public void getPTagClassName(String classname){
        Log.d("JavaScriptInterface","Visible paragraph"+classname);
        if(classname!=null) {
            reader.pWebviewClassName=classname;
        }else{
            reader.pWebviewClassName=null;
        }
    }

    /**
     * Orientation variant of the same report. The class, possibly null, is passed straight to
     * EPUBReader.getTagNameOnOrientation.
     */
    @JavascriptInterface
    public void getClassNameOrientation(String classname){
        Log.d("JavaScriptInterface","Visible paragraph in oriebtat"+classname);
       ((EPUBReader)mContext).getTagNameOnOrientation(classname);
    }
    /**
     * Opens a quiz page whose path comes from a _path element's class list, as sent by
     * addbuttonListener. With a TOC item the path is relative to the folder ending in OEBPS/.
     * Without one it is relative to the book root and cut at the first space. The file must exist
     * and resolve inside that folder before the reader switches to the quiz fragment.
     */
    @JavascriptInterface
    public void showQuiz(String quizUrl) {
        EPUBManager manager = EPUBManager.getInstance();
        String titlePath = null;
        if (quizUrl != null) {

            File file;
            String contentDir;
            if (manager.getTocItem() != null) {
			    String basePath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
                // Keeps the chapter path up to and including OEBPS/, so
                // .../book/OEBPS/text/ch1.xhtml gives .../book/OEBPS/.
                String baseUrl = basePath.substring(0, basePath.indexOf("OEBPS/")) + "OEBPS/";
                contentDir = baseUrl;
                file = new File(baseUrl + quizUrl);
            } else {
                String rootPath = manager.getRootPathWithoutInitial();
                contentDir = rootPath;
                // The class attribute may hold more names after the path. "quiz/q1.html extra"
                // becomes "quiz/q1.html", while a leading space (pos 0) leaves the text unchanged.
                int pos = quizUrl.indexOf(" ");
                if(pos > 0){
                    quizUrl = quizUrl.substring(0,pos);
                }
                file = new File(rootPath + quizUrl);
            }
            try {
                titlePath = file.getCanonicalPath();
            } catch (Exception e) {
            }
            if(file.exists() && isWithin(contentDir, file)) {
                ((EPUBReader) mContext).setQuizOpenFromReaderMode(true);
                ((EPUBReader) mContext).setQuizpath(titlePath);
                ((EPUBReader) mContext).replaceQuizFragment();
            }
        }
    }


    /**
     * URLs containing the checked video-site host open in the in-app web view, started on the UI
     * thread. Any other URL is trimmed and handed to FullScreenVideoAAo as a stream path.
     */
    @JavascriptInterface
    public void showvdolink(String url) {
        if(url.contains("www.youtube.com")) {
            final Intent vdo = new Intent();
            vdo.setClass((EPUBReader) mContext, EpubreaderWebview.class);
            vdo.putExtra("TablePath", url);
            ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EPUBReader) mContext).startActivityWithAnimation(vdo);
                }
            });
        }else{

            Intent vdo = new Intent(mContext, FullScreenVideoAAo.class);
            vdo.putExtra("VIDEOPATHSTREAM", url.trim());
            mContext.startActivity(vdo);
        }

    }
    /**
     * Used by the anchor-click script for links without a '#'. The href is passed unchanged, with
     * no path resolution, to EpubreaderWebview under the TablePath extra.
     */
    @JavascriptInterface
    public void showWebview(String url) {
        final Intent webview = new Intent();
        webview.setClass((EPUBReader)mContext, EpubreaderWebview.class);
        webview.putExtra("TablePath", url);
        ((EPUBReader) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((EPUBReader) mContext).startActivityWithAnimation(webview);
            }
        });

    }
    /**
     * Called with page count, viewport width and height, and document scroll width as numeric
     * text. The chapter page count is stored on every call. The three sizes are stored only while
     * the book is flagged as initializing; the flag is then cleared and the whole-book page count
     * is started on the UI thread.
     */
    @JavascriptInterface
    public void setPageCount(String pageCount,String Width,String Height,String ContentWidth) {
        EPUBManager manager = EPUBManager.getInstance();
        if (pageCount != null) {
            int pageCountInt = Integer.parseInt(pageCount);
            manager.setChapterPageCount(pageCountInt);
        }
        if(manager.isBookintialized()) {
            if(Width!=null) {
                manager.setWebviewWidth(Float.parseFloat(Width));
            }
            if(Height!=null) {
                manager.setWebviewHeight(Float.parseFloat(Height));
            }
            if(ContentWidth!=null) {
                manager.setWebviewContentWidth(Float.parseFloat(ContentWidth));
            }
            // Clearing the flag before posting means a second layout report during the same
            // initialization skips this block and does not start the count again.
            manager.setBookintialized(false);
            ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EPUBReader) mContext).startBookPageCount();
                }
            });
        }
    }
    /**
     * Receives a theme code as text (0, 1 or 2 from addTheme) and applies it through the reader's
     * EPUBManager. Parsing happens inside the posted task, on the UI thread.
     */
    @JavascriptInterface
    public void updateUIForthemeChange(final String theme ) {
        ((EPUBReader) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run () {
                Integer th=Integer.parseInt(theme);
                ((EPUBReader)mContext).manager.setTheme(th,mContext);
            }
        });
    }

    @JavascriptInterface
	public void showonOrentationChange() {
                
    }
    /**
     * Stores the page index reported by the paging scripts. It is zero-based, since those scripts
     * scroll to index × viewport width.
     */
    @JavascriptInterface
    public void setCurrentpage(String current) {
        if (current != null) {
            System.out.println("Number of Page::" + current);
            int currentpage = Integer.parseInt(current);
            EPUBManager.getInstance().setCurrentpage(currentpage);
        }
    }

    /**
     * Forwards a highlight made in the page, as a range path string plus its text, to the reader
     * view.
     */
    @JavascriptInterface
    public void addHighLightToDatabase(String xpath, String text) {


        System.out.println("Range is  " + xpath + " text is " + text);
        reader.updateHighlightFromJavascript(xpath, text);
    }

    /**
     * Forwards a note's range paths, text and id from the page to the reader view.
     */
    @JavascriptInterface
    public void addNoteToDatabase(String xpaths,String noteText,String id) {

        reader.updateNoteFromJavaScript(xpaths,noteText,id);

    }

    /**
     * Image viewer for images with a caption. The source is cut at the first space and trimmed to
     * start at its images/ or image/ folder. It is resolved under the chapter's OEBPS/ folder, or
     * appended to the chapter URL when there is no TOC item. If it exists inside that base, it
     * opens in EpubReaderImageEnhanced with its canonical path, caption and figure label.
     */
    @JavascriptInterface
    public void showImages(String selectedImgSrc, String captionText,
                           String figLabelText) {
        System.out.println("checkaao-- " + " inside java method img src "
                + selectedImgSrc);
        System.out.println("checkaao-- " + " inside java method caption "
                + captionText);
        System.out.println("checkaao-- " + " inside java method label "
                + figLabelText);
        EPUBManager manager = EPUBManager.getInstance();
        String path = null;
        String titlePath = null;
        String temp = selectedImgSrc;
        String base_URL_new = null;
        Log.d("ALA_ebooks_1","IMAGE CLICKKKKKKK resource path :"+selectedImgSrc);
        // Class-list sources carry more names after a space, so "images/f1.png imp" becomes
        // "images/f1.png".
        int docFound = temp.indexOf(" ");
        if(docFound > 0){
            temp = temp.substring(0,docFound);
        }
        // path keeps the whole source; temp is cut down to the image folder part
        path = temp;
        String[] list= temp.split("/");
        int index = 0;
        // If the first segment is exactly images, index is 0. Otherwise it is the first image/
        // position; for example, "../image/fig1.png" gives 3 and the result "image/fig1.png".
        if(list[0].equals("images")){
            index = temp.indexOf("images/");
            Log.d("ALA_ebooks_1","inside  imagesssss");

        }else{
            index = temp.indexOf("image/");
            Log.d("ALA_ebooks_1","inside  imageeeee");

        }
        // Handles the case where index is -1. "../images/x.png" does not contain image/, so
        // indexOf("images/") = 3 gives "images/x.png"; when neither folder name appears, the whole
        // string is kept.
        temp = temp.substring(index >= 0 ? index : Math.max(temp.indexOf("images/"), 0));
        Log.d("ALA_ebooks_1","temp :"+temp);
        if (path != null) {
            String htmlpath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
            if (manager.getTocItem() != null) {
                Log.d("ALA_ebooks_1", "htmpath :" + htmlpath);
                // The trimmed temp is joined directly after OEBPS/, so the image is looked up
                // under OEBPS/images or OEBPS/image regardless of the chapter's own folder.
                String base_URL = htmlpath.substring(0, htmlpath.indexOf("OEBPS/"));
                Log.d("ALA_ebooks_1", "baseurl :" + base_URL);
                base_URL_new = base_URL + "OEBPS/";
                Log.d("ALA_ebooks_1", "base_URL_new :" + base_URL_new);
                File file = new File(base_URL_new + temp);
                try {
                    titlePath = file.getCanonicalPath();
                    Log.d("ALA_ebooks_1", " Under try block == absolute :" + titlePath);
                } catch (Exception e) {
                }
                if (file.exists() && isWithin(base_URL_new, file))  {
                    final Intent i = new Intent();
                    i.setClass((EPUBReader) mContext,
                            EpubReaderImageEnhanced.class);
                    i.putExtra("ImagePath", titlePath);
                    i.putExtra("ImageCaption", captionText);
                    i.putExtra("ImageLabel", figLabelText);
                    ((EPUBReader)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EPUBReader) mContext).startActivityWithAnimation(i);
                        }
                    });
                }
            }else{
                // Without a TOC item, the untrimmed path (cut only at the first space) is appended
                // to htmlpath as text, and containment is checked against htmlpath itself.
                String base_URL_new_1 = htmlpath + path;
                File file = new File(base_URL_new_1);
                try {
                    titlePath = file.getCanonicalPath();
                    Log.d("ALA_ebooks_1", " Under try block == absolute :" + titlePath);
                } catch (Exception e) {
                }
                if (file.exists() && isWithin(htmlpath, file))  {
                    final Intent i = new Intent();
                    i.setClass((EPUBReader) mContext,
                            EpubReaderImageEnhanced.class);
                    i.putExtra("ImagePath", titlePath);
                    i.putExtra("ImageCaption", captionText);
                    i.putExtra("ImageLabel", figLabelText);
                    ((EPUBReader)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EPUBReader) mContext).startActivityWithAnimation(i);
                        }
                    });
                }
            }
        }
    }

    /**
     * Image viewer for images without a caption. A source containing ".." keeps only the part
     * after the first "..", so "../images/a.png" becomes "/images/a.png". The base is cut from the
     * chapter path at a package-folder marker, chosen by whether the path contains OEBPS, oebps,
     * ops or OPS, tested in that order. Without a TOC item the book root is used instead.
     */
    @JavascriptInterface
    public void showImagesNormal(final String imgEleSrc) {
        System.out.println("checkaaotest-- imgPath original --- " + imgEleSrc);

        String titlePath = null;
        String temp = imgEleSrc;
        if(imgEleSrc.contains("..")){
            String[] str = imgEleSrc.split("\\.\\.");
            temp = str[1];
            System.out.println("checkaaotest-- inside imgPath.contains(..)");
        }

        EPUBManager manager = EPUBManager.getInstance();
        System.out.println("checkaaotest-- inside manager value "+manager.toString());

        if (temp != null) {
            System.out.println("checkaaotest-- if path is not null");
            String baseURL = "";
            if (manager.getTocItem() != null) {
                System.out.println("checkaaotest-- inside manager.getTocItem() "+manager.getTocItem().toString());
                String currentacivePath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
                System.out.println("checkaaotest-- htmpath--- "+currentacivePath);
                String data = "";
                if (currentacivePath.contains("OEBPS")) {
                    data = "OEBPS//";
                } else if (currentacivePath.contains("oebps")) {
                    data = "oebps//";
                } else if (currentacivePath.contains("ops")) {
                    data = "ops//";
                } else if (currentacivePath.contains("OPS")) {
                    data = "OPS//";
                }
                System.out.println("checkaaotest-- data --- "+data);
                int i = currentacivePath.indexOf(data);
                System.out.println("checkaaotest-- i  --- "+i);
                baseURL = currentacivePath.substring(0, i + data.length());
                System.out.println("checkaaotest-- baseurl  --- "+baseURL);
            } else {
                baseURL = manager.getRootPathWithoutInitial();
                System.out.println("checkaaotest-- base url"+baseURL);
            }
            File file = new File(baseURL + temp);
            try {
                titlePath = file.getCanonicalPath();
                System.out.println("checkaaotest-- absolute  --- " + titlePath.toString());

            } catch (Exception e) {
                System.out.println("checkaaotest-- exception  --- "+e.toString());
            }
            // Both existence and containment are required. isWithin canonicalizes both paths, so a
            // source that climbs above baseURL is refused.
            if(file.exists() && isWithin(baseURL, file)) {
                final Intent i = new Intent();
                i.setClass((EPUBReader)mContext, EpubReaderImageNormal.class);
                System.out.println("checkaaotest-- if file exist absolute  --- " + titlePath.toString());
                i.putExtra("ImagePath", "file:///" + titlePath);
                ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EPUBReader) mContext).startActivityWithAnimation(i);
                 }
                });
            }
        }
    }


    /** A "bigView" table's link (add_table): the linked table page, relative to the chapter, opens in EpubreaderTable. */
    @JavascriptInterface
    public void showTablesNormal(String tableHref) {
        if (tableHref == null) {
            return;
        }
        EPUBManager manager = EPUBManager.getInstance();
        String chapterPath = manager.getCompleteChapterUrlWithoutInitials(((EPUBReader) mContext).mSpineItem);
        // Only the part before '#' names the file, so "tables/t1.xhtml#tab1" opens
        // tables/t1.xhtml, resolved against the current chapter's folder.
        int anchor = tableHref.indexOf('#');
        File file = new File(chapterPath.substring(0, chapterPath.lastIndexOf("/")) + File.separatorChar
                + (anchor >= 0 ? tableHref.substring(0, anchor) : tableHref));
        // Containment is judged on canonical paths inside isWithin, while the intent carries the
        // absolute path.
        if (file.exists() && isWithin(manager.getRootPathWithoutInitial(), file)) {
            final Intent i = new Intent((EPUBReader) mContext, EpubreaderTable.class);
            i.putExtra("TablePath", "file:///" + file.getAbsolutePath());
            ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((EPUBReader) mContext).startActivityWithAnimation(i);
                }
            });
        }
    }

    @JavascriptInterface
    public void showTables(String imgEleSrc) {
        EPUBManager manager = EPUBManager.getInstance();
        String titlePath = null;
        String temp = imgEleSrc;
        Log.d("AAO_check","string path is "+temp);
        int pos = temp.indexOf(" ");
        if(pos > 0){
            temp = temp.substring(0,pos);
        }
        String base_URL_new = null;

        if (temp != null) {
            String htmlpath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
            if (manager.getTocItem() != null) {
                Log.d("AAO_check", "htmpath is path is " + htmlpath);
                String base_URL = htmlpath.substring(0, htmlpath.indexOf("OEBPS/"));
                Log.d("AAO_check", "base url path is " + htmlpath);

                base_URL_new = base_URL + "OEBPS/";
                Log.d("AAO_check", " base_URL_new path is " + base_URL_new);
                File file = new File(base_URL_new + temp);
                try {
                    titlePath = file.getCanonicalPath();
                    Log.d("AAO_check", " absolute path is " + titlePath);
                } catch (Exception e) {
                }
                if (file.exists() && isWithin(base_URL_new, file)) {
                    final Intent i = new Intent();
                    i.setClass((EPUBReader) mContext, EpubreaderTable.class);
                    i.putExtra("TablePath", "file:///" + titlePath);
                    ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EPUBReader) mContext).startActivityWithAnimation(i);
                        }
                    });
                }
            }else{
                String base_URL_new_1 = htmlpath + temp;
                File file = new File(base_URL_new_1);
                try {
                    titlePath = file.getCanonicalPath();
                    Log.d("AAO_check", " absolute path is " + titlePath);
                } catch (Exception e) {
                }
                if (file.exists() && isWithin(htmlpath, file)) {
                    final Intent i = new Intent();
                    i.setClass((EPUBReader) mContext, EpubreaderTable.class);
                    i.putExtra("TablePath", "file:///" + titlePath);
                    ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EPUBReader) mContext).startActivityWithAnimation(i);
                        }
                    });
                }
            }
        }
    }
    /**
     * @param selectedIdToMerge - ids of the selection that are to merged
     * @param mainId - main hightlight or note selection that retains post merging
     *
     * This function will take the selectionIds that are to be merged and will be removed
     * post merging the selection to the DB.
     */

    @JavascriptInterface
    public void removeMergeHighlights(String selectedIdToMerge , String mainId) {
        // An empty id list means there is nothing to merge, so the method returns before reading
        // or changing any stored selection.
        if(selectedIdToMerge!=null&&selectedIdToMerge.equals("")){return;}
        // Ids come comma-separated in dt<number> form, such as "dt5,dt7". Each piece becomes a
        // numeric key through getEpubSelectionId.
        String selectionIdToMergeTemp[] = selectedIdToMerge.split(",");
        if(mainId != null) {
            EPUBManager manager = EPUBManager.getInstance();
            final EpubSelectionItem item = manager.getEpubSelectionItem(getEpubSelectionId(mainId));

            // selection type 2 is a note, 1 is a highlight
            if(item.getSelectionType().intValue() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
                // For a main note, each merged note's text goes in front of the main text with one
                // space between: main "B" plus merged "A" gives "A B". Merged highlights
                // contribute nothing.
                for (String anId : selectionIdToMergeTemp) {
                    EpubSelectionItem mergeItem = manager.getEpubSelectionItem(getEpubSelectionId(anId));
                    if( mergeItem != null && mergeItem.getSelectionNotes() != null) {
                        if (mergeItem.getSelectionType().intValue() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
                            item.setSelectionNotes( mergeItem.getSelectionNotes() + " " + item.getSelectionNotes());
                        }
                    }
                }
            } else if(item.getSelectionType().intValue() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT){
                // A main highlight is first taken off the page, because below it is redrawn either
                // as a note or as a highlight depending on the merge.
                String javaScript = "Hilite.removeHighlight('" + item.getPageTag() + "');";
                loadJavascript(javaScript, reader);
                boolean hasMerged = false;
                for (String anId : selectionIdToMergeTemp) {
                    EpubSelectionItem mergeItem = manager.getEpubSelectionItem(getEpubSelectionId(anId));
                    if (mergeItem != null && mergeItem.getSelectionNotes() != null) {
                        if (mergeItem.getSelectionType().intValue() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
                            // Here merged note text is joined with no separator, and a null main
                            // text counts as empty. The main highlight becomes a note as soon as
                            // one merged note is found.
                            item.setSelectionNotes(mergeItem.getSelectionNotes() + (item.getSelectionNotes()!=null?item.getSelectionNotes():""));
                            item.setSelectionType(Integer.valueOf(EpubSelectionItem.SELECTION_TYPE_NOTE));
                            Logger.debug(this.getClass(), "Log for remove hightlight "+mergeItem.getPageTag());
                            hasMerged = true;

                        }
                    }
                }
                // After a note merge, the item is redrawn with applyNoteFromXpath and the note
                // window is opened for its page tag on the UI thread. Otherwise the plain
                // highlight is redrawn in its stored colour.
                if (hasMerged) {
                    Logger.debug(this.getClass(), "Log  for remove hightlight"+item.getPageTag());
                    loadJavascript("Hilite.applyNoteFromXpath('" + item.getSelectionRange() + "','" + item.getPageTag() + "','" + item.getSelectionColor() + "');", reader);
                    ((EPUBReader) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EPUBReader) mContext).mHighlightAndNotesHelper.closeSettingWindowandOpenNoteWindow(item.getPageTag());
                        }
                    });
                } else {
                    loadJavascript("Hilite.applyHighlightFromXpath('" + item.getSelectionRange() + "','" + item.getPageTag() + "','" + item.getSelectionColor() + "');", reader);
                }
            }

            // The main item is saved in both branches, including when no merge changed it.
            manager.updateEpubSelection(item);
        }
        // Each listed id is removed from the reader view, also when mainId is null.
        for (String anId : selectionIdToMergeTemp) {
            reader.removeHighlight(anId);
        }

        Logger.debug(this.getClass(), "Remove class slection::"+selectedIdToMerge);
    }




    /**
     * @param incomingString - expecting "dtnum" where num is the selection id corresponding to the DB
     * provided the expecting string is not the above format , it will return null
     *
     */
    private Integer getEpubSelectionId(String incomingString){
        // Every "dt" occurrence is stripped before parsing: "dt42" gives 42, and text that is
        // still not an integer yields null.
        String temp = incomingString.replace("dt","");
        Integer epubSelectionId = null;
        try {
            epubSelectionId = Integer.parseInt(temp);
        }catch (NumberFormatException nfe){
        }
        return epubSelectionId;
    }

    /**
     * Compares canonical paths, which resolve ".." segments. The separator is appended to the base
     * before the prefix check, so a sibling such as /data/book2 is not taken as inside /data/book,
     * while the base itself counts as inside. Any IOException or runtime error returns false, so
     * an unresolvable path is refused.
     */
    private static boolean isWithin(String basePath, File file) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
    /**
     * Java-side read of the text last sent to setBodyContent. It is null until the page sends one.
     */
    public String getBodycontent() {
        return bodycontent;
    }

    /**
     * Loads each script string into the reader view as a javascript: URL. This defines the
     * functions in the page's global scope without calling them. Global definitions belong to one
     * document, so this has to run again for each newly loaded chapter page.
     */
    @JavascriptInterface
    public void injectJavascript() {
        reader.loadUrl(add);
        reader.loadUrl(scrollwidth);
        reader.loadUrl(search);
        reader.loadUrl(applyClass);
        reader.loadUrl(visibleParagraph);
        reader.loadUrl(highlightSearchTerms);
        reader.loadUrl(dohighlight);
        reader.loadUrl(gotolink);
        reader.loadUrl(gotolast);
        reader.loadUrl(gotoanchor);
        reader.loadUrl(scroolto);
        reader.loadUrl(pagination);
        reader.loadUrl(bookmark);
        reader.loadUrl(anchorpoint);
        reader.loadUrl(gotoHighlightLink);
        reader.loadUrl(scrollFitToWindow);
        reader.loadUrl(scrollSearchToWindow);
        reader.loadUrl(addTheme);
        // Defines addAnchorClick, which gives every anchor a click handler. For an href with '#',
        // the fragment names a target element whose class decides the action, and the source path
        // is the className of the element <id>_path. imp_img goes to showImages with caption and
        // first figlabel text when <id>_caption exists, else to showImagesNormal. imp_table goes
        // to showTables, and imp_video sends the first class token to showvdolink. Links without
        // '#' are cancelled and opened through showWebview.
        reader.loadUrl("javascript:function addAnchorClick(){ TextSelection.showLog('tagcheck-- inside achor tag function');" +
                "\tvar anchor_tag = document.getElementsByTagName('a'); for(var i=0;i<anchor_tag.length;i++)" +
                "\t{ anchor_tag[i].addEventListener('click',function(e){" +
                "\tvar ref = this.getAttribute('href');" +
                "\tif(ref!=null){if(ref.search('#') != -1) {" +
                "\t\tvar res = ref.split('#');"
                + "\tTextSelection.showLog('tagcheck--  Image Id is = ' + res[1]);\tif(res[1] != null){ TextSelection.showLog('tagcheck-- after prevent default');var ele = document.getElementById(res[1]); var eleClassName = ele.className;if(eleClassName.search('imp_img') != -1){e.preventDefault();" +
                "\tvar img = document.getElementById(res[1] + '_path');" +
                "\tvar resimg = document.getElementById(res[1]);" +
                "\tvar imgsrc = img.className;" +
                "\t\t\tTextSelection.showLog('tagcheck-- Image Source is = ' + imgsrc);" +
                "\tif( document.getElementById(res[1] + '_caption') != null)" +
                "\t{" +
                "\t\tvar caption = document.getElementById(res[1] + '_caption');" +
                "\t\tvar capsrc = caption.textContent;" +
                "\t\tvar figLabel = resimg.getElementsByClassName('figlabel')[0].textContent;" +
                "\t\tTextSelection.showLog('tagcheck-- figLabel = ' + figLabel);" +
                "\t\tTextSelection.showLog('tagcheck-- captionsrc = ' + capsrc);" +
                "TextSelection.showImages(imgsrc, capsrc, figLabel);\t}else{TextSelection.showImagesNormal(imgsrc);}}else if(eleClassName.search('imp_table') != -1){e.preventDefault();" +
                " var tableEle = document.getElementById(res[1] + '_path');" +
                " var tableSrc = tableEle.className;" +
                " TextSelection.showLog('tagcheck-- Table Source '+ tableSrc);" +
                " TextSelection.showTables(tableSrc);\t}else if(eleClassName.search('imp_video') != -1){e.preventDefault(); var tableEle = document.getElementById(res[1] + '_path'); var tableSrc = tableEle.className; TextSelection.showLog('tagcheck-- Table Source '+ tableSrc); TextSelection.showvdolink(tableSrc.split(' ')[0]);\t}\t}\t} else {e.preventDefault();TextSelection.showWebview(ref);}}});\t}}");
        reader.loadUrl(removetheme);
        reader.loadUrl(addImageclickEvent);
        reader.loadUrl(addRuleToCss);
        reader.loadUrl(onOrentationChange);
        // Defines addbuttonListener for imp_generic blocks. The first img of each block gets the
        // class generic_img, which the fallback image listener skips. A click on the block sends
        // the className of <id>_path to showQuiz.
        reader.loadUrl("javascript:function addbuttonListener(){TextSelection.showLog(' button clicked to check');var genericEle = document.getElementsByClassName('imp_generic');var genericid='';if(genericEle.length != 0){" +
                "for(var k = 0, m = genericEle.length; k < m; k++){" +
                "var add_classname = genericEle[k].getElementsByTagName('img')[0];" +
                "  add_classname.className = 'generic_img';" +
                "}" +
                "for(var i = 0, l = genericEle.length; i < l; i++){" +
                "genericid = genericEle[i].id;" +
                "document.querySelector('#' + genericid).addEventListener('click', function(){" +
                "var buttonsrc = document.getElementById(this.id + '_path').className;" +
                "TextSelection.showLog(' button clicked '+ buttonsrc);" +
                "TextSelection.showQuiz(buttonsrc);});" +
                "}" +
                "}}");
        // Defines addtableEvents. A click on any imp_table element sends the className of its
        // <id>_path element to showTables; the shared handler reads this.id, so one function
        // serves every table.
        reader.loadUrl("javascript:function addtableEvents(){" +
                "TextSelection.showLog('Table CLICKKKKKKK');" +
                "var tableEle = document.getElementsByClassName('imp_table');var tableid='';" +
                "TextSelection.showLog('Table CLICKKKKKKK inside for'+tableEle.length);" +
                "for(var i = 0, l = tableEle.length; i <  l; i++)  {tableid = tableEle[i].id;" +
                "TextSelection.showLog('Table CLICKKKKKKK inside for');" +
                "document.querySelector('#' + tableid).addEventListener('click', detailsTable"+");" +
                "}}var detailsTable = function getInfo(){" +
                "TextSelection.showLog('Table CLICKKKKKKK details');" +
                "var tablesrc = document.getElementById(this.id + '_path').className;" +
                "TextSelection.showTables(tablesrc);};");
        // Second addImageListener, replacing the earlier one of the same name. When imp_img
        // elements exist, a click on one sends its <id>_path className to showImages (with caption
        // and figlabel when <id>_caption exists) or to showImagesNormal. When there are none,
        // every img whose class is not exactly generic_img sends its src to showImagesNormal.
        reader.loadUrl("javascript:function addImageListener(){ TextSelection.showLog('checkaao-- inside imageclick = ');var imageEle = document.getElementsByClassName('imp_img');imageid='';if(imageEle.length != 0){for(var i = 0, l = imageEle.length; i < l; i++){" +
                "imageid = imageEle[i].id;document.querySelector('#' + imageid).addEventListener('click', function(){var imgsrc = document.getElementById(this.id + '_path').className; TextSelection.showLog('checkaao-- inside imageclick path = '+imgsrc);" +
                "if( document.getElementById(this.id + '_caption') != null){var captionsrc = document.getElementById(this.id + '_caption').textContent;var figLabel = this.getElementsByClassName('figlabel')[0].textContent; TextSelection.showLog('checkaao-- before java method call = ');TextSelection.showImages(imgsrc, captionsrc, figLabel);}else{TextSelection.showImagesNormal(imgsrc);}});}}else{var image=document.getElementsByTagName('img');" +
                "for(var i=0; i<image.length ; i++){if(image[i].className != 'generic_img'){image[i].addEventListener('click',function(){var imsSrc=this.getAttribute('src');TextSelection.showImagesNormal(imsSrc);});}}}" +
                "};");

        // Defines add_table for bigView containers. When the first child has an id it is removed,
        // so the next child becomes first. The container then sends that child's href to
        // showTablesNormal on click, while the child's onclick is removed and its own clicks are
        // cancelled. inside_for takes the index as a parameter, so each handler keeps its own
        // container.
        reader.loadUrl("javascript:function add_table(){var table=document.getElementsByClassName('bigView');var k;first_child_id = '';for(var i = 0;i<table.length;  i++){var child_id=table[i].firstChild.getAttribute('id');" +
        "if(child_id !=null){table[i].removeChild(table[i].childNodes[0]);}inside_for(i);table[i].firstChild.removeAttribute('onclick');" +
        "table[i].firstChild.addEventListener('click',function(e){ e.preventDefault(); return false; });}" +
        "function inside_for(k){first_child_id = table[k].id;document.querySelector('#'+first_child_id).addEventListener('click',function(e){" +
        "var imsSrc=table[k].firstChild.getAttribute('href');TextSelection.showTablesNormal(imsSrc);},false);}};");

        // Defines show_video_1. A click on any imp_video element sends the first class token of
        // its <id>_path element to showvdolink.
        reader.loadUrl("javascript:function show_video_1(){var vdoEle = document.getElementsByClassName('imp_video');videoid='';for(var i = 0, l = vdoEle.length; i < l; i++){videoid = vdoEle[i].id;document.querySelector('#' + videoid).addEventListener('click', function(){" +
                "var vdosrc_arr = document.getElementById(this.id + '_path').className.split(' ');var vdosrc = vdosrc_arr[0];TextSelection.showLog(' button clicked '+ vdosrc);TextSelection.showvdolink(vdosrc);});}}");

        // scrollToParagraph finds elements only after applyClassName has tagged them, whatever
        // order the definitions were loaded in.
        reader.loadUrl(navigateLocation);
    }

    /*
     * Runs the script on the view's thread, through evaluateJavascript where available
     * and through a javascript: URL otherwise.
     */
    public static final void loadJavascript(final String javascript, final WebView webview) {
        // The API level decides between evaluateJavascript and a javascript: URL.
        // evaluateJavascript gets a no-op callback, so any value the script returns is discarded.
        // Callers pass script text without the javascript: prefix, and the older path adds it.
        if (SDKBuildUtil.hasKitkat()) {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            });
        } else {
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:" + javascript);
                }
            });
        }
    }

    /**
     * Fixed name under which the page scripts address this object. The interface has to be
     * registered under it for calls such as TextSelection.showLog to reach these methods.
     */
    public String getInterfaceName() {
        return "TextSelection";
    }
}
