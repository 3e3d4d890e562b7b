/*
 * Polls a breaking-news feed and shows each new entry to the user once. One shared instance is
 * created lazily, and the first instance call that passes an Activity starts polling on that
 * activity's UI thread. startFeed either reschedules itself after 15 seconds or runs a
 * FeedItem.FeedTask with this provider as its FeedTaskInterface, whose callbacks build CCFeedItem
 * objects and deliver the list to feedTaskFeedUpdated, which stores it, broadcasts a change and
 * reschedules. showBreakingNews turns items whose GUIDs are not in the seen set into dialogs and
 * toasts, then saves them to the Session so they are not shown again.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.FeedItem;
import com.syvito.android.Session;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CCBreakingProvider implements FeedItem.FeedTaskInterface
{
    /**
     * Shared by all callers; started makes sure polling is launched at most once.
     */
    private static CCBreakingProvider instance = null;
    private static boolean started = false;
    /**
     * Latest feed items in FeedItem.ItemComparitor order; the list is cleared and refilled in
     * place, so callers holding getItems() see updates.
     */
    private ArrayList<CCFeedItem> items = new ArrayList<CCFeedItem>();
    /**
     * GUIDs already shown, read from and written to the Session key "seens" as one string joined
     * with "@@".
     */
    private Set<String> seens = new HashSet<String>();
    /**
     * Time in ms of the last finished update; starting at 0 lets the first tick fetch.
     */
    private long lastCheck = 0L;
    private Session session = null;
    private String feed_url = null;

    private CCBreakingProvider()
    {
        session = new Session(DAB.context,"CCBreakingProvider");
        feed_url = App.instanceApp.breakingFeedURL();
        if (StringHelper.isNotEmpty(session.getString("seens","")))
            for (String x : StringHelper.unnulled(session.getString("seens","")).split("@@"))
                this.seens.add(x);
    }
    
    public static CCBreakingProvider instance()
    {
        return CCBreakingProvider.instance(null);
    }

    /**
     * Without an Activity this only returns the instance; polling starts on the first call with a
     * non-null Activity, posted to its UI thread so the first Handler made in _schedule is created
     * there.
     */
    public static CCBreakingProvider instance(Activity _activity)
    {
        if (instance == null)
            instance = new CCBreakingProvider();
        if (!started && _activity != null)
        {
            started = true;
            _activity.runOnUiThread(new Runnable(){public void run() { instance.startFeed(); }});
        }
        return instance;
    }

    public ArrayList<CCFeedItem> getItems()
    {
        return this.items;
    }

    /**
     * Fetches only when a URL is set, the screen is on and at least 55 s have passed since
     * lastCheck; otherwise it checks again in 15 s. After an update, ticks at 15, 30 and 45 s skip
     * and the one at 60 s fetches. An empty URL ends polling, since that branch does not
     * reschedule.
     */
    private void startFeed()
    {
        if (StringHelper.isEmpty(feed_url))
            LogHelper.error(true,this,"CCBreakingProvider.FeedTask._startFeed","feed_url is NULL - finished");
        else if (!ActivityTopList.isScreenOn())
            this._schedule();
        else if (System.currentTimeMillis() - this.lastCheck < (55L * 1000L))
            this._schedule();
        else
            try
            {
                new FeedItem.FeedTask(this).execute(feed_url);
            }
            catch(Error x)
            {
                LogHelper.error(true,this,"unexpected exception - VERY SERIOUS","x=",x);
            }

    }

    // FeedTaskInterface //

    public FeedItem feedTaskNewFeedItem(Item _item)
    {
        return new CCFeedItem(_item);
    }

    /**
     * Sorts first so FeedItem.isSame compares both lists in one order; only a change clears and
     * refills items, posts "CCBreakingUpdated" and notifies data listeners, while lastCheck and
     * the next tick are set either way.
     */
    public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
    {
        Collections.sort(_items,new FeedItem.ItemComparitor());
        if (FeedItem.isSame(_items,this.items))
            LogHelper.debug(true,this,"feed is unchanged");
        else
        {
            LogHelper.debug(true,this,"feed is CHANGED");

            this.items.clear();
            for (FeedItem x : _items)
                this.items.add((CCFeedItem)x);
            LogHelper.debug(true,this,"BREAKING ITEMS",this.items);
            PostHelper.post(null,"CCBreakingUpdated");
            AbstractDAB.instance.notifyDataChangedListeners();
        }
        this.lastCheck = System.currentTimeMillis();
        this._schedule();
    }

    /**
     * Each call makes a new Handler on the current thread's looper and sends one message that
     * calls startFeed after 15 s.
     */
    private void _schedule()
    {
        (new Handler(){public void handleMessage(Message x){startFeed();}}).sendEmptyMessageDelayed(0,(15L*1000L));
    }

    // shows dialogs and toasts for items not seen yet, then remembers them as seen
    public void showBreakingNews(final Activity _activity)
    {
        // Only a running AbstractProviderActivity shows anything; any other caller returns without
        // marking items seen.
        if (!(_activity instanceof AbstractProviderActivity))
            return;
        if (!((AbstractProviderActivity)_activity).isRunning())
            return;

        if (getNotifications())
            for (final CCFeedItem fitem : items)
            {
                final String guid = StringHelper.unnulled(fitem.getGUID());
                // All three loops key on the same GUID and test the same seens set, which only the
                // last loop updates, so dialogs and toasts cover the same items.
                if (seens.contains(guid))
                    continue;
                AlertDialog alertDialog = new AlertDialog.Builder(_activity).create();
                alertDialog.setTitle("News Alert");
                alertDialog.setMessage(fitem.getTitle());
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {}});
                // The View button is added only when the item has content; it hands the item to
                // ActivityCCBreaking before starting that activity.
                if (StringHelper.isNotEmpty(fitem.getContent()))
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"View",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {
                        ActivityCCBreaking.setItem(fitem);
                        Intent intent = new Intent();
                        intent.setClass(_activity,ActivityCCBreaking.class);
                        _activity.startActivity(intent);
                    }});
                alertDialog.show();
            }

        if (getAlerts())
            for (CCFeedItem fitem : items)
            {
                final String guid = StringHelper.unnulled(fitem.getGUID());
                if (seens.contains(guid))
                    continue;
                Toast.makeText(DAB.context,StringHelper.unnulled(fitem.getTitle() + "/" + fitem.getGUID()),Toast.LENGTH_LONG).show();
            }

        // Items are marked seen even when notifications and alerts are both off, so turning them
        // on later does not replay old news.
        boolean modified = false;
        for (CCFeedItem fitem : items)
        {
            final String guid = StringHelper.unnulled(fitem.getGUID());
            if (seens.contains(guid))
                continue;
            modified = true;
            seens.add(guid);
        }
        // The Session is written only when at least one new GUID was added.
        if (modified)
        {
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(seens);
            session.set("seens",StringHelper.join(list,"@@"));
        }
    }

    /**
     * Both settings default to true when never set.
     */
    public boolean getNotifications()
    {
        return session.getBoolean("notifications",true);
    }

    public void setNotifications(boolean _value)
    {
        session.set("notifications",_value);
    }
    
    public boolean getAlerts()
    {
        return session.getBoolean("alerts",true);
    }

    public void setAlerts(boolean _value)
    {
        session.set("alerts",_value);
    }
}
