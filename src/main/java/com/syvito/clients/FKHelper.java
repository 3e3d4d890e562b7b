/*
 * Stateless static helpers that check screen size, load bundled images into views, log a view tree
 * and open tabs or external web pages. The two tab helpers show a toast instead of acting while
 * DAB is not ready or when no tab can be created.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

public class FKHelper
{
    /**
     * Returns true for a diagonal of 6.5 inches or more, worked out from pixel size and dpi.
     * Example: 1080x1920 px at 420 dpi gives 2.57 by 4.57 inches, a diagonal of about 5.24 inches,
     * so false.
     */
    public static boolean isTablet(Activity _activity)
    {
        DisplayMetrics m =new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        float yi   =m.heightPixels/m.ydpi;
        float xi   =m.widthPixels /m.xdpi;
        double inchs=Math.sqrt(xi*xi+yi*yi);
        return(inchs>=6.5);
    }
    /**
     * Returns true when the width in density-independent pixels is under 414. Example: 1080 px at
     * density 2.625 is about 411 dp, so true. Every call logs the metrics at error level.
     */
    public static boolean isSmall(Activity _activity)
    {
        DisplayMetrics m =new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(m);
        float dip  =m.widthPixels/m.density;
        LogHelper.error(true,null,"DIP",dip,"WIDTH=",m.widthPixels,"XDPI=",m.xdpi);
        return(dip<414);
    }
    public static void loadImageView(ImageView _view,String _name)
    {
        if(_view==null) { LogHelper.error(true,null,"loadImageView: no view","name=",_name); return; }
        if(_name==null) { LogHelper.error(true,null,"loadImageView: no name","name=",_name); return; }

        Bitmap b=null;
        if(b==null && StringHelper.endsWith(_name,".png")) { b=(Bitmap)DAB.instance.loadImage("media",_name.replace(".png","@3x.png")); }
        if(b==null && StringHelper.endsWith(_name,".png")) { b=(Bitmap)DAB.instance.loadImage("media",_name.replace(".png","@2x.png")); }
        if(b==null && StringHelper.endsWith(_name,".jpg")) { b=(Bitmap)DAB.instance.loadImage("media",_name.replace(".jpg","@2x.jpg")); }
        if(b==null                                       ) { b=(Bitmap)DAB.instance.loadImage("media",_name                ); }
        if(b==null) { LogHelper.error(true,null,"loadImageView: file not found","name=",_name); return; }
        _view.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),b));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    public static void load_image_button(ImageButton _view,String _name)
    {
        if(_view==null) { LogHelper.error(true,null,"load_image: no view","name=",_name); return; }
        if(_name==null) { LogHelper.error(true,null,"load_image: no name","name=",_name); return; }
        // Unlike loadImageView, this loads only the exact name, with no resolution variants.
        Bitmap b=(Bitmap)DAB.instance.loadImage("media",_name);
        if(b==null) { LogHelper.error(true,null,"load_image: file not found","name=",_name); return; }
        _view.setImageDrawable(new BitmapDrawable(DAB.context.getResources(),b));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    /**
     * Recursively logs each descendant depth-first as level:index with its id in hex; a view that
     * is not a ViewGroup logs nothing.
     */
    public static void _dump(View _v,int _level)
    {
        if(!(_v instanceof ViewGroup)) { return; }
        ViewGroup g=(ViewGroup)_v;
        for(int i=0;i<g.getChildCount();i++)
        {
            View v=g.getChildAt(i);
            LogHelper.debug(true,null,_level+":"+i,"child=",v,"ID=",String.format("%x",v.getId()));
            _dump(v,_level+1);
        }
    }
    public static void goToTab(Activity _activity,String  _name)
    {
        if(!DAB.instance.isReady()) { UIHelper.showMinorIssueToast(_activity,"Loading database … try again in a second"); return; }
        // Finds the tab description by its title; an unknown title or a failed createTab shows the
        // toast below.
        AbstractTab r  =AbstractTab.createTab(App.instanceApp.getTabByTitle(_name));
        if(r==null) { UIHelper.showMinorIssueToast(_activity,"sorry - could not show this (no tab)"); return; }
        r.startActivity(_activity);
        return;
    }
    public static void makeTab(Activity _activity,String _title,String _theme,String _id)
    {
        if(!DAB.instance.isReady()) { UIHelper.showMinorIssueToast(_activity,"Loading database … try again in a second"); return; }
        // Builds the same id, title and optional theme description that FKDrawer uses; a null
        // theme is left out rather than stored.
        ItemJSON i=new ItemJSON();
        i.setString("id"   , _id);
        i.setString("title", _title);
        if(_theme!=null) { i.setString("theme",_theme); }
        AbstractTab a=AbstractTab.createTab(i.getD());
        if(a==null) { UIHelper.showMinorIssueToast(_activity,"sorry - could not show this (no tab)"); return; }
        a.startActivity(_activity);
    }
    public static void goExternalWeb(Activity activity,String url)
    {
        if(url==null) { LogHelper.error(true,null,"goExternalWeb","unexpected _url=null"); return; }
        try
        {
            // ACTION_VIEW lets the system choose the app for the URL; any exception, for example
            // when no app can handle it, is shown as a toast instead of propagating.
            Intent i=new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        }
        catch(Exception x)
        {
            UIHelper.showInternalIssueToast(activity,x.toString());
        }
    }
}
