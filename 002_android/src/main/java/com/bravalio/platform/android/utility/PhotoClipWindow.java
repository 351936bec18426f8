/*
 * Shows a full-screen black panel over the activity where the caller's bitmap can be cropped, then
 * saves the crop as two square PNG icons. Building the object measures the display and posts the
 * window to the UI thread. createWindow builds the layout once, shrinks a large bitmap to fit, and
 * wires a cancel button and a save button. Save scales the crop to 126 and 512 pixels and writes
 * both through saveBitmap, which reports to Constant.onHeadPortraitListener. Both buttons end by
 * removing the window.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoClipWindow {
	/**
	 * Null until createWindow first runs; after that it caches the built layout, and both buttons
	 * remove this view.
	 */
	public  View mWindow;
	public Activity mActivity;
	public Bitmap  bitmap;
	/**
	 * Display size in pixels, read once in the constructor; it drives the fit-to-screen scale and
	 * the buttons' top margins.
	 */
	private float screenWidth;
	private float screenHeight;
	private MyCropView cropView;
	public PhotoClipWindow(Activity activity,Bitmap bitmap) {
		this.mActivity=activity;
		this.bitmap=bitmap;
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
		// Constructing the object is enough to show the window; no separate call is needed.
		showWindow();
	}

	public void showWindow() {


		// addView must run on the UI thread, so the work is posted there and showWindow returns
		// before the window appears; any failure while building or adding is only printed.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					View window=createWindow();
					// TYPE_APPLICATION_PANEL attaches the panel to the activity's window,
					// MATCH_PARENT with FLAG_FULLSCREEN covers the whole screen, and TRANSLUCENT
					// allows an alpha pixel format.
					WindowManager.LayoutParams params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
					params.gravity=Gravity.CENTER;
					mActivity.getWindowManager().addView(window, params);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});


	}
	public View createWindow(){
		// Later calls return the cached layout, so the crop view and the buttons are built only
		// once.
		if (mWindow!=null){
			return mWindow;
		}else{
			RelativeLayout main=new RelativeLayout(mActivity);
			main.setBackgroundColor(Color.BLACK);
			cropView=new MyCropView(mActivity);
			RelativeLayout.LayoutParams ccLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			cropView.setLayoutParams(ccLp);
			// The image must fit the full width and 70% of the height, leaving room for the
			// buttons. One shared factor, the smaller of the two, keeps the aspect ratio. Example:
			// a 1080x1920 screen and a 2000x1500 bitmap give widthColumn 0.54 and heightColumn
			// 1344/1500 = 0.896, so 0.54 is used and the crop view gets a 1080x810 bitmap. A
			// bitmap smaller on both sides is passed through unscaled.
			if (bitmap.getWidth()>=screenWidth || bitmap.getHeight()>=screenHeight*0.7f){
				float widthColumn=screenWidth/bitmap.getWidth();
				float heightColumn=(screenHeight*0.7f)/bitmap.getHeight();
				float column=widthColumn>heightColumn?heightColumn:widthColumn;
				cropView.setBitmap(compressionBitmap(bitmap, bitmap.getWidth()*column, bitmap.getHeight()*column));
			}else{
				cropView.setBitmap(bitmap);
			}


			Button cutCancel=new Button(mActivity);
			RelativeLayout.LayoutParams cutCancelLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The top margin is 5% of screen height, e.g. 96 px on a 1920 px screen; cancel sits
			// at the left and save is pinned to the right edge.
			cutCancelLp.setMargins(20, (int)(screenHeight*0.05f), 0,0);
			cutCancel.setLayoutParams(cutCancelLp);
			cutCancel.setText(XinydUtils.getWords("cut_cancel"));
			cutCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeView(mWindow);
				}
			});

			Button cutSave=new Button(mActivity);
			RelativeLayout.LayoutParams cutSaveLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			cutSaveLp.setMargins(0, (int)(screenHeight*0.05f), 20, 0);
			cutSaveLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cutSave.setLayoutParams(cutSaveLp);
			cutSave.setText(XinydUtils.getWords("cut_save"));
			cutSave.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getCropedImage is called once for each size, and both icons come out square
					// whatever the shape of the crop.
					Bitmap cachedIcon126 = compressionBitmap(
							cropView.getCropedImage(), 126, 126);
					Bitmap cachedIcon512 = compressionBitmap(
							cropView.getCropedImage(), 512, 512);
					saveBitmap(cachedIcon126, cachedIcon512);
					// The window is removed even when saving fails; failure is reported only
					// through the listener.
					removeView(mWindow);
				}
			});
			// Added in this order so the buttons draw above the crop view.
			main.addView(cropView);
			main.addView(cutCancel);
			main.addView(cutSave);
			mWindow=main;
			return mWindow;
		}
	}

	/**
	 * 压缩图片到指定大小
	 */
	public Bitmap compressionBitmap(Bitmap bitmap, float x, float y) {
		// Each axis is scaled on its own to reach exactly x by y, so the aspect ratio is kept only
		// when x/y matches width/height; e.g. 400x200 to 126x126 uses factors 0.315 and 0.63.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = x / width;
		float scaleHeight = y / height;

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		// 运用matrix绘出新图片
		Bitmap resizeBmp = Bitmap
				.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizeBmp;
	}

	/**
	 * Uses the app's external Pictures directory, or else the internal files directory plus a
	 * Pictures subfolder, and writes cached_icon_126.png and cached_icon_512.png there. The
	 * listener gets onComplete after both writes, or onFailed when no directory is found or any
	 * step throws.
	 */
	private void saveBitmap(Bitmap bitmap_126, Bitmap bitmap_512) {
		// 获取外置SD卡路径
		File dirFile = mActivity
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File dataFilesDir = mActivity.getFilesDir();
		// 首选外置SD卡
		if (null == dirFile) {
			// 如果外置SD卡的私有目录不存在的话,就选择内置的私有目录
			dirFile = dataFilesDir;
		}
		String dirPath = "";
		if (null != dirFile) {
			dirPath = dirFile.getAbsolutePath();
		}
		/**
		 * 如果dirFile的路径等于内置私有目录的路径,那么就保存到其下的Pictures目录
		 */
		if (null != dataFilesDir
				&& dirPath.equals(dataFilesDir.getAbsolutePath())) {
			// Reached only when the external lookup returned null and the internal directory was
			// used; the Pictures subfolder may not exist yet, so it is created. If mkdirs fails,
			// opening the streams throws and lands in the catch.
			dirPath = dirPath + "/Pictures";
			File newFile = new File(dirPath);
			if (!newFile.exists()) {
				newFile.mkdirs();
			}
			Log.i("TAG", "dir path:" + dirPath);
			try {
				File icon_126 = new File(dirPath + "/cached_icon_126.png");
				File icon_512 = new File(dirPath + "/cached_icon_512.png");
				if (null != icon_126 && icon_126.exists()) {
					// Old files are deleted first, so each save leaves fresh icons under the same
					// fixed names.
					icon_126.delete();
				}
				if (null != icon_512 && icon_512.exists()) {
					icon_512.delete();
				}
				BufferedOutputStream bos_126 = new BufferedOutputStream(
						new FileOutputStream(icon_126));
				// PNG is lossless, so the 100 is only a quality hint; each stream is flushed and
				// closed before the next file is opened.
				bitmap_126.compress(Bitmap.CompressFormat.PNG, 100, bos_126);
				bos_126.flush();
				bos_126.close();
				BufferedOutputStream bos_512 = new BufferedOutputStream(
						new FileOutputStream(icon_512));
				bitmap_512.compress(Bitmap.CompressFormat.PNG, 100, bos_512);
				bos_512.flush();
				bos_512.close();
				// The listener is a static field on Constant that may be unset, hence the null
				// check before every call.
				if (null != Constant.onHeadPortraitListener) {
					Constant.onHeadPortraitListener.onComplete();
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (null != Constant.onHeadPortraitListener) {
					Constant.onHeadPortraitListener.onFailed();
				}
			}
		} else {
			Log.i("TAG", "dir path:" + dirPath);
			// dirPath is still empty only when both directory lookups returned null; nothing can
			// be written, so failure is reported at once.
			if (TextUtils.isEmpty(dirPath)) {
				if (null != Constant.onHeadPortraitListener) {
					Constant.onHeadPortraitListener.onFailed();
				}
			} else {
				try {
					// Here dirPath is the external Pictures directory as returned, with no extra
					// subfolder.
					File icon_126 = new File(dirPath + "/cached_icon_126.png");
					File icon_512 = new File(dirPath + "/cached_icon_512.png");
					if (null != icon_126 && icon_126.exists()) {
						icon_126.delete();
					}
					if (null != icon_512 && icon_512.exists()) {
						icon_512.delete();
					}

					BufferedOutputStream bos_126 = new BufferedOutputStream(
							new FileOutputStream(icon_126));
					bitmap_126.compress(Bitmap.CompressFormat.PNG, 100, bos_126);
					bos_126.flush();
					bos_126.close();
					BufferedOutputStream bos_512 = new BufferedOutputStream(
							new FileOutputStream(icon_512));
					bitmap_512.compress(Bitmap.CompressFormat.PNG, 100, bos_512);
					bos_512.flush();
					bos_512.close();
					if (null != Constant.onHeadPortraitListener) {
						Constant.onHeadPortraitListener.onComplete();
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (null != Constant.onHeadPortraitListener) {
						Constant.onHeadPortraitListener.onFailed();
					}
				}
			}
		}
	}
	private void removeView(final View view){
		// Removal is posted to the UI thread; a failure, such as a view that is not attached, is
		// printed and ignored.
		if (null != view && null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						mActivity.getWindowManager().removeView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}



}
