/*
 * Turns JSON responses from the bookstore server into app objects: login and account results,
 * categories, catalogue and bookshelf books, download URLs, reading selections and print settings.
 * Each selection or print response goes through the same path: a top-level method checks the
 * status, error code and timestamp, hands the data object to a records method, and that method
 * writes the results to storage through a ServiceClient. For bookmarks, highlights and notes, the
 * records method fills three instance lists (insert, update, delete) using a per-record item
 * parser, then an updateDB method sends them to the client along an online or an offline path.
 * State outlives a call in those lists, in downloadUrlError and resultObject, and in statics it
 * assigns on EpubSelectionMapping and DownloadBookQueue. Date converters and a plain HTTP byte
 * download support the parsers.
 */
package com.zendanor.client.android.bookstore.webservice.parser;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.EpubSelectionMapping;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.CatalogLanguage;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.JSONMapper;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has methods for parsing JSON data downloaded from the server.
 */
public class JSONParser {
	private static final String TAG = "JSONParser";

	public static final String JSON_KEY_DATA="data";
	/**
	 * Status key for the endpoints that send "s". The login, forgot-password, bookmark, highlight
	 * and print parsers instead read a literal "status", the same text as JSON_KEY_STATUS2.
	 */
	public static final String JSON_KEY_STATUS="s";
	private static final String JSON_KEY_STATUS2="status";
	private static final String JSON_KEY_RECORD_INSERT="insertRecord";
    private static final String JSON_KEY_RECORD_UPDATE="updateRecord";
    private static final String JSON_KEY_RECORD_DELETE="deleteRecord";
    private static final String JSON_KEY_ERROR="e";
	private static final String JSON_KEY_UID="uid";
	private static final String JSON_KEY_PASSWORD="bk";
	private static final String JSON_KEY_RESULT="result";
	private static final String JSON_KEY_ACCOUNTSTATUS="accountstatus";
    private static final String JSON_KEY_TIME_STAMP="timeStamp";
    private static final String JSON_KEY_ERROR_CODE="errorCode";
    private static final String JSON_KEY_ID="id";    
	/**
	 * Default passed to optString so an absent key can be told apart from a present one. The item
	 * parsers compare against it and then map the value to null or skip the setter. Because it is
	 * ordinary text, a server value equal to it would also be treated as absent.
	 */
	public static final String FALL_BACK_STRING_VALUE = "Null value in Server Response";
	/**
	 * Default for optInt and optLong. In the item parsers an optInt result equal to it means
	 * serverId was missing, and 0 is stored instead. In the timestamp fallbacks it becomes the
	 * text "-37".
	 */
	public static final int FALL_BACK_INT_VALUE = -37;
	private Context mContext;
	private Intent mGigyaIntent;
	/**
	 * Only the one-argument constructor sets this. With the no-argument constructor it stays null,
	 * so parserSyncCatalogue throws NullPointerException on the first book that carries a language
	 * filter.
	 */
	private Storage mDbStorage;

	/**
	 * Last result object seen by PdfparseNotesJsonResponse. It is overwritten on each call that
	 * finds an object under result, and only that method reads it.
	 */
	private JSONObject resultObject;
	public JSONParser() {
	}

	/**
	 * Fetches the Storage from StorageFactory once, so every later database write made through
	 * mDbStorage by this instance uses the same object.
	 */
	public JSONParser(Context mContext) {
		this.mContext = mContext;
		this.mGigyaIntent=new Intent("GigyaLoginHandler");
		this.mDbStorage = StorageFactory.getInstance(this.mContext).getStorage();
	}
	/**
	 * Builds a CatalogItem by reflection. Each declared field that carries a JSONMapper annotation
	 * is filled from the JSON key named by its tagName, and fields whose key is absent keep their
	 * default. isOffLine is not read. Null input returns null. A JSONException from a double,
	 * string or array read ends the whole item and reaches the caller, while reflection failures
	 * are only printed.
	 */
	public CatalogItem parseEbook(JSONObject jsonObject,boolean isOffLine) throws JSONException {
		if(jsonObject==null)
			return null;

		CatalogItem catalogItem = null;
		try {
			catalogItem = CatalogItem.class.newInstance();
			Field[] catalogFields = CatalogItem.class.getDeclaredFields();
			for (Field catalogField : catalogFields) {
				Annotation[] annotations = catalogField.getAnnotations();
				// Makes private fields writable through set, setInt and setDouble; without it
				// those calls would throw IllegalAccessException.
				catalogField.setAccessible(true);
				for (Annotation annotation : annotations) {
					if (annotation instanceof JSONMapper) {
						JSONMapper jsonMapper = (JSONMapper) annotation;
						String key = jsonMapper.tagName();
						if (jsonObject.has(key)) {
							// value types: 1 = int, 2 = double, 0 = string, 3 = additional info array
							if (jsonMapper.valueType() == 1) {
								// Any failure reading an int, such as a non-numeric value or JSON
								// null, is swallowed and the field gets 0, so one bad number does
								// not abort the whole item.
								int valueInt = 0;
								try {
									 valueInt = jsonObject.getInt(key);
								} catch (Exception e) {
								}
								catalogField.setInt(catalogItem,valueInt);
							} else if (jsonMapper.valueType() == 2) {
								double valueDouble = jsonObject.getDouble(key);
								catalogField.setDouble(catalogItem, valueDouble);
							} else if (jsonMapper.valueType() == 0) {
                                System.out.println("Catalogparse");
                                System.out.println("Catalogparse key "+ key);
								// Only published_date goes through convertToOtherformat; every
								// other string field is stored exactly as received.
								if (key.equalsIgnoreCase("published_date")) {
									String jsonString = jsonObject.getString(key);
									catalogField.set(catalogItem, convertToOtherformat(jsonString));
								} else
									catalogField.set(catalogItem, jsonObject.getString(key));
							}
							else if (jsonMapper.valueType() == 3) {
								// Each array element is an object whose keys map to string arrays.
								// Every key becomes one additional-info entry with its values
								// joined by commas, e.g. {"Subject":["Art","History"]} adds
								// Subject -> "Art,History". An empty inner array adds the key with
								// a null value, because the join loop never runs.
								JSONArray jsonArray = jsonObject.getJSONArray(key);
								int lenght= jsonArray.length();
								for(int b=0;b<lenght;b++)
								{
									JSONObject jsonObj = jsonArray.getJSONObject(b);
									Iterator<String> keys = jsonObj.keys();
									while(keys.hasNext())
									{
										String objKey = keys.next();
										JSONArray jsonArray1 = jsonObj.getJSONArray(objKey);
										String objValue = null;
										for(int i=0;i<jsonArray1.length();i++)
										{

											// The comma is added before every value except the
											// first, so the joined text has no trailing separator.
											if(objValue!=null)
											{
											   objValue = objValue+",";
											}											
										    objValue = (objValue == null ? "" : objValue) + jsonArray1.getString(i);
										}										
									  catalogItem.addAdditionalInfo(objKey, objValue);								
									}									
								}								
							}
						}
					}
				}
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
        System.out.println("item.getPublishedDate() : "+catalogItem.getPublishedDate());
		return catalogItem;
	}

	/**
	 * Returns an AuthSettings holding only userId when the status is Success and the message is
	 * User authenticated, both compared ignoring case. The five listed Failed messages throw
	 * BookstoreException with the same text. Any other outcome, such as an unknown message or
	 * status, returns null. Malformed JSON or a missing key becomes Login attempt failed.
	 */
	public AuthSettings parserLoginResponse(String response) throws BookstoreException {
		String status;

		try {
			debug("AuthSettings Response :-" +response);

			JSONObject jsonObject = new JSONObject(response);
			// status wins when both keys exist. If neither exists, getString throws and the caller
			// gets Login attempt failed.
			if(jsonObject.has("status")){
				status = jsonObject.getString("status");
			}else{
				status = jsonObject.getString("s");
			}

			if (status.equalsIgnoreCase("Success")) {
				if(jsonObject.has("message")){
                    String timeStamp = null;
                    Log.d("TimeStamp", new StringBuilder().append("Server TimeStamp - ").append(timeStamp).toString());
                    response = jsonObject.getString("message");
                    if(response.equalsIgnoreCase("User authenticated")){
                        AuthSettings auth = new AuthSettings();
                        auth.setuId(jsonObject.getString("userId"));
                        return auth;
                    }

                }
			} else if (status.equalsIgnoreCase("Failed")) {
                response = jsonObject.getString("message");
                if(response.equalsIgnoreCase("Invalid username/password")){
                    throw new BookstoreException("Invalid username/password");
                }else if(response.equalsIgnoreCase("Invalid data!")){
                    throw new BookstoreException("Invalid data!");
                }else if(response.equalsIgnoreCase("User does not exist")){
                    throw new BookstoreException("User does not exist");
                }else if(response.equalsIgnoreCase("Invalid Authentication Key")){
                    throw new BookstoreException("Invalid Authentication Key");
                }else if(response.equalsIgnoreCase("Offline login is not enabled")){
                    throw new BookstoreException("Offline login is not enabled");
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Login attempt failed");
		}
		return null;
	}

	/**
	 * Returns normally on any Success and on a Failed response whose message is not listed; only
	 * listed messages throw. Some server texts are reworded, e.g. User does not exist becomes
	 * Invalid email id and the missing-parameter message becomes Invalid data!. A parse failure or
	 * missing key becomes Forget Password attempt failed.
	 */
	public void parserForgetResponse(String response) throws BookstoreException {
		String status;

		try {
			Log.v("Forgot", "AuthSettings Response :-" +response);

			JSONObject jsonObject = new JSONObject(response);
            Log.v("Forgot", "@AuthSettings Response :-" +jsonObject);
			if(jsonObject.has("status")){
				status = jsonObject.getString("status");
			}else{
				status = jsonObject.getString("s");
			}

			if (status.equalsIgnoreCase("Success")) {
				if(jsonObject.has("message")){
                    String timeStamp = null;
                    Log.d("TimeStamp", new StringBuilder().append("Server TimeStamp - ").append(timeStamp).toString());
                    response = jsonObject.getString("message");

                }
			} else if (status.equalsIgnoreCase("Failed")) {
                response = jsonObject.getString("message");
				if(response.equalsIgnoreCase("User does not exist")){
                    throw new BookstoreException("Invalid email id");
                }else if(response.equalsIgnoreCase("Missing Parameter Value OR Not proper format in request body")){
                    throw new BookstoreException("Invalid data!");
				}else if(response.equalsIgnoreCase("User does not exist")){
					throw new BookstoreException("User does not exist");
				}else if(response.equalsIgnoreCase("Invalid Authentication Key")){
					throw new BookstoreException("llp-api-key value is not correct");
				}else if(response.equalsIgnoreCase("Offline login is not enabled")){
					throw new BookstoreException("If Offline login is not enabled for the organization");
			    }
            }
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Forget Password attempt failed");
		}

	}


	/**
	 * Treats an s value below 1 as failure and throws with the server's e text. Otherwise it
	 * returns an AuthSettings carrying the uid from the data object. Any JSON problem, including a
	 * missing s, e, data or uid, is wrapped in BookstoreException.
	 */
	public AuthSettings parserCreateAccountResponse(String response) throws BookstoreException {
		try {
			debug("AuthSettings Response :-" +response);

			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.getInt("s") < 1)
			{
				throw new BookstoreException(jsonObject.getString("e"));
			}
			jsonObject = jsonObject.getJSONObject("data");

			AuthSettings auth = new AuthSettings();
			auth.setuId(jsonObject.getString("uid"));

			return auth;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}

	/**
	 * Method to parse categories in JSON response
	 * 
	 * @param jsonString
	 *            - Response as String from server
	 * @return - {@link Categories} object containing the list of categories
	 *         parsed from JSON response
	 * @throws JSONException
	 *             if the response is not valid JSON or lacks the expected keys
	 */
	public Categories parseCategories(String jsonString) throws JSONException {
		JSONObject jsonObject= new JSONObject(jsonString);
		// These two reads make s and timeStamp required keys: getInt and getString throw
		// JSONException when either is absent, even though neither value goes into the result.
		int status=jsonObject.getInt(JSON_KEY_STATUS);
		String timesStamp=jsonObject.getString(JSON_KEY_TIME_STAMP);
		JSONArray categoriesArray=jsonObject.getJSONArray(JSON_KEY_DATA); 
		int categoryLength=categoriesArray!=null?categoriesArray.length():0;
		Categories categories= new Categories();
		for(int i=0;i<categoryLength;i++){
			// jsonObject is reused for each array element; the top-level object is not needed once
			// the data array has been taken.
			jsonObject=categoriesArray.getJSONObject(i);
			// Entries whose categoryName is Collection, in any letter case, are left out. An entry
			// without categoryName throws here and ends the whole parse.
			if(!jsonObject.getString("categoryName").equalsIgnoreCase("Collection"))
				categories.getCategories().add(parseCategory(jsonObject));
		}
		return categories;
	}
	/**
	 * Method to parse category in JSONObject
	 *
	 * @param jsonObject
	 *            - JSONObject
	 * @return - {@link Category} object parsed from JSON response
	 * @throws JSONException
	 *             if response does not contain cid, categoryName or parentCategoryId
	 */
	public Category parseCategory(JSONObject jsonObject) throws JSONException {
			String id = jsonObject.getString("cid");
            String ctyName=jsonObject.getString("categoryName");
            String parentID=jsonObject.getString("parentCategoryId");
		    return new Category(id, ctyName, parentID);
	}

	/**
	 * Method to download the file to a byte[] given a http/https url to the
	 * file.
	 * 
	 * @param serverUrl
	 *            - HTTP URL from where the file has to be downloaded.
	 * @return - byte[] byte array of downloaded file. null if exception occurs.
	 */
	public byte[] downloadFile(String serverUrl) {
		// Returns null for a malformed URL or for any IOException while connecting or reading. The
		// finally block disconnects the connection on both the success and the failure path.
		byte tmpbuf[] = null;

		if (Logger.isDebugLevel())
			Logger.debug(getClass(), "downloanding Image - url=" + serverUrl);

		URL url = null;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}

		HttpURLConnection httpConn = null;
		try {
			httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setDoInput(true);
			httpConn.connect();
			InputStream is = httpConn.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Reads one byte per call until read returns -1 at end of stream. The whole body is
			// held in memory, so the returned array is exactly the response body.
			int i = -1;
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			baos.flush();
			baos.close();
			is.close();

			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "downloanding image completed");

			tmpbuf = baos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "downloanding image completed");
			return null;
		} finally {
			if (httpConn != null)
				httpConn.disconnect();
		}

		return tmpbuf;
	}
	 /**
     * This method will parse the JSON and returns the sync catlog object
     * @param jsonString
     * @return
     * @throws JSONException
     */
    public SyncCatlog parserSyncCatalogue(String jsonString) throws JSONException {
        Log.d(TAG, "parserSyncCatalogue: " + jsonString);
        SyncCatlog mCatlog = new SyncCatlog();
        JSONObject jsonObject=new JSONObject(jsonString);
        /**
         * This below few lines to parse the anchor value
         */
        if(jsonObject.has(JSON_KEY_TIME_STAMP)){
        	String timeStamp = jsonObject.getString(JSON_KEY_TIME_STAMP);
            mCatlog.setSyncAnchor(timeStamp);
        }
         if(jsonObject.has(JSON_KEY_DATA)){
        	 Log.d(TAG, "parserSyncCatalogue: has data " + jsonObject);
        	 jsonObject = jsonObject.getJSONObject(JSON_KEY_DATA);
        	 int count = 0;
        	 // totalCount may arrive as JSON null, which getString renders as the text null. That
        	 // text is checked before getInt, so the count stays 0 instead of throwing. E.g.
        	 // "totalCount": 12 sets 12, while "totalCount": null sets 0.
        	 String totalCountAsString = jsonObject.getString("totalCount");
             if (totalCountAsString != null && !"null".equalsIgnoreCase(totalCountAsString)) {
                 count = jsonObject.getInt("totalCount");
             }
             mCatlog.setTotalCount(count);
             Log.d(TAG, "parserSyncCatalogue: count " + count);
            // The catalogue array is read only when the count is positive. The array's own length
            // then decides how many books are parsed, so a count of 12 with 20 entries still
            // parses 20.
            if (count > 0) {
                JSONArray catlogArray = jsonObject.getJSONArray("catalogue");
                if (catlogArray != null) {
                    int bookCount = catlogArray.length();
                    for (int i = 0; i < bookCount; i++) {
                    	jsonObject=catlogArray.getJSONObject(i);
                    	System.out.println("JSONParser : = catalogresponse = "+jsonObject);
                        // When a book has a filters.language array, its raw JSON text is stored
                        // against the book's bid before the book is parsed. An absent bid gives an
                        // empty string from optString.
                        JSONObject supportedLanguageAttrs = jsonObject.optJSONObject("filters");
                        if(supportedLanguageAttrs != null && supportedLanguageAttrs.optJSONArray("language") != null){
                            JSONArray supportLanguageArray = supportedLanguageAttrs.optJSONArray("language");
                            Log.i(getClass().getSimpleName(), "SupportedLanguage------ b4 insert into table : "+supportLanguageArray.toString() + " --- "+jsonObject.optString("bid"));
                            mDbStorage.querySupportLanguagesTable(CatalogLanguage.REQ_TYPE_INSERT, jsonObject.optString("bid"), supportLanguageArray.toString(), null);
                        }
                        // Every catalogue book goes through parseEbook with isOffLine set to true.
                        mCatlog.getBooklist().add(parseEbook(jsonObject,true));
                    }
                }
            }
        }
        return mCatlog;
    }

    /**
     * This method will parse the JSON , returns MybookShelf object
     * @param jsonString
     * @return {@link Mybookshelf} object parsed from JSON response
     * @throws JSONException if the response is not valid JSON or has no data
     */
    public Mybookshelf parserMyBookshelf(String jsonString) throws JSONException {
        Mybookshelf mBookshelf = new Mybookshelf();
        JSONObject jsonObject=new JSONObject(jsonString);
        /**
         * This below few lines to parse the anchor value
         */
        if(jsonObject.has(JSON_KEY_TIME_STAMP)){
        	String timeStamp = jsonObject.getString(JSON_KEY_TIME_STAMP);
            mBookshelf.setSyncAnchor(timeStamp);
        }      

        /**
         * Then will go for parsing data
         */
        if(jsonObject.get(JSON_KEY_DATA) instanceof  JSONArray){
        	JSONArray dataArray = jsonObject.getJSONArray(JSON_KEY_DATA);
            if(dataArray!=null){
      	   int shelfItemCount = dataArray.length();
      	   for (int i = 0; i < shelfItemCount; i++) {
       				 jsonObject=dataArray.getJSONObject(i);
       				System.out.println("JSONParser : = bookshelfresponse = "+jsonObject);
       				 // parseBookshlef may throw for a book that lacks a required key, which ends
       				 // the whole shelf parse; the isOffLine argument is always false here.
       				 ShelfItem shelfItem = parseBookshlef(jsonObject, false);
                       // Every parsed shelf item is given download status 7 before being added,
                       // whatever status ShelfItem starts with.
                       shelfItem.setDownloadStatus(7);
                       mBookshelf.getBooklist().add(shelfItem);
                  } 
            }
        }
        return mBookshelf;
    }

    
    /**
     * Collects the booksToBeDeleted entries as strings. Numbers become their text form, and a
     * repeated id is kept once by the set. A missing key or a non-array value gives an empty set.
     */
    public Set<String> parsemybookfordelete(String jsonString) throws JSONException {
    	Set<String> bookidsset=new HashSet<String>();

    	/**
         * Then will go for parsing data
         */
        JSONObject jsonObject=new JSONObject(jsonString);
        if(jsonObject.has("booksToBeDeleted")){
			Log.d(TAG, "parsemybookfordelete: response has parsemybookfordelete ");
        if(jsonObject.get("booksToBeDeleted") instanceof  JSONArray){
        	JSONArray dataArray = jsonObject.getJSONArray("booksToBeDeleted");
           
            if(dataArray!=null){
      	   int shelfItemCount = dataArray.length();
      	   for (int i = 0; i < shelfItemCount; i++) {
       				System.out.println("JSONParser : = bookshelfresponse = "+dataArray.get(i));
       				
       				bookidsset.add(dataArray.get(i).toString());   
                  } 
            }
        }
		}

			else {
				Log.d(TAG, "parsemybookfordelete: response doesn't have parsemybookfordelete");
			}

    	return bookidsset;
	}


	/**
	 * Reads bookname, bid, sortTitleName, mediumImageURL, thumbImageURL and desc with getString,
	 * so a missing one throws JSONException to the caller. Every other field is optional: its read
	 * sits in a try block, and a failure leaves the item's default, except the video flag, which
	 * falls back to no. isOffLine is not read.
	 */
	private ShelfItem parseBookshlef(JSONObject jsonObject,boolean isOffLine) throws JSONException {
		if(jsonObject==null)
			return null;
    	 ShelfItem shelfItem = new ShelfItem();
         shelfItem.setName(jsonObject.getString("bookname"));
        // bid, sortTitleName, mediumImageURL, desc, bookFormat,additionalInfo, rating, categories, published_date
         shelfItem.setId(jsonObject.getString("bid"));
		try {
			shelfItem.setPublishedDate(convertToOtherformat(jsonObject.getString("published_date")));
		}
		catch (Exception e)
		{
            Log.d("Published_date_error : ", "Inside parsebookshelf"+ "--> " + "jsonparser");
		}
		try {
            // A bookFormat of 13 is stored as ShelfItem.TYPE_EPUB; any other integer is stored as
            // received. A missing or non-numeric value leaves the format unset.
            if(jsonObject.getInt("bookFormat") == 13)
               shelfItem.setFormat(ShelfItem.TYPE_EPUB);
            else
                shelfItem.setFormat(jsonObject.getInt("bookFormat"));
        }catch (Exception e){
		}

		shelfItem.setShortTitle(jsonObject.getString("sortTitleName"));
		shelfItem.setMediumImageDownloadURL(jsonObject.getString("mediumImageURL"));
        shelfItem.setThumbImageDownloadURL(jsonObject.getString("thumbImageURL"));
        // optString returns an empty string when ContentModified is absent, so this setter never
        // gets null from here.
        shelfItem.setContentModified(jsonObject.optString("ContentModified"));
         shelfItem.setDescription(jsonObject.getString("desc"));
        try {
            // Values are joined with commas as in parseEbook. A JSONException anywhere ends the
            // loop, and entries already added stay on the item.
            JSONArray jsonArray = jsonObject.getJSONArray("additionalInfo");
            for (int b = 0; b < jsonArray.length(); b++) {
                JSONObject jsonObj = jsonArray.getJSONObject(b);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String objKey = keys.next();
                    JSONArray jsonArray1 = jsonObj.getJSONArray(objKey);
                    String objValue = null;
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        if (objValue != null) {
                            objValue = objValue + ",";
                        }
                        objValue = (objValue == null ? "" : objValue) + jsonArray1.getString(i);
                    }
                    shelfItem.addAdditionalInfo(objKey, objValue);

                }
                // By (author) values are also joined into the Authors extra info, each followed by
                // a newline, e.g. ["A","B"] gives "A\nB\n". The check runs per array element, so a
                // later element with this key replaces an earlier Authors value.
                if (jsonObj.has("By (author)")) {
                    JSONArray By_author_jsonArray = jsonObj.getJSONArray("By (author)");
                    String Authors = "";
                    for (int i = 0; i < By_author_jsonArray.length(); i++) {
                        Authors = Authors + By_author_jsonArray.getString(i) + "\n";
                    }
                    shelfItem.getExtraInfos().put("Authors", Authors);
                }
            }
        }catch (JSONException e){
        }

        try{
            shelfItem.setRating(jsonObject.getInt("rating"));
        }catch (JSONException e)
        {
        }
        try{
            // Categories are kept as the raw JSON array text, not split into items.
            shelfItem.setCategories(jsonObject.getJSONArray("categories").toString());
        }catch (JSONException e){
        }

        try {
            // The flag is lower-cased, so YES and Yes both become yes. A missing extra-meta object
            // or video-enabled key stores no.
            shelfItem.setVideo_enabled(jsonObject.getJSONObject("extra-meta").getString("video-enabled").toLowerCase());
        }catch (JSONException e){
            shelfItem.setVideo_enabled("no");
        }
        return shelfItem;
	}
	/**
	 * Method to parse the deregistration response.
	 * 
	 * @param response
	 *            - the JSON response from the server for deregistration.
	 * @return - {@link Boolean} true if successfully de-registered.
	 * @throws BookstoreException if de-registration failed or the response is invalid
	 */
	public boolean parseDeregisterResponse(String response) throws BookstoreException {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "data Deregister"+ jsonObject.toString());
			// Any positive s counts as success. Zero or a negative value throws Signout Failed,
			// and a missing s is wrapped from the JSONException.
			int status = jsonObject.getInt(JSON_KEY_STATUS);
			if (status > 0)
				return true;
			else
				throw new BookstoreException("Signout Failed");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException(e);
		}
	}
	/**
     * This method will parse the JSON response for Authorize User
     * @param response
     * @return String download url
     * @throws JSONException if the response is malformed or lacks the status or error key.
     */
    public String parseDownloadURL(String response,Storage dbStorage,ShelfItem shelfItem) throws JSONException {
        String downloadUrl = null;
        JSONObject jsonObject=new JSONObject(response);
        int status = jsonObject.getInt("s");
        // When bk is present and not the text null, it is set on the ShelfItem and written with
        // updateBooksTableEnc before status is checked. The key is therefore stored even when the
        // download itself is refused.
        if(jsonObject.has("bk")){
        	String key = jsonObject.getString("bk");
        	System.out.println("book key received");
        	if(key!=null && !key.equals("null")){
            shelfItem.setEncKey(key);
            dbStorage.updateBooksTableEnc(shelfItem);
        	}
        }
        // getString throws when e is absent, so every response must carry it. Each check copies
        // the whole e text into downloadUrlError when it contains the listed marker. The field is
        // not cleared first, so a value from an earlier call remains until another match replaces
        // it.
        if (jsonObject.getString(JSON_KEY_ERROR).contains("download_limit_exceeded")) {
            downloadUrlError = jsonObject.getString(JSON_KEY_ERROR);
        }
        if (jsonObject.getString(JSON_KEY_ERROR).contains("device_revoked")) {
            downloadUrlError = jsonObject.getString(JSON_KEY_ERROR);
        }
        if (jsonObject.getString(JSON_KEY_ERROR).contains("ipc.webcall.error.product_not_subscribed")) {
            downloadUrlError = jsonObject.getString(JSON_KEY_ERROR);
        }


         // On a positive status the optional dictionaryURL, or an empty string when it is absent,
         // is placed in the static DownloadBookQueue.dictionaryUrl, and the data value is
         // returned. Otherwise the method returns null.
         if (status > 0) {
            DownloadBookQueue.dictionaryUrl = jsonObject.optString("dictionaryURL");
             return jsonObject.getString(JSON_KEY_DATA);
        }
        return downloadUrl;
    }
    /**
     * Error text saved by parseDownloadURL when e matches one of its markers. It starts empty and
     * is read through getDownloadUrlError.
     */
    private String downloadUrlError = "";
    public String getDownloadUrlError() {
        return downloadUrlError;
    }

    /**
     * Work lists shared by every records method. Each records call replaces all three with new
     * empty lists, fills them, then passes them to updateDBForBookmarks or updateDBForHighlights.
     * Calls on one instance must therefore not overlap, or one sync's lists replace another's.
     */
    List<EpubSelectionItem> epubSelectionInsertList=null;
	List<EpubSelectionItem> epubSelectionDeleteList=null;
	List<EpubSelectionItem> epubSelectionupdateList=null;
    /**
     * Returns true only when status is 1, errorCode is JSON null and data is an object; only then
     * are records applied and ONLINE_BOOKMARK_TIMESTAMP updated. optString renders JSON null as
     * the text null but an absent key as an empty string, so a response with no errorCode is
     * rejected.
     */
    public boolean parseEpubBookmarkJsonResponse(String jsonRresponse, boolean isOffLine,ServiceClient client) throws JSONException {
    	boolean result=false; 
    	JSONObject jsonObject = new JSONObject(jsonRresponse);
    	int status=jsonObject.optInt("status");
    	String errorCode=jsonObject.optString("errorCode");
    	// optString turns a numeric timeStamp into text, so this branch runs only when the key is
    	// absent. optLong then misses too, and the stored timestamp becomes "-37".
    	String timeStamp=jsonObject.optString("timeStamp", FALL_BACK_STRING_VALUE);
    	if(timeStamp.equals(FALL_BACK_STRING_VALUE)){
    		try{
    	    	timeStamp=Long.toString(jsonObject.optLong("timeStamp",FALL_BACK_INT_VALUE));
    		}catch(Exception e){}
    	}
    	if(status==1 && errorCode.equals("null")){
    		if(jsonObject.opt("data") instanceof JSONObject){
    			JSONObject dataObject = jsonObject.optJSONObject("data");
    			parseBookmarkRecordsFromJsonArray(dataObject,isOffLine,client);
    			EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP=timeStamp;
    			result=true;
    		}
    	}    	
    	return result;
    }
    /**
     * Applies the same checks as the bookmark variant, but records go through
     * parseHighlightsRecordsFromJsonArray, and success updates ONLINE_HIGHLIGHT_TIMESTAMP instead.
     */
    public boolean parseHighlightsJsonResponse(String jsonRresponse, boolean isOffLine,ServiceClient client) throws JSONException {
    	boolean result=false; 
    	JSONObject jsonObject = new JSONObject(jsonRresponse);
    	int status=jsonObject.optInt("status");
    	String errorCode=jsonObject.optString("errorCode");
    	String timeStamp=jsonObject.optString("timeStamp", FALL_BACK_STRING_VALUE);
    	if(timeStamp.equals(FALL_BACK_STRING_VALUE)){
    		try{
    	    	timeStamp=Long.toString(jsonObject.optLong("timeStamp",FALL_BACK_INT_VALUE));
    		}catch(Exception e){}
    	}
    	if(status==1 && errorCode.equals("null")){
    		if(jsonObject.opt("data") instanceof JSONObject){
    			JSONObject dataObject = jsonObject.optJSONObject("data");
    			parseHighlightsRecordsFromJsonArray(dataObject,isOffLine,client);
    			EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP=timeStamp;
    			result=true;
    		}
    	}    	
    	return result;
    }
    
	private void parseBookmarkRecordsFromJsonArray(JSONObject jsonObject, boolean isOffLine, ServiceClient client) throws JSONException {
		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		// insertRecord is read whenever the key exists, while updateRecord and deleteRecord are
		// skipped when their value is JSON null. A JSON null insertRecord therefore raises
		// JSONException before any database call.
		boolean hasInsertRecord = jsonObject.has(JSON_KEY_RECORD_INSERT);
		boolean hasUpdateREcord = jsonObject.has(JSON_KEY_RECORD_UPDATE);
		boolean hasDeleteRecord = jsonObject.has(JSON_KEY_RECORD_DELETE);
		if (hasInsertRecord) {
			JSONArray jsonInsertArray = jsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int length = jsonInsertArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonInsertArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = parseEpubBookmarkItem(recordObject,isOffLine);
				epubSelectionInsertList.add(epubSelectionItem);
			}
		}
		if (hasUpdateREcord && !(jsonObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jsonUpdateArray = jsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int length = jsonUpdateArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonUpdateArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = parseEpubBookmarkItem(recordObject,isOffLine);
				epubSelectionupdateList.add(epubSelectionItem);
			}
		}
		if (hasDeleteRecord && !(jsonObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jsonDeleteArray = jsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int length = jsonDeleteArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonDeleteArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = parseEpubBookmarkItem(recordObject,isOffLine);
				epubSelectionDeleteList.add(epubSelectionItem);
			}
		}
		updateDBForBookmarks(client,isOffLine);
	}
	/**
	 * Inserts go through addEpubSelectionsViaSync online and through updateEpubSelections offline.
	 * Updates and deletes use the same sync calls in both modes, always in the order insert,
	 * update, delete.
	 */
	private void updateDBForBookmarks(ServiceClient client, boolean isOffLine) {
		if(isOffLine){
			updateOfflineBookmarksSelection(client);
		}else{
			client.addEpubSelectionsViaSync(epubSelectionInsertList);
			client.updateEpubSelectionViaSync(epubSelectionupdateList);
			client.deleteEpubSelectionViaSync(epubSelectionDeleteList);
		}
	}
	/**
	 * Online highlights get one extra step right after insertion: updatePageTagId reloads each
	 * inserted item to set its page tag, so it must follow addEpubSelectionsViaSync.
	 */
	private void updateDBForHighlights(ServiceClient client, boolean isOffLine) {
		if(isOffLine){
			updateOfflineHighlightsSelection(client);
		}else{
			Log.d(TAG, "updateDBForHighlights: " + epubSelectionInsertList.size());
			client.addEpubSelectionsViaSync(epubSelectionInsertList);
			updatePageTagId(client,epubSelectionInsertList);
			client.updateEpubSelectionViaSync(epubSelectionupdateList);
			client.deleteEpubSelectionViaSync(epubSelectionDeleteList);
		}
	}
    private void updateOfflineBookmarksSelection(ServiceClient client) {
    		client.updateEpubSelections(epubSelectionInsertList);
    		client.updateEpubSelectionViaSync(epubSelectionupdateList);
    		client.deleteEpubSelectionViaSync(epubSelectionDeleteList);
    }
	private void updateOfflineHighlightsSelection(ServiceClient client) {
		Log.d(TAG, "updateOfflineHighlightsSelection: " + epubSelectionInsertList.size());
		client.updateEpubSelections(epubSelectionInsertList);
		client.updateEpubSelectionViaSync(epubSelectionupdateList);
		client.deleteEpubSelectionViaSync(epubSelectionDeleteList);
}
	
	private EpubSelectionItem parseEpubBookmarkItem(JSONObject recordObject, boolean isOffLine) {
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverID = recordObject.optString("serverId", FALL_BACK_STRING_VALUE);
		// optString turns a numeric serverId into text, which parseInt reads back, e.g. 42 becomes
		// "42" and then 42. Non-numeric text here makes parseInt throw NumberFormatException.
		if (!serverID.equals(FALL_BACK_STRING_VALUE) && !serverID.equals("null")) {
			epubSelectionItem.setServerId(Integer.parseInt(serverID));
		}else{
			// Reached when serverId is absent or JSON null. optInt then returns the -37 fallback, and the
			// server id is stored as 0.
			int serverId=recordObject.optInt("serverId", FALL_BACK_INT_VALUE);
			epubSelectionItem.setServerId(serverId==FALL_BACK_INT_VALUE?0:serverId);	
		}
		String selectionId = recordObject.optString("offlineId",FALL_BACK_STRING_VALUE);
		String createdDate = recordObject.optString("createdDate",FALL_BACK_STRING_VALUE);
		String highlightValue = recordObject.optString("highlightValue",FALL_BACK_STRING_VALUE);
		String highlightText = recordObject.optString("highlightText",FALL_BACK_STRING_VALUE);
		String status = recordObject.optString("status",FALL_BACK_STRING_VALUE);
		String opfId = recordObject.optString("opfId",FALL_BACK_STRING_VALUE);
		String damsId = recordObject.optString("damsId",FALL_BACK_STRING_VALUE);
		String selectionDisplayTitle = recordObject.optString("selectionTitle",FALL_BACK_STRING_VALUE);
		// actBookmark is stored as the range without the fallback test used for other fields, so
		// an absent key stores the fallback text itself.
		String range=recordObject.optString("actBookmark", FALL_BACK_STRING_VALUE);
		epubSelectionItem.setSelectionRange(range);
		// Every parsed record is marked status 1 and updated, whatever its own status value says.
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionDisplayTitle);
		// Offline only, a present title is also copied into the page display number.
		if(!selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) && isOffLine)
		epubSelectionItem.setPageDisplayNo(selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionDisplayTitle);
		epubSelectionItem.setOpfId(opfId);
		epubSelectionItem.setBookId(damsId);
		epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
		// Online, createdDate is normalised by updateEpubSelectionCreationDate. Offline it is
		// stored as received, including the fallback text when the key is absent.
		if(!isOffLine)
			createdDate = updateEpubSelectionCreationDate(createdDate);
		epubSelectionItem.setSelectionCreationDate(createdDate);
		epubSelectionItem.setSelectionDisplayText(highlightText.equals(FALL_BACK_STRING_VALUE) ? null : highlightText);
		// offlineId is applied only offline and must be integer text; otherwise parseInt throws
		// NumberFormatException.
		if(!selectionId.equals(FALL_BACK_STRING_VALUE) && isOffLine)
			epubSelectionItem.setSelectionId(Integer.parseInt(selectionId));
		return epubSelectionItem;
	}
   /**
    * Uses the same three-list structure as the bookmark records method, but parses each record
    * with parseEpubHighliteItem, logs each list size, and finishes in updateDBForHighlights.
    */
   public void parseHighlightsRecordsFromJsonArray(JSONObject jsonObject, boolean isOffLine, ServiceClient client) throws JSONException {
	   		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
			epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
			epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
			boolean hasInsertRecord = jsonObject.has(JSON_KEY_RECORD_INSERT);
			boolean hasUpdateREcord = jsonObject.has(JSON_KEY_RECORD_UPDATE);
			boolean hasDeleteRecord = jsonObject.has(JSON_KEY_RECORD_DELETE);
			if (hasInsertRecord) {
				JSONArray jsonInsertArray = jsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
				int length = jsonInsertArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject recordObject = jsonInsertArray.getJSONObject(i);
					EpubSelectionItem epubSelectionItem = parseEpubHighliteItem(recordObject,isOffLine);
					epubSelectionInsertList.add(epubSelectionItem);
				}
				Log.d(TAG, "Insert Record:: Parse highlight record size is " + epubSelectionInsertList.size());
			}
			if (hasUpdateREcord && !(jsonObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
				JSONArray jsonUpdateArray = jsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
				int length = jsonUpdateArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject recordObject = jsonUpdateArray.getJSONObject(i);
					EpubSelectionItem epubSelectionItem = parseEpubHighliteItem(recordObject,isOffLine);
					epubSelectionupdateList.add(epubSelectionItem);
				}
				Log.d(TAG, "Update Record:: Parse highlight record size is " + epubSelectionupdateList.size());
			}
			if (hasDeleteRecord && !(jsonObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
				JSONArray jsonDeleteArray = jsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
				int length = jsonDeleteArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject recordObject = jsonDeleteArray.getJSONObject(i);
					EpubSelectionItem epubSelectionItem = parseEpubHighliteItem(recordObject,isOffLine);
					epubSelectionDeleteList.add(epubSelectionItem);
				}
				Log.d(TAG, "Delete Record:: Parse highlight record size is " + epubSelectionDeleteList.size());
			}
			updateDBForHighlights(client,isOffLine);
	   }
	

	/**
	 * Unlike the bookmark item parser, this one reads colour, note text and type, and never sets a
	 * page display number.
	 */
	public EpubSelectionItem parseEpubHighliteItem(JSONObject recordObject, boolean isOffLine) {
			
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverID = recordObject.optString("serverId", FALL_BACK_STRING_VALUE);
		if (!serverID.equals(FALL_BACK_STRING_VALUE) && !serverID.equals("null")) {
			epubSelectionItem.setServerId(Integer.parseInt(serverID));
		}else{
			int serverId=recordObject.optInt("serverId", FALL_BACK_INT_VALUE);
			epubSelectionItem.setServerId(serverId==FALL_BACK_INT_VALUE?0:serverId);	
		}
		String selectionId = recordObject.optString("offlineId",FALL_BACK_STRING_VALUE);
		String createdDate = recordObject.optString("createdDate",FALL_BACK_STRING_VALUE);
		String highlightValue = recordObject.optString("highlightValue",FALL_BACK_STRING_VALUE);
		String highlightText = recordObject.optString("highlightText",FALL_BACK_STRING_VALUE);
		String status = recordObject.optString("status",FALL_BACK_STRING_VALUE);
		String opfId = recordObject.optString("opfId",FALL_BACK_STRING_VALUE);
		String damsId = recordObject.optString("damsId",FALL_BACK_STRING_VALUE);

		String selectionDisplayTitle = recordObject.optString("selectionTitle",FALL_BACK_STRING_VALUE);
		String range=recordObject.optString("actBookmark", FALL_BACK_STRING_VALUE);
		String colorCode=recordObject.optString(EpubSelectionMapping.COLOR_CODE, FALL_BACK_STRING_VALUE);
		String type=recordObject.optString("type", FALL_BACK_STRING_VALUE);
		String highlightNotes=recordObject.optString("noteText", FALL_BACK_STRING_VALUE);
		epubSelectionItem.setSelectionRange(range);
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionDisplayTitle);
		epubSelectionItem.setOpfId(opfId);
		epubSelectionItem.setBookId(damsId);
		epubSelectionItem.setSelectionColor(colorCode.equals(FALL_BACK_STRING_VALUE) ? null : colorCode);
		// This second setSelectionRange call replaces the actBookmark value with highlightValue,
		// or with null when that key is absent.
		epubSelectionItem.setSelectionRange(highlightValue.equals(FALL_BACK_STRING_VALUE) ? null : highlightValue);
		// type is trimmed and then matched exactly: H, N and SB map to highlight, note and super
		// bookmark. Any other text, including lower case, and an absent key give
		// SELECTION_TYPE_NONE.
		if(!type.equals(FALL_BACK_STRING_VALUE)){
			if(type.trim().equals("H")){
				epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_HIGHLIGHT);		
			} 
			else if(type.trim().equals("N"))
				epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
			else if(type.trim().equals("SB"))
				epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_SUPER_BOOKMARK);
			else
				epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NONE);
		}else{
			epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NONE);
		}
		if(!isOffLine)
			createdDate = updateEpubSelectionCreationDate(createdDate);
		epubSelectionItem.setSelectionCreationDate(createdDate);
		epubSelectionItem.setSelectionDisplayText(highlightText.equals(FALL_BACK_STRING_VALUE) ? null : highlightText);
		if(!selectionId.equals(FALL_BACK_STRING_VALUE) && isOffLine)
			epubSelectionItem.setSelectionId(Integer.parseInt(selectionId));
			// This call is not inside the if above, despite its indentation: notes are set for
			// every record, and are null when noteText is absent.
			epubSelectionItem.setSelectionNotes(highlightNotes.equals(FALL_BACK_STRING_VALUE) ? null : highlightNotes);
		return epubSelectionItem;
	
	}
	
	/**
	 * Reads the s and e keys instead of status and errorCode. The data object may hold its records
	 * directly or wrap them in a result object. If result exists but is not an object, the method
	 * returns false without applying records or updating ONLINE_HIGHLIGHT_TIMESTAMP.
	 */
	public boolean PdfparseNotesJsonResponse(String jsonRresponse, boolean isOffLine, ServiceClient client,boolean isUploadJob) throws JSONException {
	    JSONObject jsonObject = new JSONObject(jsonRresponse);
	    int status = jsonObject.optInt("s");
	    String errorCode = jsonObject.optString("e");
	    // This literal has the same text as FALL_BACK_STRING_VALUE, so the timestamp fallback
	    // behaves as in the other response parsers.
	    String timeStamp = jsonObject.optString("timeStamp", "Null value in Server Response");
	    boolean finalResult = false;
	    if (timeStamp.equals("Null value in Server Response")) {
	        try {
	            timeStamp = Long.toString(jsonObject.optLong("timeStamp", FALL_BACK_INT_VALUE));
	        } catch (Exception e) {
	        }
	    }

	   Log.d("PDFSync","epubselectionlistner : parseHighlightsJsonResponse: response = "+ jsonObject + "status =  " +status + " errorCode = "+ errorCode
				+ " timeStamp = "+ timeStamp);

	    if (status == 1 && errorCode.equals("null")) {
	        if (jsonObject.opt(JSON_KEY_DATA) instanceof JSONObject) {
	            JSONObject dataObject = jsonObject.optJSONObject(JSON_KEY_DATA);
	            Log.d(TAG, "PdfparseNotesJsonResponse: jsonObject " + dataObject);
	            if (dataObject.has(JSON_KEY_RESULT)) {
	                Log.d(TAG, "PdfparseNotesJsonResponse: response has result");
	                // the result object is kept in the resultObject field
	                if (dataObject.opt(JSON_KEY_RESULT) instanceof JSONObject) {
	                    resultObject = dataObject.optJSONObject(JSON_KEY_RESULT);
	                    Log.d(TAG, "PdfparseNotesJsonResponse: jsonobject1 " + resultObject);
	                }else{
	                	Log.d(TAG, "PdfparseNotesJsonResponse: it is not json instance");
	                	return finalResult;
	                }
	        		// When data has a result entry, the records are read from the resultObject
	        		// field rather than from data itself.
	        		PdfparseNotesRecordsFromJsonArray(resultObject, isOffLine, client,isUploadJob);
	            } else {
	            	
	        		PdfparseNotesRecordsFromJsonArray(dataObject, isOffLine, client,isUploadJob);
	                Log.d(TAG, "PdfparseNotesJsonResponse: response doesnot have result");
	            }
	            EpubSelectionMapping.ONLINE_HIGHLIGHT_TIMESTAMP = timeStamp;
	            finalResult = true;
	        }
	    }
	    
		Log.d("PDFSync","epubselectionlistner : parseHighlightsJsonResponse: result = "+ finalResult);

	    return finalResult;
	}

	/**
	 * Handles insert, update and delete like the EPUB parsers, but items come from
	 * PdfparseNotesItem. PDF notes end in updateDBForHighlights, so online they also go through
	 * updatePageTagId.
	 */
	public void PdfparseNotesRecordsFromJsonArray(JSONObject jsonObject, boolean isOffLine, ServiceClient client, boolean isUploadJob) throws JSONException {
		Log.d(TAG, "PdfparseNotesRecordsFromJsonArray: isoffline " + isOffLine);
   		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		boolean hasInsertRecord = jsonObject.has(JSON_KEY_RECORD_INSERT);
		boolean hasUpdateREcord = jsonObject.has(JSON_KEY_RECORD_UPDATE);
		boolean hasDeleteRecord = jsonObject.has(JSON_KEY_RECORD_DELETE);
		Log.d(TAG, "PdfparseNotesRecordsFromJsonArray: insertRecord" + hasInsertRecord + " updateRecord " + hasUpdateREcord + " deleteRecord " + hasDeleteRecord);
		
		if (hasInsertRecord) {
			JSONArray jsonInsertArray = jsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int length = jsonInsertArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonInsertArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = PdfparseNotesItem(recordObject,isOffLine,isUploadJob);
					Log.d("PDFSync", "epubselectionlistner : jsonInsertArray: epubSelectionItem = " + epubSelectionItem.getServerId() + epubSelectionItem.getSelectionDisplayText());
				epubSelectionInsertList.add(epubSelectionItem);
			}
			Log.d(TAG, "Insert Record:: Parse highlight record size is " + epubSelectionInsertList.size());
		}
		if (hasUpdateREcord && !(jsonObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jsonUpdateArray = jsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int length = jsonUpdateArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonUpdateArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = PdfparseNotesItem(recordObject,isOffLine,isUploadJob);
					Log.d("PDFSync", "epubselectionlistner : jsonUpdateArray: epubSelectionItem = " + epubSelectionItem);
				epubSelectionupdateList.add(epubSelectionItem);
			}
			Log.d(TAG, "Update Record:: Parse highlight record size is " + epubSelectionupdateList.size());
		}
		if (hasDeleteRecord && !(jsonObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jsonDeleteArray = jsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int length = jsonDeleteArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonDeleteArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = PdfparseNotesItem(recordObject,isOffLine,isUploadJob);
					Log.d("PDFSync", "epubselectionlistner : jsonDeleteArray: epubSelectionItem = " + epubSelectionItem);
				epubSelectionDeleteList.add(epubSelectionItem);
			}
			Log.d(TAG, "Delete Record:: Parse highlight record size is " + epubSelectionDeleteList.size());
		}
		updateDBForHighlights(client,isOffLine);
   }
	public EpubSelectionItem PdfparseNotesItem(JSONObject recordObject, boolean isOffLine, boolean isUploadJob) {
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverID = recordObject.optString("serverId", FALL_BACK_STRING_VALUE);
		if (!serverID.equals(FALL_BACK_STRING_VALUE) && !serverID.equals("null")) {
			Log.d(TAG, "PdfparseNotesItem: server id not null" + serverID);
			epubSelectionItem.setServerId(Integer.parseInt(serverID));
		}else{
			int serverId=recordObject.optInt("serverId", FALL_BACK_INT_VALUE);
			Log.d(TAG, "PdfparseNotesItem: server id null "+ serverId);

			epubSelectionItem.setServerId(serverId==FALL_BACK_INT_VALUE?0:serverId);	
		}
		String selectionId = recordObject.optString("offlineId",FALL_BACK_STRING_VALUE);
		Log.d(TAG, "PdfparseNotesItem: selection id "+ selectionId);

		String createdDate = recordObject.optString("createdDate",FALL_BACK_STRING_VALUE);
		Log.d(TAG, "PdfparseNotesItem: creationdate "+ createdDate);

		String damsId = recordObject.optString("damsId",FALL_BACK_STRING_VALUE);
		String selectionDisplayTitle = recordObject.optString("selectionTitle",FALL_BACK_STRING_VALUE);
		// The coordinates are taken as text and joined below without conversion or fallback
		// checks.
		String xcoord=recordObject.optString("noteXcoordinate", FALL_BACK_STRING_VALUE);
		String ycoord=recordObject.optString("noteYcoordinate", FALL_BACK_STRING_VALUE);
		String pagewidth=recordObject.optString("notePageWidth", FALL_BACK_STRING_VALUE);
		Log.i("JSONParser", "selectionPagewidth = " + pagewidth);
		String pagetag = recordObject.optString("noteDescription",FALL_BACK_STRING_VALUE);
		epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_NOTE);
		String[] selectionpagewidth=pagewidth.split(",");
		Log.i("JSONParser", "selectionPagewidth = " + selectionpagewidth[0]);
		// A page width with one part gets 200 appended as the fourth value, while two
		// comma-separated parts are both used, trimmed. E.g. x 10, y 20 and width "600, 800" give
		// "10,20,600,800", and width "600" gives "10,20,600,200". Three or more parts leave the
		// range unset.
		if(selectionpagewidth.length==1){
			epubSelectionItem.setSelectionRange(xcoord+","+ycoord+","+selectionpagewidth[0].trim()+",200");
		}
		else if(selectionpagewidth.length==2){
			epubSelectionItem.setSelectionRange(xcoord+","+ycoord+","+selectionpagewidth[0].trim()+","+selectionpagewidth[1].trim());

		}

		String page = recordObject.optString("notePageNumber", FALL_BACK_STRING_VALUE);
		
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionDisplayTitle);
		epubSelectionItem.setBookId(damsId);
		epubSelectionItem.setSelectionDisplayText(pagetag.equals(FALL_BACK_STRING_VALUE) ? null : pagetag);
		// offlineId is applied only offline and must be integer text, or parseInt throws
		// NumberFormatException.
		if(!selectionId.equals(FALL_BACK_STRING_VALUE) && isOffLine)
			epubSelectionItem.setSelectionId(Integer.parseInt(selectionId));
		Log.d(TAG, "PdfparseNotesItem: selection id if offline "+ selectionId);
		// This log call converts the date on its own; the stored value is still chosen by the
		// isOffLine test below.
		Log.d(TAG, "PdfparseNotesItem: updateEpubSlectiondate " + updateEpubSelectionCreationDate(createdDate));
		if(!isOffLine)
			createdDate = updateEpubSelectionCreationDate(createdDate);
		epubSelectionItem.setSelectionCreationDate(createdDate);
		// On success the page number also becomes the page tag and display number, e.g. "12" sets
		// page 12.0 and tag "12". A non-numeric value sets page 0 and leaves tag and display
		// number unset. An absent key skips all three.
		if (!page.equals(FALL_BACK_STRING_VALUE)) {
			try { 
				epubSelectionItem.setPage(Float.parseFloat(page));
				epubSelectionItem.setPageTag(page);
				epubSelectionItem.setPageDisplayNo(page);
			} catch (NumberFormatException e) {
				epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
		}
		
		return epubSelectionItem;
	}

    /**
     * PDF counterpart of parseEpubBookmarkJsonResponse. It reads s and e instead of status and
     * errorCode, sends the data object to PDFparseBookmarkRecordsFromJsonArray, and only on
     * success updates ONLINE_BOOKMARK_TIMESTAMP.
     */
    public boolean PdfparseBookmarkJsonResponse(String jsonRresponse, boolean isOffLine, ServiceClient client,boolean isUploadJob) throws JSONException {
    boolean result = false;

	JSONObject jsonObject = new JSONObject(jsonRresponse);
    int status = jsonObject.optInt("s");
    	String errorCode = jsonObject.optString("e");
    	String timeStamp = jsonObject.optString("timeStamp", "Null value in Server Response");
    	if (timeStamp.equals("Null value in Server Response")) {
    		try {
    			timeStamp = Long.toString(jsonObject.optLong("timeStamp", FALL_BACK_INT_VALUE));
    		} catch (Exception e) {
    		}
    	}
    	Log.d("PDFSync","Epubselectionparser boomarks : response = "+ jsonObject + " status = " +status + " errorCode = "+ errorCode
				+ " timeStamp = "+ timeStamp);
    	Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = " + status + " errorCode = " + errorCode);

    	if(status==1 && errorCode.equals("null")){
    		Log.d("PDFBOSync", "PdfparseBookmarkJsonResponse : status = 1");
    		if(jsonObject.opt(JSON_KEY_DATA) instanceof JSONObject){
    			JSONObject dataObject = jsonObject.optJSONObject("data");
    	Log.d("PDFSync", "Epubselectionparser bookmarks : null errorcode");

    			PDFparseBookmarkRecordsFromJsonArray(dataObject,isOffLine,client,isUploadJob);
    			EpubSelectionMapping.ONLINE_BOOKMARK_TIMESTAMP=timeStamp;
    			result=true;
    		}
    	}
    	Log.d("PDFSync", "Epubselectionparser bookmarks : not null errorcode : result = "+result);

    	return result;

}

/**
 * Handles the three lists as the EPUB bookmark path does and ends in updateDBForBookmarks;
 * isUploadJob is only passed on to the item parser.
 */
private void PDFparseBookmarkRecordsFromJsonArray(JSONObject jsonObject,boolean isOffLine,ServiceClient client,boolean isUploadJob) throws JSONException {
		epubSelectionInsertList = new ArrayList<EpubSelectionItem>();
		epubSelectionDeleteList = new ArrayList<EpubSelectionItem>();
		epubSelectionupdateList = new ArrayList<EpubSelectionItem>();
		boolean hasInsertRecord = jsonObject.has(JSON_KEY_RECORD_INSERT);
		boolean hasUpdateREcord = jsonObject.has(JSON_KEY_RECORD_UPDATE);
		boolean hasDeleteRecord = jsonObject.has(JSON_KEY_RECORD_DELETE);
		Log.d("PDFSync", "Epubselectionparser : bookmarks:  what is it  = " +hasInsertRecord + hasUpdateREcord+hasDeleteRecord);
		if (hasInsertRecord) {
			JSONArray jsonInsertArray = jsonObject.getJSONArray(JSON_KEY_RECORD_INSERT);
			int length = jsonInsertArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonInsertArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = PdfparseEpubBookmarkItem(recordObject,isOffLine,isUploadJob);
				epubSelectionInsertList.add(epubSelectionItem);
			}
		}
		if (hasUpdateREcord && !(jsonObject.optString(JSON_KEY_RECORD_UPDATE).equals("null"))) {
			JSONArray jsonUpdateArray = jsonObject.getJSONArray(JSON_KEY_RECORD_UPDATE);
			int length = jsonUpdateArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonUpdateArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = PdfparseEpubBookmarkItem(recordObject,isOffLine,isUploadJob);
				epubSelectionupdateList.add(epubSelectionItem);
			}
		}
		if (hasDeleteRecord && !(jsonObject.optString(JSON_KEY_RECORD_DELETE).equals("null"))) {
			JSONArray jsonDeleteArray = jsonObject.getJSONArray(JSON_KEY_RECORD_DELETE);
			int length = jsonDeleteArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject recordObject = jsonDeleteArray.getJSONObject(i);
				EpubSelectionItem epubSelectionItem = PdfparseEpubBookmarkItem(recordObject,isOffLine,isUploadJob);
				epubSelectionDeleteList.add(epubSelectionItem);
			}
		}
		updateDBForBookmarks(client,isOffLine);
	}

	/**
	 * Unlike the EPUB bookmark parser, it sets no opf id, range or display text. When
	 * bookmarkPageNumber is present, it overwrites the display number that offline mode copied
	 * from the title.
	 */
	private EpubSelectionItem PdfparseEpubBookmarkItem(JSONObject recordObject, boolean isOffLine, boolean isUploadJob) {
		EpubSelectionItem epubSelectionItem = new EpubSelectionItem();
		String serverID = recordObject.optString("serverId", FALL_BACK_STRING_VALUE);
		if (!serverID.equals(FALL_BACK_STRING_VALUE) && !serverID.equals("null")) {
			epubSelectionItem.setServerId(Integer.parseInt(serverID));
		}else{
			int serverId=recordObject.optInt("serverId", FALL_BACK_INT_VALUE);
			epubSelectionItem.setServerId(serverId==FALL_BACK_INT_VALUE?0:serverId);	
		}
		String selectionId = recordObject.optString("offlineId",FALL_BACK_STRING_VALUE);
		String createdDate = recordObject.optString("createdDate",FALL_BACK_STRING_VALUE);
		String damsId = recordObject.optString("damsId",FALL_BACK_STRING_VALUE);
		String selectionDisplayTitle = recordObject.optString("selectionTitle",FALL_BACK_STRING_VALUE);
		String page = recordObject.optString("bookmarkPageNumber", FALL_BACK_STRING_VALUE);
		epubSelectionItem.setStatus(1);
		epubSelectionItem.setUpdated(true);
		epubSelectionItem.setSelectionDisplayTitle(selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionDisplayTitle);
		if(!selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) && isOffLine)
		epubSelectionItem.setPageDisplayNo(selectionDisplayTitle.equals(FALL_BACK_STRING_VALUE) ? null : selectionDisplayTitle);
		epubSelectionItem.setBookId(damsId);
		epubSelectionItem.setSelectionType(EpubSelectionItem.SELECTION_TYPE_BOOKMARK);
		if(!isOffLine)
			createdDate = updateEpubSelectionCreationDate(createdDate);
		epubSelectionItem.setSelectionCreationDate(createdDate);
		if(!selectionId.equals(FALL_BACK_STRING_VALUE) && isOffLine)
			epubSelectionItem.setSelectionId(Integer.parseInt(selectionId));
		if (!page.equals(FALL_BACK_STRING_VALUE)) {
			try { 
				epubSelectionItem.setPage(Float.parseFloat(page));
				epubSelectionItem.setPageTag(page);
				epubSelectionItem.setPageDisplayNo(page);
			} catch (NumberFormatException e) {
				epubSelectionItem.setPage(Float.parseFloat(String.valueOf(0)));
			}
		}
		return epubSelectionItem;
	}


	/**
	 * Converts in either direction depending on the input. Text without a hyphen is read as a
	 * millisecond count and returned formatted as yyyy-MM-dd HH:mm:ss, while text with a hyphen is
	 * parsed in that pattern and returned as a millisecond count. The fallback text, unparseable
	 * dates and non-numeric counts all return the current time in milliseconds. Both directions
	 * use the device's default time zone.
	 */
	private String updateEpubSelectionCreationDate(String dateToBeChange) {
		Date date = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (!dateToBeChange.equalsIgnoreCase(FALL_BACK_STRING_VALUE)) {
				if (!dateToBeChange.contains("-")) {
					Long timestamp = Long.parseLong(dateToBeChange);
					Date date1 = new Date(timestamp);
					Log.d(TAG, "changeTimeStampToDate: unixDate" + date1);
					return simpleDateFormat.format(date1);
				} else {
					date = simpleDateFormat.parse(dateToBeChange);
				}
				
			} else {
				date = new Date();
			}
		} catch (ParseException e) {
			date = new Date();
			e.printStackTrace();
		} catch (NumberFormatException e) {
			date = new Date();
			e.printStackTrace();
		}
		return date.getTime() + "";
	}

	/**
	 * Parses yyyy-MM-dd in the default time zone and returns the epoch milliseconds of that local
	 * midnight as text. An unparseable string gives the current time instead.
	 */
	public String convertTotimestamp(String sDate1) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		try {
			date1 = formatter.parse(sDate1);
		} catch (ParseException e) {
			date1 = new Date();
			e.printStackTrace();
		}
		System.out.println("Convert to timestamp: " + date1.getTime());
		return date1.getTime()+"";
	}
/**
 * Parses the input with the first pattern and formats the result with the second. If parsing
 * fails, the input string is returned unchanged. parse reads from the start and ignores any text
 * after a match.
 */
public String convertToOtherformat(String strDate) {
		
		SimpleDateFormat df = new SimpleDateFormat("mm/dd/yyyy");
		   SimpleDateFormat df2 = new SimpleDateFormat("yyyy-mm-dd");
		   Date date = null;
		try {
			date = df.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		   strDate = date != null ? df2.format(date) : strDate;
		   return strDate;
	}
	/**
	 * The body is empty, so messages passed here, such as the login and account response text, are
	 * not written to any log.
	 */
	private void debug(String message){
	}

	/**
	 * Looks each inserted item up again with getEpubItemfromTableForSync, which supplies its
	 * stored selection id. Each found item gets page tag "dt" plus that id, e.g. id 15 gives dt15,
	 * and is written back with updateEpubSelection. Items the lookup cannot find are skipped.
	 */
	private void updatePageTagId(ServiceClient client, List<EpubSelectionItem> epubSelectionInsertList2) {
		Log.d(TAG, "updatePageTagId: " + epubSelectionInsertList2.size());
		for (int i = 0; epubSelectionInsertList2 != null && i < epubSelectionInsertList2.size(); i++) {
			EpubSelectionItem epubItem = epubSelectionInsertList2.get(i);
			epubItem = client.getEpubItemfromTableForSync(epubItem,epubItem.getSelectionType());
			if(epubItem != null){
				Log.d(TAG, "updatePageTagId: " + "adding dt " + epubItem.getSelectionId());
				epubItem.setPageTag("dt" + epubItem.getSelectionId());
				client.updateEpubSelection(epubItem);
			}
			
		}
	}
	/**
	 * Status 1 with a data object applies the configuration and returns true. Status 0 with a data
	 * object also applies it but returns false, the same result as a rejected response. Both cases
	 * need errorCode to be JSON null. The timestamp is computed but not stored anywhere.
	 */
	public boolean parsePrintConfiguration(String jsonRresponse, boolean isOffLine, ServiceClient client, String bookID) throws JSONException {
		boolean result = false;
		JSONObject jsonObject = new JSONObject(jsonRresponse);
		int status=jsonObject.optInt("status");
		String errorCode=jsonObject.optString("errorCode");
		String timeStamp=jsonObject.optString("timeStamp", FALL_BACK_STRING_VALUE);

		if(timeStamp.equals(FALL_BACK_STRING_VALUE)){
			try{
				timeStamp=Long.toString(jsonObject.optLong("timeStamp",FALL_BACK_INT_VALUE));
			}catch(Exception e){}
		}
		if(status==1 && errorCode.equals("null")){
			if(jsonObject.opt(JSON_KEY_DATA) instanceof JSONObject){
				JSONObject jsonObject1 = jsonObject.optJSONObject(JSON_KEY_DATA);
				Log.i("JSONParser", "parsePrintConfiguration=" + jsonObject1.toString());
				parsePrintConfigRecordsFromJsonArray(jsonObject1, isOffLine, client, bookID);
				result=true;
			}
		}  else if(status==0 && errorCode.equals("null")) {
			JSONObject jsonObject1 = jsonObject.optJSONObject(JSON_KEY_DATA);
			if(jsonObject1!=null)
			parsePrintConfigRecordsFromJsonArray(jsonObject1, isOffLine, client, bookID);
		}

		return result;
	}

	private void parsePrintConfigRecordsFromJsonArray(JSONObject jsonObject, boolean isOfflineMode, ServiceClient client, String bookID) {
		PrintConfigurationItem item=null;
		Log.i("JSONParser", "parsePrintConfigRecordsFromJsonArray bookId=" + bookID + "isOfflineMode=" + isOfflineMode);
		// Any stored configuration for the book is deleted before the new one is parsed. When
		// parsing returns null, the book is left with no configuration row. isOfflineMode is only
		// logged.
		PrintConfigurationItem cfgItem =client.getPrintDetail(bookID);
		if(cfgItem!=null) {
			System.out.println("json parser:item exist need to delete first");
			client.deleteDBpdfPrintStatus(cfgItem);
		}
			 item = parsePrintConfigurationItem(jsonObject,bookID);
		if (item != null) {
			client.addDBpdfPrintStatus(item);
		}else{
			Log.i("jsonparse","parsePrintConfigurationItem item null");
		}


	}

	/**
	 * Missing keys leave the fallback text in the source, position, page range type and page range
	 * fields, while both flags become false. Any exception returns null, so the caller adds
	 * nothing.
	 */
	private PrintConfigurationItem parsePrintConfigurationItem(JSONObject jsonObject, String bookMasterId) {
		try{
			PrintConfigurationItem printItem=new PrintConfigurationItem();
			printItem.setBookMasterId(bookMasterId);
			String printEnabled=jsonObject.optString("printEnabled",FALL_BACK_STRING_VALUE);
			if(checkTrueFalse(printEnabled,"TRUE"))
				printItem.setPrintEnabled(true);
			else
				printItem.setPrintEnabled(false);
			String watermark=jsonObject.optString("watermarkText",FALL_BACK_STRING_VALUE);
			// The watermark flag comes from the watermarkText value, compared with TRUE or 1 like
			// printEnabled.
			if(checkTrueFalse(watermark, "TRUE"))
				printItem.setShouldWatermark(true);
			else
				printItem.setShouldWatermark(false);
			String watermarkSource=jsonObject.optString("watermarkTextSource",FALL_BACK_STRING_VALUE);
			printItem.setWatermarkTextsource(watermarkSource);
			String watermarkPos=jsonObject.optString("watermarkTextPosition",FALL_BACK_STRING_VALUE);
			printItem.setWatermarkTextPosition(watermarkPos);
			String pageRangeType=jsonObject.optString("pageRangeType",FALL_BACK_STRING_VALUE);
			printItem.setPageRangeType(pageRangeType);
			String pageRange=jsonObject.optString("pageRange",FALL_BACK_STRING_VALUE);
			printItem.setPageRange(pageRange);
			return printItem;
		}catch(Exception e){
			Log.i("JSONParser", "" + e.getMessage());
			return null;
		}
	}


	/**
	 * Returns true when the value equals status ignoring case, or equals "1". E.g. "true", "TRUE"
	 * and "1" give true, while "0", "yes" and the fallback text give false.
	 */
	private boolean checkTrueFalse(String atrStatus,String status) {
		if((atrStatus.equalsIgnoreCase(status))||(atrStatus==status)||(atrStatus.equalsIgnoreCase("1"))||(atrStatus=="1")) {
			return true;
		}
		else {
			return false;
		}

	}
}
