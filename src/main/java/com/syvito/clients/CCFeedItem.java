/*
 * Wraps one parsed feed entry and reads Atom-style fields from its elements: the content link,
 * summary, rights flag, authors, images and category. Each getter works out its value on the first
 * call and caches it, using null, or -1 for the login flag, to mean not yet computed. An empty
 * result is therefore cached as "" or an empty array rather than recomputed. getString maps a few
 * field names onto these getters and hands the rest to FeedItem.
 */
package com.syvito.clients;

import com.syvito.android.FeedItem;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.Item;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;
import org.xml.sax.Attributes;

public class CCFeedItem extends FeedItem
{
    /**
     * Cache fields: null means not computed yet.
     */
    String contentURL = null;
    String summary = null;
    /**
     * -1 not checked yet, 0 no login, 1 login required.
     */
    int loginRequired = -1;
    String authors = null;
    JSONArray images;
    String category = null;
    /**
     * Set only by getCategory; 99 means no category element or no term.
     */
    int cindex = 0;
    boolean new_date;

    public CCFeedItem(Item _item)
    {
        super(_item);
    }

    /**
     * The five names listed return their getter's value and ignore _default; any other name goes
     * to FeedItem.getString with _default.
     */
    public String getString(String _name, String _default)
    {
        if (StringHelper.isSame(_name,"contentURL"))
            return this.getContentURL();
        if (StringHelper.isSame(_name,"authors"))
            return this.getAuthors();
        if (StringHelper.isSame(_name,"summary"))
            return this.getSummary();
        if (StringHelper.isSame(_name,"category"))
            return this.getCategory();
        if (StringHelper.isSame(_name,"guid"))
            return this.getGUID();
        return super.getString(_name,_default);
    }

    public String getGUID()
    {
        return this.item.getGuid();
    }
    
    /**
     * Takes the href of the first link element whose rel is "content"; with no such link the
     * cached value is "".
     */
    public String getContentURL()
    {
        if (this.contentURL == null)
        {
            this.contentURL = "";
            for (Element link : this.item.getElementList("link"))
            {
                Attributes attrs = link.getAttributes();
                if (!StringHelper.isSame(attrs.getValue("rel"),"content"))
                    continue;
                this.contentURL = StringHelper.unnulled(attrs.getValue("href"));
                break;
            }
        }
        return this.contentURL;
    }

    public String getSummary()
    {
        if (this.summary == null)
        {
            this.summary = "";
            Element summary = this.item.getElement("summary");
            if (summary != null)
                this.summary = StringHelper.unnulled(summary.getContent());
        }
        return this.summary;
    }

    /**
     * True only when a rights element's text is exactly "1".
     */
    public boolean isLoginRequired()
    {
        if (this.loginRequired == -1)
        {
            this.loginRequired = 0;
            Element rights = this.item.getElement("rights");
            if (rights != null && StringHelper.isSame(rights.getContent(),"1"))
                this.loginRequired = 1;
        }
        return this.loginRequired == 0 ? false : true;
    }

    /**
     * Joins author names with ", ", preferring a name child over the author element's own text and
     * skipping empty names; e.g. authors "A" and "B" give "A, B".
     */
    public String getAuthors()
    {
        if (this.authors == null)
        {
            this.authors = "";
            for (Element author : this.item.getElementList("author"))
            {
                String name = null;
                Element name_element = author.getElement("name");
                if (name_element != null)
                    name = name_element.getContent();
                else
                    name = author.getContent();
                if (StringHelper.isEmpty(name))
                    continue;
                if (StringHelper.isNotEmpty(this.authors))
                    this.authors += ", ";
                this.authors += name;
            }
        }
        return this.authors;
    }

    /**
     * Builds one JSON object per image element holding its icon, its caption or both; an image
     * with neither is skipped, and a JSON error drops only that entry.
     */
    public JSONArray getImages()
    {
        if (this.images == null)
        {
            this.images = new JSONArray();
            for (Element image : this.item.getElementList("image"))
            {
                String icon = null;
                Element icon_element = image.getElement("icon");
                if (icon_element != null)
                    icon = StringHelper.nulled(icon_element.getContent());
                String caption = null;
                Element caption_element = image.getElement("caption");
                if (caption_element != null)
                    caption = StringHelper.nulled(caption_element.getContent());
                if (icon == null && caption == null)
                    continue;
                JSONObject item = new JSONObject();
                try
                {
                    if (icon != null)
                        item.put("icon",icon);
                    if (caption != null)
                        item.put("caption",caption);
                    this.images.put(item);
                }
                catch(JSONException x)
                {
                    LogHelper.error(true,this,"unexpected exception (ignoring)",x);
                }
            }
        }
        return this.images;
    }

    /**
     * The index comes from the digits in the term attribute, e.g. term "cat3" keeps "3" and gives
     * 3, and stays 99 with no category element or no term; the label attribute becomes the
     * category text.
     */
    public String getCategory()
    {
        if (this.category == null)
        {
            this.category = "";
            this.cindex = 99;
            Element cat = this.item.getElement("category");
            if (cat != null)
            {
                Attributes attrs = cat.getAttributes();
                String term = attrs.getValue("term");
                if (!StringHelper.isEmpty(term))
                    this.cindex = NumberHelper.parseInt(term.replaceAll("[^0-9]",""),99);
                String label = attrs.getValue("label");
                if (!StringHelper.isEmpty(label))
                    this.category = label;
            }
        }
        return this.category;
    }
    
    /**
     * Calls getCategory first when needed, because cindex is set only there and would otherwise
     * still hold its initial 0.
     */
    public int getCategoryIndex()
    {
        if (this.category == null)
            this.getCategory();
        return this.cindex;
    }
}
