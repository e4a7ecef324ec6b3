package com.zendanor.client.android.bsa.dao;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;

/**
 * Returns the storage for accessing the data. Returns the storage of type
 * {@link SqliteStorageImpl}
 * 
 */
public class StorageFactory 
{

	/**
	 * Created on the first getStorage call and then reused for the life of the factory.
	 */
	private Storage storage;
	private Context context;
	private static StorageFactory factory;

	/**
	 * Constructor for creating the storage factory instance.
	 * @param context Context to be used for preparing the storage
	 */
	private StorageFactory(Context context)
	{
		super();
		this.context = context;
	}
	
	/**
	 * Updates the context
	 * @param context Android context
	 */
	public void updateContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the singleton instance of StorageFactory
	 * @param context Context for initialising
	 * @return instance of {@link StorageFactory}
	 */
	public static StorageFactory getInstance(Context context)
	{
		// The first caller's context builds the factory; later calls only swap in the newer
		// context.
		if (factory == null)
		{
			factory = new StorageFactory(context);
		}
		else
		{
			factory.updateContext(context);	
		}
		return factory;
	}

	/**
	 * Storage implementation used to access the data.
	 * Returns the storage of type {@link SqliteStorageImpl}. 
	 * If storage is null, creates the {@link SqliteStorageImpl} with current context.
	 * @return Instance of {@link Storage}, or null when it could not be created.
	 */
	public Storage getStorage() 
	{
		if (storage == null )
		{
			try
			{
				// Built once from the context current at this call; later updateContext calls do
				// not rebuild it.
				storage = new SqliteStorageImpl(context.getContentResolver(),context);
			}
			catch(Exception ex)
			{
				// On failure storage stays null and null is returned; the next call tries again.
				System.out.println("MigrationCrash getstorage  = "+ex.getMessage());
			}
		}
		return storage;
	}

}
