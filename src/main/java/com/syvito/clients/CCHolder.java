/*
 * A list-row holder that shows its arrow view with a stored bitmap when the item's isLoginRequired
 * value is "1" and hides it otherwise. setDefaultIcon sets that bitmap, and clone carries it to
 * each new holder.
 */
package com.syvito.clients;

import android.graphics.Bitmap;
import android.view.View;

import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class CCHolder extends StandardHolder
{
    Bitmap arrowBitmap;

    @Override
    public void bind(AbstractItem _item,StandardGraphics _graphics)
    {
        super.bind(_item,_graphics);
        if(arrow!=null)
        {
            // Both branches set the image and visibility, because a holder can be rebound to a
            // different item.
            if(StringHelper.isSame(_item.getString("isLoginRequired",""),"1"))
            {
                arrow.setImageBitmap(arrowBitmap);
                arrow.setVisibility(View.VISIBLE);
            }
            else
            {
                arrow.setImageBitmap(null);
                arrow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public StandardHolder clone()
    {
        // The clone holds only the bitmap reference; the base class fills in its views when the
        // holder is bound.
        CCHolder h=new CCHolder();
        h.arrowBitmap=this.arrowBitmap;
        return(h);
    }

    public void setDefaultIcon(Bitmap _bitmap)
    {
        this.arrowBitmap=_bitmap;
    }
}
