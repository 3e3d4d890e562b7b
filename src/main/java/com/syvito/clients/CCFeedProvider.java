/*
 * Keeps one shared provider that polls an article feed, rebuilds a sorted item list and an ordered
 * category list whenever the feed content changes, and then announces the change. The first
 * instance call that supplies an activity starts polling on the UI thread through _startFeed,
 * which runs a FeedItem.FeedTask. That task calls feedTaskNewFeedItem for each parsed entry and
 * feedTaskFeedUpdated with the full list. Each update, and each skipped pass, ends in _schedule,
 * which posts a delayed message that calls _startFeed again. The loop stops when the feed URL is
 * empty or starting the task throws an Error.
 */
package com.syvito.clients;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class CCFeedProvider implements FeedItem.FeedTaskInterface
{
    // STATIC
    private static CCFeedProvider instance;
    public static CCFeedProvider instance() { return(instance(null)); }
    /**
     * Creates the singleton on first use and starts polling at most once, on the first call with a
     * non-null activity; calls with null only return the instance. The static started flag is set
     * before the runnable is queued, so a second call cannot start a second polling loop.
     */
    public static CCFeedProvider instance(Activity _activity)
    {
        if(instance==null) { instance=new CCFeedProvider(); }
        if(!started && _activity!=null)
        {
            started=true;
            _activity.runOnUiThread(new Runnable()
            {
                public void run() { instance._startFeed(); }
            });
        }
        return(instance);
    }
    private static boolean started=false;

    // ITEMS/CATEGORIES
    private ArrayList<CCFeedItem> items=new ArrayList<CCFeedItem>();
    private ArrayList<String> categories=new ArrayList<String>();
    public ArrayList<CCFeedItem> getItems() { return(items); }
    public ArrayList<String> getCategories() { return(categories); }

    // VARS
    private long lastCheck=0;
    private Session session;
    private Timer        timer          = new Timer();
    private String       feed_url;
    
    // CONSTRUCTOR
    private CCFeedProvider()
    {
        session=new Session(DAB.context,"CCFeedProvider");
        feed_url = App.instanceApp.articleFeedURL();
    }

    private void _startFeed()
    {
        if(StringHelper.isEmpty(feed_url))
        {
            LogHelper.error(true,this,"CCFeedProvider.FeedTask._startFeed","feed_url is NULL - finished");
            return;
        }
        // With the screen off, or less than 55000 ms after the last completed update, the pass
        // only re-checks 15 s later. For example, after an update at t=0 the passes at 15, 30 and
        // 45 s are skipped and the pass at 60 s fetches.
        if(!ActivityTopList.isScreenOn()) { _schedule(); return; }
        if(System.currentTimeMillis()-lastCheck<55000) { _schedule(); return; }
        // Only Error is caught here; exceptions from starting the task are not handled, and
        // neither branch reschedules.
        try
        {
            new FeedItem.FeedTask(this).execute(feed_url);
        }
        catch(Error x)
        {
            LogHelper.error(true,this,"unexpected exception - VERY SERIOUS","x=",x);
        }
    }
    /**
     * Called by the task for each parsed entry; feedTaskFeedUpdated casts every element back to
     * CCFeedItem, so this must keep returning that type.
     */
    public FeedItem feedTaskNewFeedItem(Item _fromFeedParser) { return(new CCFeedItem(_fromFeedParser)); }
    public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
    {
        // Sorting before the comparison lets isSame see both lists in the same canonical order,
        // because items was stored already sorted.
        Collections.sort(_items, new FeedItem.ItemComparitor());
        if(FeedItem.isSame(_items,items)) { LogHelper.debug(true,this,"feed is unchanged"); }
        else
        {
            LogHelper.debug(true,this,"feed is CHANGED");
            // The items list object is refilled in place, so a list obtained earlier from getItems
            // shows the new contents, whereas categories is replaced by a new list below.
            items.clear();
            for(FeedItem f:_items) { items.add((CCFeedItem)f); }
            ArrayList<String>  categories_temp=new ArrayList<String>();
            ArrayList<Integer> categories_order=new ArrayList<Integer>();
            for(CCFeedItem i:items)
            {
                String c1=i.getCategory();
                int    c2=i.getCategoryIndex();
                if(!categories_temp.contains(c1))
                {
                    // The sort key packs the category's index and its first-seen position as
                    // 1000*index+position, and i%1000 recovers the position after sorting.
                    // Example: A (index 2), B (index 1), C (index 1) give 2000, 1001, 1002, which
                    // sort to 1001, 1002, 2000, so the order is B, C, A. The decoding holds while
                    // there are fewer than 1000 distinct categories.
                    categories_order.add(new Integer(1000*c2+categories_temp.size()));
                    categories_temp.add(c1);
                }
            }
            Collections.sort(categories_order);
            categories=new ArrayList<String>(categories_temp.size());
            for(int i:categories_order) { categories.add(categories_temp.get(i%1000)); }
            // Listeners are notified only after both items and categories have been rebuilt.
            PostHelper.post(null,"CCFeedUpdated");
            AbstractDAB.instance.notifyDataChangedListeners();
        }
        // The check time is stored even when the feed is unchanged, which starts the 55 s wait in
        // _startFeed.
        lastCheck=System.currentTimeMillis();
        _schedule();
    }
    private void _schedule()
    {
        // The no-argument Handler is bound to the looper of the thread calling _schedule, so
        // _startFeed runs again on that thread.
        Handler handler=new Handler()
        {
            public void handleMessage(Message msg)
            {
                _startFeed();
                return;
            }
        };
        handler.sendEmptyMessageDelayed(0,15000);
    }
    
}
