/*
 * Shows a grid of wallpaper thumbnails and opens FullViewActivity on the one tapped. In bundled
 * mode the grid is built at once from drawables named by index. In downloaded mode ApiTask fetches
 * a JSON list, Parser turns it into Wallpaper items, and only then is the adapter set. onCreate
 * also starts ads according to the Application flags, the resume and pause hooks show or tear down
 * the no-connection dialog and the network receiver, and a close-app result from a child is passed
 * up and ends this activity too.
 */
package com.cytadex.androidwallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.cytadex.androidwallpaper.util.Util;
import com.melissa.fre5.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;

public class Main extends Activity implements AdapterView.OnItemClickListener {

  public static final String TAG = Main.class.getCanonicalName();
  /**
   * Null until ApiTask succeeds; bundled mode never fills it.
   */
  private List<Wallpaper> wallpapers;  
  private GridView gridView;
  private BroadcastReceiver networkChangeReceiver;
  private Dialog noConnectionDialog;
  private ProgressDialog progressDialog;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);  

    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

    setContentView(R.layout.main);  
    gridView = (GridView) findViewById(R.id.gridview);    
    gridView.setOnItemClickListener(this);

    // Assigned before any adapter exists, since getView inflates cells with it.
    vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // In downloaded mode with no network nothing loads here; the grid stays empty and onResume
    // shows the no-connection dialog.
    if (Application.getInstance().isNetworkAvailable() && !Application.getInstance().isInAppPics())
      new ApiTask().execute();
    else if (Application.getInstance().isInAppPics())
      gridView.setAdapter(new ImageAdapter());

    if (Application.getInstance().isLeadBolt()) {
      Application.getInstance().loadNotificationAd();
      Application.getInstance().loadIconAd();
    } else {
      Application.getInstance().startAirpushAds();
    }
  }

  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    Intent intent = new Intent(this, FullViewActivity.class);

    if (!Application.getInstance().isInAppPics()) {
      // The URL array keeps the list order, so the grid position also serves as the start index in
      // FullViewActivity.
      String[] fullUrls = new String[wallpapers.size()];
      int count = 0;
      for (Wallpaper wallpaper : wallpapers) 
        fullUrls[count++] = wallpaper.getFullUrl();
      intent.putExtra(Constants.FULL_URLS, fullUrls);
    }

    intent.putExtra(Constants.INDEX, position);
    // Request code 0; onActivityResult checks only for the close-app result code.
    startActivityForResult(intent, 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!Application.getInstance().isInAppPics()) {
      // isFinishing keeps a dialog from being shown for an activity that is closing.
      if (!Application.getInstance().isNetworkAvailable() && !isFinishing())
        noConnectionDialog = Util.showNoConnectionDialog(this);
      else
        networkChangeReceiver = Util.setupNetworkChangeListener(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Both dialogs are dismissed on pause so neither stays attached to a window that is going
    // away.
    if (noConnectionDialog != null && noConnectionDialog.isShowing())
      noConnectionDialog.dismiss();
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();

    if (networkChangeReceiver != null) {
      try {
        unregisterReceiver(networkChangeReceiver);
      } catch (Exception e) {
        Log.e(TAG, "", e);
      }		
    }
  }

  LayoutInflater vi;
  public class ImageAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Uses the integer resource in bundled mode, else the parsed list size; in downloaded mode
      // the adapter is set only once wallpapers is non-null.
      return Application.getInstance().isInAppPics() ? getResources().getInteger(R.integer.pic_count) : wallpapers.size();
    }

    @Override
    public Object getItem(int i) {
      // Used only in downloaded mode, since wallpapers stays null in bundled mode.
      return wallpapers.get(i);
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View v;            
      // Reuses the cell the GridView offers and inflates a new one only when none is given.
      if (convertView == null) {
        v = vi.inflate(R.layout.gallery_thumb_container, null);        
      } else
        v = convertView;
      AQuery aq = new AQuery(v);

      if (Application.getInstance().isInAppPics()) {
        // Thumbnails are named pic_thumb_ plus the position, for example pic_thumb_2 for the third
        // cell.
        String bitmapName = "pic_thumb_" + position;
        int bitmapIdentifier = getResources().getIdentifier(bitmapName, "drawable", getPackageName());
        aq.id(R.id.thumb).progress(R.id.progress).image(getResources().getDrawable(bitmapIdentifier));        
      } else {
        Wallpaper wallpaper = (Wallpaper) getItem(position);        
        // AQuery skips its memory cache but uses its file cache, with no target width or fallback,
        // shows the progress view while loading and fades the image in.
        aq.id(R.id.thumb).progress(R.id.progress).image(wallpaper.getThumbUrl(), false, true, 0, 0, null, AQuery.FADE_IN);
      }

      return v;
    }
  }

  public class ApiTask extends AsyncTask<Object, Object, List<Wallpaper>> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      progressDialog = ProgressDialog.show(Main.this, null, getResources().getString(R.string.getting_wallpapers_message), true);
    }

    @Override
    protected List<Wallpaper> doInBackground(Object... params) {
      URL url;
      URLConnection conn;
      InputStream is;

      // The list is read from a fixed storage path built from the bucket string resource and the
      // package name, ending in pictures.json.
      String apiUrl = "https://s3.amazonaws.com/" + getText(R.string.s3_bucket) + "/" + getPackageName() + "/pictures.json";
      Log.d(TAG, "apiUrl: " + apiUrl);

      try {
        url = new URL(apiUrl);
        conn = url.openConnection();
        // Caching is turned off so each launch fetches the current list.
        conn.setUseCaches(false);
        is = conn.getInputStream();
        String apiResponse = Util.slurp(is);        
        return Parser.parse(apiResponse);
      } catch (MalformedURLException e) {
        Log.e(TAG, "", e);
      } catch (IOException e) {
        Log.e(TAG, "", e);
      } catch (JSONException e) {
        Log.e(TAG, "", e);
      }

      // Null on any failure, which onPostExecute turns into the no-connection dialog.
      return null;
    }

    @Override
    protected void onPostExecute(List<Wallpaper> wallpapers) {
      super.onPostExecute(wallpapers);

      if (progressDialog != null && progressDialog.isShowing())
        progressDialog.dismiss();

      if (!Application.getInstance().isInAppPics()) {
        if (wallpapers != null) {
          Main.this.wallpapers = wallpapers;
          gridView.setAdapter(new ImageAdapter());
        } else {
          noConnectionDialog = Util.showNoConnectionDialog(Main.this);
        }   
      }
    }    
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A close-app result is handed on to this activity's caller and ends it, so the close spreads
    // back through every activity started for a result.
    if (resultCode == R.id.no_connectivity_close_app) {
      setResult(R.id.no_connectivity_close_app);
      finish();
    }
  }  
}
