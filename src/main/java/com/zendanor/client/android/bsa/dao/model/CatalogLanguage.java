package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * Creates language object which stores languages of particular books
 * 
 *
 */

public class CatalogLanguage implements Serializable 
{

	/**
	 * Changing this value breaks deserializing instances written with the old one.
	 */
	private static final long serialVersionUID = -7409941897497005995l;

	/**
	 * Request codes 1 to 4; each constant must keep a distinct value.
	 */
	public static final int REQ_TYPE_INSERT = 1;
	
	public static final int REQ_TYPE_UPDATE = 2;
	
	public static final int REQ_TYPE_DELETE = 3;
	
	public static final int REQ_TYPE_DELETE_ALL = 4;
	
	private String bookId;
	
	private String languages;
	
	/**
	 * Leaves bookId and languages null until the setters are called.
	 */
	public CatalogLanguage() 
	{
	}
	
	/**
	 * Constructs a CatalogLanguage
	 * @param bookId  book id
	 * @param langCode language code
	 */
	public CatalogLanguage(String bookId, String langCode) 
	{
		super();
		this.bookId = bookId;
		this.languages = langCode;
	}
	
	/**
	 * Return the bookId
	 * @return 
	 */
	public String getBookId() 
	{
		return bookId;
	}
	
	/**
	 * set bookId
	 */
	
	public void setBookId(String bookId) 
	{
		this.bookId = bookId;
	}
	

	/**
	 * Return the language code
	 * @return 
	 */
	public String getSupportLanguages() 
	{
		return languages;
	}
	
	/**
	 * set language code
	 */
	
	public void setSupportLanguages(String languages) 
	{
		this.languages = languages;
	}

}
