/*
 * Connects an EPUB reader's WebView to the book: it intercepts link clicks, loads decrypted
 * chapter pages, and runs follow-up work after each page finishes loading. Clicked links go to an
 * external viewer, a mail intent, or a spine lookup that decrypts the chapter and loads it as
 * XHTML data. Each page load shows a blocking dialog. When the load finishes, the client injects
 * scripts and CSS, then branches on flags set on the CustomWebView (search, bookmark, previous,
 * anchor, highlight, content link, page navigation) according to the reader mode. Most of this
 * follow-up work runs in delayed Handler callbacks. Those callbacks start HighLightTask, which
 * reads the stored notes and highlights for the chapter and applies them one by one through
 * JavaScript calls.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.CSSStrings;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderConstants;
import com.zendanor.client.android.bookstore.reader.commons.view.TransparentDialog;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.util.List;

public class CustomWebViewClient extends WebViewClient {

	private Context context;
	private CustomWebView customWebView;
	/**
	 * Set after a load whose last URL segment contains '#', when no anchor or highlight navigation
	 * (and, in vertical mode, no search) is in progress; the content-link branch consumes it and
	 * resets it.
	 */
	boolean contentlink = false;
	/**
	 * When false, onPageFinished injects scripts, theme and CSS; the anchor and highlight branches
	 * set it true, so the next finished load skips that setup, while the search and bookmark
	 * branches leave it unchanged.
	 */
	boolean javascript_load_flag = false;
	/**
	 * Non-cancelable dialog shown in onPageStarted and dismissed by the post-load branches.
	 */
	private ProgressDialog dialog2;
	private static boolean firstTimeLoading;
	/**
	 * Static, so it is shared by every instance: false while a HighLightTask runs, true after it
	 * finishes or is cancelled.
	 */
	private static boolean isHighlightFinished;
	private Security mSecurity;
	private CSSStrings mCssStrings;
	private boolean isFirstTimeLoading = true;
	
	/**
	 * i is the index of the list entry Check applies next and j counts iterations of the pacing
	 * loop; both are reset at the start of each highlight pass.
	 */
	int i = 0, j=0;
	/**
	 * Selections for the current book and chapter, filled by loadAndApplyHighlightAndNoteTask and
	 * read by Check.
	 */
	List<EpubSelectionItem> list = null;
	NotesHighlightsHandler mNotesAndHighlightsHandler;
	/**
	 * Only the most recently started task; each callHighlightTask call overwrites it without
	 * cancelling the earlier one.
	 */
	public HighLightTask mHighlightTask;
	
	/**
	 * Callbacks cast context to EPUBReader, so it must be that activity; security decrypts the
	 * user ID used for per-user page decryption.
	 */
	public CustomWebViewClient(Context context, Security security) {
		this.context = context;
		dialog2 = new TransparentDialog(context);
		this.mSecurity = security;	
	}

	
	
	/**
	 * Returns true for every URL, so the WebView never navigates on its own. Web addresses (http,
	 * https, or starting with "www") open through ACTION_VIEW, mailto links open a send intent,
	 * and anything else is treated as a link inside the book.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		customWebView = (CustomWebView) view;
		
		if (!url.startsWith("http://") && !url.startsWith("https://")
				&& !url.startsWith("www")) {

			
			// Only the recipient is taken from the mailto link; the subject is sent empty and any
			// other fields are dropped.
			if (url.startsWith("mailto:")) {
				MailTo mt = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
				i.putExtra(Intent.EXTRA_SUBJECT, "");
				context.startActivity(i);
			}

			else {

				Log.i("CustomWebViewClient",
						"Inside shouldOverrideUrlLoading last else URL::" + url);

				EPUBManager instance = EPUBManager.getInstance();

				String urlnew = url.substring(url.lastIndexOf('/') + 1);

				// The fragment, including '#', is stored as anchortag ("#p5") and cut off, leaving
				// "ch2.xhtml" for the spine lookup; onPageFinished later sees isanchorLink and
				// scrolls to that tag.
				if (urlnew.contains("#")) {
					int urlIndex = urlnew.lastIndexOf("#");
					customWebView.isanchorLink = true;
					customWebView.anchortag = urlnew.substring(urlIndex);

					urlnew = urlnew.substring(0, urlIndex);
				} else {
					customWebView.isanchorLink = false;
				}

				instance.getEPub();
				((EPUBReader) context).mSpineItem = instance.getSpineforAnchorLink(urlnew);

				// The spine item is also kept on the reader activity as mSpineItem. If it is null,
				// the link matched no spine entry and nothing is loaded.
				Itemref spine = ((EPUBReader) context).mSpineItem;

				// A spine item counts as linear unless its linear attribute is present and not
				// "yes"; linear="no" blocks the jump, while a missing attribute allows it.
				boolean isLinear = true;
				if (spine != null && spine.getLinear() != null && !spine.getLinear().equals("yes"))
					isLinear = false;

				if (spine != null && isLinear) {
					Logger.debug(getClass(),
							"spine  linear for  for anchor tag is "
									+ spine.getLinear());
					// Chapter index, OPF id and TOC item are updated before loading, so
					// onPageFinished reports positions against the chapter that was just opened.
					instance.setChapterindex(spine.getIndex());
					instance.setOpfId(spine.getIdref());

					// filePath is both the file to decrypt and the base URL, so relative links and
					// resources in the chapter resolve against the chapter's own location.
					String filePath = instance.getCompleteChapterUrl(spine);
					instance.setTocItem(spine);
					Logger.debug(getClass(),
							"spine  url for anchor tag is "
									+ filePath);

					filePath.substring(0,
							filePath.lastIndexOf('/'));
					instance.getShelfItem();
					// Book IDs without an underscore use per-user decryption: the stored unique
					// identifier for the book is decrypted into a user ID, which the decryption
					// tool uses with a random key and a shared IV. IDs with an underscore use the
					// manager's own key and IV strings instead.
					if (!ReaderActivity.bookId.contains("_")) {
						GoogleVersionPreferences googlePreferences = GoogleVersionPreferences
								.getGoogleAppVersion(context);
						String userId = mSecurity.decryptUserId(googlePreferences.getUniqueBookIdentifier(ReaderActivity.bookId));
						String bookContent = DecryptionTool
								.decryptEpubBookPageWithRandomKeyAndSharedIV(
										filePath, context, userId);

						view.loadDataWithBaseURL(filePath, bookContent,
								"application/xhtml+xml", "utf-8", "");

					} else {
						String bookContent = instance.decryptEpubBookPage(
								filePath, instance.getKeyString(), instance.getIvString());
						view.loadDataWithBaseURL(filePath, bookContent,
								"application/xhtml+xml", "utf-8", "");
					}

				}

			}

		} else {
			// Any external link goes to whatever app handles ACTION_VIEW for that URI.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(i);
		}

		return true;

	}

	/**
	 * The preferences file is named String.valueOf(true), that is "true". Only the first page
	 * start ever recorded skips the dialog and stores false; every later page start shows the
	 * dialog until an onPageFinished branch dismisses it.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		System.out.println("javascript_testing--> onpagestarted");
		customWebView = (CustomWebView) view;
		
		SharedPreferences prefs = context.getSharedPreferences(String.valueOf(true), Context.MODE_PRIVATE);
		boolean firstTime = prefs.getBoolean("isFirstTimeLoading", true);
		
			Log.d("CustomeWebView", "isFirstTimeLoad "+firstTime);
		if(firstTime){
			Log.d("CustomeWebView", "isFirstTimeLoad inside if "+firstTime);
			// commit() writes synchronously, so the flag is already stored when the next page
			// starts.
			prefs.edit().putBoolean("isFirstTimeLoading", false).commit();
		}else{
			Log.d("CustomeWebView", "isFirstTimeLoad inside else "+firstTime);
			dialog2.setCancelable(false);
			dialog2.show();
			
		}
		
		customWebView.ontouch = false;
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * The setup block and the mode branches both read state that shouldOverrideUrlLoading and the
	 * reader set on the CustomWebView. Delays of 500, 600, 700 and 1000 ms order the callbacks:
	 * reporting and highlighting happen after scripts are called, and the final system-UI handler
	 * runs last.
	 */
	@Override
	public void onPageFinished(WebView view, final String url) {
		System.out.println("javascript_testing--> onpagefinished");
		customWebView = (CustomWebView) view;
		final EPUBManager manager = EPUBManager.getInstance();
		// Script, theme and CSS setup runs on every load except the one right after an anchor or
		// highlight branch has set javascript_load_flag to true.
		if (!javascript_load_flag) {
			System.out.println("1::onPageFinished:: injectJavascript " + url);
			customWebView.getJavaScriptInterface().injectJavascript();
			// A fresh CSSStrings is built for each setup. Its font, text-align and theme rules are
			// loaded between addTheme and display, all with the manager's current theme.
			mCssStrings = new CSSStrings(((EPUBReader) context));
			loadJavaScript("addJavascript('"+manager.getTheme((EPUBReader) context)+"')", this.customWebView);

			loadJavaScript("addTheme('"+manager.getTheme((EPUBReader) context)+"')", this.customWebView);
			mCssStrings.loadCSSFontRule();

			mCssStrings.loadCSSTextAlignRule();
			mCssStrings.loadthemeCss();
			loadJavaScript("display('"+manager.getTheme((EPUBReader) context)+"')", this.customWebView);
			loadJavaScript("addbuttonListener()", this.customWebView);			
			loadJavaScript("addImageListener()", this.customWebView);

			loadJavaScript("addtableEvents()", this.customWebView);
			loadJavaScript("add_table()", this.customWebView);
			loadJavaScript("addAnchorClick()", this.customWebView);
			loadJavaScript("show_video_1()", this.customWebView);
			loadJavaScript("applyClassName()", this.customWebView);
		}
		// Vertical (scrolling) mode checks flags in a fixed priority: search, bookmark, previous,
		// anchor, highlight, content link, then the default. Only the first flag that is set is
		// handled, so a lower flag that is also set stays set for a later load.
		if (manager.getReaderMode() == ReaderConstants.READER_MODE_VERTICAL){
			Log.d("CustomWebViewClient","inside vertical mode");
			// For example, a URL ending in "ch3.xhtml#sec1" raises contentlink here unless an
			// anchor, highlight or search load is in progress.
			if (!customWebView.isanchorLink && !customWebView.isHighlightLink
					&& !customWebView.isSearch) {
				Log.d("CustomWebViewClient","inside vertical mode  :if block");
				String content_link = url.substring(url.lastIndexOf('/') + 1);
				if (content_link.contains("#")) {
					Logger.debug(getClass(), "Content link is "
							+ content_link);
					contentlink = true;

				}
			}

			// Search runs at once with the escaped word and clears isSearch, so the next load does
			// not search again.
			if (customWebView.isSearch) {
				Log.d("CustomWebViewClient","inside vertical mode  :search");
				loadJavaScript("search1('" + escapeJsString(customWebView.search_word) + "')",
						customWebView);
				customWebView.isSearch = false;
				dialog2.dismiss();
				ActivityCompat.invalidateOptionsMenu(manager.getActivity());

			} else if (customWebView.isbookmark) {
				Log.d("CustomWebViewClient","inside vertical mode  :bookmark");
				customWebView.isbookmark = false;
				// A Handler built with no Looper binds to the calling thread's looper;
				// onPageFinished runs on the UI thread, so this callback runs there about 500 ms
				// later.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						((EPUBReader) context).onLoadPageFinished(
								manager.getOpfId(), manager.getShelfItem()
										.getId(), customWebView
										.getContentHeight(), customWebView
										.getHeight());

						// Content height times scale gives on-screen pixels. For example, content
						// height 2000, scale 1.5 and percentage "0.4" give webheight 3000, so the
						// page scrolls to y = 1200.
						float webheight = customWebView.getContentHeight()
								* customWebView.getScale();

						if(customWebView.percentage!=null && !customWebView.percentage.equals("")){
							// A value containing the "IPCPGMAPPER" marker is passed whole to
							// scrollToParagraph along with the reader mode; any other value is
							// parsed as a fraction of the page height.
							if(customWebView.percentage.contains("IPCPGMAPPER")){
								loadJavaScript("scrollToParagraph('"+escapeJsString(customWebView.percentage)+"',"+manager.getReaderMode()+")", customWebView);
							}else{
								float percentage1 = 0;
								try {
									percentage1 = Float
											.parseFloat(customWebView.percentage);
								} catch (NumberFormatException numberFormatException) {
									// An unparseable percentage scrolls to the top, because 0
									// times the height is 0.
									percentage1 = 0;
								}

								int to = Math.round(webheight * percentage1);
								customWebView.scrollTo(0, to);
								
							}
						}


						callHighlightTask();
				
						customWebView.setVisibility(View.VISIBLE);
						dialog2.dismiss();
					}

				}.sendEmptyMessageDelayed(0, 500);

			} else if (customWebView.isprevious) {
				Log.d("CustomWebViewClient","inside vertical mode  :previous");
				customWebView.isprevious = false;

				// gotoLast runs right away; reporting and highlighting wait 500 ms.
				loadJavaScript("gotoLast()", customWebView);
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						callHighlightTask();						
						((EPUBReader) context).onLoadPageFinished(
								manager.getOpfId(), manager.getShelfItem()
										.getId(), customWebView
										.getContentHeight(), customWebView
										.getHeight());
						dialog2.dismiss();
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = false;

			} else if (customWebView.isanchorLink) {
				Log.d("CustomWebViewClient","inside vertical mode  :anchorlink");
				customWebView.isanchorLink = false;

				// The anchor tag still includes its leading '#'. The dialog is dismissed now and
				// again in the callback; calling dismiss on a Dialog that is no longer showing has
				// no effect.
				loadJavaScript("gotoAnchor('" + escapeJsString(customWebView.anchortag) + "')",
						customWebView);
				dialog2.dismiss();
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						((EPUBReader) context).onLoadPageFinished(
								manager.getOpfId(), manager.getShelfItem()
										.getId(), customWebView
										.getContentHeight(), customWebView
										.getHeight());

						callHighlightTask();
						dialog2.dismiss();
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = true;

			} else if (customWebView.isHighlightLink) {
				Log.d("CustomWebViewClient","inside vertical mode  :highlight");
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						callHighlightTask();
						((EPUBReader) context).onLoadPageFinished(
								manager.getOpfId(), manager.getShelfItem()
										.getId(), customWebView
										.getContentHeight(), customWebView
										.getHeight());
						dialog2.dismiss();
					}
				}.sendEmptyMessageDelayed(0, 700);
				javascript_load_flag = true;
			} else if (contentlink) {
				Log.d("CustomWebViewClient","inside vertical mode  :content link");
				contentlink = false;

				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						dialog2.dismiss();
						customWebView.setVisibility(View.VISIBLE);
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = false;
			} else {
				Log.d("CustomWebViewClient","inside vertical mode  :else block last");
				customWebView.isprevious = false;

				dialog2.dismiss();
				ActivityCompat.invalidateOptionsMenu(manager.getActivity());
				boolean isHighlight = url.contains("#dt");
				boolean isnavigateHash = url.contains("#")
						&& !(isHighlight);
				if (isHighlight) {
					Log.d("CustomWebViewClient","inside vertical mode  :else block last  :ishighlight");

				} else if (!isnavigateHash && !url.equals("about:blank")) {
					Log.d("CustomWebViewClient","inside vertical mode  :else block last  :navigate");
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							System.out
									.println("Inside on page onPageFinished Else not  isnavigateHash::"
											+ url);
							dialog2.dismiss();
							callHighlightTask();
							((EPUBReader) context).onLoadPageFinished(manager
									.getOpfId(), manager.getShelfItem()
									.getId(), customWebView.getContentHeight(),
									customWebView.getHeight());
							ActivityCompat.invalidateOptionsMenu(manager
									.getActivity());
						}
					}.sendEmptyMessageDelayed(0, 500);

				}
				javascript_load_flag = false;
				return;
			}

			// Runs after every vertical branch except the default. Branches that already report in
			// their own callback (bookmark, previous, anchor, highlight) therefore call
			// onLoadPageFinished twice, at 500 or 700 ms and again at 1000 ms.
			new Handler() {

				@Override
				public void handleMessage(Message msg) {
					((EPUBReader) context)
							.onLoadPageFinished(manager.getOpfId(), manager
									.getShelfItem().getId(), customWebView
									.getContentHeight(), customWebView
									.getHeight());
					ActivityCompat.invalidateOptionsMenu(manager.getActivity());
				}
			}.sendEmptyMessageDelayed(0, 1000);


		} else if (manager.getReaderMode() == ReaderConstants.READER_MODE_HORIZONTAL
				|| manager.getReaderMode() == ReaderConstants.READER_MODE_TWOPAGE) {
			Log.d("CustomWebViewClient","inside Horizontal mode  ");
			// Here only anchor and highlight loads skip the fragment check, so a search load can
			// also raise contentlink.
			if (!customWebView.isanchorLink && !customWebView.isHighlightLink) {

				String content_link = url.substring(url.lastIndexOf('/') + 1);
				Logger.debug(getClass(), "Content link is "
						+ content_link);
				if (content_link.contains("#")) {
					contentlink = true;

				}

			}if (customWebView.isSearch) {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :search ");
				loadJavaScript("pagination(" + manager.getReaderMode() + ")",
						customWebView);
				loadJavaScript("getScrollwidth()", customWebView);
				loadJavaScript("search1('" + escapeJsString(customWebView.search_word) + "')",
						customWebView);
				customWebView.isSearch = false;
				loadJavaScript("scrollSearchToWindow()", customWebView);
				dialog2.dismiss();
				ActivityCompat.invalidateOptionsMenu(manager.getActivity());

			} else if (customWebView.isbookmark) {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :bookmark ");
				customWebView.isbookmark = false;
				Logger.debug(
						getClass(),
						"Bookmark option is ::"
								+ customWebView.percentage);
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" + manager.getReaderMode()
								+ ")", customWebView);

						// A marker value goes to scrollToParagraph, and any other non-empty value
						// goes as text to getBookmarkPoint; a null or empty percentage skips
						// positioning and only applies highlights.
						String currentPosition = "";
							if(customWebView.percentage!=null && 
									!customWebView.percentage.equals("")){
								if(customWebView.percentage.contains("IPCPGMAPPER")){
									loadJavaScript("scrollToParagraph('"+escapeJsString(customWebView.percentage)+"',"+manager.getReaderMode()+")", customWebView);
								}else {
									if (customWebView.percentage != null
											&& !customWebView.percentage
													.equals("")) {
										currentPosition = customWebView.percentage;
										Logger.debug(
												getClass(),
												"Bookmark option is ::"
														+ customWebView.percentage);
									} else {
										currentPosition = "0";
									}
									loadJavaScript("getBookmarkPoint('" + escapeJsString(currentPosition) + "')",
											customWebView);
								}
							}

						callHighlightTask();
					
						dialog2.dismiss();
					}
				}.sendEmptyMessageDelayed(0, 500);

			} else if (customWebView.isprevious) {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :previous ");
				customWebView.isprevious = false;
				
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" + manager.getReaderMode()
								+ ")", customWebView);
						// Previous-chapter loads pass "backward" to getScrollwidth, unlike the
						// argument-free call in the other branches.
						loadJavaScript(
								"getScrollwidth('"
										+ "backward" + "')",
								customWebView);
						callHighlightTask();
						
						dialog2.dismiss();
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = false;

			} else if (customWebView.isanchorLink) {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :anchor link ");
				customWebView.isanchorLink = false;
				loadJavaScript("pagination(" + manager.getReaderMode() + ")",
						customWebView);
				loadJavaScript("getScrollwidth()", customWebView);
				// gotoAnchor waits 500 ms, so it runs after the immediate pagination call.
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("gotoAnchor('"+escapeJsString(customWebView.anchortag)+"')", customWebView);
						dialog2.dismiss();
						callHighlightTask();
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = true;

			} else if (customWebView.isHighlightLink) {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :highlight link ");
				loadJavaScript("pagination(" + manager.getReaderMode() + ")",
						customWebView);
				loadJavaScript("getScrollwidth()", customWebView);

				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						callHighlightTask();
						dialog2.dismiss();
					}
				}.sendEmptyMessageDelayed(0, 700);

			javascript_load_flag = true;
			} else if (contentlink) {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :content link ");
				contentlink = false;
				
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						loadJavaScript(
								"getAnchorPoint("
										+ manager.getCurrentpage() + ")",
								customWebView);
						customWebView.setVisibility(View.VISIBLE);
						dialog2.dismiss();
						ActivityCompat.invalidateOptionsMenu(manager
								.getActivity());
					}
				}.sendEmptyMessageDelayed(0, 600);

				javascript_load_flag = false;

			} else if(!customWebView.pagenavigation){
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :else last block ");
				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" + manager.getReaderMode()
								+ ")", customWebView);
						loadJavaScript("getScrollwidth()", customWebView);
						manager.setCurrentpage(0);
						dialog2.dismiss();
						callHighlightTask();
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = false;
				return;

				}else {
				Log.d("CustomWebViewClient","inside Horizontal mode :inside :pagenavigation ");
				customWebView.pagenavigation = false;

				new Handler() {

					@Override
					public void handleMessage(Message msg) {
						loadJavaScript("pagination(" + manager.getReaderMode()
								+ ")", customWebView);
						loadJavaScript("getScrollwidth()", customWebView);

						manager.setCurrentpage(customWebView.pagetonavigate);

						loadJavaScript("scrollTo("

								+ customWebView.pagetonavigate
								+ ","
								+ customWebView.getMeasuredWidth()
								+ ")", customWebView);
						
						dialog2.dismiss();
						callHighlightTask();
						customWebView.setVisibility(View.VISIBLE);
					}
				}.sendEmptyMessageDelayed(0, 500);

				javascript_load_flag = false;

			}
		}
		
		
		  // Runs for every path without an early return, including reader modes that match no
		  // branch above: after 1000 ms it refreshes the options menu and hides system UI.
		  new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ActivityCompat.invalidateOptionsMenu((EPUBReader) context);
					((EPUBReader) context).hideSystemUI();
				}
			}.sendEmptyMessageDelayed(0, 1000);


		super.onPageFinished(view, url);
	}
	
	/**
	 * An AsyncTask can execute only once, so each call builds a new task; with execute(), tasks
	 * run one after another on AsyncTask's serial executor.
	 */
	private void  callHighlightTask(){
			Logger.debug(getClass(), "Call Highlight Task");
			
			mHighlightTask = new HighLightTask();
			mHighlightTask.execute();
	}
	
	/**
	 * Loads stored selections off the UI thread and, once done, handles a pending highlight-link
	 * jump and shows the view.
	 */
	private class HighLightTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onCancelled() {
			// When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// isHighlightLink is left set.
			isHighlightFinished = true;
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			isHighlightFinished = false;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;

			}
			loadAndApplyHighlightAndNoteTask(this);
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The jump to highlighttag runs only after every stored selection has been sent, and
			// isHighlightLink is cleared whether or not it was set.
			if (customWebView.isHighlightLink) {
				loadJavaScript("gotoHighlightLink('"
						+ escapeJsString(customWebView.highlighttag) + "')",
						customWebView);
				EPUBManager.getInstance();
			}
			customWebView.isHighlightLink = false;
			isHighlightFinished = true;
			
			// sendEmptyMessage(1000) sends at once with what = 1000, not after a delay; the view
			// is shown on the next pass of the UI looper.
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					customWebView.setVisibility(View.VISIBLE);
				}
			}.sendEmptyMessage(1000);
		}
	}

	/**
	 * Loads selections for the shelf item's ID and the current OPF id, then counts j up to 300
	 * times the list size and calls Check on every 300th step. For example, 3 items run j up to
	 * 900 and call Check at 300, 600 and 900 with i = 0, 1, 2, so each item is applied once, in
	 * order. Any exception ends the pass with no further handling.
	 */
	public void loadAndApplyHighlightAndNoteTask(HighLightTask task) {
		try {
		if(task.isCancelled()){
			return;
		}
		i=0;
		 j=0;
		EPUBManager manager = EPUBManager.getInstance();
		
		String bookIsnbn = manager.getShelfItem().getId();
		Log.d("CustomWebView","bookid="+bookIsnbn);
		
		 list = manager.getAllHighLight(bookIsnbn,manager.getOpfId());
		Log.d("CustomWebView","list size="+(list == null ? 0 : list.size()));
		if(list!=null && list.size()>0){
		j= 0;
		// busy loop: one stored selection is applied every 300 iterations
		while(j< 300*list.size()){
			Log.d("CustomWebView","j:-"+j);
			j++;
			if(j%300==0){
				Log.d("CustomWebView","i:-"+i);
			Check(task);
			i++;
		}
		}
		}
		}catch(Exception e){
		
				}
	}

	/**
	 * Reads list[i]. Only items with status 1 are applied: notes through applyNoteFromXpath and
	 * highlights through applyHighlightFromXpath, each with escaped xpath, page tag and color;
	 * other selection types are ignored.
	 */
	public void Check(HighLightTask task) {
		Log.d("CustomWebView","else="+i);
		
		EpubSelectionItem item = list.get(i);
		final String xpath = item.getSelectionRange();
		final String color = item.getSelectionColor();
		final String pageTag = item.getPageTag();
		if (item.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_NOTE) {
			// Cancellation is checked for each item, so a cancelled task stops applying items
			// while the counting loop still runs to its end.
			if(task.isCancelled()){
				return;
					}
			if (item.getStatus() == 1) {
				// javascript trigger for Notes
				 Log.d("NAVIGATE", "CustomWebViewClient loadAndApplyHighlightAndNoteTask1"); 
				loadJavaScript("Hilite.applyNoteFromXpath('"+ escapeJsString(xpath) + "','"+ escapeJsString(pageTag) + "','"+ escapeJsString(color) + "');",customWebView);
			}
		} else if (item.getSelectionType() == EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT) {
			if(task.isCancelled()){
				return;
			}

			Logger.debug(getClass(), pageTag
					+ " Highlight color" + color);
			if (item.getStatus() == 1) {
				  Log.d("NAVIGATE", "CustomWebViewClient loadAndApplyHighlightAndNoteTask2");
						loadJavaScript(
								"Hilite.applyHighlightFromXpath('" + escapeJsString(xpath)
										+ "','" + escapeJsString(pageTag) + "','" + escapeJsString(color)
										+ "');", customWebView);
					}
				}
			}

		
	/**
	 * Cancels only the most recent task; cancel(true) also interrupts its thread, and Check
	 * returns before applying any later item.
	 */
	public void cancelHighlightTaskOnBack(){
		if(mHighlightTask!=null){
			mHighlightTask.cancel(true);
		}
	}

	 /**
	  * Single point through which every script in this class reaches the page, via
	  * JavaScriptInterface.
	  */
	 private static void loadJavaScript(String script, WebView view) {
			JavaScriptInterface.loadJavascript(script, view);
		}

	private static String escapeJsString(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\\""); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == 0x2028 || c == 0x2029) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

}
