/*
 * Builds and shows a full-screen overlay that shows the user's like count against a target, a list
 * of rewards and a LikeView button. Creating the object starts a chain: initData fetches the like
 * count, initImage checks each of 17 image names against a cached copy in the app's external
 * Downloads folder, and downloadImage either reuses that copy or fetches a new one on its own
 * thread. Each finished image bumps the shared counter in changeDownloadNumber, and the last one
 * triggers loadPackageContent. That method requests the reward tiers, fills rList through
 * addRewardList and calls showWindow from a thread that runs its own Looper. createWindow builds
 * the view tree once and caches it in mWindow; the details button opens PackageDialog, whose list
 * reads rList, and the close button removes the overlay and quits that Looper.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.widget.LikeView;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MafiaLikesWindow {
	
	public final static String TAG = "MafiaLikesWindow";
	/**
	 * Activity whose WindowManager holds the overlay and whose UI thread builds it; it is also the
	 * context handed to PackageDialog, which casts it back to Activity.
	 */
	private Activity mActivity;
	private ArrayList<String> imgNameList;//需要下载的图片列表
	private String like_url;//点赞的目标url
	private String pageId;
	private Dialog waitingDialog;//显示等待信息的dialog
	private float screenWidth, screenHeight;//屏幕的尺寸高宽
	/**
	 * Kept as fields so the anonymous onLoad callbacks in createWindow can set their backgrounds
	 * after the containers are created.
	 */
	private RelativeLayout backgroud, titleBackground, taskBackground,taskTitleBackground,
	giftBackground;
	private ImageButton cancel;//取消按钮
	private ImageView fbLogo,giftImg;//任务图标和礼包图标
	private LikeView likeButton;
	private Button detailImg;
	/**
	 * Root of the overlay. createWindow caches it after the first build, and the cancel button
	 * removes it from the WindowManager.
	 */
	private View mWindow;
	/**
	 * Static, so every instance in the process shares one counter. initImage resets it to 0 and
	 * changeDownloadNumber counts up to imgNameList.size().
	 */
	private static int imgNumber = 0;
	private int stall = 3000;//点赞数目目标，从远程资源中获取后更新
	private int likesNumber = 0;//用户当前点赞数目，显示在进度条中
	/**
	 * Filled by addRewardList on the loading thread and read by RewardListAdapter when
	 * PackageDialog is created. Nothing in this class clears it, so each parse appends.
	 */
	private List<RewardInfo> rList = new ArrayList<RewardInfo>();
	/**
	 * Created anew in each PackageDialog.onCreate, always over the same rList.
	 */
	private RewardListAdapter rAdapter;
	private Looper workerLooper;//加载奖励的线程的Looper

	/**
	 * Creating the window starts all the work at once. It stores the LikeView target URL and the
	 * page id, which only appears in a log line, and reads the display size that every scaling
	 * helper depends on. It then lists the 17 image files, each prefixed with the game id and an
	 * underscore, and calls initData. Nothing is shown until the like count and every image have
	 * arrived.
	 */
	public MafiaLikesWindow(Activity act, String url, String id) {
		Facebook.setResPackageName(Constant.resPackageName);
		mActivity = act;
		like_url = url;
		pageId = id;
		waitingDialog = XinydUtils.createLoadingDialog(act,
				XinydUtils.getWords("loading"), true);
		WindowManager wm = (WindowManager) act
				.getSystemService(Context.WINDOW_SERVICE);
		
		// The width and height are read once, here, and no other code updates these fields, so
		// later size changes are not seen by the scaling helpers.
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		//Create the list of fb likes_image name that is needed
		imgNameList = new ArrayList<String>();
		// Names take the form gameID_file; with game id 12 the background becomes
		// 12_mf_likes_background.png. That single string forms both the server path segment and
		// the local file name.
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_BACKGROUND);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_BACK);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_TITLE);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_TASK_AND_REWARD);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_FBLOGO);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_PACKAGE_LOGO);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_DETAILS_BUTTON);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_DIALOG);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_LISTVIEW_ITEM);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_GOLDS);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_CASH);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_MATERIALS);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_TIMES_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_ONE_HOUR_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_TEAMS_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_INVESTS_SPEED);
		imgNameList.add(String.valueOf(Constant.gameID)+"_"+ImgName.MF_LIKES_REWARD_BUILDINGS_SPEED);
		
		// Must come after imgNameList is filled, because the like-count callback passes that list
		// straight to initImage.
		this.initData();
	}
	
	/**
	 * Shows the loading dialog and asks for the like count; only a successful answer moves on to
	 * the image stage. On onFailed, or when the call throws XinydCallMethodBeforeInitException,
	 * the dialog is dismissed and a toast shows the fb_like_auth_error word. On those paths the
	 * overlay is never built.
	 */
	private void initData()
	{
		if(waitingDialog != null)
		{
			waitingDialog.show();
		}
		XinydDebug.log(TAG, "like_page:" + pageId, 1);
		try {
			Xinyd.getFacebookLikeAmount(new Xinyd.GetFacebookLikeAmountCompleteListener()
			{
				@Override
				public void onFailed(Exception e) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
					//没有获取到准确的赞数量
					XinydDebug.log(TAG,"Like数量未获取成功，按赞活动显示失败！", 1);
					XinydToastUtil.showMessage(Constant.activity,
							XinydUtils.getWords("fb_like_auth_error"));
				}

				@Override
				public void onComplete(int likeCount) {
					XinydUtils.logE("fb点赞数为:" + likeCount);
					likesNumber = likeCount;
					//下载图片资源
					initImage(imgNameList);
					
				}
			});
		} catch (XinydCallMethodBeforeInitException e) {
			e.printStackTrace();
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			//没有获取到准确的赞数量
			XinydDebug.log(TAG,"Like数量未获取成功，按赞活动显示失败！", 1);
			XinydToastUtil.showMessage(Constant.activity,
					XinydUtils.getWords("fb_like_auth_error"));
		}
	}
	
	/**
	 * Resets the shared counter and then checks each name in list order. The existence and
	 * timestamp checks in imageIsChange run on the calling thread; only real downloads move to new
	 * threads, so completions can arrive in any order.
	 */
	private void initImage(ArrayList<String> imgNameList) {
		// The reset must come before the loop because cached images are counted synchronously
		// inside it. With all 17 cached, the 17th onNoChange reaches the total before initImage
		// returns.
		imgNumber = 0;
		XinydDebug.log(TAG, "准备开始下载图片", 1);
		for(int i = 0;i<imgNameList.size();i++){
			downloadImage(imgNameList.get(i));
		}
	}

	/**
	 * Decides between three outcomes for one image and reports one of them to the listener: no
	 * local copy; a local copy older than the server's Last-Modified time; or a local copy at
	 * least as new. The local path is the image folder under the app's external Downloads
	 * directory, with the name lowercased.
	 */
	private void imageIsChange(String imgName,OnImageChangeListener listener){
		String imageSDCardPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/image/"
				+imgName.toLowerCase(Locale.getDefault());
		final File file = new File(imageSDCardPath);
		if(!file.exists()){
			//手机上还未保存过此图片
			listener.onNoImage();
		}else{
			//手机上已经保存过此图片
			URL imageUrl = null;
			// Stays 0 when the server sends no Last-Modified header or every attempt fails. A real
			// local timestamp is then never smaller, so the cached file is treated as unchanged.
			long webFileTime = 0;
			String url = Constant.platformURL + "assets/img/mobile_img/" +String.valueOf(Constant.gameID)+"/"+imgName;
			try {
				imageUrl = new URL(url);
				URLConnection uc = imageUrl.openConnection();
				// Turning caches off makes the timestamp come from the server rather than from an
				// HTTP cache.
				uc.setUseCaches(false);
				webFileTime = uc.getLastModified();
			} catch (IOException e) {
				e.printStackTrace();
				XinydDebug.log(TAG,"从网络获取图片"+imgName+"最新更新时间失败", 1);
				boolean retrySucceeded = false;
				// Up to three more tries after the first failure. A success sets retrySucceeded
				// and leaves the loop with webFileTime filled in.
				for(int i = 0;i < 3;i++){
					try {
						imageUrl = new URL(url);
						URLConnection uc = imageUrl.openConnection();
						uc.setUseCaches(false);
						webFileTime = uc.getLastModified();
					} catch (Exception e1) {
						e1.printStackTrace();
						XinydDebug.log(TAG,"从网络获取图片"+imgName+"最新更新时间失败,第"+i+"次重试....", 1);
						continue;
					}
					retrySucceeded = true;
					break;
				}
				// All four attempts failed, so the dialog is dismissed here. loadPackageContent
				// opens the window only while the dialog is still showing, so the overlay will not
				// open, even though the cached image is still counted below.
				if(!retrySucceeded){
					//图片更新失败
					XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
					//下载等待框一定是要消失的
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			}
			long localFileTime = file.lastModified();
			// Example: a local file written at time 1000 and a server value of 2000 give onChange
			// and a fresh download; equal times give onNoChange.
			if(localFileTime<webFileTime){
				//图片有更新
				listener.onChange();
			}else{
				//图片无更新
				listener.onNoChange();
			}
		}
	}
	
	/**
	 * Routes each outcome of imageIsChange. Missing or outdated images go to downImageFromWeb,
	 * which counts them once saved; an up-to-date copy is counted at once through
	 * changeDownloadNumber.
	 */
	private void downloadImage(final String imgName) {
		imageIsChange(imgName, new OnImageChangeListener() {
			
			@Override
			public void onNoImage() {
				XinydUtils.logE("MafiaLikesWindow onNoImage");
				//下载图片
				downImageFromWeb(imgName);
			}
			
			@Override
			public void onNoChange() {
				XinydUtils.logE("MafiaLikesWindow onNoChange");
				//直接使用本地已保存的图片
				changeDownloadNumber();
				XinydDebug.log(TAG,"从本地下载获取到了图片", 1);
			}
			
			@Override
			public void onChange() {
				XinydUtils.logE("MafiaLikesWindow onChange");
				//删除原文件，在从网络下载
				String imageSDCardPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/image/"
						+imgName.toLowerCase(Locale.getDefault());
				File file = new File(imageSDCardPath);
				// Deleting first is what lets the new download replace the outdated copy rather
				// than being skipped.
				file.delete();
				
				//重新下载
				downImageFromWeb(imgName);
			}
		});
		
	}
	
	/**
	 * Fetches one image on its own thread and stores it through saveImage, counting it only after
	 * saveImage returns. saveImage handles its own write errors, so only exceptions that escape
	 * it, such as connection errors, lead to a retry. After the fourth failure a networkError
	 * toast appears, the dialog is dismissed and the count never reaches the total.
	 */
	private void downImageFromWeb(final String imgName) {
		XinydDebug.log(TAG, "从网络加载图片", 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = Constant.platformURL + "assets/img/mobile_img/" +String.valueOf(Constant.gameID)+"/"+imgName;
				XinydUtils.logE("下载图片路径为：" + url);
				// This is the same path saveImage writes to, so a failed attempt can remove what
				// it left before the next try.
				File imageFile = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/image/"+imgName);
				URL imageUrl = null;
				InputStream inputStream = null;
				HttpURLConnection conn = null;
				try {
					imageUrl = new URL(url);
					conn = (HttpURLConnection) imageUrl.openConnection();
					// getInputStream sends the request; an HTTP error status makes it throw, which
					// sends control into the retry branch.
					inputStream = conn.getInputStream();
					saveImage(inputStream, imgName);
					changeDownloadNumber();
				} catch (Exception e) {
					e.printStackTrace();
					XinydDebug.log(TAG,"从网络加载图片"+imgName+"失败", 1);
					// A failed save may leave a file behind, and saveImage writes only where none exists.
					imageFile.delete();
					for(int i = 0;i < 3;i++){
						try {
							imageUrl = new URL(url);
							conn = (HttpURLConnection) imageUrl.openConnection();
							inputStream = conn.getInputStream();
							saveImage(inputStream, imgName);
							changeDownloadNumber();
						} catch (Exception e1) {
							e1.printStackTrace();
							XinydDebug.log(TAG,"从网络加载图片"+imgName+"失败,第"+i+"次重试....", 1);
							imageFile.delete();
							continue;
						}
						// A retry that gets past changeDownloadNumber ends the thread here.
						// Falling out of the loop means every retry failed.
						return;
					}
					
					//图片更新失败
					XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
					//下载等待框一定是要消失的
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 将输入流中的图片保存到SD卡上
	 * @param is
	 * @param name
	 */
	private void saveImage(InputStream is, String name){
		//判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// When external storage is not mounted, nothing is written and no error is raised, so the
		// caller still counts the image.
		if (sdCardExist) {
			//如果不存在创建一个文件夹
			File images = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/image");
			// mkdir creates just the image folder, one level below the app's Downloads directory.
			if(!images.exists()){
				images.mkdir();//创建一个文件夹
			}
			//创建一个文件，用于存储图片
			File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/image/"+name);
			// An existing file is left untouched and the stream is never read. A stale copy must
			// therefore be deleted before the call, as onChange and the download retries do.
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					XinydUtils.logE("create image file failed:" + name);
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				//如果图片后缀名为9png,则直接写入原始字节
				if(name.endsWith(".9.png")){
					String text = "";
					try {
						// Copies byte by byte, so the file keeps the bytes exactly as served
						// rather than being decoded and re-encoded. No name in ImgName ends in
						// .9.png, so all of them take the decode path below.
						int byteRead = is.read();
						while(byteRead != -1){
							fos.write(byteRead);
							text += (char)byteRead;
							byteRead = is.read();
						}
						// Returning here skips the decode path; the finally block still closes the
						// input stream on the way out.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}finally {
				            try {
				            	is.close();
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
					}
				}
				// decodeStream reads the whole stream and returns null for data it cannot decode.
				// The compress call then throws, and the exception reaches downImageFromWeb's
				// retry branch.
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// JPEG names are re-encoded at quality 50. Anything else becomes PNG, where the
				// quality value 100 has no effect because PNG is lossless.
				if(name.endsWith(".jpg")){
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				}else{
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Opens the reward stage once every name in imgNameList has been counted. Example: with 17
	 * images, the 17th completion triggers loadPackageContent. Synchronized, since the image
	 * threads of one window count at the same time.
	 */
	private synchronized void changeDownloadNumber(){
		imgNumber++;
		if(imgNumber == imgNameList.size()){
			//加载点赞数奖励内容
			loadPackageContent();
		}
	}
	
	/**
	 * 加载点赞数奖励
	 */
	private void loadPackageContent(){
		// Runs the resource request on a new thread instead of the caller's. The caller is an
		// image thread or, when every image was cached, the thread that ran initImage.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					String req = null;
					Map<String, String> params = new HashMap<String, String>();
					params.put("device_id", Constant.deviceID);
					params.put("game_id", String.valueOf(Constant.gameID));
					params.put("resource_name", String.valueOf(Constant.gameID)+"_fb_like");
					// Asks for the resource named gameID_fb_like. The reply is read as JSON:
					// error_code, and on 0 resource.MIDDLE, an array of tiers whose element 0 is a
					// like threshold and element 2 is a reward string.
					req = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_resource"));
					XinydUtils.logE("mafia facebook likes package res : " + req);
					JSONObject json = new JSONObject(req);
					int error_code = json.optInt("error_code", -1);
					// With any other error_code, or none (read as -1), no tiers are parsed: stall
					// keeps 3000, rList stays empty and the window still opens.
					if (error_code == 0)
					{
						// getJSONObject and getJSONArray throw when resource or MIDDLE is missing,
						// and the catch below then ends the thread without opening the window.
						JSONObject resource = json.getJSONObject("resource");
						JSONArray middle = resource.getJSONArray("MIDDLE");
						// Picks the first tier whose threshold is at least the current like count,
						// or else the last tier. Example: with tiers 1000 giving A and 3000 giving
						// B, 1500 likes skip 1000, stop at 3000 and add B. With 5000 likes no tier
						// qualifies, so the last one adds B.
						for(int i=0; i<middle.length(); i++)
						{
							JSONArray temp = middle.getJSONArray(i);
							// stall is overwritten on every pass. When the loop ends it holds the
							// chosen tier's threshold, which the target text and the progress bar
							// use.
							stall = temp.getInt(0);
							if(stall >= likesNumber)
							{
								String reward = temp.getString(2);
								XinydUtils.logE("reward: " + reward);
								addRewardList(reward);
								break;
							}
							//取不到满足条件的赞数量，就取最后一条
							if(i == middle.length()-1)
							{
								String reward = temp.getString(2);
								XinydUtils.logE("reward: " + reward);
								addRewardList(reward);
							}
						}
					}
					// The window opens only if the dialog is still up; a failure path that
					// dismissed it earlier keeps the overlay closed.
					if (waitingDialog != null && waitingDialog.isShowing())
					{
						waitingDialog.dismiss();
						// Gives this worker thread a Looper before showWindow. Looper.loop() then
						// blocks the thread until cancel closes the window and quits the loop.
						Looper.prepare();
						workerLooper = Looper.myLooper();
						showWindow();
						Looper.loop();

					}
					
				} catch (Exception e)
				{
					// JSON, network and reward-format errors all land here, and the overlay is not
					// shown.
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Turns a reward string into RewardInfo entries appended to rList; items are separated by a
	 * literal plus and each is name*count. Example: goldName*100+other*2, where goldName contains
	 * the gold word and other matches no word, gives RewardInfo(1, goldName, 100) and
	 * RewardInfo(4, other, 2). An empty name stops the parse and drops later items. A missing or
	 * non-numeric count throws up to loadPackageContent.
	 */
	private void addRewardList(String reward){
		// Pattern.quote is needed because split takes a regular expression, in which + and * are
		// quantifiers.
		String[] rewards = reward.split(Pattern.quote("+"));
		for(int j=0;j<rewards.length;j++){
			String[] rewardInfos = rewards[j].split(Pattern.quote("*"));
			if(TextUtils.isEmpty(rewardInfos[0])){
				break;
			}
			// Names are matched by substring against localized words, in this order: gold,
			// material, cash, invest, building, team, one_hour. The first match decides the type
			// code, and anything unmatched becomes type 4.
			if(rewardInfos[0].contains(XinydUtils.getWords("gold"))){
				// trim lets counts written with surrounding spaces, such as " 100", still parse.
				rList.add(new RewardInfo(1,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else if(rewardInfos[0].contains(XinydUtils.getWords("material"))){
				rList.add(new RewardInfo(3,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else if(rewardInfos[0].contains(XinydUtils.getWords("cash"))){
				rList.add(new RewardInfo(2,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else if(rewardInfos[0].contains(XinydUtils.getWords("invest"))){
				rList.add(new RewardInfo(5,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else if(rewardInfos[0].contains(XinydUtils.getWords("building"))){
				rList.add(new RewardInfo(6,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else if(rewardInfos[0].contains(XinydUtils.getWords("team"))){
				rList.add(new RewardInfo(7,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else if(rewardInfos[0].contains(XinydUtils.getWords("one_hour"))){
				rList.add(new RewardInfo(8,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}else{
				rList.add(new RewardInfo(4,rewardInfos[0],Integer.parseInt(rewardInfos[1].trim())));
			}
			
		}
	}
	/**
	 * Looks up the drawable for gameID_name through XinydUtils.getDrawable and hands it to the
	 * listener on the calling thread, with a null message. A null result or an exception only
	 * logs, so the listener never receives null and the view keeps its default background. An
	 * empty name or a null listener returns without a lookup.
	 */
	private void getDownloadImage(String imgName,onLoadListener listener) {
		if(TextUtils.isEmpty(imgName) || listener == null){
			return;
		}
		Drawable image = null;
		try {
			image = XinydUtils.getDrawable(String.valueOf(Constant.gameID)+"_"+imgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(image != null){
			XinydUtils.logE("getDrawable success");
		    listener.onLoad(image, null);
		}else {
            XinydUtils.logE(String.valueOf(Constant.gameID) + "_"+imgName + "  get failed");
		}
	}
	
	/**
	 * Scales a size given for a 1080x1920 design, using the smaller of the two screen ratios so
	 * the result fits both ways. Example: on 720x1440 the ratios are 0.667 and 0.75, so 60 becomes
	 * 40.
	 */
	private int getChangePx(int px) {
		float pxWidth = (screenWidth / 1080);
		float pxHeight = (screenHeight / 1920);
		float pxNumber = pxWidth > pxHeight ? pxHeight : pxWidth;
		return (int) (px * pxNumber);
	}
	
	/**
	 * Scales a width against a 1080-pixel-wide design by screen width alone, truncating. Example:
	 * on a 720-wide screen, 1020 becomes 680.
	 */
	private int getViewWidth(double px){
		 double x6 = 1080,wpx = 0; 
		 int viewWidth = 0;
		 wpx = px;
		 viewWidth = (int)(screenWidth * wpx / x6);
		 return viewWidth;
	}
	
	/**
	 * Scales a height against 1920 the same way; on a 1280-high screen, 130 becomes 86 (86.67
	 * truncated). createWindow also uses it for both sides of square views so they keep their
	 * shape.
	 */
	private int getViewHeight(double px){
		 double x6 = 1920,hpx = 0; 
		 int viewHeight = 0;
		 hpx = px;
		 viewHeight = (int)(screenHeight * hpx / x6);
		 return viewHeight;
	}
	
	/**
	 * Same formula as getChangePx. Callers pass the result as raw pixels with COMPLEX_UNIT_PX, so
	 * text follows the layout scale rather than the user's font-size setting. Example: on
	 * 1080x1800 the ratio is min(1.0, 0.9375), so 40 becomes 37.
	 */
	private int getTextSize(int px) {
		float pxWidth = (screenWidth / 1080);
		float pxHeight = (screenHeight / 1920);
		float pxNumber = pxWidth > pxHeight ? pxHeight : pxWidth;
		return (int) (px * pxNumber);
	}

	/**
	 * Posts to the UI thread because it is called from the loading thread. The view is added to
	 * the activity's WindowManager as a full-screen translucent sub-window that keeps the screen
	 * on; if addView throws, the error is printed and the overlay stays hidden.
	 */
	private void showWindow() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					View window = createWindow();
					
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT, 
								WindowManager.LayoutParams.MATCH_PARENT, 
								WindowManager.LayoutParams.FIRST_SUB_WINDOW, 
								WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								PixelFormat.TRANSLUCENT);
						params.gravity = Gravity.CENTER;
						mActivity.getWindowManager().addView(window, params);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds the overlay tree on the first call and returns the cached root afterwards. A
	 * full-screen background holds a title bar with the close button and title, a task panel with
	 * a logo, text and the LikeView, and a gift panel with a package icon, progress and a details
	 * button. The ids exist for the RelativeLayout rules that refer to them. likesNumber and stall
	 * are read only here, so the cached view keeps the progress from its first build.
	 */
	private View createWindow(){
		if(mWindow != null){
			return mWindow;
		}else{
			backgroud = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams backgroundLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			backgroud.setLayoutParams(backgroundLp);
			backgroud.setId(2304);
			getDownloadImage(ImgName.MF_LIKES_BACKGROUND, new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable,String msg) {
					if(drawable == null){
						return;
					}
					backgroud.setBackground(drawable);
				}
			});
			titleBackground = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,getViewHeight(130));
			titleLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleBackground.setLayoutParams(titleLp);
			titleBackground.setId(2305);
			getDownloadImage(ImgName.MF_LIKES_TITLE,new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					titleBackground.setBackground(drawable);
				}
			});
			
			cancel = new ImageButton(mActivity);
			// Both sides use getViewHeight so the button stays square whatever the aspect ratio.
			RelativeLayout.LayoutParams cancelLp = new RelativeLayout.LayoutParams(
					getViewHeight(110), getViewHeight(110));
			cancelLp.addRule(RelativeLayout.CENTER_VERTICAL);
			cancelLp.setMargins(getViewWidth(28), 0, 0, 0);
			cancel.setLayoutParams(cancelLp);
			cancel.setId(512);
			getDownloadImage(ImgName.MF_LIKES_BACK,new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					cancel.setBackground(drawable);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					XinydUtils.logE("close mafia likes window");
					// Closing takes both steps: removeView detaches the overlay and quitting
					// workerLooper ends the loading thread. mWindow stays cached, so a later
					// createWindow call would return this same view.
					removeView(mWindow);
					if(workerLooper != null){
						workerLooper.quit();
					}
				}
			});
			TextView titleContent = new TextView(mActivity);
			RelativeLayout.LayoutParams titleContentLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleContentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
			titleContent.setLayoutParams(titleContentLp);
			titleContent.setText(XinydUtils.getWords("fans_activity"));
			titleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(40));
			titleContent.setTextColor(Color.WHITE);
			titleBackground.addView(cancel);
			titleBackground.addView(titleContent);
			
			taskBackground = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams taskBackgroundLp = new RelativeLayout.LayoutParams(
					getViewWidth(1020),getViewHeight(267));
			taskBackgroundLp.addRule(RelativeLayout.BELOW,titleBackground.getId());
			taskBackgroundLp.addRule(RelativeLayout.CENTER_HORIZONTAL,backgroud.getId());
			taskBackgroundLp.setMargins(0, getViewHeight(84), 0, 0);
			taskBackground.setLayoutParams(taskBackgroundLp);
			taskBackground.setId(2306);
			getDownloadImage(ImgName.MF_LIKES_TASK_AND_REWARD,new onLoadListener() {
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					taskBackground.setBackground(drawable);	
				}
			});
			taskTitleBackground = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams taskTitleBackgroundLp = new RelativeLayout.LayoutParams(
					getViewWidth(1020),getViewHeight(60));
			taskTitleBackgroundLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, taskBackground.getId());
			taskTitleBackground.setLayoutParams(taskTitleBackgroundLp);
			taskTitleBackground.setId(2307);
			TextView taskTitleContent = new TextView(mActivity);
			RelativeLayout.LayoutParams taskTitleContentLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			taskTitleContentLp.addRule(RelativeLayout.CENTER_IN_PARENT, taskTitleBackground.getId());
			taskTitleContent.setLayoutParams(taskTitleContentLp);
			taskTitleContent.setText(XinydUtils.getWords("fans_task"));
			taskTitleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(36));
			taskTitleContent.setGravity(Gravity.CENTER);
			taskTitleContent.setTextColor(Color.BLACK);
			taskTitleContent.setBackgroundColor(Color.rgb(182, 168, 135));
			taskTitleBackground.addView(taskTitleContent);
			
			
			RelativeLayout taskContent = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams taskContentLp = new RelativeLayout.LayoutParams(
					getViewWidth(1020),getViewHeight(177));
			taskContentLp.addRule(RelativeLayout.BELOW, taskTitleBackground.getId());
			taskContent.setLayoutParams(taskContentLp);
			taskContent.setId(2308);
			fbLogo = new ImageView(mActivity);
			RelativeLayout.LayoutParams fbLogoLp = new RelativeLayout.LayoutParams(
					getViewHeight(151), getViewHeight(151));
			fbLogoLp.addRule(RelativeLayout.CENTER_VERTICAL,	taskBackground.getId());
			fbLogoLp.setMargins(getViewWidth(24), 0, 0, 0);
			fbLogo.setLayoutParams(fbLogoLp);
			fbLogo.setId(2309);
			getDownloadImage(ImgName.MF_LIKES_FBLOGO,new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					fbLogo.setBackground(drawable);
				}
			});
			TextView taskContentText = new TextView(mActivity);
			RelativeLayout.LayoutParams taskContentTextLp = new RelativeLayout.LayoutParams(
					getViewWidth(420), RelativeLayout.LayoutParams.WRAP_CONTENT);
			taskContentTextLp.addRule(RelativeLayout.RIGHT_OF,fbLogo.getId());
			taskContentTextLp.addRule(RelativeLayout.CENTER_VERTICAL,taskBackground.getId());
			taskContentTextLp.setMargins(getViewWidth(50), 0, 0, 0);
			taskContentText.setLayoutParams(taskContentTextLp);
			taskContentText.setId(2310);
			taskContentText.setText(XinydUtils.getWords("task_content"));
			taskContentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(36));
			taskContentText.setTextColor(Color.rgb(72, 28, 18));
			
			likeButton = new LikeView(mActivity);
			// like_url from the constructor is the object the button acts on.
			likeButton.setObjectId(like_url);
			likeButton.setLikeViewStyle(LikeView.Style.BUTTON);
			likeButton.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
			
			// A View built in code has no layout params until it is given some, so the fallback of
			// 80 by 30 passed through XinydUtils.dip2px is the size used.
			RelativeLayout.LayoutParams likeButtonLp = 
					(RelativeLayout.LayoutParams)likeButton.getLayoutParams();
			if(likeButtonLp == null){
				likeButtonLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				likeButtonLp.width = XinydUtils.dip2px(mActivity, 80);
				likeButtonLp.height = XinydUtils.dip2px(mActivity, 30);
			}
			likeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,taskContent.getId());
			likeButtonLp.addRule(RelativeLayout.CENTER_VERTICAL,	taskBackground.getId());
			likeButtonLp.setMargins(0, 0, getViewWidth(24), 0);
			likeButton.setLayoutParams(likeButtonLp);
		
			taskContent.addView(fbLogo);
			taskContent.addView(taskContentText);
			taskContent.addView(likeButton);
			
			taskBackground.addView(taskTitleBackground);
			taskBackground.addView(taskContent);
			
			giftBackground = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams giftBackgroundLp = new RelativeLayout.LayoutParams(
					getViewWidth(1020),getViewHeight(267));
			giftBackgroundLp.addRule(RelativeLayout.BELOW, taskBackground.getId());
			giftBackgroundLp.addRule(RelativeLayout.CENTER_HORIZONTAL,backgroud.getId());
			giftBackgroundLp.setMargins(0, getViewHeight(15), 0, 0);
			giftBackground.setLayoutParams(giftBackgroundLp);
			giftBackground.setMinimumHeight(getViewHeight(164));
			giftBackground.setId(2311);
			getDownloadImage(ImgName.MF_LIKES_TASK_AND_REWARD,new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					giftBackground.setBackground(drawable);
				}
			});
			
			RelativeLayout rewardTitleBackground = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams rewardTitleBackgroundLp = new RelativeLayout.LayoutParams(
					getViewWidth(1020),getViewHeight(60));
			rewardTitleBackgroundLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, giftBackground.getId());
			rewardTitleBackground.setLayoutParams(rewardTitleBackgroundLp);
			rewardTitleBackground.setId(2321);
			TextView rewardTitleContent = new TextView(mActivity);
			RelativeLayout.LayoutParams rewardTitleContentLp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rewardTitleContentLp.addRule(RelativeLayout.CENTER_IN_PARENT, rewardTitleBackground.getId());
			rewardTitleContent.setLayoutParams(rewardTitleContentLp);
			rewardTitleContent.setText(XinydUtils.getWords("fans_reward"));
			rewardTitleContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(36));
			rewardTitleContent.setGravity(Gravity.CENTER);
			rewardTitleContent.setTextColor(Color.BLACK);
			rewardTitleContent.setBackgroundColor(Color.rgb(182, 168, 135));
			rewardTitleBackground.addView(rewardTitleContent);
			
			RelativeLayout RewardContent = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams RewardContentLp = new RelativeLayout.LayoutParams(
					getViewWidth(1020),getViewHeight(177));
			RewardContentLp.addRule(RelativeLayout.BELOW, rewardTitleBackground.getId());
			RewardContent.setLayoutParams(RewardContentLp);
			RewardContent.setId(2322);
			giftImg = new ImageView(mActivity);
			RelativeLayout.LayoutParams giftImgLp = new RelativeLayout.LayoutParams(
					getViewWidth(151), getViewWidth(151));
			giftImgLp.addRule(RelativeLayout.CENTER_VERTICAL,	RewardContent.getId());
			giftImgLp.setMargins(getViewWidth(24), 0, 0, 0);
			giftImg.setLayoutParams(giftImgLp);
			giftImg.setId(2312);
			getDownloadImage(ImgName.MF_LIKES_PACKAGE_LOGO,new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					giftImg.setBackground(drawable);
				}
			});
			RelativeLayout progress = new RelativeLayout(mActivity);
			RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(
					getViewWidth(480), RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressLp.addRule(RelativeLayout.CENTER_VERTICAL,RewardContent.getId());
			progressLp.addRule(RelativeLayout.RIGHT_OF,giftImg.getId());
			progressLp.setMargins(getViewWidth(55), 0, 0, 0);
			progress.setLayoutParams(progressLp);
			progress.setId(2313);
			TextView numberText = new TextView(mActivity);
			RelativeLayout.LayoutParams numberTextLp = new RelativeLayout.LayoutParams(
					getViewWidth(480), RelativeLayout.LayoutParams.WRAP_CONTENT);
			numberTextLp.addRule(RelativeLayout.ALIGN_PARENT_TOP,progress.getId());
			numberText.setLayoutParams(numberTextLp);
			numberText.setText(XinydUtils.getWords("fb_target")+" "+stall);
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(36));
			numberText.setTextColor(Color.rgb(72, 28, 18));
			numberText.setId(2320);
			//进度条，中间绘制当前赞数/目标赞数
			MyProgressBar numberOfStall = new MyProgressBar(mActivity,null,android.R.attr.progressBarStyleHorizontal);
			RelativeLayout.LayoutParams numberOfStallLp = new RelativeLayout.LayoutParams(
					getViewWidth(480), getViewHeight(32));
			numberOfStallLp.addRule(RelativeLayout.BELOW,numberText.getId());
			numberOfStall.setLayoutParams(numberOfStallLp);
			numberOfStall.setBackgroundColor(Color.rgb(66, 66, 66));
			// Integer percentage of the target: 1500 likes against 3000 give 50. 4500 give 150,
			// which ProgressBar clamps to the maximum of 100, while the text still reads
			// 4500/3000.
			numberOfStall.setProgress(likesNumber * 100 / stall);
			numberOfStall.setMax(100);
			numberOfStall.setText(likesNumber + "/" + stall);
			// The progress drawable is found by the name progress_bar in the package named by
			// Constant.resPackageName, not through a generated R field.
			numberOfStall.setProgressDrawable(mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("progress_bar", "drawable", Constant.resPackageName)));
			progress.addView(numberText);
			progress.addView(numberOfStall);
			detailImg = new Button(mActivity);
			RelativeLayout.LayoutParams detailImgLp = new RelativeLayout.LayoutParams(
					getViewWidth(230), getViewWidth(96));
			detailImgLp.setMargins(0, 0, getViewWidth(24), 0);
			detailImgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RewardContent.getId());
			detailImgLp.addRule(RelativeLayout.CENTER_VERTICAL,RewardContent.getId());
			detailImg.setPadding(0, 0, 0, 0);
			detailImg.setLayoutParams(detailImgLp);
			detailImg.setText(XinydUtils.getWords("package_detail"));
			detailImg.setTextColor(Color.WHITE);
			detailImg.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(38));
			detailImg.setGravity(Gravity.CENTER);
			
			getDownloadImage(ImgName.MF_LIKES_DETAILS_BUTTON,new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable, String msg) {
					if(drawable == null){
						return;
					}
					detailImg.setBackground(drawable);	
				}
			});
			detailImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap builds a new dialog, whose adapter reads rList as it was filled
					// when the overlay loaded.
					PackageDialog pd = new PackageDialog(mActivity);
					pd.setCanceledOnTouchOutside(true);
					pd.show();
				}
			});
			
			RewardContent.addView(giftImg);
			RewardContent.addView(progress);
			RewardContent.addView(detailImg);
			
			giftBackground.addView(rewardTitleBackground);
			giftBackground.addView(RewardContent);

			backgroud.addView(titleBackground);
			backgroud.addView(taskBackground);
			backgroud.addView(giftBackground);
			mWindow = backgroud;
			return mWindow;
		}
	}
	
	/**
	 * ProgressBar that draws a centred text label over the bar. It is an inner class so initText
	 * can use the window's getTextSize. setText has to run before the first draw because onDraw
	 * measures text; createWindow calls it before the bar is attached.
	 */
	public class MyProgressBar extends ProgressBar { 
		private void setText(String str){ 
			text = str; 
		} 
		
		@Override 
		public void setProgressDrawable(Drawable d) { 
			super.setProgressDrawable(d); 
		} 
		@Override 
		public synchronized void setProgress(int progress) { 
			super.setProgress(progress); 
		} 
		public MyProgressBar(Context context, AttributeSet attrs, int defStyle) { 
			super(context, attrs, defStyle); 
			initText(); 
		} 
		
		public MyProgressBar(Context context, AttributeSet attrs) { 
			super(context, attrs); 
			initText(); 
		} 
		public MyProgressBar(Context context) { 
			super(context); 
			initText(); 
		} 
		
		 Paint mPaint; 
		 String text; 
		 @Override 
		 protected synchronized void onDraw(Canvas canvas) { 
		 
			 super.onDraw(canvas); 
		 
			 Rect rect = new Rect(); 
			 mPaint.getTextBounds(text, 0, text.length(), rect); 

			 // getTextBounds gives the glyph box relative to the baseline origin, so subtracting
			 // its centre from the view centre puts the box in the middle. Example: a 200x20 view
			 // and bounds with centerX 40 and centerY -8 draw at x 60 and y 18.
			 int x = getWidth() / 2 - rect.centerX(); 

			 int y = getHeight() / 2 - rect.centerY(); 
			 canvas.drawText(text, x, y, mPaint); 
		 } 
		 /**
		  * Called from every constructor so mPaint exists before any draw; the size goes through
		  * the window's getTextSize, with 30 as the design size.
		  */
		 public void initText(){ 
			 this.mPaint = new Paint(); 
			 this.mPaint.setColor(Color.BLACK); 
			 this.mPaint.setTextSize(getTextSize(30)); 
			 this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG); 
		 } 
		}
	
	/**
	 * Opens a classpath resource through the current thread's context class loader and returns a
	 * pull parser set to read it as UTF-8. Returns null when the factory or the parser throws
	 * XmlPullParserException.
	 */
	public XmlPullParser getXmlPullParser(String resource){
		
		XmlPullParserFactory factory;
		XmlPullParser parser;
		try {
			factory = XmlPullParserFactory.newInstance();
			
			parser = factory.newPullParser();
		
			parser.setInput(Thread.currentThread().getContextClassLoader().getResourceAsStream(resource), "UTF-8");
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			parser = null;	
		}
		return parser;
	}

	/**
	 * Posts the removal to the UI thread, where the window was added. A null view or activity does
	 * nothing, and errors such as removing a view that is not attached are printed.
	 */
	private void removeView(final View view){
		if(view !=null && mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						mActivity.getWindowManager().removeView(view);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Callback for imageIsChange; each check ends in one of these three.
	 */
	public interface OnImageChangeListener{
		public void onNoImage();
		public void onNoChange();
		public void onChange();
	}
	
	/**
	 * Callback for getDownloadImage, which calls it only with a non-null drawable and a null
	 * message.
	 */
	public interface onLoadListener{
		public void onLoad(Drawable drawable,String msg);
	}
	
	/**
	 * One parsed reward: imgInfo is the type code from addRewardList (1 to 8), content is the raw
	 * item name and number is its count.
	 */
	private class RewardInfo {
		private int imgInfo;
		private String content;
		private int number ;
		public RewardInfo(int imgInfo,String content,int number) {
			this.imgInfo = imgInfo;
			this.content = content;
			this.number = number;
		}
		public int getImgInfo() {
			return imgInfo;
		}
		public String getContent() {
			return content;
		}
		public int getNumber() {
			return number;
		}
	}
	
	/**
	 * Feeds rList into the PackageDialog list. A row is built only when no recycled view is passed
	 * in; a recycled row is returned as it is.
	 */
	private class RewardListAdapter extends BaseAdapter{
		
		private Context mContext;
		private List<RewardInfo> mList;
		/**
		 * Shared across calls; getView points it at the holder of the row being built or reused,
		 * and the background callback below reads it.
		 */
		private ViewHolder viewHolder = null;
		
		
		public RewardListAdapter(Context mContext, List<RewardInfo> list) {
			super();
			this.mContext = mContext;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RewardInfo rewardInfo = mList.get(position);
			Drawable image = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				viewHolder.main = new RelativeLayout(mContext);
				AbsListView.LayoutParams mainLp = 
						new AbsListView.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				viewHolder.main.setLayoutParams(mainLp);
				viewHolder.main.setBackgroundColor(Color.TRANSPARENT);
				
				viewHolder.itemMain = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams itemMainLp = 
						new RelativeLayout.LayoutParams(getViewWidth(940),getViewHeight(136));
				viewHolder.itemMain.setLayoutParams(itemMainLp);
				
				getDownloadImage(ImgName.MF_LIKES_REWARD_LISTVIEW_ITEM, new onLoadListener() {
					
					@Override
					public void onLoad(Drawable drawable, String msg) {
						// getDownloadImage calls this synchronously, so the viewHolder field still
						// refers to the holder just created.
						viewHolder.itemMain.setBackground(drawable);	
					}
				});
				
				viewHolder.rewardImg = new ImageView(mContext);
				RelativeLayout.LayoutParams rewardImgLp = 
						new RelativeLayout.LayoutParams(getViewHeight(121),getViewHeight(121));
				rewardImgLp.addRule(RelativeLayout.CENTER_VERTICAL);
				rewardImgLp.setMargins(getViewWidth(6), 0, 0, 0);
				viewHolder.rewardImg.setLayoutParams(rewardImgLp);
				String imgName = "";
				// Type codes from addRewardList map to icons: 1 golds, 2 cash, 3 materials, 4
				// times speed, 5 invests, 6 buildings, 7 teams, 8 one hour. Any other code leaves
				// imgName empty and the row shows no icon.
				switch("" + rewardInfo.getImgInfo()){
				case "1":
					imgName = ImgName.MF_LIKES_REWARD_GOLDS;
					break;
				case "2":
					imgName = ImgName.MF_LIKES_REWARD_CASH;
					break;
				case "3":
					imgName = ImgName.MF_LIKES_REWARD_MATERIALS;
					break;
				case "4":
					imgName = ImgName.MF_LIKES_REWARD_TIMES_SPEED;
					break;
				case "5":
					imgName = ImgName.MF_LIKES_REWARD_INVESTS_SPEED;
					break;
				case "6":
					imgName = ImgName.MF_LIKES_REWARD_BUILDINGS_SPEED;
					break;
				case "7":
					imgName = ImgName.MF_LIKES_REWARD_TEAMS_SPEED;
					break;
				case "8":
					imgName = ImgName.MF_LIKES_REWARD_ONE_HOUR_SPEED;
					break;
				}
				if(!TextUtils.isEmpty(imgName)){
					try {
						image = XinydUtils.getDrawable(String.valueOf(Constant.gameID)+"_"+imgName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(image != null){
						viewHolder.rewardImg.setBackground(image);	
					}
				}
				
				viewHolder.rewardText = new TextView(mContext);
				RelativeLayout.LayoutParams rewardTextLp = 
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rewardTextLp.addRule(RelativeLayout.CENTER_IN_PARENT);
				viewHolder.rewardText.setLayoutParams(rewardTextLp);
				viewHolder.rewardText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(34));
				viewHolder.rewardText.setTextColor(Color.BLACK);
				viewHolder.rewardText.setText(rewardInfo.getContent().trim());
				
				viewHolder.rewardNumber = new TextView(mContext);
				RelativeLayout.LayoutParams rewardNumberLp = 
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rewardNumberLp.addRule(RelativeLayout.CENTER_VERTICAL);
				rewardNumberLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rewardNumberLp.setMargins(0, 0, getViewWidth(30), 0);
				viewHolder.rewardNumber.setLayoutParams(rewardNumberLp);
				viewHolder.rewardNumber.setText(String.valueOf(rewardInfo.getNumber()));
				viewHolder.rewardNumber.setTextColor(Color.rgb(72, 28, 18));
				viewHolder.rewardNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(34));
				// Nests the icon, name and count in itemMain and itemMain in main. It must run
				// after all five views exist, since it checks only main and itemMain.
				viewHolder.addView();
				convertView = viewHolder.main;
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			public RelativeLayout main;
			public RelativeLayout itemMain;
			public ImageView rewardImg;
			public TextView rewardText;
			public TextView rewardNumber;

			public void addView() {
				if (main != null && itemMain != null) {
						itemMain.addView(this.rewardImg);
						itemMain.addView(this.rewardText);
						itemMain.addView(this.rewardNumber);
						main.addView(itemMain);
				}
			}
			
		}
		
	}
	/**
	 * Dialog with a full-screen theme that lists the rewards in rList between fixed hint texts.
	 * Its context must be an Activity, because the constructor casts it for setOwnerActivity.
	 * onCreate builds the views; show then shrinks the window to the 980x1240 design box, dims
	 * what lies behind it by 0.6 and clears the theme background.
	 */
	class PackageDialog extends Dialog{
		
		private Context mContext;
		private RelativeLayout dialogBackground;
		public PackageDialog(Context context) {
			super(context,android.R.style.Theme);
			setOwnerActivity((Activity)context);
			mContext = context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to come before setContentView, which happens at the end of
			// onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogBackground = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams dialogBackgroundLp = new RelativeLayout.LayoutParams(getViewWidth(980),getViewHeight(1240));
			dialogBackground.setLayoutParams(dialogBackgroundLp);
			dialogBackground.setId(2323);
			getDownloadImage(ImgName.MF_LIKES_REWARD_DIALOG, new onLoadListener() {
				
				@Override
				public void onLoad(Drawable drawable,String msg) {
					dialogBackground.setBackground(drawable);
				}
			});
			
			TextView tv1 = new TextView(mContext);
			RelativeLayout.LayoutParams tv1Lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tv1Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,dialogBackground.getId());
			tv1Lp.setMargins(0, getViewHeight(15), 0, 0);
			tv1.setLayoutParams(tv1Lp);
			tv1.setId(2324);
			tv1.setText(XinydUtils.getWords("task_complete"));
			tv1.setTextColor(Color.BLACK);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(60));
			tv1.setBackgroundColor(Color.rgb(187, 159, 110));
			
			TextView tv2 = new TextView(mContext);
			RelativeLayout.LayoutParams tv2Lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tv2Lp.addRule(RelativeLayout.BELOW, tv1.getId());
			tv2Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,dialogBackground.getId());
			tv2Lp.setMargins(0, getViewHeight(28), 0, 0);
			tv2.setLayoutParams(tv2Lp);
			tv2.setId(2325);
			tv2.setText(XinydUtils.getWords("task_complete_get"));
			tv2.setTextColor(Color.rgb(72, 28, 18));
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(40));
			
			ListView reward = new ListView(mContext);
			RelativeLayout.LayoutParams rewardLp = new RelativeLayout.LayoutParams(
					getViewWidth(940), getViewHeight(900));
			rewardLp.addRule(RelativeLayout.BELOW, tv2.getId());
			rewardLp.addRule(RelativeLayout.CENTER_HORIZONTAL,	dialogBackground.getId());
			rewardLp.setMargins(0, getViewHeight(28), 0, 0);
			reward.setLayoutParams(rewardLp);
			reward.setBackgroundColor(Color.TRANSPARENT);
			reward.setDivider(new ColorDrawable(Color.TRANSPARENT));
			reward.setDividerHeight(getViewHeight(14));
			// A disabled list ignores touches, so rows cannot be selected or pressed.
			reward.setEnabled(false);
			reward.setId(2328);
			
			TextView tv3 = new TextView(mContext);
			RelativeLayout.LayoutParams tv3Lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			//位于底部提示文字（id 2327）之上
			tv3Lp.addRule(RelativeLayout.ABOVE, 2327);
			tv3Lp.addRule(RelativeLayout.CENTER_HORIZONTAL,dialogBackground.getId());
			tv3Lp.setMargins(0, getViewHeight(112), 0, 0);
			tv3.setLayoutParams(tv3Lp);
			tv3.setText(XinydUtils.getWords("time_hint_1"));
			tv3.setTextColor(Color.rgb(72, 28, 18));
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(30));
			
			TextView rewardTextView = new TextView(mContext);
			RelativeLayout.LayoutParams rewardTextViewLp = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rewardTextViewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,dialogBackground.getId());
			rewardTextViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL,	dialogBackground.getId());
			rewardTextViewLp.setMargins(0, 0, 0, getViewHeight(50));
			rewardTextView.setLayoutParams(rewardTextViewLp);
			rewardTextView.setId(2327);
			rewardTextView.setText(XinydUtils.getWords("time_hint_2"));
			rewardTextView.setTextColor(Color.rgb(72, 28, 18));
			rewardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getTextSize(30));
			rewardTextView.setGravity(Gravity.CENTER);
			//create the content of the list
			rAdapter = new RewardListAdapter(mActivity, rList);
			reward.setAdapter(rAdapter);
			
			dialogBackground.addView(tv1);
			dialogBackground.addView(tv2);
			dialogBackground.addView(reward);
			dialogBackground.addView(tv3);
			dialogBackground.addView(rewardTextView);
			this.setContentView(dialogBackground);
		}
		@Override
		public void show() {
			// super.show() creates the dialog and runs onCreate on first use, so the attributes
			// below are applied to the live window.
			super.show();
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.width = getViewWidth(980);
			layoutParams.height = getViewHeight(1240);
			layoutParams.dimAmount=0.6f;
			getWindow().setAttributes(layoutParams);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
	/**
	 * File names of every image the overlay uses. Each is prefixed with the game id and an
	 * underscore, both for the download path and for XinydUtils.getDrawable lookups.
	 */
	private class ImgName{
		public static final String MF_LIKES_BACKGROUND = "mf_likes_background.png";
		public static final String MF_LIKES_BACK = "mf_likes_back.png";
		public static final String MF_LIKES_TITLE = "mf_likes_title.png";
		public static final String MF_LIKES_TASK_AND_REWARD = "mf_likes_task_and_reward.png";
		public static final String MF_LIKES_FBLOGO = "mf_likes_fblogo.png";
		public static final String MF_LIKES_PACKAGE_LOGO = "mf_likes_package_logo.png";
		public static final String MF_LIKES_DETAILS_BUTTON = "mf_likes_details_button.png";
		public static final String MF_LIKES_REWARD_DIALOG = "mf_likes_reward_dialog.png";
		public static final String MF_LIKES_REWARD_LISTVIEW_ITEM = "mf_likes_reward_listview_item.png";
		public static final String MF_LIKES_REWARD_GOLDS = "mf_likes_reward_golds.png";
		public static final String MF_LIKES_REWARD_CASH = "mf_likes_reward_cash.png";
		public static final String MF_LIKES_REWARD_MATERIALS = "mf_likes_reward_materials.png";
		public static final String MF_LIKES_REWARD_TIMES_SPEED = "mf_likes_reward_times_speed.png";
		public static final String MF_LIKES_REWARD_ONE_HOUR_SPEED = "mf_likes_reward_one_hour_speed.png";
		public static final String MF_LIKES_REWARD_TEAMS_SPEED = "mf_likes_reward_teams_speed.png";
		public static final String MF_LIKES_REWARD_INVESTS_SPEED = "mf_likes_reward_invests_speed.png";
		public static final String MF_LIKES_REWARD_BUILDINGS_SPEED = "mf_likes_reward_buildings_speed.png";
	}
	
	/**
	 * Static entry point that hands an activity result to LikeView.handleOnActivityResult on the
	 * UI thread of Constant.activity. It needs no window instance, so the host can call it whether
	 * or not an overlay exists.
	 */
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		XinydUtils.logE("mafia onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LikeView.handleOnActivityResult(Constant.activity, requestCode, resultCode, data);
            }
        });
    }
}
