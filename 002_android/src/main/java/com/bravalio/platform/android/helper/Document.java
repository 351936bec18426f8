/*
 * Represents one help document in a menu tree and renders its body into a TextView, fetching and
 * laying out inline images off the UI thread. showContent is the entry point: it caches the target
 * view and activity, then redraws parts it has already prepared, parses content it already holds,
 * or first requests the content from the platform by id. Parsing splits the content at image
 * markers into text parts and URLs. It shows the text with a loading picture in each image slot,
 * then downloads each image and redraws text and images interleaved. Worker threads and the UI
 * thread share the content, type, parts and target view fields.
 */
package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Document extends DocumentObject {

	private String documentId="";
	private String version="";
	/**
	 * Raw content with image markers, set by setDocumentContent or by the server reply and read by
	 * the parser.
	 */
	private String documentContent="";
	/**
	 * Type string from the server reply; it is only shown in the activity's title text and plays
	 * no part in parsing.
	 */
	private String type = "";
	/**
	 * Most recent view passed to showContent; every later render writes here, so a new call
	 * redirects the output of a load still running.
	 */
	private TextView lastCachedTextView = null;
	private String loadingString = ""; 
	/**
	 * Hold the parsed result; showContent treats either one being null as not ready and starts
	 * loading again.
	 */
	private ArrayList<SpannableString> imageStrings = null;
	private ArrayList<String> texts = null;
	private Activity mActivity = null;
	/**
	 * Volatile because a worker thread clears it in its finally block while later calls read it
	 * inside the synchronized setImageString.
	 */
	private volatile boolean isSettingImageString = false;
	
	public Document(JSONObject json,Menu parentMenu,int siblingsNo){
		setParentMenu(parentMenu);
		setTitle(json.optString("title", ""));
		this.documentId =  json.optString("id", "");
		this.version = json.optString("version","");
		setSiblingsNo(siblingsNo);
		loadingString = XinydUtils.getWords("loading");
	}
	
	public String getDocumentId(){
		return documentId;
	}
	
	public String getVersion(){
		return version;
	}
	
	public void setDocumentContent(String content){
		documentContent = content;
	}
	
	public String getType(){
		return type;
	}
	
	/**
	 * Fetches the body by id on a new thread, sending the id as a one-element JSON array under
	 * "ids", then hands off to the parser.
	 */
	private void setContent(){
		new Thread(){
			public void run(){
				try{
					HashMap<String, String> params = new HashMap<String, String>();
					JSONArray temp = new JSONArray();
					temp.put(documentId);
					params.put("ids", temp.toString());
					String res = XinydUtils.makeRequest(Constant.platformURL,
							params,
							XinydMid.mid("get_content_of_help_system"));
					JSONObject resObject = new JSONObject(res);
					// Only error_code 0 updates content and type; any other code keeps the old
					// content, which the parser then shows as it is.
					if(resObject.optInt("error_code", -1)==0){
						String contentString = resObject.optString("help_system_content", "");
						// help_system_content is itself a JSON string holding an array; only its
						// first entry is read.
						JSONArray contentArray = new JSONArray(contentString);
						JSONObject tempJSON = contentArray.optJSONObject(0);
						documentContent = tempJSON.optString("content", "");
						type = tempJSON.optString("type","");
						if(mActivity instanceof GameHelperDocumentActivity){
							mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									((GameHelperDocumentActivity)mActivity).getTitleText().setText(type);
								}
							});
						}
					} 
					// Runs after the reply whatever its error code; if parsing above throws, this
					// is skipped and the view keeps the loading text.
					setImageString();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * The flag guards against a second parse starting while one is running; the method is
	 * synchronized, so the check and the set happen as one step.
	 */
	private synchronized void setImageString(){
		if(isSettingImageString){
			return;
		}else{
			isSettingImageString = true;
		}
		new Thread(){
			public void run(){
				try{
					String content = documentContent;
					ArrayList<String> imageUrls = null;
					// Text is split into parts around markers, so texts always ends with one more
					// entry than imageUrls.
					// A marker counts only when a closing brace follows it; otherwise it stays text.
					int temp = content.indexOf("[image]");
					if(temp==-1||content.indexOf("}",temp)==-1){
						XinydUtils.logE("document has no image");
						// With no image, texts and imageStrings are left unset, so the next
						// showContent parses again.
						setTextToTextView(content);
						isSettingImageString = false;
						return;
					}else{
						XinydUtils.logE("document have image");
						imageUrls = new ArrayList<String>();
						texts = new ArrayList<String>();
						String tempString = "";
						while(temp!=-1&&content.indexOf("}",temp)!=-1){
							tempString = content.substring(0,temp);
							texts.add(tempString);
							content = content.substring(temp);
							// A marker runs up to the first closing brace after it.
							int j = content.indexOf("}");
							imageUrls.add(content.substring(0, j+1));
							content = content.substring(j+1);
							temp = content.indexOf("[image]");
						}
						texts.add(content);
						// Shows the text at once with a loading picture in each image slot, before
						// any download starts.
						setTextAndTempImage(imageUrls.size());
					}
					ArrayList<URL> urls = getUrls(imageUrls);
					if(urls.size()!= imageUrls.size()) return;
					imageStrings = new ArrayList<SpannableString>();
					for(URL url:urls){
						if(url==null){
							// keep images aligned with the text parts
							imageStrings.add(new SpannableString(""));
							continue;
						}
						try{
							// Each image is fetched in turn on this thread with a 10 second
							// connect timeout; a failed connection or an undecodable stream leaves
							// an empty slot.
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(10000);
							conn.setRequestMethod("GET");
							conn.connect();
							InputStream is = conn.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is); 
							if(bitmap!=null){
								ImageSpan imageSpan = new ImageSpan(mActivity, bitmap);
								// The span covers the five placeholder characters, so the view
								// draws the bitmap in their place.
								SpannableString imageString = new SpannableString("[pic]");
								imageString.setSpan(imageSpan, 0, "[pic]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								imageStrings.add(imageString);
							}else{
								SpannableString imageString = new SpannableString("");
								imageStrings.add(imageString);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							SpannableString imageString = new SpannableString("");
							imageStrings.add(imageString);
						}
					}
					setTextAndImage();
				}
				catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Cleared on every path, including the early return, so a later showContent
					// can parse again.
					isSettingImageString = false;
				}
			}
		}.start();
	}
	
	/**
	 * Turns markers into URLs, one entry per marker in the same order; an entry whose text is not
	 * a valid URL becomes null.
	 */
	private ArrayList<URL> getUrls(ArrayList<String> array){
		if(array==null||array.size()==0) return null;
		ArrayList<URL> urls = new ArrayList<URL>();
		for(String s:array){
			String temp = "";
			if(s.length()>9) temp = s.substring("[image]{".length(), s.length()-1);
			try {
				URL url = new URL(temp);
				urls.add(url);
			} catch (Exception e) {
				e.printStackTrace();
				urls.add(null);
			}
		}
		return urls;
	}

	/**
	 * Entry point from the view; a null activity keeps the previous one. Shows the loading text,
	 * then starts a fetch if no content is held, or a parse if content is held. When both part
	 * lists already exist it redraws at once.
	 */
	public void showContent(Activity activity,TextView textView){
		if(textView==null) return;
		lastCachedTextView = textView;
		if(activity!=null) mActivity = activity;
		if(mActivity instanceof GameHelperDocumentActivity){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((GameHelperDocumentActivity)mActivity).getTitleText().setText(type);
				}
			});
		}
		if(imageStrings==null||texts==null){
			setTextToTextView(loadingString);
			if(TextUtils.isEmpty(documentContent)){
				setContent();
			}else{
				setImageString();
			}
		}else{
			 setTextAndImage();
		}
	}
	
	/**
	 * With an activity the text is posted to the UI thread; without one it is set on the calling
	 * thread.
	 */
	private void setTextToTextView(final CharSequence cs){
		try {
			if(mActivity!=null){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(lastCachedTextView!=null) lastCachedTextView.setText(cs);
					}
				});
			}else{
				if(lastCachedTextView!=null)lastCachedTextView.setText(cs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	private void setTextAndTempImage(final int imageCount){
		if(texts==null||texts.size()==0){
			setTextToTextView(loadingString);
		}else{
			if(mActivity!=null){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try{
							// Loaded by drawable name from Constant.resPackageName; one span
							// object is shared by every slot.
							Bitmap loadingPic = BitmapFactory.decodeResource(mActivity.getResources(), mActivity.getResources().getIdentifier("document_loading", "drawable",Constant.resPackageName));
							// runOnUiThread runs at once when already on the UI thread, so this
							// first part is set before the appends below.
							setTextToTextView(texts.get(0));
							ImageSpan imageSpan = new ImageSpan(mActivity, loadingPic);
							SpannableString loadingPicString = new SpannableString("[pic]");
							loadingPicString.setSpan(imageSpan, 0, "[pic]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							XinydUtils.logE("text size:"+texts.size()+",image count:"+imageCount);
							for(int i = 1;i<texts.size();i++){
								XinydUtils.logE("i = :"+i);
								if(lastCachedTextView!=null){
									// Parts number imageCount+1, so this holds for every i from 1:
									// with 3 parts and 2 images, slots go before parts 1 and 2.
									if(texts.size()-imageCount<=i){
										lastCachedTextView.append(loadingPicString);
										XinydUtils.logE("add loading pic i="+i);
									}
									lastCachedTextView.append(texts.get(i));
								}
							}
						}catch(Exception e){
							e.printStackTrace();
							setTextToTextView(loadingString);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Rebuilds the view as part 0, then each image followed by the part after it; relies on texts
	 * having one more entry than imageStrings.
	 */
	private void setTextAndImage(){
		if(imageStrings==null||texts==null||texts.size()==0){
			setTextToTextView(loadingString);
		}else{
			if(mActivity!=null){
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int textSize = texts.size();
						int imageSize = imageStrings.size();
						try{
							setTextToTextView(texts.get(0));
								for(int i=0;i<imageStrings.size();i++){
									if(lastCachedTextView!=null){
										lastCachedTextView.append(imageStrings.get(i));
										lastCachedTextView.append(texts.get(i+1));
									}
								}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

}
