/*
 * Shows a single breaking-news item in a WebView, using the same layout and content.html.djolt
 * template as the article screen. The item is passed in through the static setItem. onCreate binds
 * the layout and configures the WebView. onResume calls _updateUI, which reads the static item,
 * hides the action bar and renders the full content in the app's text color, so setItem must run
 * before the activity resumes or nothing is rendered.
 */
package com.syvito.clients;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.PostHelper;
import com.syvito.helper.FakeDjolt;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityCCBreaking
    extends AbstractProviderActivity
{

    // ======================================================================
    // FIELDS
    // ======================================================================

    /*
     * NOTE! widget fields are public so that UIHelper.bindViews can
     * bind them by name
     */
    public View     uiActionBarView;
    public WebView  uiWebView;
    public TextView uiNavTitle;
    public ImageButton uiOpenCloseButton;
    public View     uiView;
    public View     uiNavView;

    /**
     * Shared by every instance of this screen; it holds the last item passed to setItem and stays
     * set after the activity ends.
     */
    private static CCFeedItem item;


    // ======================================================================
    // ACTIVITY CALLBACK METHODS
    // ======================================================================

    @Override
    public void onCreate(Bundle _bundle)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(_bundle);

        AbstractTab.commonActivityIntentSetup(this,getIntent());

        // bind views and hook up handlers
        setContentView(R.layout.cc_activity_article);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        _configureUI();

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

    protected void _configureUI()
    {
        if (this.uiWebView == null)
        {
            LogHelper.error(true,this,"_configureUI","unexpected uiWebView=null");
            return;
        }
        App.instanceApp.setupBackgroundView(this.uiView);
        // DetailWebViewClient overrides nothing, so WebViewClient's default lets links load inside
        // this WebView instead of opening another screen.
        this.uiWebView.setWebViewClient(new DetailWebViewClient());
        this.uiWebView.setBackgroundColor(Color.WHITE);
    }


    private void _updateUI()
    {
        CCFeedItem feedItem = item;
        if (feedItem == null)
        {
            LogHelper.error(true,this,"updateHTML","ActvitityCCBreaking.item == null");
            return;
        }
        if (this.uiWebView == null)
        {
            LogHelper.error(true,this,"updateHTML","this.uiWebView == null");
            return;
        }

        if (this.uiNavTitle != null)
            this.uiNavTitle.setText(feedItem.getTitle());

        // Hides the action bar of the shared article layout; the field is used without a null
        // check.
        this.uiActionBarView.setVisibility(View.GONE);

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
            // Uses the static item directly, which is the same object checked above. The full
            // content is shown with no login check, and no images are passed.
            node.put("content", item.getContent());
            node.put("title", item.getTitle());
            node.put("authors", item.getAuthors());
            root.put("item",node);

            Map<String,Object> preferences = new HashMap<String,Object>();
            int textColor = App.instanceApp.getTextColor();
            // Converts the packed app text color to a CSS value; 0xFF336699 becomes
            // "rgb(51,102,153)" and the alpha is dropped.
            preferences.put("fontColor", "rgb(" + Color.red(textColor) + "," + Color.green(textColor) + "," + Color.blue(textColor) + ")");
            preferences.put("fontScale", ((Integer.toString(100))));
            root.put("preferences", preferences);

            String html = new FakeDjolt().renderFile(templateName, root);
            if (html != null)
            {
                System.err.println("--- BODY ---");
                System.err.println(html);
                System.err.println("--- END ---");
                // Loads the WebView on the UI thread with the same media base URL as the article
                // screen, so relative paths resolve the same way.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        String relativePath =
                            "file://" + AbstractDAB.ORIGINAL_PATH + "/l/media/";
                        ActivityCCBreaking.this.uiWebView.loadDataWithBaseURL(relativePath, html,"text/html","utf-8",null);
                    }
                });
                return;
            }
        }

        LogHelper.error(true,this,"updateHTML","not expecting to get here!");
    }


    /* ====================================================================== */
    // STATIC ACCESSORS
    /* ====================================================================== */

    public static void setItem(CCFeedItem _item)
    {
        // Must be called before this activity resumes, because onResume reads the value each time.
        item = _item;
    }


    // ======================================================================
    // WEBVIEW CLIENT
    // ======================================================================

    private class DetailWebViewClient
        extends WebViewClient
    {
    }

} // END public class ActivityCCBreaking
