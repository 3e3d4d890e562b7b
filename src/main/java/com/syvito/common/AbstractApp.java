package com.syvito.common;

import com.syvito.helper.StringHelper;

/** this provides access to the app element in the database */
public class AbstractApp extends ItemJSON
{
	
	public static AbstractApp instance;
	
	/**
	 * Only the first instance is stored in AbstractApp.instance; a later construction logs an
	 * error and stays unregistered, though the object is still built.
	 */
	public AbstractApp() {
		if (instance != null) {
			System.err.println("AbstractApp: serious error - bundle has already been created");
			return;
		}
		
		instance = this;
	}
	
	/**
	 * Return the destinationCreated
	 */

	public String getDestinationCreated ()
	{
		return getString("created","");
	}

	/**
	 * Return the destinationID
	 */
	public String getDestinationID()
	{
		return getString("destinationID","");
	}

	public boolean isDestinationID(String _destinationID) {
		return StringHelper.isSame(getDestinationID(), _destinationID);
	}
	
	/**
	 * Return the title
	 */

	public String getDestinationTitle ()
	{
		// Falls back to "Discover Anywhere" when the element has no destination_title.
		return getString("destination_title","Discover Anywhere");
	}

	/**
	 * Return the downloadURL
	 */
	public String getDownloadURL ()
	{
		return getString("downloadURL",null);
	}

	/**
	 * Return the db_variant
	 */
	public int db_variant ()
	{
		return getInt("db_variant",0);
	}




}
