/*
 * Searches every spine chapter of the open EPUB for a typed term and lists the chapters that
 * contain it, so the reader can jump to one. A search starts from the button (onClick) or the
 * keyboard search action (onEditorAction). Each path normalizes the term, escapes it for a
 * JavaScript string literal, and starts a SearchTask, cancelling and replacing any task still
 * running. The task decrypts each chapter, hands it to a hidden WebView on the UI thread and waits
 * for isloaded, which onPageFinished sets. It then calls the page's search function, waits for the
 * JavaScript bridge to report back, and adds a SearchData row through updateListView for each
 * chapter with a positive count. Finished results are stored in EPUBManager so a reopened dialog
 * shows them again.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.SearchAdapter;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SearchDialog extends Dialog implements android.view.View.OnClickListener,AdapterView.OnItemClickListener,TextView.OnEditorActionListener, TextWatcher {

	EditText search_text;
	EPUBManager manager;
	TextView search_result;
	TextView search_header;
	TextView search_result_progress;
	JavaScript scriptinterface;
	ListView listView;
	EPUBReader reader;
	
	/**
	 * Escaped search term shared by onPageFinished, which injects script with it, and SearchTask,
	 * which calls search with it, so it must be set before a task starts.
	 */
	String search_word=" "; 
	/**
	 * Set to true on the UI thread by onPageFinished and polled, then reset, by the background
	 * task; volatile so the polling thread sees the write.
	 */
	volatile boolean isloaded=false;
	/**
	 * Number of chapters with hits in the current run; zero at the end of a complete run switches
	 * the view to the no-results message.
	 */
	private int chapter_counts=0;
	/**
	 * Off-screen WebView, created in setView and not added to the layout, used only to run the
	 * search script on each decrypted chapter.
	 */
	WebView temp_webview;	
	/**
	 * Rows appended on the UI thread by updateListView and cleared by a starting task; onItemClick
	 * indexes it directly by list position.
	 */
	ArrayList<SearchData> search_data_list;	
	ProgressBar search_progressbar;	
	/**
	 * True from the moment a task starts until it is cancelled or completes; afterTextChanged
	 * leaves the list alone while it is true.
	 */
	private boolean search_task_running=false;
	RelativeLayout progress_view;
	TOCAdapter adapter;
	private SearchTask search_task;
	List<Itemref> spineItems;	
	Button search_button;
	Security mSecurity;
	public SearchDialog(final EPUBReader activity) {
		super(activity,R.style.epub_toc_dialog);
		
		// A zero colour is fully transparent, so only the inflated layout is visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// reader must be assigned before setView, which inflates the layout and looks up resources
		// through it.
		reader=activity;
		mSecurity = SecurityProvider.getSecurityModule(
				activity,
				0);
		setView();
	}

	/**
	 * Inflates a full-screen layout pinned to the top, binds views and listeners, prepares the
	 * hidden WebView, and shows any results kept from an earlier search.
	 */
	private void setView() {
		
		setContentView(LayoutInflater.from(reader).inflate(R.layout.epub_reader_search, null));
		
		this.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.TOP);
		this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		
		BookstoreClient.getInstance(reader);
		manager=EPUBManager.getInstance();
		Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/lato_regular.ttf");
		
		progress_view=(RelativeLayout)findViewById(R.id.progress_view);
		listView=(ListView)findViewById(R.id.search_list);;
		search_result=(TextView)findViewById(R.id.search_result);
		search_result.setTypeface(custom_font);
		
		search_header=(TextView)findViewById(R.id.search_header);
		search_header.setTypeface(custom_font);
		
		// Chapter order that SearchTask walks, one page load and one script search per entry.
		spineItems = manager.getSpineList();
		listView.setOnItemClickListener(this);		
		search_text=(EditText)findViewById(R.id.search_edit);
		search_text.setOnEditorActionListener(this);
		search_text.addTextChangedListener(this);
		search_result_progress=(TextView)findViewById(R.id.search_result_status);
		search_result_progress.setTypeface(custom_font);
		search_progressbar=(ProgressBar)findViewById(R.id.search_progresss);
		search_button=(Button)findViewById(R.id.search_button);	
		search_button.setOnClickListener(this);	
		//Added for Javascript
		temp_webview=new WebView(getContext());
		temp_webview.getSettings().setJavaScriptEnabled(true);
		scriptinterface=new JavaScript(temp_webview);
		// Exposes scriptinterface to page JavaScript under the name AndroidFunction; the task
		// reads its count and is_serch_finish fields.
		temp_webview.addJavascriptInterface(scriptinterface, "AndroidFunction");
		temp_webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// Script is injected before isloaded is set, so the background task cannot call
				// search before the function exists on the page.
				SearchDialog.this.scriptinterface.injectJavascript(SearchDialog.this.search_word);
				SearchDialog.this.isloaded = true;
			}
		});	
		
		// A null result means no earlier search has been stored, so an empty list is created to be
		// filled later.
		search_data_list=manager.getSearchData();	
		if(search_data_list!=null){
			
			showSearchListData(search_data_list);	
			
		}else{
			
			search_data_list=new ArrayList<SearchData>();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {

		manager.getEPub();

		// Assumes the adapter was built over search_data_list, so a list position matches an index
		// in this list.
		SearchData searchData=search_data_list.get(position);
		
		
		this.dismiss();
		
		reader.mWebViewFragment.mWebview.flingScroll(0, 20);
		// Points the reader at the chapter of the chosen row; loadBookPage then loads it with the
		// current escaped term.
		reader.mSpineItem = searchData.getRef();

		Logger.debug(getClass(), "onItemClick::"+reader.mSpineItem.getIndex()+":: "+searchData.getChapterName());
		
		reader.mWebViewFragment.loadBookPage(search_word);
		
	}
	
	
	
	public void setSelectionToc(int position){
		View v=(View)adapter.getItem(position);
		v.setBackgroundColor(R.color.theme_color);
	}


	/**
	 * Safe to call from the background task because all view work is posted to the UI thread. A
	 * non-null row is appended and the adapter rebuilt, so hits in chapters 2 and 5 give one row,
	 * then two. A null row with is_search_text_null true shows the empty message; with false it
	 * only clears choices and hides the message, as at the start of a task.
	 */
	public void updateListView(final  SearchData searchData,final boolean is_search_text_null) {
		reader.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if(searchData!=null){

					search_data_list.add(searchData);
					SearchAdapter searchAdapter=new SearchAdapter(search_data_list);
					if(searchAdapter.getCount()>0){

						search_result.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.setAdapter(searchAdapter);
					}else{

						listView.setVisibility(View.GONE);
						search_result.setVisibility(View.VISIBLE);
					}

				}else{

					if(is_search_text_null){
						listView.setVisibility(View.GONE);
						search_result.setVisibility(View.VISIBLE);
					}else{

						listView.clearChoices();
						search_result.setVisibility(View.GONE);
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Button and field are disabled before reading the term; they are re-enabled by a task's
		// onPostExecute or by the empty-term branch below.
		search_button.setEnabled(false);
		search_button.setAlpha(0.3f);
		setEditText(false);
		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		search_word=search_text.getText().toString().trim();
		System.out.println("onClick... Serch txt.......... "+search_word.toString());
		if(search_word!=null&&!search_word.equals("")){
			boolean restart_task=false;
			
			search_data_list.clear();
			listView.clearChoices();
			SearchAdapter searchAdapter=new SearchAdapter(search_data_list);
			listView.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
			
			// For a fully quoted term the regex matches either the text between the quotes or
			// single words, and the loop keeps the last match. "\"hello world\"" yields one match,
			// hello world.
			if( search_word.startsWith("\"") && search_word.endsWith("\"")){

				Pattern p = Pattern.compile("\\b(?:(?<=\")[^\"]*(?=\")|\\w+)\\b");

				Matcher m = p.matcher(search_word);
				while(m.find()) {
					System.out.println(m.group(0));
					search_word=m.group(0);
				}
				
			}else if(search_word.startsWith("\"") && !search_word.endsWith("\"")){
				Pattern pattern = Pattern.compile("(?s)^\"(.+)$");
				Matcher matcher = pattern.matcher(search_word);
				while(matcher.find()) {

					search_word=matcher.group(1);
				}
				
			}
			// The term is placed inside search('...') in single quotes, so O'Neil must become
			// O\'Neil.
			search_word=escapeJavaScriptString(search_word);

			// A running task is cancelled and replaced; otherwise a new task starts. The cancelled
			// task keeps running until its next isCancelled check.
			if((search_task!=null) && (search_task_running)){

				if(search_task_running){

					search_task.cancel(true);
					restart_task=true;
				}

			}else{

				search_task=new SearchTask();
				search_task.execute();
				search_task_running=true;
			}


			if(restart_task){
				search_task=new SearchTask();
				// Runs on the thread-pool executor so it does not queue behind the cancelled task
				// on the default serial executor.
				search_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
				search_task_running=true;
			}
		}else{
			// Empty term after trimming: warn and restore the controls, since no task will run to
			// re-enable them.
			Toast  toast = Toast.makeText(reader.getBaseContext(),reader.getString(R.string.valid_search_term)  , Toast.LENGTH_LONG);
			toast.setGravity( Gravity.CENTER_VERTICAL , 0, 0);
			toast.show();
			search_button.setEnabled(true);
			search_button.setAlpha(1.0f);
			setEditText(true);
		}
	}


	/**
	 * Same flow as onClick for the keyboard search action, without the quote handling; returning
	 * false for other actions leaves them to default handling.
	 */
	@Override
	public boolean onEditorAction(TextView search_text_view, int actionId,
			KeyEvent event) {
		boolean restart_task=false;
		if(actionId==EditorInfo.IME_ACTION_SEARCH){

			search_button.setEnabled(false);
			search_button.setAlpha(0.3f);
			setEditText(false);
			InputMethodManager imm = (InputMethodManager)search_text_view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search_text_view.getWindowToken(), 0);
			search_word=search_text.getText().toString().trim();

			if(search_word!=null&&!search_word.equals("")){

				search_word=escapeJavaScriptString(search_word);

				if((search_task!=null) && (search_task_running)){

					if(search_task_running){

						search_task.cancel(true);
						restart_task=true;
					}

				}else{

					search_task=new SearchTask();
					search_task.execute();
					search_task_running=true;
				}


				if(restart_task){
					search_task=new SearchTask();
					search_task.execute();	
					search_task_running=true;
				}
			}else{
				Toast  toast = Toast.makeText(reader.getBaseContext(),reader.getString(R.string.valid_search_term)  , Toast.LENGTH_LONG);
				toast.setGravity( Gravity.CENTER_VERTICAL , 0, 0);
				toast.show();
				search_button.setEnabled(true);
				search_button.setAlpha(1.0f);
				setEditText(true);
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs the chapter-by-chapter search off the UI thread, touching the WebView only through
	 * runOnUiThread and syncing with it by polling shared flags.
	 */
	private class SearchTask extends AsyncTask<Void, Void, Void> {

		private int mProgressStatus=0;
		private final ProgressDialog dialog = new ProgressDialog(SearchDialog.this.getContext());
		/**
		 * Runs on the UI thread before doInBackground: it resets counters and the list, shows
		 * progress and hides the empty message.
		 */
		@Override
		protected void onPreExecute() {

			scriptinterface.search_count.clear();	
			search_data_list.clear();
			chapter_counts=0;
			search_result_progress.setText(reader.getResources().getString(R.string.searching_string));
			search_result_progress.setVisibility(View.VISIBLE);
			search_progressbar.setVisibility(View.VISIBLE);
			updateListView(null,false);
		}

		/**
		 * Clears the running flag; a cancelled task does not get onPostExecute, so the controls
		 * stay disabled until the replacement task finishes.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			SearchDialog.this.search_task_running=false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try{

				scriptinterface.search_count.clear();	
				search_data_list.clear();
				chapter_counts=0;

				if (Logger.isDebugLevel())
					Logger.debug(EPUBReader.class,"Inside doInBackground SearchDialog.");

				boolean completed=true;
				for(int i=0;i<spineItems.size();i++){

					final Itemref spineItem=spineItems.get(i);
					final String urlForFileInOPFFolder = manager.getCompleteChapterUrl(spineItem);
					// Directory part of the chapter URL, used as the base URL so relative links
					// resolve; "a/OEBPS/ch1.xhtml" gives "a/OEBPS".
					String baseurl =urlForFileInOPFFolder.substring(0,urlForFileInOPFFolder.lastIndexOf("/"));

					final GoogleVersionPreferences oGoogleVersionPreferences = GoogleVersionPreferences
							.getGoogleAppVersion(reader);

					final ShelfItem oBook = reader.mBookItem;
					// Account id "0" decrypts with the reader's key and IV strings; any other
					// account decrypts with a per-book user id obtained through the security
					// module.
					if (oBook.getAccountId() != null
							&& oBook.getAccountId().equals(
									Integer.toString(0))) {
						final String urldata=decryptEpubBookPage(urlForFileInOPFFolder,reader.key_string,reader.iv_string);

						// WebView methods must run on the UI thread, so the load is posted there
						// while this thread waits.
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								temp_webview.loadDataWithBaseURL(baseurl,urldata, "application/xhtml+xml", "utf-8", "");
							}
						});	
						
					} 
					else {
						String encryptedUserId = oGoogleVersionPreferences
								.getUniqueBookIdentifier(ReaderActivity.bookId);
						String userIdFromDb = mSecurity
								.decryptUserId(encryptedUserId);
						final String urldata = DecryptionTool
								.decryptEpubBookPageWithRandomKeyAndSharedIV(
										urlForFileInOPFFolder, reader, userIdFromDb);
						
						reader.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								temp_webview.loadDataWithBaseURL(baseurl,urldata, "application/xhtml+xml", "utf-8", "");
							}
						});		
					}
					// Wait until the page has been loaded into the hidden web view
					while(!isloaded){
						Logger.isDebugLevel();
					}
					isloaded=false;

					reader.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Calls the page's search function; its result arrives through the
							// bridge as count and is_serch_finish.
							JavaScript.loadJavascript("search('"+search_word+"')",temp_webview);
						}
					});

					// Wait until the JavaScript search reports back
					while(!scriptinterface.is_serch_finish){
						Logger.isDebugLevel();
					}
					scriptinterface.is_serch_finish=false;

					// Cancellation is checked only after both waits, so a cancel takes effect at
					// the end of the current chapter, and completed stays false so partial results
					// are not saved.
					if(isCancelled()){
						completed=false;
						break;
					}
					if(spineItem!=null){

						final TOCItem tocItem=manager.getTocItemFromSpineItem(spineItem);

						if(tocItem!=null){
							// Only chapters with at least one hit get a row; count is then set to
							// -1 so a stale value is not reused.
							if(scriptinterface.count>0){

								SearchData searchData=new SearchData();

								searchData.setChapterId(tocItem.getId());
								searchData.setChapterName(tocItem.getTitle());
								searchData.setRef(spineItem);	
								searchData.setCount(scriptinterface.count);
								scriptinterface.count=-1;


								updateListView(searchData,false);
								chapter_counts++;
							}

						}
					}	
				}
				// Only a run that reached every chapter stores its results in the manager and
				// clears the running flag.
				if(completed){
					
					if(chapter_counts==0){

						updateListView(null,true);
					}
					manager.setSearchData(search_data_list);
					SearchDialog.this.search_task_running=false;
				}



			}catch (Exception e) {
				System.out.println("SEARCH TASK = "+e);
			}

			return null;
		}
		/**
		 * Runs on the UI thread after a complete or failed run, restoring the controls and hiding
		 * the progress indicators.
		 */
		@Override
		protected void onPostExecute(Void result) {
			
			search_button.setEnabled(true);
			search_button.setAlpha(1.0f);
			setEditText(true);
			
			search_result_progress.setText(reader.getResources().getString(R.string.search_completed));
			search_result_progress.setVisibility(View.INVISIBLE);
			search_progressbar.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * Pins the activity to its current orientation; values other than landscape or portrait leave
	 * the request unchanged.
	 */
	private void mLockScreenRotation()
	{
		int currentOrientation = reader.getResources().getConfiguration().orientation; 
		switch (currentOrientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			reader.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

	/**
	 * Applies the same visibility rule as updateListView, but synchronously and without appending,
	 * so it must be called on the UI thread.
	 */
	public void showSearchListData(ArrayList<SearchData> search_list){

			SearchAdapter searchAdapter=new SearchAdapter(search_list);
			if(searchAdapter.getCount()>0){
				
				search_result.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(searchAdapter);
			}else{
				
				listView.setVisibility(View.GONE);
				search_result.setVisibility(View.VISIBLE);
				System.out.println("Inside adapter.getCount():: "+searchAdapter.getCount());
			}	
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Any edit hides the no-results message left by the last search.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	

		if(search_result.getVisibility()==View.VISIBLE){

			search_result.setVisibility(View.GONE);	
		}
	}

	/**
	 * Clearing the field empties the list only while no task runs, so a running search's rows are
	 * not wiped. The local search_word shadows the field and leaves it unchanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		
		String search_word=search_text.getText().toString().trim();
		if(search_word==null || search_word.equals("")){
			
			if(!search_task_running){
				
				search_data_list.clear();	
				SearchAdapter searchAdapter=new SearchAdapter(search_data_list);
				listView.setAdapter(searchAdapter);	
				searchAdapter.notifyDataSetChanged();
				System.out.println("Inside Search List Clear::");
			}
			
			
		}
	}

	/**
	 * Reads the whole page into memory through the content resolver and decrypts it with
	 * AES/CBC/PKCS5Padding from the "BC" provider. Key and IV are the default-charset bytes of the
	 * strings, so the key must be 16, 24 or 32 bytes and the IV 16 bytes, otherwise a caught
	 * exception returns null. The result is decoded with the default charset.
	 */
	public String decryptEpubBookPage(String pageUriForDecryption, String keyString_code,String validateIVcode) {
		InputStream is;
		byte[] keyString = keyString_code.getBytes();
		byte[] iv = validateIVcode.getBytes();	
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SecretKeySpec skeySpec = new SecretKeySpec(keyString, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding","BC");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			} catch (NoSuchProviderException e1) {
				e1.printStackTrace();
			}
			is = reader.getContentResolver().openInputStream(
					Uri.parse(pageUriForDecryption));
			doCopy(is, out);
			byte[] decoded = out.toByteArray();
			try {
				decoded = cipher.doFinal(decoded);
			} catch (IllegalBlockSizeException e) {

				e.printStackTrace();
				return null;
			}catch(BadPaddingException be){

				be.printStackTrace();
				// doCopy has already closed the stream, so the retry reopens the page from its
				// URI.
				return decryptWithoutPadding(pageUriForDecryption, keyString_code, validateIVcode);
			}
			out.close();
			return new String(decoded);

		} catch (NoSuchPaddingException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Same steps as decryptEpubBookPage but with AES/CBC/NoPadding, so any padding bytes stay at
	 * the end of the returned text.
	 */
	public String decryptWithoutPadding(String pageUriForDecryption, String keyString_code,String validateIVcode) {
		InputStream is;
		byte[] keyString = keyString_code.getBytes();
		byte[] iv = validateIVcode.getBytes();	
		try {
			is = reader.getContentResolver().openInputStream(
					Uri.parse(pageUriForDecryption));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SecretKeySpec skeySpec = new SecretKeySpec(keyString, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			Cipher cipher = null;
			try {
				cipher = Cipher.getInstance("AES/CBC/NoPadding","BC");
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			} catch (NoSuchProviderException e1) {
				e1.printStackTrace();
			}
			doCopy(is, out);
			byte[] decoded = out.toByteArray();
			try {
				decoded= cipher.doFinal(decoded);
			} catch (IllegalBlockSizeException e) {

				e.printStackTrace();
			}catch(BadPaddingException be){

				be.printStackTrace();
			}
			out.close();
			return new String(decoded);

		} catch (NoSuchPaddingException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		} catch (InvalidKeyException e) {

			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Escapes a value for a single-quoted JavaScript string literal; a\b'c becomes a\\b\'c. Double
	 * quotes pass through unchanged.
	 */
	private static String escapeJavaScriptString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			// U+2028 and U+2029 count as line terminators in older JavaScript, so left raw they
			// would break the literal.
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Copies in 4096-byte chunks and closes both streams in finally; closing a
	 * ByteArrayOutputStream has no effect, so callers can still call toByteArray afterwards.
	 */
	private static void doCopy(InputStream is, OutputStream os)
			throws IOException {
		try {
			byte[] bytes = new byte[4096];
			int count = 0;
			while ((count = is.read(bytes)) != -1) {

				os.write(bytes, 0, count);
			}
		} finally {
			
			if (is != null)is.close();
			if (os != null)os.close();
		}
	}
	/**
	 * True makes the field editable and focusable at full opacity; false disables it and dims it
	 * to 0.3 alpha.
	 */
	public void setEditText(boolean value){
		if(value){
		    search_text.setEnabled(true);
		    search_text.setAlpha(1.0f);
		    search_text.setFocusable(true);
		    search_text.setFocusableInTouchMode(true);
		}else{
			search_text.setEnabled(false);
			search_text.setAlpha(0.3f);
		    search_text.setFocusable(false);
		    search_text.setFocusableInTouchMode(false);
		}
		
	}
}
