/*
 * Tab for the news feed that will not open until a category has been set. startActivity shows a
 * wait dialog while category is null and starts ActivityCCFeed once it is not. It also holds a
 * CCFeedItem through plain accessors for other code to share.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabCCFeed extends AbstractTab 
	{
	public static final String TAB_ID = "CCFeed";
	
	
	public TabCCFeed(JSONObject tabd) 
		{
		super(tabd,R.drawable.top_html);
		}

	
	protected TabCCFeed(JSONObject tabd, int _iconID) 
		{
		super(tabd,_iconID);
		}
	
	

	
	@Override
	public boolean isOK() {return true;}
	
	public boolean needsDB() {return false;}
	
	/**
	 * The feed category; null until the articles are loaded.
	 */
	private String category = null;

	/**
	 * Retrieve the category
	 * @return A String with the category
	 */
	public String getCategory() 
		{
		return this.category;
		}
	
	
	/**
	 * Set the category 
	 * @param _category
	 */
	public void setCategory(String _category) {
		this.category = _category;
	}
	
	
	/**
	 * Only stored and returned here; startActivity does not read it.
	 */
	CCFeedItem item = null;
	
	public void setFeedItem(CCFeedItem _item) {
		this.item = _item;
		}

	
	public CCFeedItem getFeedItem() {
		return this.item;
		}
	

	@Override
	public void startActivity(final Activity _a) 
		{
		// While no category is set, explains the delay and returns without launching or changing
		// the current tab.
		if (category == null)
			{
			final AlertDialog dialog = new AlertDialog.Builder(_a).create();
			dialog.setTitle("Articles Loading");
			dialog.setMessage("Your news articles are not loaded yet ... please wait a few seconds. If this takes a long period of time, make sure you are not having network issues.");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			    // Empty handler; the dialog closes itself when the button is pressed.
			    public void onClick(DialogInterface dialog, int which) {
					}
			});
			dialog.show();
			return;
			}
		
		Intent intent = new Intent();
		intent.setClass(_a, ActivityCCFeed.class);
		_a.startActivity(intent);
		makeCurrentTab();
		return; 
		}
	}
