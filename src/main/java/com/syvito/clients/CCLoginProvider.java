/*
 * Keeps one login state for the app and checks credentials against one of two remote services. The
 * user ID, password and loggedIn flag persist in a Session, while error, logging_in and confirmed
 * live only in memory. requestLogin builds a URL and starts KeysLoginTask or StandardLoginTask
 * depending on App.isKeys(). Each task downloads the reply in the background and reads it into
 * loggedIn, error, logging_in and confirmed before posting "CCLoginChanged". Changing the user ID
 * or password, or logging out, clears loggedIn and posts the same notification.
 */
package com.syvito.clients;

import android.os.AsyncTask;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.common.DABIO;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CCLoginProvider
{
    // STATIC
    private static CCLoginProvider instance;
    public static CCLoginProvider instance()
    {
        if(instance==null) { instance=new CCLoginProvider(); }
        return(instance);
    }

    // VARS
    private Session session;
    private String  error;
    private boolean logging_in=false;
    private boolean confirmed=false;

    // LIFECYCLE
    private CCLoginProvider() { session=new Session(DAB.context,"CCLoginProvider"); }

    // ACCESSORS
    public boolean isLoggedIn()     { return(session.getBoolean("loggedIn",false)); }
    public boolean isLoggingIn()    { return(logging_in); }
    public boolean loginConfirmed() { return(confirmed); }
    /**
     * Ignored while an attempt is in flight; logging_in is cleared when a task finishes reading a
     * reply.
     */
    public void    requestLogin()
    {
        if(logging_in) { return; }
        logging_in=true;
        error=null;
        String un=getUserID();
        String pw=getPassword();
        // The hash is sent only to the standard service; the other service receives the
        // URL-encoded password.
        String md5=StringHelper.MD5(pw);
        String code=App.instanceApp.ccCode();
        Boolean keys = App.instanceApp.isKeys();
        if (keys) {
            // String.format writes a null argument as the text "null", so a missing user ID or
            // password is sent as that word.
            String url=String.format("https://www.auth-portal.example/authentication/auth70_xml.jsp?site=site02&login_id=%s&password=%s",_encode(un),_encode(pw));
            new KeysLoginTask().execute(url);
        } else {
            String url=String.format("http://www.circulation.example/circ/auth.php?user=%s&pw=%s&pub=%s",_encode(un),md5,code);
            new StandardLoginTask().execute(url);
        }
    }
    // escapes a value for use in a URL query; null stays null
    private static String _encode(String _s)
    {
        if(_s==null) { return(null); }
        // UTF-8 support is required of every Java platform, so the fallback does not run in
        // practice.
        try { return(URLEncoder.encode(_s,"UTF-8")); }
        catch(UnsupportedEncodingException x) { return(_s); }
    }
    public void logout()
    {
        error=null;
        session.set("loggedIn",false);
        _postLoginChanged();
    }
    public void setUserID(String _userid)
    {
        // Re-entering the same user ID returns early, so an existing login is kept and no
        // notification is posted.
        if(StringHelper.isSame(_userid,getUserID())) { return; }
        session.set("userid",_userid);
        session.set("loggedIn",false);
        _postLoginChanged();
    }
    public String getUserID()             { return(session.getString("userid",null)); }
    public void   setPassword(String _pw)
    {
        // Same rule as setUserID: only a new password resets loggedIn and notifies.
        if(StringHelper.isSame(_pw,getPassword())) { return; }
        session.set("password",_pw);
        session.set("loggedIn",false);
        _postLoginChanged();
    }
    public String getPassword()           { return(session.getString("password",null)); }
    public String getError()              { return(error); }
    private void _postLoginChanged() { PostHelper.post(null,"CCLoginChanged"); }

    // TASK
    private static class StandardLoginTask extends AsyncTask<String,String,Void>
    {
        /**
         * onProgressUpdate is called directly rather than through publishProgress, so the reply is
         * processed on the background thread.
         */
        protected synchronized Void doInBackground(String... _urls)
        {
            // requestLogin always passes exactly one URL.
            if(_urls.length==0) { return(null); }
            onProgressUpdate(DABIO.loadStringFromURL(_urls[0]));
            return(null);
        }
        @Override
        protected void onPostExecute(Void result)
        {
        }
        @Override
        protected void onProgressUpdate(String... _results)
        {
            CCLoginProvider ccl=CCLoginProvider.instance();
            if(_results.length==0)
            {
                ccl.session.set("loggedIn",false);
                ccl.error="A network error occurred [1]";
                ccl._postLoginChanged();
                return;
            }
            String r=_results[0];
            // Reply codes from the standard service: "1" logs in, "-1" means bad credentials, "0"
            // means no active subscription, and any other text is a protocol error; null means the
            // download failed.
            if(r==null)
            {
                ccl.session.set("loggedIn",false);
                ccl.error="A network error occurred [2]";
            }
            else if(StringHelper.isSame(r,"-1"))
            {
                ccl.session.set("loggedIn",false);
                ccl.error="Bad User ID or Password";
            }
            else if(StringHelper.isSame(r,"0"))
            {
                ccl.session.set("loggedIn",false);
                ccl.error="Not an active subscriber";
            }
            else if(StringHelper.isSame(r,"1"))
            {
                LogHelper.debug(true,this,"HERE:A.2","SETTING LOGGED IN TO TRUE");
                ccl.session.set("loggedIn",true);
                ccl.error=null;
            }
            else
            {
                ccl.session.set("loggedIn",false);
                ccl.error="A protocol error occurred";
            }
            // confirmed becomes true after any reply is read, successful or not, so it records
            // that a server answer arrived rather than that the login succeeded.
            ccl.logging_in=false;
            ccl.confirmed=true;
            ccl._postLoginChanged();
        }
    }
    /**
     * Same flow as StandardLoginTask, but the reply is XML read by substring search instead of a
     * code.
     */
    private static class KeysLoginTask extends AsyncTask<String,String,Void>
    {
        protected synchronized Void doInBackground(String... _urls)
        {

            if(_urls.length==0) { return(null); }
            onProgressUpdate(DABIO.loadStringFromURL(_urls[0]));
            return(null);
        }
        @Override
        protected void onPostExecute(Void result)
        {
        }
        @Override
        protected void onProgressUpdate(String... _results)
        {
            CCLoginProvider ccl=CCLoginProvider.instance();
            if(_results.length==0)
            {
                ccl.session.set("loggedIn",false);
                ccl.error="A network error occurred [1]";
                ccl._postLoginChanged();
                return;
            }
            String r=_results[0];
            // Success needs the exact text <authenticated>Yes</authenticated> somewhere in the
            // reply; any other reply, including an error page, is reported as bad credentials.
            if(r==null)
            {
                ccl.session.set("loggedIn",false);
                ccl.error="A network error occurred [2]";
            }
            else if(r.indexOf("<authenticated>Yes</authenticated>") == -1)
            {
                ccl.session.set("loggedIn",false);
                ccl.error="Bad User ID or Password";
            }
            else
            {
                ccl.session.set("loggedIn",true);
                ccl.error=null;
            }
            ccl.logging_in=false;
            ccl.confirmed=true;
            ccl._postLoginChanged();
        }
    }
}
