/*
 * Lets the user log in to or out of Facebook, showing the state in the identity text and using one
 * button whose label and click action switch between login and logout. Login goes through
 * facebookHelper.authorize with this activity as dialog listener; onActivityResult hands the
 * result back to authorizeCallback, and onComplete records the login and fetches the user's name
 * through ListenerMe when it is not yet known. userName holds the literal "Not logged in" as its
 * logged-out sentinel, which getUserName, logout and onComplete all compare against. View updates
 * from callbacks go through updateIdentity, which runs them on the UI thread.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySMFacebook extends AbstractProviderActivity implements Facebook.DialogListener
{
	public TextView identity;
	public Button loginout;
	/**
	 * Sentinel for the logged-out state; getUserName compares against this exact text, and logout
	 * restores it.
	 */
	public String userName = "Not logged in";
	private FacebookHelper facebookHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sm_facebook);
		AbstractTab.commonActivityIntentSetup(this, null);

		App.instanceApp.setupBackgroundView(findViewById(R.id.page));

		identity = ((TextView)findViewById(R.id.identity));
		identity.setTextColor(App.instanceApp.getTitleColor());

		{
			TextView titleTextView = ((TextView)findViewById(R.id.title));
			titleTextView.setTextColor(App.instanceApp.getTitleColor());			
		}
		
		facebookHelper = new FacebookHelper();
		
		loginout = ((Button)findViewById(R.id.loginout));
		// The button starts in logout mode only if the helper already has a valid session, in
		// which case the stored name is reused.
		if (facebookHelper.isSessionValid())
		{
			setLogout();
			userName = facebookHelper.getUserName();
		}
		else
			setLogin();
		
		identity.setText(getUserName());
	}
	/**
	 * Each call replaces the button's click listener, so the button does whichever action its
	 * label shows.
	 */
	protected void setLogout()
	{
		LogHelper.debug(true, this, "setLogout");
		loginout.setText("Logout from Facebook");
		loginout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view)
			{
				logout();
			}
		});			
	}
	protected void setLogin()
	{
		LogHelper.debug(true, this, "setLogin");
		loginout.setText("Login to Facebook");
		loginout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				login();
			}
		});			
	}
	/**
	 * Turns userName into display text, e.g. "Guest" gives "Logged in as Guest"; the sentinel
	 * value gives "Not logged in".
	 */
	public String getUserName()
	{
		String temp = "Not logged in";
		if (!StringHelper.isSame(userName, "Not logged in"))
			temp = "Logged in as " + userName;
		
		return temp;
	}
	/**
	 * Both the text and the button mode are set on the UI thread; the button mode is re-read from
	 * the session each time, not taken from the caller.
	 */
	public void updateIdentity(final String value)
	{
		LogHelper.debug(true, this, "updateIdentity");
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				identity.setText(value);
				if (facebookHelper.isSessionValid())
					setLogout();
				else 
					setLogin();				
			}
		});
	}
	/**
	 * The button is made visible again, since onComplete may have hidden it, and the name is reset
	 * to the sentinel before the text is redrawn.
	 */
	public void logout()
	{
		LogHelper.debug(true, this, "logout");
		facebookHelper.logout(this);
		loginout.setVisibility(View.VISIBLE);
		setLogin();
		userName = "Not logged in";
		identity.setText(getUserName());
	}
	public void login()
	{
		LogHelper.debug(true, this, "login");
		facebookHelper.authorize(this, this);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{   
		super.onActivityResult(requestCode, resultCode, data);
		// facebookHelper is null after onDestroy, so a late result is ignored.
		if (facebookHelper != null)
			facebookHelper.authorizeCallback(requestCode, resultCode, data);
	}
	public void onComplete(Bundle values) 
	{
		LogHelper.debug(true, this, "onComplete");
		facebookHelper.doLogin();
		// The name is fetched only when unknown; the identity shown on the next line still uses
		// the old name until ListenerMe completes and updates it.
		if (StringHelper.isEmpty(userName) || StringHelper.isSame(userName, "Not logged in"))
			facebookHelper.getMe(new ListenerMe());
		updateIdentity(getUserName());
		// The button is hidden when the login did not yield a valid session.
		loginout.setVisibility(facebookHelper.isSessionValid() ? View.VISIBLE : View.INVISIBLE);
	}
	public void onFacebookError(FacebookError e)
	{
		LogHelper.debug(true, this, "onFacebookError", "called", "message=", e.getMessage());
		updateIdentity("Error: " + e.getMessage());
	}
	public void onError(DialogError e)
	{
		LogHelper.debug(true, this, "onError", "called", "message=", e.getMessage());
		updateIdentity("Error: " + e.getMessage());
	}
	/**
	 * A cancelled dialog clears the session but leaves the identity text as it was.
	 */
	public void onCancel() 
	{
		LogHelper.debug(true, this, "onCancel", "called");
		facebookHelper.clearSession();
	}
	@Override
	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		facebookHelper = null;
		identity = null;
		loginout = null;
		
		System.gc();
		super.onDestroy();
	}
	@Override
	public void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
		// Finishes whenever a navigate-to-tab request is pending.
		if (AbstractTab.hasNavigateToTab())
			finish();
	}

	/**
	 * Reads only the "name" field of the response and stores it both here and in facebookHelper,
	 * which onCreate reads on the next visit; any parse or request error is logged and the
	 * identity text is left unchanged.
	 */
	public class ListenerMe extends FacebookRequestListenerBase 
	{
		public void onComplete(final String response)
		{
			LogHelper.debug(true, this, "ListenerMe.onComplete");
			try 
			{
				LogHelper.debug(true, this, "response=", response);
				JSONObject json = Util.parseJson(response);
				if (json.has("name"))
				{
					userName = StringHelper.unnulled(json.getString("name"));
					
					facebookHelper.setUserName(userName);
					
					updateIdentity(getUserName());
				}
			} 
			catch (JSONException e) 
			{
    			LogHelper.error(true, this, "x=", e);
			} 
			catch (FacebookError e) 
			{
    			LogHelper.error(true, this, "x=", e);
			}
	        catch (Exception e)
	        {
    			LogHelper.error(true, this, "x=", e);
	        }
		}
	}
}
