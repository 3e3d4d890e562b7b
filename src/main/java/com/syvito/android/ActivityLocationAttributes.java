/*
 * Shows the current tab's location as a title plus one block of read-only text: address with
 * distance, then any phone, web, menu, booking and PDF entries. onCreate reads the location from
 * AbstractTab's current tab, builds the text section by section in a StringBuffer and leaves out
 * each empty field. A provider helper is made before super.onCreate when none exists, and the
 * banner holder follows the activity's create, resume and destroy. Tapping the text opens the
 * options menu.
 */
package com.syvito.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.provider.ProviderHelper;

/**
 * This is a very simple implementation of the location detail activity
 * It sets all text as a mono (non-editing) TextView 
 *
 */
public class ActivityLocationAttributes extends AbstractProviderActivity implements View.OnClickListener {
    boolean                  IS_DEBUG    = true;             
    private BannerAdHolder   bannerAdHolder = new BannerAdHolder();
    
    
  //=========================================================================================    
  // Class Interface
  //=========================================================================================    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // build it if not there already ..
		DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        // Created before super.onCreate so it is already in place while the superclass sets up.
        if(providerHelper == null) {
        	providerHelper = new ProviderHelper(3);
        	providerHelper.onCreate();
        }
		super.onCreate(savedInstanceState);
        
		// load layout. 
		setContentView(R.layout.location_attr);    
        bannerAdHolder.onCreate(this);

		// get location 
        AbstractTab tab = AbstractTab.getCurrentTab();
        // Each missing piece (tab, location, then either TextView) is logged and ends setup,
        // leaving the layout with no text; the order means later views are not touched.
        if(tab == null) {
    		LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
    		return;
        }
        Location location = tab.getLocation();
        if(location == null) {
    		LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "location=", location);
    		return;
        }
        TextView textview = (TextView)this.findViewById(R.id.attrTextView);
        if(textview == null) {
    		LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "textview=", textview, "R.id.attrTextView=", R.id.attrTextView);
    		return;
        }

        TextView title = (TextView)this.findViewById(R.id.title);
        if(title == null) {
    		LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "title=", textview, "R.id.title=", R.id.title);
    		return;
        }

		// Each section is a label line, its value and a blank line, e.g. phone "123" becomes
		// "Phone:\n123\n\n".
		StringBuffer sb = new StringBuffer();
		
		// Address parts are joined with "\n" so the address spans several lines; without an
		// address the distance line is left out too.
		String addressLong = location.getAddressLong("\n"); 
		if(StringHelper.isNotEmpty(addressLong)) {
			// NSH extension the region
			if(App.isDestination_nshawaii() == true) {
				Theme region = null;
				for(Theme theme : location.getThemes()) {
					if(theme != null && theme.isRegion()) {
						region = theme;
						break;
					}
				}
				if(region != null) {
					sb.append("Address:\n"+addressLong+"\n"+region.getTitle()+"\n"+location.getDistanceToUserAsString()+"\n\n");
				} else {
					sb.append("Address:\n"+addressLong+"\n"+location.getDistanceToUserAsString()+"\n\n");
				}
				
			} else {
				sb.append("Address:\n"+addressLong+"\n"+location.getDistanceToUserAsString()+"\n\n");
			}
		}

		// The remaining fields follow in a fixed order (phone, web, menu, booking, PDF) and show
		// the raw value as text.
		String phone = location.getPhone();
		if(StringHelper.isNotEmpty(phone)) {
			sb.append("Phone:\n"+phone+"\n\n");
		}

		String url = location.getURL();
		if(StringHelper.isNotEmpty(url)) {
			sb.append("Web:\n"+url+"\n\n");
		}
		String menuURL = location.getMenuURL();
		if(StringHelper.isNotEmpty(menuURL)) {
			sb.append("Menu:\n"+menuURL+"\n\n");
		}
		String bookurl = location.getBookingURL();
		if(StringHelper.isNotEmpty(bookurl)) {
			sb.append("Booking:\n"+bookurl+"\n\n");
		}
		String pdfurl = location.getPDFURL();
		if(StringHelper.isNotEmpty(pdfurl)) {
			sb.append("PDF:\n"+pdfurl+"\n\n");
		}
		
		// If every field is empty the text stays blank while the title is still set.
		textview.setText(sb);
		title.setText(location.getTitle());
		
        App.instanceApp.setupBackgroundView(this.findViewById(R.id.page_location_detail));
        // Title and body share the app's title colour so they match the background set above.
        title.setTextColor(App.instanceApp.getTitleColor());
        textview.setTextColor(App.instanceApp.getTitleColor());
        
        // Clicks go to onClick, which opens the options menu.
        textview.setOnClickListener(this);

	} // onCreate()
	@Override 
	public void onResume() { 
		super.onResume();
		bannerAdHolder.onResume(this);
	}
	@Override 
	protected void onDestroy() { 
		LogHelper.debug(true, this, "onDestroy", "called"); 
		bannerAdHolder.onDestroy(this); 
        System.gc();
		super.onDestroy(); 
	} // onDestroy()

//=========================================================================================    
// Callbacks
//=========================================================================================    
	@Override 
	public void onClick(View _v) {
		LogHelper.debug(true, this, "onClick", "called");
		openOptionsMenu();
	}

} // class ActivityLocationAttributes
