/*
 * Fetches a route between two points from the Google Directions JSON API and passes the steps of
 * its first leg to a callback. Run builds the request URL from the two LL values and starts an
 * AsyncTask. The task downloads and parses in the background, then on the UI thread hands the list
 * to the callback if it is still reachable. The callback is held only weakly, so a listener that
 * has gone away is not kept alive and gets no result. Each step becomes a StepItem, which includes
 * a decoded polyline.
 */
package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.DABIO;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class MapRouteProvider
{
  String                           url;
  /**
   * Weak, so a pending download does not hold on to the listener; onPostExecute skips delivery
   * once the listener has been collected.
   */
  WeakReference<Callback>          callback;
  private LL                       ll_from;
  private LL                       ll_to;

  //////////////////////////////////////////////////////////////////////////////
  // callback interface
  //////////////////////////////////////////////////////////////////////////////

  public static interface Callback
  {
    void onMapRoute(List<StepItem> items);
  }

  public MapRouteProvider(LL _from, LL _to, Callback _callback)
  {
    callback = new WeakReference<Callback>(_callback);
    ll_from = _from;
    ll_to = _to;
  }

  public void Run()
  {
    // The LL values go in through their string form. The URL is kept in a field because the
    // background task reads it from the provider instance.
    url = "http://maps.googleapis.com/maps/api/directions/json?" + "origin=" + ll_from + "&destination=" + ll_to
        + "&sensor=false";
    Downloader downloader = new Downloader();
    downloader.execute(this);
  }

  //////////////////////////////////////////////////////////////////////////////
  // Downloader
  //////////////////////////////////////////////////////////////////////////////

  private static class Downloader extends AsyncTask<MapRouteProvider, StepItem, ArrayList<StepItem>>
  {
    /**
     * Kept so that onPostExecute, which only receives the list, can reach the callback.
     */
    private MapRouteProvider provider;

    @Override
    protected ArrayList<StepItem> doInBackground(MapRouteProvider... _providers)
    {
      LogHelper.debug(true, MapRouteProvider.class, "MapRouteProvider.Downloader.run", "start");
      ArrayList<StepItem> the_items = new ArrayList<StepItem>();
      provider = _providers[0];
      String url = _providers[0].url;
      LogHelper.debug(false, this, "MapRouteProvider.Downloader.run", "dequeued=", url);
      JSONObject route = DABIO.loadJSONObjectFromURL(url);
      LogHelper.debug(false, this, "route=", route);
      try
      {
        // Only the first route and its first leg are used. A missing key throws JSONException and
        // a null route gives NullPointerException; both are caught below, and an empty list is
        // delivered.
        JSONArray steps = route.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++)
        {
          try
          {
            // A malformed step is logged and skipped; the other steps are still added.
            the_items.add(new StepItem(steps.getJSONObject(i)));
          }
          catch (JSONException _x)
          {
            LogHelper.error(true, this, "Unexpected exception", _x);
          }
        }
      }
      catch (NullPointerException _x)
      {
        LogHelper.error(true, this, "bad route", "x=", _x);
      }
      catch (JSONException _x)
      {
        LogHelper.error(true, this, "bad route", "x=", _x);
      }
      LogHelper.debug(true, this, "MapRouteProvider.Downloader.run", "finished");
      // Never null: a failure leaves the list empty or without the bad steps.
      return (the_items);
    }

    @Override
    protected void onProgressUpdate(StepItem... _values)
    {
    }

    @Override
    protected void onPostExecute(ArrayList<StepItem> _items)
    {
      if (provider.callback != null)
      {
        Callback listener = provider.callback.get();
        if (listener != null)
          listener.onMapRoute(_items);
      }
    }
  }

  public static class StepItem
  {
    public LL                   ll;
    public ArrayList<LL>        polyline;
    public String               step_html;
    public double               step_distance;
    public String               step_duration;

    public StepItem(JSONObject _step) throws JSONException
    {
      JSONObject distance = _step.getJSONObject("distance");
      JSONObject duration = _step.getJSONObject("duration");
      JSONObject start_location = _step.getJSONObject("start_location");
      JSONObject poly = _step.getJSONObject("polyline");

      // Distance uses the numeric value field, while duration keeps the readable text.
      step_distance = distance.getDouble("value");
      step_duration = duration.getString("text");
      step_html = _step.getString("html_instructions");
      ll = new LL(start_location.getDouble("lat"), start_location.getDouble("lng"));
      polyline = decodePolyline(poly.getString("points"));
      LogHelper.debug(false, this, "polyline=", polyline);
    }

    // decodes an encoded polyline: 5-bit chunks, zig-zag signed deltas in units of 1e-5 degrees
    ArrayList<LL> decodePolyline(String poly)
    {
      ArrayList<LL> the_points = new ArrayList<LL>();
      int len = poly.length();
      int index = 0;
      int lat = 0;
      int lng = 0;
      // Expects whole lat/lng pairs; a string cut short makes charAt throw
      // StringIndexOutOfBoundsException, which the constructor does not catch.
      while (index < len)
      {
        int b;
        int shift = 0;
        int result = 0;
        do
        {
          // Each character minus 63 gives a 6-bit group. Its low five bits are data, least
          // significant first, and bit 0x20 set means another group follows.
          b = poly.charAt(index++) - 63;
          result |= (b & 0x1f) << shift;
          shift += 5;
        }
        while (b >= 0x20);
        // Zig-zag decoding: an odd result is negative. Result 3 gives ~1 = -2, and result 4 gives
        // 2.
        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
        // Each pair is a delta from the previous point, so lat and lng add up across the loop.
        lat += dlat;
        shift = 0;
        result = 0;
        do
        {
          b = poly.charAt(index++) - 63;
          result |= (b & 0x1f) << shift;
          shift += 5;
        }
        while (b >= 0x20);
        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
        lng += dlng;
        // Scales back from 1e-5 degree units, so an accumulated lat of 3852000 becomes 38.52.
        LL p = new LL(((double) lat / 1E5), ((double) lng / 1E5));
        the_points.add(p);
      }
      return the_points;
    }
  }
}
