/*
 * Wraps a parsed feed entry as an AbstractItem and downloads feeds in the background. FeedTask
 * opens the first URL it is given, parses it, asks its FeedTaskInterface to turn each parsed Item
 * into a FeedItem, and hands the list back through feedTaskFeedUpdated on the UI thread. Title and
 * summary are cleaned once and cached, while fields a feed entry lacks, such as GUID, image and
 * location, return null. ItemComparitor sorts newest first with a title tie-break, isSame compares
 * two lists by title, and dump prints an element tree to standard error.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvito.common.AbstractItem;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.Attributes;

public class FeedItem implements AbstractItem
{
//++ AbstractItem
    private String title = null, summary = null;
    public String getTitle()
    {
    	if ( title == null ) {
			title = item.getTitle();
			title = StringHelper.h2u(title);
			title = StringHelper.strip(title);
		}
    	return title;
    }
    /**
     * The description is made non-null, stripped of anything between angle brackets and of leading
     * whitespace, then passed through h2u and strip; for example "  <p>Hi</p>" becomes "Hi" before
     * those last two steps.
     */
    public String getSummary()
    {
		if ( summary == null ) {
			summary = item.getDescription();
			summary = StringHelper.unnulled(summary);
			summary = summary.replaceAll("<[^>]*>","");
			summary = summary.replaceAll("^\\s*","");
			summary = StringHelper.h2u(summary);
			summary = StringHelper.strip(summary);
		}
		return summary;
	}
	public String getContent()
	{
		return item.getDescription();
	}
	public String getGUID()
	{
		return null;
	}
	public String getURL()
	{
		return item.getLink();
	}
	public Object getImageBitmap()
	{
		return null;
	}
	public LL getLL()
	{
		return null;
	}
	
	private String iurl = null;
	/**
	 * iurl caches the icon element's content, with "" meaning no icon, so the element lookup runs
	 * only once; the bitmap itself is requested from ImageManager on every call.
	 */
	public Bitmap getIconBitmap()
	{
		if ( iurl == null ) {
			iurl = "";
			Element igel = item.getElement("icon");
			if ( igel != null )
				iurl = StringHelper.unnulled(igel.getContent());
		}
		return StringHelper.isEmpty(iurl) ? null : ImageManager.getImageBitmapForURL(iurl);
	}
	
	public String getDistanceToUserAsString()
	{
		return null;
	}
	
	/**
	 * Only the keys content, summary, title and url are mapped. A mapped key returns its value
	 * even when that value is null, and any other key returns _otherwise.
	 */
	public String getString(final String _key, final String _otherwise)
	{
		if ( StringHelper.isSame(_key,"content") )
			return getContent();
		if ( StringHelper.isSame(_key,"summary") )
			return getSummary();
		if ( StringHelper.isSame(_key,"title") )
			return getTitle();
		if ( StringHelper.isSame(_key,"url") )
			return getURL();
		
		return _otherwise;
	}
//-- AbstractItem
    
    public Item item;
    
    public FeedItem(final Item _item)
    {
    	super();
   		item = _item;
    }
 
    public static class ItemComparitor implements java.util.Comparator
    {
        public boolean equals(final Object _a)
        {
            return this == _a;
        }
 
        /**
         * Later published dates sort first because the date comparison is negated. When either
         * date is missing or the dates are equal, the titles decide, compared case-insensitively,
         * so "apple" precedes "Banana".
         */
        public int compare(final Object _l, final Object _r)
        {
            FeedItem li = (FeedItem)_l;
            FeedItem ri = (FeedItem)_r;
 
            // compare dates
 
            Date ld = li.getPublished();
            Date rd = ri.getPublished();
            int res;
            
            if ( ld != null && rd != null ) {
            	res = -ld.compareTo(rd);
            	if ( res != 0 )
            		return res;
            }
            
            res =
                StringHelper.unnulled(li.getTitle()).
                    toLowerCase().
                    compareTo(StringHelper.unnulled(ri.getTitle()).toLowerCase());
     
            if ( res != 0 )
                return res;

            return 0;
        }
    }

 	public Date getPublished()
    {
        return item.getPubDate();
    }

	static public interface FeedTaskInterface
	{
	    public FeedItem feedTaskNewFeedItem(final Item _item);
	    public void feedTaskFeedUpdated(final ArrayList<FeedItem> _nitems);
	}
	
	// AsyncTask<Params, Progress, Result>
	public static class FeedTask extends AsyncTask<String,String,ArrayList<FeedItem>>
	{
	    FeedTaskInterface feedTaskListener;
	    
		public FeedTask(final FeedTaskInterface _fti)
		{
		    super();
		    
		    feedTaskListener = _fti;
		}
		
		/**
		 * Only the first URL is read. Any failure while connecting or parsing is logged and the
		 * items gathered so far are returned, so the result may be empty and is null only when no
		 * URL is given.
		 */
		protected synchronized ArrayList<FeedItem> doInBackground(String... _urls)
		{
			if ( _urls.length == 0 )
				return null;
			
			ArrayList<FeedItem> nitems = new ArrayList<FeedItem>();
			InputStream urlfis = null;
			try {
				URL url = new URL(_urls[0]);
				
				urlfis = url.openConnection().getInputStream();
				
				LogHelper.debug(true, true, "FeedProvider.FeedTask.doInBackground", "loading", "url=", url);

				for( Item fiitem : FeedParserFactory.newParser().parse(urlfis).getItemList() ) 
		    	{
		    	    // The listener builds each FeedItem, so it can return a subclass.
		    	    FeedItem newi = feedTaskListener.feedTaskNewFeedItem(fiitem);
		    	    nitems.add(newi);
		    	}
		    
		    }
		    catch( Throwable t ) {
		    	LogHelper.error(true, true, "FeedProvider.FeedTask.doInBackground", "caught exception", t);
		    }
		    finally {
		    	if ( urlfis != null )
		    		try { urlfis.close(); } catch( Throwable t ) { }
		    }
		    
		    LogHelper.debug(true, true, "FeedProvider.FeedTask.doInBackground", "finished");
		    
		    return nitems;
		}
		
		protected void onProgressUpdate(String... progress) {
	    }
		
		/**
		 * Runs on the UI thread with the list from doInBackground.
		 */
		protected void onPostExecute(ArrayList<FeedItem> _nitems)
		{
			feedTaskListener.feedTaskFeedUpdated(_nitems);
		}
	}
 
 	/**
 	 * Two null lists match. Otherwise the lists match only when they have the same size and equal
 	 * titles in the same order, so [A, B] and [B, A] differ.
 	 */
 	public static boolean isSame(final ArrayList<? extends FeedItem> _oitems, final ArrayList<? extends FeedItem> _nitems)
 	{
 		if ( _oitems == null )
 			return _nitems == null;
 		if ( _nitems == null )
   			return false;
 		
 		int sz = _nitems.size();
 		
 		if ( sz != _oitems.size() )
   			return false;
 		
 		FeedItem nitem, oitem;
 		
 		for( int i = 0 ; i < _oitems.size(); i++ )
 		{
 			nitem = _nitems.get(i);
 			oitem = _oitems.get(i);
 			
 			if ( !StringHelper.isSame(nitem.getTitle(), oitem.getTitle()) )
   				return false;
 		}
 		
 		return true;
 	}
	
    /**
     * Recursively prints an element's name, content and attributes, indenting two spaces per
     * level, then dumps each child element one level deeper.
     */
    public void dump(final Element e, final int _level)
    {
    	final Attributes attrs = e.getAttributes();
    	String indent = "";

    	for( int i = 0; i < _level; i++ )
    		indent += "  ";
    	
    	System.err.println(indent + "====");
    	System.err.println(indent + "name: " + e.getName());
    	System.err.println(indent + "value: " + e.getContent());
    	System.err.println(indent + "#attrs: " + attrs.getLength());

    	for( int i = 0; i < attrs.getLength(); i++ )
    		System.err.println(indent + "- " + attrs.getLocalName(i) + "/" + attrs.getQName(i) + "=" + attrs.getValue(i));
    	
    	Set eks = e.getElementKeys();
    	System.err.println(indent + "#children: " + eks.size());

    	for( Iterator i = eks.iterator(); i.hasNext(); )
    		dump(e.getElement((String)i.next()), _level+1);
    }

}
