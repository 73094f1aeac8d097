/*
 * Static helpers shared by the app's screens. They turn coordinates into comma-joined address
 * strings and back through Geocoder, check connectivity and the soft keyboard, and show alert
 * dialogs. They also format timestamps at a fixed offset, save, compress and rotate bitmaps,
 * manage files in a cache folder, filter strings, and run the Facebook and Twitter sign-in and
 * posting flows. The static fields ad, loading, mFacebook and twitter are shared state: each
 * dialog helper replaces ad, and loading is assigned on one thread but dismissed from network
 * callbacks or the UI thread by whichever call runs later. Network work runs on new threads, and
 * results go back through runOnUiThread or a Looper prepared on the callback thread.
 */
package com.sylenia.signatureselfies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.Session;
import com.sylenia.signatureselfies.AsyncFacebookRunner.RequestListener;
import com.sylenia.signatureselfies.guihelper.ContextHelper;
import com.sylenia.signatureselfies.guihelper.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class CommonFunctions {
	
	/**
	 * Every dialog helper overwrites this one field with the dialog it shows.
	 */
	static AlertDialog ad;
	/**
	 * Progress dialog shared by showCustomMessage, authorizeFacebook, facebookUpdate and tweet;
	 * only the most recently assigned dialog can be dismissed through it.
	 */
	static ProgressDialog loading;
	/**
	 * Assigned only in showCustomMessage; the mFacebook parameter of authorizeFacebook shadows
	 * this field.
	 */
	static Facebook mFacebook;
	static Twitter twitter;
	
	/**
	 * Consumer credentials handed to twitter4j's setOAuthConsumer in tweet, paired with the user's
	 * stored access token.
	 */
	static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	static String lineEnd = "\r\n";
	static String twoHyphens = "--";
	static String boundary = "*****";
	
	static void showToast(Context contx,String message){
		Toast.makeText(contx, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Reverse-geocodes to at most one result and formats it with getCompleteAddressFromAddress;
	 * returns null on IOException or when no address matches.
	 */
	static String getAddress(double lati,double longi,Context contx){
		Geocoder geo = new Geocoder(contx, Locale.getDefault());
		List<Address> addresslist = null;
		try {
			addresslist = geo.getFromLocation(lati, longi, 1);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} 
		if(addresslist == null || addresslist.size() == 0)
			return null;
		Address address = addresslist.get(0);
		return getCompleteAddressFromAddress(address);
	}
	
	/**
	 * Joins five address parts with commas and writes an empty slot for each null part, so
	 * positions stay fixed; with feature F, locality L, area A and country C but no sub-locality,
	 * the result is "F,,L,A,C".
	 */
	static String getCompleteAddressFromAddress(Address address){
		String feature = address.getFeatureName();
		String subLocality = address.getSubLocality();
		String locality = address.getLocality();
		String adminArea = address.getAdminArea();
		String countryName = address.getCountryName();
		String retutnValue = "";
		// A null feature appends a lone comma here and the next part adds its own comma, so with
		// only L, A and C set the string "" becomes ",,,L,A,C" and ends as ",,L,A,C" after the
		// strip below.
		if(feature!=null)
			retutnValue += feature;
		else
			retutnValue += ",";
		if(subLocality!=null)
			retutnValue += ","+subLocality;
		else
			retutnValue += ",";
		if(locality!=null)
			retutnValue += ","+locality;
		else
			retutnValue += ",";
		if(adminArea!=null)
			retutnValue += ","+adminArea;
		else
			retutnValue += ",";
		if(countryName!=null)
			retutnValue += ","+countryName;
		else
			retutnValue += ",";
		// The string is never empty here, because each of the five branches appends at least one
		// character, so charAt(0) always has a character to read; only one leading comma is
		// removed.
		if(retutnValue.charAt(0) == ',')
			retutnValue = retutnValue.substring(1, retutnValue.length());
		Log.e("address", retutnValue);
		return retutnValue;
	}
	
	/**
	 * Same layout as getCompleteAddressFromAddress except that a null feature appends nothing, so
	 * with only L, A and C set the result is ",L,A,C" rather than ",,L,A,C"; returns null when no
	 * address matches or on IOException.
	 */
	static String getCompleteAddress(double lati,double longi,Context contx){
		Geocoder geo = new Geocoder(contx, Locale.getDefault());
		List<Address> addresslist = null;
		try {
			String retutnValue = "";
			addresslist = geo.getFromLocation(lati, longi, 1);
			if(addresslist!=null && addresslist.size()!=0){
				Address address = addresslist.get(0);
				String feature = address.getFeatureName();
				String subLocality = address.getSubLocality();
				String locality = address.getLocality();
				String adminArea = address.getAdminArea();
				String countryName = address.getCountryName();
				if(feature!=null)
					retutnValue += feature;
				if(subLocality!=null)
					retutnValue += ","+subLocality;
				else
					retutnValue += ",";
				if(locality!=null)
					retutnValue += ","+locality;
				else
					retutnValue += ",";
				if(adminArea!=null)
					retutnValue += ","+adminArea;
				else
					retutnValue += ",";
				if(countryName!=null)
					retutnValue += ","+countryName;
				else
					retutnValue += ",";
				if(retutnValue.charAt(0) == ',')
					retutnValue = retutnValue.substring(1, retutnValue.length());
				Log.e("address", retutnValue);
			}else
				retutnValue = null;
			return retutnValue;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Forward-geocodes to the first match and returns "latitude,longitude" built from the doubles'
	 * default string form; returns null on no match or IOException.
	 */
	static String getLatitudeLongitude(String address,Context contx){
		String retutnValue = null;
		Geocoder geo = new Geocoder(contx, Locale.getDefault());
		List<Address> addresslist = null;
		try {
			addresslist = geo.getFromLocationName(address, 1);
			if(addresslist!=null && addresslist.size()!=0){
				Address latLongData = addresslist.get(0);
				retutnValue = latLongData.getLatitude()+","+latLongData.getLongitude();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retutnValue;
	}
	
	/**
	 * Returns up to five matches, or null both when nothing matches and on IOException, so callers
	 * never receive an empty list.
	 */
	static List<Address> getAddresses(String address,Context contx){
		Geocoder geo = new Geocoder(contx, Locale.getDefault());
		List<Address> addresslist = null;
		try {
			addresslist = geo.getFromLocationName(address, 5);
			if(addresslist!=null && addresslist.size()!=0)
				return addresslist;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * No active network gives false rather than an exception; otherwise the result is the active
	 * network's own connected state.
	 */
	static boolean isConnected(Context contx){
		ConnectivityManager conn = (ConnectivityManager)contx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();
        if (network != null)
        	return network.isConnected();
        else
        	return false;
	}
	
	/**
	 * HIDE_IMPLICIT_ONLY leaves a keyboard open that the user opened explicitly.
	 */
	static void hideSoftInput(Context contx,IBinder view){
		Log.e("keyboard", "close");
		((InputMethodManager)contx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	static void showSoftInput(Context contx,View view){
		((InputMethodManager)contx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * The loading1 argument is not touched; "Yes" dismisses the dialog and finishes act, while
	 * "No" only dismisses it.
	 */
	static void closeLoaderAndShowEndPop(Context contx,ProgressDialog loading1,final Activity act){
		AlertDialog.Builder adb = new AlertDialog.Builder(contx);
		adb.setTitle("Signature Selfies");
		adb.setMessage("Are you sure you want to quit?");
		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				act.finish();
			}
		});
		adb.setNegativeButton("No", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		ad = adb.create();
		ad.show();
	}
	
	/**
	 * Dismisses pd when given, then shows the string stored under "showMsg" in b, which comes out
	 * as null when that key is absent.
	 */
	static void closeLoaderAndShowCustomMessage(Context contx,ProgressDialog pd,Bundle b){
		if(pd != null)
			pd.dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(contx);
		adb.setTitle("Signature Selfies");
		adb.setMessage(b.getString("showMsg"));
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		ad = adb.create();
		ad.show();
	}
	
	/**
	 * Signs out of Facebook before showing the message. It uses the active Session when
	 * LoginActivity.fbpresent is set, otherwise a fresh Facebook logout.
	 */
	static void showCustomMessage(Context contx,String message){
		if(loading != null)
			loading.dismiss();
		if(LoginActivity.fbpresent){
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.getActiveSession().close();
		}else{
			try {
				mFacebook = new Facebook(Global.fb_appid);
				mFacebook.logout(contx);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(contx);
		adb.setTitle("Signature Selfies");
		adb.setMessage(message);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		ad = adb.create();
		ad.show();
	}
	
	/**
	 * When finishLater is true, pressing OK also finishes act; tweet passes false so the sharing
	 * screen stays open.
	 */
	static void closeLoaderAndShowCustomMessage(final Activity act,Context contx,ProgressDialog pd,String msg,final boolean finishLater){
		if(pd != null)
			pd.dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(contx);
		adb.setTitle("Signature Selfies");
		adb.setMessage(msg);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if(finishLater)
					act.finish();
			}
		});
		ad = adb.create();
		ad.show();
	}
	
	/**
	 * Dismisses pd when given and shows a fixed connection-failure alert with a single OK button.
	 */
	static void closeLoaderAndShowNoInternetAvailable(Context contx,ProgressDialog pd){
		if(pd != null)
			pd.dismiss();
		AlertDialog.Builder adb = new AlertDialog.Builder(contx);
		adb.setTitle("Signature Selfies");
		adb.setMessage("Unable to connect, Please check your connection settings");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		ad = adb.create();
		ad.show();
	}
	
	/**
	 * Formats now at a fixed +5:30 offset, whatever the device zone; because digits are not
	 * pattern letters, the ".000" suffix is written literally, so milliseconds always appear as
	 * zero.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getCurrentDate(){
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
		return  gmtDateFormat.format(new Date());
	}
	
	/**
	 * Same fixed offset as getCurrentDate, cut to minutes for display.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getCurrentDateUser(){
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
		return  gmtDateFormat.format(new Date());
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100 into file, replacing its contents; an IOException
	 * is printed and the method returns normally.
	 */
	static void saveBitmapToFile(Bitmap image, File file){
		FileOutputStream bos;
		try {
			bos = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hours and minutes only, at the same fixed +5:30 offset.
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getCurrentDateSms(){
		SimpleDateFormat gmtDateFormat = new SimpleDateFormat("HH:mm");
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
		return  gmtDateFormat.format(new Date());
	}
	
	/**
	 * Runs Facebook authorization with the permissions in R.array.perms_fb and request code -1. On
	 * success it stores the token and expiry, fetches the "me" profile, copies its fields into CH
	 * preferences, and then clicks v again on the UI thread so that v's handler runs with a stored
	 * token; errors and cancel are only printed or ignored.
	 */
	static void authorizeFacebook(final Activity activity,final Editor editor,final Resources res,final Context con,final Facebook mFacebook,final AsyncFacebookRunner mAsyncRunner,final View v,final ContextHelper CH){
		mFacebook.authorize(activity, res.getStringArray(R.array.perms_fb),-1, new Facebook.DialogListener() {

			@Override
			public void onFacebookError(FacebookError e) {
				e.printStackTrace();
			}

			@Override
			public void onError(DialogError e) {
				e.printStackTrace();
			}

			@Override
			public void onComplete(Bundle values) {
				// Progress is shown before the profile request starts and is dismissed only in the
				// profile onComplete path below.
				loading = ProgressDialog.show(con, "", "Please Wait");
				// Token and expiry are committed immediately, before the profile request, so they
				// survive even if that request fails.
				editor.putString(res.getString(R.string.fb_access_token), mFacebook.getAccessToken());
				editor.putLong(res.getString(R.string.fb_access_expires),mFacebook.getAccessExpires());
				editor.commit();
				mAsyncRunner.request("me",new RequestListener() {
								@Override
								public void onMalformedURLException(MalformedURLException e,Object state) {
									e.printStackTrace();
								}
								@Override
								public void onIOException(IOException e,Object state) {
									e.printStackTrace();
								}
								@Override
								public void onFileNotFoundException(FileNotFoundException e,Object state) {
									e.printStackTrace();
								}
								@Override
								public void onFacebookError(FacebookError e,Object state) {
									e.printStackTrace();
								}
								@Override
								public void onComplete(String response,Object state) {
									try {
										// getString throws JSONException for any missing key, such
										// as "email" or "birthday", which skips the remaining
										// saves, the dismissal and the click on v.
										JSONObject obj = new JSONObject(response);
										CH.savePrefrence(R.string.profile_username, obj.getString("name"));
										CH.savePrefrence(R.string.fb_name, obj.getString("name"));
										CH.savePrefrence(R.string.fb_emailid,obj.getString("email"));
										CH.savePrefrence(R.string.fb_id, obj.getString("id"));
										Log.e("obj.getString(email)"," "+ obj.getString("email"));
										CH.savePrefrence(R.string.fb_birthday,obj.getString("birthday"));
										CH.savePrefrence(R.string.fb_username,obj.getString("username"));
										CH.savePrefrence(R.string.fb_gender,obj.getString("gender"));
										CH.savePrefrence(R.string.fb_link,obj.getString("link"));
										CH.savePrefrence(R.string.fb_access_token,mFacebook.getAccessToken());
										// Stores the public large-picture URL built from the
										// profile id under the hash_tag2 preference.
										CH.savePrefrence(R.string.hash_tag2, "http://graph.facebook.com/"+ obj.getString("id")+ "/picture?type=large");
										editor.putString(res.getString(R.string.fb_id),obj.getString("id"));
										editor.putString(res.getString(R.string.fb_access_token),mFacebook.getAccessToken());
										editor.commit();
										Bundle b = new Bundle();
										b.putString("access_token",mFacebook.getAccessToken());
										b.putString("expires_in",mFacebook.getAccessExpires()+ "");
										if (loading != null)
											loading.dismiss();
										// The request listener runs off the main thread, so the
										// click on v is posted to the UI thread.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												v.performClick();
											}
										});
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
			}

			@Override
			public void onCancel() {
				
			}
		});
	}
	
	/**
	 * Posts bundle b to the Graph path given by type. A separate thread prepares a Looper to show
	 * the progress dialog, and Looper.loop() keeps that thread alive afterwards; every callback
	 * dismisses loading, and only success shows the thank-you alert.
	 */
	static void facebookUpdate(final Context con,Bundle b,AsyncFacebookRunner mAsyncRunner,String type){
		
		new Thread(new Runnable() {	
			@Override
			public void run() {
				Looper.prepare();
				loading=ProgressDialog.show(con, "", "Sharing App on Facebook");
				Looper.loop();
			}
		}).start();
		
		mAsyncRunner.request(type,b,"POST",new RequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException arg0,Object state) {
				if (loading != null)
					loading.dismiss();
			}
			@Override
			public void onIOException(IOException arg0,Object state) {
				if (loading != null)
					loading.dismiss();
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException arg0,Object state) {
				if (loading != null)
					loading.dismiss();
			}
			@Override
			public void onFacebookError(FacebookError arg0,Object state) {
				if (loading != null)
					loading.dismiss();
			}
			@Override
			public void onComplete(String arg0,Object state) {
				if (loading != null)
					loading.dismiss();
				// The callback runs on a worker thread without a Looper, so one is prepared here
				// before the AlertDialog is built; loop() then blocks this callback thread to
				// serve the dialog.
				Looper.prepare();
				AlertDialog.Builder alertbox = new AlertDialog.Builder(con);
				alertbox.setMessage("Thank you for sharing app on Facebook.");
				alertbox.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				ad = alertbox.create();
				ad.show();
				Looper.loop();
			}
		}, null);
	}
	
	/**
	 * Commits the "comesFromTwiShare" flag before any network work, so it is set by the time the
	 * authorization result comes back. The request token is fetched on a new thread because it is
	 * a network call, and the resulting URL is sent with ACTION_SEND to the official Twitter app
	 * package only.
	 */
	static void startTwitterLogin(final Activity activity,final Editor edit_obj, Resources res,final Context con,final OAuthConsumer consumer,final OAuthProvider provider,final String OAUTH_CALLBACK_URL,RequestToken requesttoken) {
		edit_obj.putBoolean("comesFromTwiShare", true);
		edit_obj.commit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String authUrl = provider.retrieveRequestToken(consumer, OAUTH_CALLBACK_URL);
					Intent i=new Intent(Intent.ACTION_SEND,Uri.parse(authUrl));
					i.setPackage("com.twitter.android");
					i.setDataAndType(Uri.parse(authUrl), "*/*");
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// If the Twitter app is not installed or the token request fails, the
					// exception is caught and printed, and nothing opens; the flag stays
					// committed.
					con.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start(); 
	}
	
	/**
	 * Same as startTwitterLogin but opens the authorization URL with ACTION_VIEW, so any app that
	 * handles the link, such as a browser, can show it.
	 */
	static void startTwitterLogin1(final Activity activity,final Editor edit_obj, Resources res,final Context con,final OAuthConsumer consumer,final OAuthProvider provider,final String OAUTH_CALLBACK_URL,RequestToken requesttoken) {
		edit_obj.putBoolean("comesFromTwiShare", true);
		edit_obj.commit();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String authUrl = provider.retrieveRequestToken(consumer, OAUTH_CALLBACK_URL);
					Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(authUrl));
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					con.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start(); 
	}
	
	/**
	 * Reads the stored access token and secret on the calling thread, falling back to the
	 * fb_twi_default string. It then posts message on a second thread through a new Twitter client
	 * saved in the static field, while a third thread shows the progress dialog.
	 */
	static void tweet(final Activity activity,SharedPreferences settings,final Editor edit_obj, Resources res,final Context con,final OAuthConsumer consumer,final OAuthProvider provider,final String message) {
		new Thread(new Runnable() {	
			@Override
			public void run() {
				Looper.prepare();
				loading=ProgressDialog.show(con, "", "Sharing App on Twitter");
				Looper.loop();
			}
		}).start();
		
		// Read before the thread starts so the values are fixed even if the preferences change
		// while the tweet is in flight.
		final String atoken=settings.getString(res.getString(R.string.twi_atoken), res.getString(R.string.fb_twi_default));
		final String asecret=settings.getString(res.getString(R.string.twi_secret), res.getString(R.string.fb_twi_default));
		new Thread(new Runnable() { 
			@Override
			public void run() {
				twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
				AccessToken accessToken = new AccessToken(atoken, asecret);
				twitter.setOAuthAccessToken(accessToken);
				try {
					twitter.updateStatus(message);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success goes through the five-argument
							// closeLoaderAndShowCustomMessage with finishLater false, which
							// dismisses loading and shows the success alert.
							CommonFunctions.closeLoaderAndShowCustomMessage(activity, con,loading,"App shared successfully",false);
						}
					});
					
				} catch (TwitterException e) {
					e.printStackTrace();
					if (loading != null) {
						loading.dismiss();
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(con, "App already shared once", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Linear scan of installed applications with flags 0, comparing package names exactly; it
	 * stops at the first match and returns false if none is found.
	 */
	public static boolean isPackagePresent(Context con,String targetPackage) {
        boolean found = false;
        PackageManager pm = con.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
                if(packageInfo.packageName.equals(targetPackage)) {
                    found = true;
                    break;
                }
        }
        return found;
	}
	
	/**
	 * Bytes held by the pixel rows, padding included; for example, 400 row bytes times 50 rows
	 * gives 20000.
	 */
	static int sizeOf(Bitmap data) {
	    return data.getRowBytes() * data.getHeight();
	}
	
	/**
	 * In-memory JPEG at quality 40, much smaller than the quality-100 output of saveBitmapToFile.
	 */
	static byte[] getCompressedByteArrayBody(Bitmap bm){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.JPEG, 40, bos);
		return bos.toByteArray();
	}
	
	/**
	 * Maps the EXIF orientation tag to a rotation: "6"/"5" rotate 90, "3"/"2"/"4" rotate 180,
	 * "8"/"7" rotate 270. A missing tag or any other value returns the bitmap unchanged. Each
	 * rotation returns a new bitmap, and the input is not recycled. On IOException the input is returned as is.
	 */
	static Bitmap getCorrectOrientationBitmap(String imageData,Bitmap bm){
		try {
	        ExifInterface exif = new ExifInterface(imageData);
	        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	        if(orientation == null)
	            return bm;
	        if(orientation.equalsIgnoreCase("6") || orientation.equalsIgnoreCase("5")){
	            Matrix m = new Matrix();
	            m.setRotate(90);
	            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	        }else if(orientation.equalsIgnoreCase("3") || orientation.equalsIgnoreCase("2") || orientation.equalsIgnoreCase("4") ){
	            Matrix m = new Matrix();
	            m.setRotate(180);
	            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	        }else if(orientation.equalsIgnoreCase("8") || orientation.equalsIgnoreCase("7")){
	            Matrix m = new Matrix();
	            m.setRotate(270);
	            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	        }
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * Picks a fixed folder on external storage when it is mounted, otherwise the app cache dir.
	 * The mkdirs result is ignored, so the returned File may not exist if creation fails.
	 */
	static File getChacheDir(Context con){
		File chacheDir;
		//check if SDcard is present 
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		   // use a folder on the SDcard
		   chacheDir = new File(Environment.getExternalStorageDirectory(),"/Signature Selfies");
		} else {
		   // otherwise fall back to the app's cache directory
		   chacheDir = con.getCacheDir();
		}
		if (!chacheDir.exists()) {
		   chacheDir.mkdirs();
		}
		return chacheDir;
	}
	
	/**
	 * An existing file is returned untouched; its contents are replaced only when a caller later
	 * writes it through FileOutputStream, as saveBitmapToFile does. A createNewFile failure is
	 * printed, and the File is still returned.
	 */
	static File createNewFileOrOverwrite(File cacheDir,String tempFileName){
		File tempFile = new File(cacheDir,tempFileName);
		if(!tempFile.exists()){
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempFile;
	}
	
	/**
	 * Deletes only when the file exists; the delete result is not checked.
	 */
	static void deleteFile(File cacheDir,String tempFileName){
		File tempFile = new File(cacheDir,tempFileName);
		if(tempFile.exists()){
			tempFile.delete();
		}
	}
	
	/**
	 * Keeps only ASCII letters, digits and spaces; for example, "a-b c!" becomes "ab c", and
	 * accented letters are removed too.
	 */
	static String removeSplCharsExceptSpace(String x){
		x = x.replaceAll("[^a-zA-Z0-9 ]", "");
		return x;
	}
	
	/**
	 * True if any character falls outside ASCII letters, digits and space, so "é" counts as
	 * special; an empty string gives false.
	 */
	static boolean hasSpecialCharExceptSpace(String input){
		String pattern= "[^a-zA-Z0-9 ]";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return m.find();
	}
}
