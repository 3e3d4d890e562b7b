/*
 * Shows one article from a TabCCFeed tab in a WebView. It first shows a loading placeholder built
 * from the tab's feed item, then the full article fetched from that item's content URL. onCreate
 * takes the item from the current tab, binds the layout and starts a FeedItem.FeedTask, whose
 * callbacks feedTaskNewFeedItem and feedTaskFeedUpdated store the first result in contentFeedItem
 * and re-render. _updateUI picks how much of the article to show from the login state and the
 * item's login flag, then renders through the content.html.djolt template or through makeContent.
 * makeContent turns the data map into JSON and fills small "{{ expr }}" fragments through
 * translate, expandVariable, get and isTrue.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.FeedItem;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.ernieyu.feedparser.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityCCArticle
    extends AbstractProviderActivity
    implements FeedItem.FeedTaskInterface
{

    // ======================================================================
    // FIELDS
    // ======================================================================

    /*
     * NOTE! widget fields are public so that UIHelper.bindViews can
     * bind them by name
     */
    public View     uiActionBarView;
    /**
     * Target of every render; _configureUI and _updateUI both stop early when binding left it
     * null.
     */
    public WebView  uiWebView;
    public TextView uiNavTitle;
    /**
     * _updateUI hides this button while CCLoginProvider reports a login and shows it otherwise; it
     * is used without a null check, so the layout must provide it.
     */
    public Button   uiActionLoginButton;
    public Button   uiActionShareButton;
    public View     uiView;
    public ImageButton uiOpenCloseButton;
    public View     uiNavView;

    /**
     * Item taken from the current tab in onCreate; it supplies the content URL and the title shown
     * until the full article arrives.
     */
    private CCFeedItem  originalFeedItem;
    /**
     * First item from the content-URL fetch; it stays null until feedTaskFeedUpdated runs, and
     * while it is null _updateUI renders a loading placeholder.
     */
    private CCFeedItem  contentFeedItem;
    TabCCFeed   tab;

    /**
     * Used by translate. The expression must have exactly one space on each side, so
     * "{{item.title}}" stays literal text. The lazy group lets two placeholders on one line match
     * separately, and DOTALL lets one expression span lines.
     */
    private static Pattern pattern =
        // matches "{{ expr }}" placeholders, capturing the expression
        Pattern.compile("\\{\\{ (.*?) \\}\\}", Pattern.DOTALL | Pattern.MULTILINE);


    // ======================================================================
    // ACTIVITY CALLBACK METHODS
    // ======================================================================

    @Override
    public void onCreate(Bundle _bundle)
    {
        // Ensures both data stores exist before the superclass and the rest of onCreate run.
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,getIntent());

        try
        {
            // The cast throws ClassCastException when the current tab is not a TabCCFeed; both
            // that case and a null tab end onCreate before any layout is set.
            this.tab = (TabCCFeed)AbstractTab.getCurrentTab();
            if (this.tab == null)
            {
                LogHelper.error(true,this,"onCreate",
                                "this should never happen - almost certainly a programming error","tab=",this.tab);
                return;
            }
        }
        catch (ClassCastException _e)
        {
            LogHelper.error(true,this,"onCreate",
                            "this should never happen - almost certainly a programming error",
                            _e);
            return;
        }

        // Every later method reads originalFeedItem without a null check, so onCreate stops here
        // if the tab has none.
        this.originalFeedItem =
            this.tab.getFeedItem();
        if (this.originalFeedItem == null)
        {
            LogHelper.error(true,this,"onCreate",
                            "this should never happen - almost certainly a programming error",
                            "this.originalFeedItem=",this.originalFeedItem);
            return;
        }

        // bind views and hook up handlers
        setContentView(R.layout.cc_activity_article);
        // Binding must come before the hookups and _configureUI, which use the public ui* fields
        // it fills.
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // The WebView client is set before the fetch starts, so the first rendered page already
        // routes link taps through DetailWebViewClient.
        _configureUI();
        _loadFullArticleFromContentURL();

        UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);

        PostHelper.onCreate(this);
    }


    @Override
    protected void onPause()
    {
        LogHelper.debug(true,this,"onPause","called");
        super.onPause();
    }


    @Override
    protected void onResume()
    {
        LogHelper.debug(true,this,"onResume","called");
        // Renders whichever item is current: the loading placeholder on first resume, or the full
        // article if the fetch has already finished.
        _updateUI();
        super.onResume();
    }


    @Override
    protected void onDestroy()
    {
        LogHelper.debug(true,this,"onDestroy","called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle _bundle)
    {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this,_bundle);
    }


    // ======================================================================
    // PRIVATE INSTANCE METHODS :: UPDATES
    // ======================================================================

    protected void _generalShare()
    {
        // Prefers the fetched item and falls back to the tab's item, so sharing works before the
        // fetch completes.
        CCFeedItem feedItem =
            ((this.contentFeedItem != null) ? this.contentFeedItem : this.originalFeedItem);
        if (feedItem == null)
        {
            UIHelper.showMinorIssueToast(this,"neither this.contentFeedItem nor this.originalFeedItem");
            return;
        }

        String title = StringHelper.unnulled(feedItem.getTitle());
        String url = feedItem.getURL();

        String text =
            (StringHelper.isNotEmpty(url) ? "I read '"+title+"': "+url : "I read '"+title+"'");

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT,text);
        startActivity(Intent.createChooser(intent,"Share this story"));
    }


    protected void _configureUI()
    {
        // Without a WebView nothing else can be configured, so the setup is skipped and logged.
        if (this.uiWebView == null)
        {
            LogHelper.error(true,this,"_configureUI","unexpected uiWebView=null");
            return;
        }
        App.instanceApp.setupBackgroundView(this.uiView);
        this.uiWebView.setWebViewClient(new DetailWebViewClient());
        this.uiWebView.setBackgroundColor(Color.WHITE);
        this.uiWebView.getSettings().setBuiltInZoomControls(true);
    }


    private void _loadFullArticleFromContentURL()
    {
        // The fetched article is already held, so no second request is made.
        if (this.contentFeedItem != null)
        {
            return;
        }

        String contentURL = this.originalFeedItem.getContentURL();
        if (StringHelper.isEmpty(contentURL))
        {
            LogHelper.error(true,this,"ActivityCCArticle.startFeed","contentURL is NULL - finished");
            return;
        }

        // The task reports back through this activity's FeedTaskInterface methods, ending in
        // feedTaskFeedUpdated.
        FeedItem.FeedTask task = new FeedItem.FeedTask(this);
        task.execute(contentURL);
    }


    private void _updateUI()
    {
        // Uses the same fallback as _generalShare; this method is called both from onResume and
        // after the fetch.
        CCFeedItem feedItem = ((this.contentFeedItem != null) ? this.contentFeedItem : this.originalFeedItem);
        if (feedItem == null)
        {
            LogHelper.error(true,this,"updateHTML","neither this.contentFeedItem nor this.originalFeedItem");
            return;
        }
        if (this.uiWebView == null)
        {
            LogHelper.error(true,this,"updateHTML","this.uiWebView == null");
            return;
        }

        if (this.uiNavTitle != null)
            this.uiNavTitle.setText(feedItem.getTitle());

        if (CCLoginProvider.instance().isLoggedIn())
            this.uiActionLoginButton.setVisibility(View.GONE);
        else
            this.uiActionLoginButton.setVisibility(View.VISIBLE);

        // render using content.html.djolt
        String templateName =
            AbstractDAB.instance.getPath("data","content.html.djolt");
        if (templateName == null)
        {
            LogHelper.error(true,this,"renderLocationContent","no data/content.html.djolt");
        }
        else
        {
            Map<String,Object> root = new HashMap<String,Object>();
            Map<String,Object> node = new HashMap<String,Object>();
            // Identity check: feedItem is the original only while contentFeedItem is still null,
            // so a placeholder shows until the fetch finishes.
            if (feedItem == this.originalFeedItem)
            {
                node.put("content","<p>Loading....</p>");
            }
            else
            if (CCLoginProvider.instance().isLoggedIn())
            {
                // A logged-in reader gets the full content whatever the item's login flag says.
                node.put("content",feedItem.getContent());
            }
            else
            if (!this.contentFeedItem.isLoginRequired())
            {
                node.put("content",feedItem.getContent());
            }
            else
            if (App.instanceApp.isKeys())
            {
                // For isKeys builds, a locked article shows only its summary followed by a red
                // subscription notice.
                String summary = feedItem.getSummary();
                node.put("content",
                         StringHelper.unnulled(summary) +
                         "<p><b style='color: red'>" +
                         "For the complete article, please pick up a copy of Harbor Town Herald. " +
                         "Current home delivery and electronic edition subscribers may log in to access this article at no charge." +
                         "</b></p>");
            }
            else
            {
                String which;
                // The notice names the publication for the app's CC destination; an unknown
                // destination is logged and gets an empty notice.
                switch (App.instanceApp.ccDestination())
                {
                    case CCReflector:
                        which = "For the complete article, please pick up a copy of Morning Ledger. " +
                                "Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                        break;
                    case CCTelegram:
                        which = "For the complete article, please pick up a copy of Hillside Courier. " +
                                "Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                        break;
                    case CCAdvance:
                        which = "For the complete article, please pick up a copy of Evening Gazette. " +
                                "Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                        break;
                    case CCKeyNews:
                        which = "For the complete article, please pick up a copy of Harbor Town Herald. " +
                                "Current home delivery and electronic edition subscribers may log in to access this article at no charge.";
                        break;
                    default:
                        LogHelper.error(true,this,"unknown CCDestination?");
                        which = "";
                        break;
                }

                // keep only the first four paragraphs
                String content = StringHelper.unnulled(feedItem.getContent());
                // Keeps everything up to and including the fourth </p>. With six paragraphs the
                // last two are dropped; with three or fewer the pattern does not match and the
                // content is kept whole.
                content = content.replaceAll("(?s)^(.*?</p>.*?</p>.*?</p>.*?</p>).*$","$1");

                node.put("content",
                         content +
                         "<p><b style='color: red'>" +
                         which +
                         "</b></p>");
            }
            // Title, authors and images are added in every branch, including the placeholder.
            node.put("title",feedItem.getTitle());
            node.put("authors",feedItem.getAuthors());
            node.put("images",feedItem.getImages());
            root.put("item",node);

            // Fixed preferences for the template: black text at 100 percent scale.
            Map<String,Object> preferences = new HashMap<String,Object>();
            preferences.put("fontColor","black");
            preferences.put("fontScale","100");
            root.put("preferences", preferences);

            // isKeys builds render through makeContent with the same root map, but only after the
            // template path lookup above has succeeded.
            String body =
                (App.instanceApp.isKeys() ?
                 makeContent(root) :
                 new FakeDjolt().renderFile(templateName,root));
            if (body != null)
            {
                System.err.println("--- BODY ---");
                System.err.println(body);
                System.err.println("--- END ---");
                final String html = body;
                // The WebView is loaded through runOnUiThread, so it is touched on the UI thread
                // whichever thread called _updateUI.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Base URL against which relative references in the generated HTML, such
                        // as image paths, are resolved.
                        String relativePath =
                            "file://" + AbstractDAB.ORIGINAL_PATH + "/l/media/";
                        ActivityCCArticle.this.uiWebView.loadDataWithBaseURL(relativePath,html,"text/html","utf-8",null);
                    }
                });
                // Only a successful render returns here; a missing template or a null body falls
                // through to the error log.
                return;
            }
        }

        LogHelper.error(true,this,"updateHTML","not expecting to get here!");
    }


    // ======================================================================
    // WEBVIEW CLIENT (AND CALLBACK ON CLICK LINKS)
    // ======================================================================

    private class DetailWebViewClient
        extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView _view,
                                                String  _href)
        {
            // Returning true stops the article WebView from navigating; every tapped link opens in
            // ActivityExternalWeb instead.
            ActivityExternalWeb.startActivityExternalWeb(ActivityCCArticle.this,_href);
            return true;
        }
    }

    // ======================================================================
    // IMPLEMENTATION OF FEEDPARSER CALLBACKS
    // ======================================================================

    public FeedItem feedTaskNewFeedItem(Item _item)
    {
        // Lets the feed task build CCFeedItem objects, which feedTaskFeedUpdated relies on when it
        // casts.
        return new CCFeedItem(_item);
    }


    public void feedTaskFeedUpdated(ArrayList<FeedItem> _items)
    {
        // Only the first item is used; an empty list leaves contentFeedItem null and the
        // placeholder on screen.
        Iterator<FeedItem> iter = _items.iterator();
        if (iter.hasNext())
        {
            this.contentFeedItem = (CCFeedItem)iter.next();
            _updateUI();
        }
    }


    // ======================================================================
    // UI CALLBACKS
    // ======================================================================

    public void uiActionLoginButton_onClick(Button _button)
    {
        LogHelper.debug(true,this,"uiActionLoginButton_onClick");
        Intent intent = new Intent();
        intent.setClass(ActivityCCArticle.this,ActivityCCLogin.class);
        startActivity(intent);
    }


    public void uiActionShareButton_onClick(Button _button)
    {
        LogHelper.debug(true,this,"uiActionShareButton_onClick");
        _generalShare();
    }


    public void onPostCCBreakingUpdated(Intent _intent)
    {
        CCBreakingProvider.instance().showBreakingNews(this);
    }


    /*
     * Builds the article HTML directly (used instead of the djolt template
     * when App.instanceApp.isKeys())
     */
    private String makeContent(Map<String,Object> _map)
    {
        // Builds the whole page: fixed styles, then the title, an authors block and an image
        // column only where isTrue holds for them, then the content inserted unescaped through the
        // |safe filter.
        StringBuffer buf = new StringBuffer();

        JSONObject d = morphMap(_map);
        LogHelper.debug(true,this,"d=",d);

        buf.append("<html><head>\n");
        buf.append("<meta name='viewport' content='user-scalable=1, width=320'>\n");
        buf.append("<style type='text/css'>\n");
        buf.append("p, * { font-family: sans-serif; 12pt; color: black; }\n");
        buf.append("h1 { font-size: 200%; }\n");
        buf.append("p, * { font-size: 100% };\n");
        buf.append(".authors { margin-bottom: 15px; font-weight: bold; }\n");
        buf.append(".item_image { float: right; padding-left: 5px; margin-top: 20px; max-width: 50%; }\n");
        buf.append(".item_image_pair { margin-bottom: 15px }\n");
        buf.append(".item_image img { max-width: 100%; }\n");
        buf.append(".caption { margin-top: 5px; font-style: italic; font-size: 10pt }\n");
        buf.append("</style>\n");
        buf.append("</head><body id='id_body'>\n");

        buf.append(translate(d, "<h1>{{ item.title }}</h1>\n"));
        if (isTrue(d, "item.authors")) {
            buf.append("<div class='authors'>\n");
            buf.append(translate(d, "{{ item.authors }}\n"));
            buf.append("</div>\n");
        }

        if (isTrue(d, "item.images")) {
            buf.append("<div class='item_image'>\n");
            for (JSONObject image: arrayOfObject(d, "item.images")) {
                // Stores the current image at the top-level key image so "{{ image.icon }}" and
                // "{{ image.caption }}" resolve. Each pass overwrites it, so the last image
                // remains in d afterwards.
                put(d, "image", image);
                buf.append("        <div class='item_image_pair'>\n");
                buf.append(translate(d, "            <img src='{{ image.icon }}' />\n"));
                if (isTrue(d, "image.caption")) {
                    buf.append(translate(d, "            <div class='caption'>{{ image.caption }}</div>\n"));
                }
                buf.append("        </div>\n");
            }
            buf.append("</div>\n");
        }
        // The |safe filter skips StringHelper.u2h, so the article's HTML markup is inserted as is.
        buf.append(translate(d, "{{ item.content|safe }}\n"));
        buf.append("<div style='clear: both'></div>\n");
        buf.append("</body></html>\n");

        return buf.toString();
    }




    /**
     * Removes key from d. Null arguments are only logged, and any exception from the removal is
     * logged and ignored.
     */
    void remove(JSONObject d, String key)
    {
        if (d == null)
            LogHelper.debug(true,this,"put","unexpected null","d=",d);
        else
        if (key == null)
            LogHelper.debug(true,this,"put","unexpected null","key=",key);
        else
        {
            try
            {
                d.remove(key);
            }
            catch (Exception _e)
            {
                LogHelper.error(true,this,"unexpected exception (ignoring)",_e);
            }
        }
    }


   String translate(JSONObject d, String contents)
    {
        StringBuffer buf = new StringBuffer();

        // Copies the text between matches and replaces each placeholder with expandVariable's
        // result. For "<h1>{{ item.title }}</h1>" with title Storm this yields "<h1>Storm</h1>";
        // an empty result drops the placeholder entirely.
        Matcher matcher = pattern.matcher(contents);
        int index = 0;
        while (matcher.find()) {
            buf.append(contents.substring(index, matcher.start()));
            index = matcher.end();
            String expr = StringHelper.strip(matcher.group(1));
            String result = expandVariable(d, expr);
            if (StringHelper.isNotEmpty(result))
                buf.append(result);
        }
        // Appends the text after the last placeholder, or the whole input when nothing matched.
        if (index < contents.length())
            buf.append(contents.substring(index));

        return buf.toString();
    }


   Object get(JSONObject d, String key)
    {
        if (d == null)
            return null;

        Object result = null;
        // ItemJSON.navigateTo gives the object to read from and ItemJSON.tailKey gives the key
        // read in it; a missing object or a JSONException yields null.
        JSONObject nav = ItemJSON.navigateTo(d, key);
        String subKey = ItemJSON.tailKey(key);
        if (nav == null)
            return null;

        try {
            Object value = nav.get(subKey);
            result = value;
        } catch (JSONException _exception) { }

        return result;
    }

    /*
     * A filter after '|' (e.g. "|safe") means the value is inserted
     * without HTML escaping
     */
   String expandVariable(JSONObject  d,
                           String _key)
    {
        String value = "";
        boolean noHTML = false;

        // Only a pipe after the first character counts as a filter. Whatever follows the pipe is
        // stripped from the key, and the value is then returned without StringHelper.u2h.
        int index = _key.indexOf('|');
        if (index > 0) {
            noHTML = true;
            _key = _key.replaceAll("\\|.*$", "");
        }

        Object object = get(d, _key);

        // Only String and Number values produce text; a Boolean, JSONObject or JSONArray expands
        // to an empty string.
        if (object != null) {
            if (object instanceof String)
                value = object.toString();
            else
            if (object instanceof Number)
                value = object.toString();
        }
        if (noHTML)
            return value;
        value = StringHelper.u2h(value);
        return value;
    }


    /**
     * Truthiness for template conditions: null, empty strings, zero numbers, empty objects or
     * arrays, and any other type all count as false.
     */
    boolean isTrue(JSONObject d, String key)
    {
        boolean result = false;

        Object value = get(d, key);
        if (value == null)
            result = false;
        else
        if (value instanceof String)
            result = StringHelper.isNotEmpty(value.toString());
        else
        if (value instanceof Boolean)
            result = ((Boolean)value).booleanValue();
        else
        if (value instanceof Integer)
            result = ((Integer)value).intValue() != 0;
        else
        if (value instanceof Number)
            result = ((Number)value).floatValue() != 0.0f;
        else
        if (value instanceof JSONObject)
            result = ((JSONObject)value).length() != 0;
        else
        if (value instanceof JSONArray)
            result = ((JSONArray)value).length() != 0;

        return result;
    }


    ArrayList<JSONObject> arrayOfObject(JSONObject d, String key)
    {
        ArrayList<JSONObject> result = new ArrayList<JSONObject>();

        // Returns an empty list when the value is missing or is not a JSONArray, and skips entries
        // that are not JSON objects.
        Object value = get(d, key);
        if (value instanceof JSONArray) {
            JSONArray list = (JSONArray)value;
            for (int i=0; i<list.length(); i++) {
                try {
                    JSONObject item = list.getJSONObject(i);
                    result.add(item);
                } catch (JSONException _exception) { }
            }
        }

        return result;
    }

    /**
     * Recursively copies a nested map into JSON, keeping String, Map and JSONArray values. Nulls
     * and all other types are skipped, so isTrue later treats those keys as false; each
     * JSONException is logged and that key is left out.
     */
    @SuppressWarnings("unchecked")
    private JSONObject morphMap(Map<String,Object> _map)
    {
        JSONObject result = new JSONObject();

        for (Map.Entry<String,Object> entry : _map.entrySet())
        {
            String key = entry.getKey();
            Object value = entry.getValue();

            LogHelper.debug(true,this,"key=",key,"value=",value);

            if (value instanceof String)
            {
                try
                {
                    result.put(key,(String)value);
                }
                catch (JSONException _e)
                {
                    LogHelper.error(true,this,"unexpected exception (ignoring)",_e);
                }
            }
            else
            if (value instanceof Map)
            {
                try
                {
                    result.put(key,morphMap((Map<String,Object>)value));
                }
                catch (JSONException _e)
                {
                    LogHelper.error(true,this,"unexpected exception (ignoring)",_e);
                }
            }
            else
            if (value instanceof JSONArray)
            {
                try
                {
                    result.put(key,(JSONArray)value);
                }
                catch (JSONException _e)
                {
                    LogHelper.error(true,this,"unexpected exception (ignoring)",_e);
                }
            }
        }

        return result;
    }

    /**
     * Adds child under key; null arguments are logged at debug level and nothing is stored.
     */
    void put(JSONObject d, String key, JSONObject child)
    {
        if (d == null)
            LogHelper.debug(true,this,"put","unexpected null","d=",d);
        else
        if (key == null)
            LogHelper.debug(true,this,"put","unexpected null","key=",key);
        else
        if (child == null)
            LogHelper.debug(true,this,"put","unexpected null","child=",child);
        else
        {
            try
            {
                d.put(key,child);
            }
            catch (JSONException _e)
            {
                LogHelper.error(true,this,"unexpected exception (ignoring)",_e);
            }
        }
    }

    /**
     * Same as the JSONObject overload, for array children.
     */
    void put(JSONObject d, String key, JSONArray child)
    {
        if (d == null)
            LogHelper.debug(true,this,"put","unexpected null","d=",d);
        else
        if (key == null)
            LogHelper.debug(true,this,"put","unexpected null","key=",key);
        else
        if (child == null)
            LogHelper.debug(true,this,"put","unexpected null","child=",child);
        else
        {
            try
            {
                d.put(key,child);
            }
            catch (JSONException _e)
            {
                LogHelper.error(true,this,"unexpected exception (ignoring)",_e);
            }
        }
    }

} // END public class ActivityCCArticle
