/*
 * Sends a news tip with the sender's name and email as a POST and reports the outcome through
 * result and a "CCSubmitNotification" post. requestSubmit saves the name and email in a Session so
 * getName and getEmail can return them later, clears the previous outcome and starts a SubmitTask.
 * The task runs AsyncRunner synchronously with itself as listener. A response goes through
 * onProgressUpdate and is mapped like a login code, while an exception stores its text in result.
 * After the notification, a null result means the server answered "1".
 */
package com.syvito.clients;

import android.os.AsyncTask;
import android.os.Bundle;

import com.syvito.android.App;
import com.syvito.android.AsyncRunner;
import com.syvito.android.DAB;
import com.syvito.android.Session;
import com.syvito.common.PostHelper;
import com.syvito.helper.StringHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class CCSubmitProvider
{
    // STATIC
    private static CCSubmitProvider instance;
    public static CCSubmitProvider instance()
    {
        if(instance==null) { instance=new CCSubmitProvider(); }
        return(instance);
    }

    // VARS
    private Session session;
    private String  error;
    private String  result;

    // LIFECYCLE
    private CCSubmitProvider() { session=new Session(DAB.context,"CCSubmitProvider"); }

    // ACCESSORS
    public void requestSubmit(String _n,String _e,String _tip)
    {
        // Name and email are saved before sending, so they are kept even when the submission
        // fails.
        session.set("name",_n);
        session.set("email",_e);
        error=null;
        result=null;
        // There is no in-flight guard: each call starts a new task, and the outcome posted last is
        // what getResult returns.
        new SubmitTask(_n,_e,_tip).execute();
    }
    public String getName()               { return(StringHelper.unnulled(session.getString("name"  ,null))); }
    public String getEmail()              { return(StringHelper.unnulled(session.getString("email" ,null))); }
    public String getError()              { return(error); }
    public String getResult()             { return(result); }
    private void _postSubmitNotification() { PostHelper.post(null,"CCSubmitNotification"); }

    // TASK
    private static class SubmitTask extends AsyncTask<String,String,Void> implements AsyncRunner.RequestListener
    {
        String name,email,news;

        /**
         * Values are passed through unnulled before they are stored for the request parameters.
         */
        SubmitTask(String _n,String _e,String _t)
        {
            name=StringHelper.unnulled(_n);
            email=StringHelper.unnulled(_e);
            news=StringHelper.unnulled(_t);
        }
        /**
         * The varargs are not used; the URL comes from App and the fields from the constructor.
         */
        protected synchronized Void doInBackground(String... _urls)
        {
            String url=App.instanceApp.submitNewsURL();
            Bundle params=new Bundle();
            // Each request carries k=ok next to the tip, name and email fields.
            params.putString("k",   "ok");
            params.putString("tip", news);
            params.putString("name",name);
            params.putString("email",email);
            AsyncRunner runner=new AsyncRunner(url);
            // This task is the listener, so the outcome arrives through onComplete or one of the
            // exception callbacks below.
            runner.requestSynchronous(url,params,"POST",this);
            return(null);
        }
        @Override
        protected void onPostExecute(Void result)
        {
        }
        @Override
        protected void onProgressUpdate(String... _results)
        {
            CCSubmitProvider ccs=CCSubmitProvider.instance();
            // All outcomes, including failures, are written to result; error stays as
            // requestSubmit left it.
            if(_results.length==0) { ccs.result="A network result occurred [1]"; ccs._postSubmitNotification(); return; }
            String r=_results[0];
            // A null response gives a network message, "-1" and "0" give the login-style messages,
            // "1" clears result to mean success, and any other text gives a protocol message.
            if     (r==null)                      { ccs.result="A network result occurred"; }
            else if(StringHelper.isSame(r,"-1"))  { ccs.result="Bad User ID or Password"; }
            else if(StringHelper.isSame(r,"0"))   { ccs.result="Not an active subscriber"; }
            else if(StringHelper.isSame(r,"1"))   { ccs.result=null; }
            else                                  { ccs.result="A protocol result occurred"; }
            ccs._postSubmitNotification();
        }
        @Override
        public void onComplete(String _response)
        {
            // Passes the response as a one-element array, so the code mapping runs on whatever
            // thread calls onComplete.
            onProgressUpdate(_response);
        }
        @Override
        public void onIOException(IOException e)
        {
            // Each exception callback stores the exception's toString as the result and notifies,
            // like the other failure paths.
            CCSubmitProvider ccs=CCSubmitProvider.instance();
            ccs.result=e.toString();
            ccs._postSubmitNotification();
        }
        @Override
        public void onFileNotFoundException(FileNotFoundException e)
        {
            CCSubmitProvider ccs=CCSubmitProvider.instance();
            ccs.result=e.toString();
            ccs._postSubmitNotification();
        }
        @Override
        public void onMalformedURLException(MalformedURLException e)
        {
            CCSubmitProvider ccs=CCSubmitProvider.instance();
            ccs.result=e.toString();
            ccs._postSubmitNotification();
        }
        @Override
        public void onError(Exception e)
        {
            CCSubmitProvider ccs=CCSubmitProvider.instance();
            ccs.result=e.toString();
            ccs._postSubmitNotification();
        }
    }
}
