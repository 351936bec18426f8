/*
 * Builds a help-document browser screen in code, with a title bar, a back button and a body that
 * holds a fragment container and a hidden three-tab host. onCreate starts a background task that
 * fetches the document tree, parses it into a root Menu and then shows that root.
 * loadDocumentObject is the single navigation step: it sets the title and, for any object other
 * than the root, picks up to three neighbouring siblings, fills the cached tab labels and swaps
 * the selected object's fragment into the container. The back button walks up through parent menus
 * and finishes the activity at the root. mainMenu and currentDocumentObject are shared state that
 * the back handler, onResume and the task all read.
 */
package com.bravalio.platform.android.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelperDocumentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,TabHost.OnTabChangeListener{
	/**
	 * Root of the parsed tree; it stays null until the background task succeeds. Code compares it
	 * by reference to detect the top level.
	 */
	private Menu mainMenu = null;
	/**
	 * The last object passed to loadDocumentObject, which the back handler and onResume reload
	 * from.
	 */
	private DocumentObject currentDocumentObject = null;
	private TextView titleText = null;
	
	private FragmentTabHost tabHost = null;
	private LinearLayout mainMenuLayout = null;
	/**
	 * Three labels reused as tab indicators; setTabHostTabs indexes them as 0..2, so it can show
	 * at most three objects at once.
	 */
	private ArrayList<TextView> cachedIndicatorViews = null;
	private ArrayList<TabSpec> tabHostTabSpecs = null;
	/**
	 * Rebuilt on every setTabHostTabs call; the adapter reads this field each time, so it always
	 * sees the newest list.
	 */
	private ArrayList<DocumentObjectFragment> fragments = null;
	private MyFragmentPageAdapter adapter = null;
	private GradientDrawable indicatorViewBackaground = null;
	private GradientDrawable indicatorViewBackagroundSelected = null;
	
	/**
	 * Ids are assigned in code so that the RelativeLayout BELOW rule and the fragment transactions
	 * can refer to these views.
	 */
	private static final int FRAGMENT_PARENT_LAYOUT_ID = 0x8010;
	private static final int VIEWPAGER_ID = 0x8011;
	private static final int TITLELAYOUT_ID = 0x8012;
	/**
	 * The one tag under which the shown fragment is added, so the next load can find and remove
	 * it.
	 */
	private static final String  FRAGMENT_TAG = "gamehelpertag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // 基层布局
		RelativeLayout baseLayout = new RelativeLayout(this);
		LayoutParams baseLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);
		
		// 标题布局
		LinearLayout titleLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,XinydUtils.dip2px(this, 30));
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setId(TITLELAYOUT_ID);
		titleLayout.setLayoutParams((titleLayoutParams));
		// Drawables are looked up by name in Constant.resPackageName. getIdentifier returns 0 when
		// no match is found, which leaves no background.
		titleLayout.setBackgroundResource(getResources().getIdentifier("document_title_background", "drawable", Constant.resPackageName));
		titleLayout.setPadding(XinydUtils.dip2px(this,5), XinydUtils.dip2px(this,5), XinydUtils.dip2px(this,5), XinydUtils.dip2px(this,5));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// 标题布局-返回图标
		ImageView backImage = new ImageView(this);
		RelativeLayout.LayoutParams backImageLayoutParams = new RelativeLayout.LayoutParams(XinydUtils.dip2px(this,25), XinydUtils.dip2px(this,25));
		backImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backImage.setLayoutParams(backImageLayoutParams);
		backImage.setBackgroundColor(0x00000000);
		backImage.setImageResource(getResources().getIdentifier("document_back", "drawable", Constant.resPackageName));
		backImage.setScaleType(ScaleType.FIT_XY);
		backImage.setPadding(XinydUtils.dip2px(this,5), XinydUtils.dip2px(this,5), 0, 0);
		backImage.setFocusable(false);
		
		// This transparent 40dp button covers the same top-left corner as the 25dp back icon,
		// which gives the icon a larger tap area.
		Button backButton = new Button(this);
		RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(XinydUtils.dip2px(this, 40),XinydUtils.dip2px(this, 40));
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setBackgroundColor(0x00000000);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While below the root, this goes up one level. At the root, or before the tree
				// loads (both fields null, so they compare equal), it finishes with RESULT_OK.
				if(currentDocumentObject != mainMenu && currentDocumentObject.getParentMenu() != null){
					loadDocumentObject(currentDocumentObject.getParentMenu());
				}
				else{
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		
		// 标题布局-标题文本
		titleText = new TextView(this);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		titleText.setTextSize(15);
		titleText.setTextColor(Color.WHITE);
		titleText.setBackgroundResource(getResources().getIdentifier("document_title_text_background", "drawable", Constant.resPackageName));
		titleText.setGravity(Gravity.CENTER);
		titleLayout.addView(titleText);
		
		// 主体布局
		LinearLayout bodyLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams bodyLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		// Places the body under the title bar through TITLELAYOUT_ID, so the title must keep that
		// id.
		bodyLayoutParams.addRule(RelativeLayout.BELOW, TITLELAYOUT_ID);
		bodyLayout.setLayoutParams(bodyLayoutParams);
		bodyLayout.setBackgroundResource(getResources().getIdentifier("document_background", "drawable", Constant.resPackageName));
		bodyLayout.setPadding(XinydUtils.dip2px(this,15), XinydUtils.dip2px(this,15), XinydUtils.dip2px(this,15), XinydUtils.dip2px(this,15));
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// 主菜单界面
		mainMenuLayout = new LinearLayout(this);
		mainMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The same id is passed to tabHost.setup and to every replace transaction, which makes
		// this layout the fragment container.
		mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);
		
		// 创建适配器
		adapter = new MyFragmentPageAdapter(getSupportFragmentManager());	
		fragments = new ArrayList<DocumentObjectFragment>();
		adapter.notifyDataSetChanged();
				
		// Host
		tabHost = new FragmentTabHost(this);
		tabHost.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		tabHost.setup(this, getSupportFragmentManager(),FRAGMENT_PARENT_LAYOUT_ID);
		tabHost.setBackgroundColor(0x00000000);
		// Both branches of loadDocumentObject also set GONE, so the tabs never become visible.
		tabHost.setVisibility(View.GONE);
		
		// 添加Host的指示器
		cachedIndicatorViews = new ArrayList<TextView>();
		TextView tv1 = new TextView(this);
		tv1.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tv1.setTextSize(15);
		tv1.setBackgroundColor(0x00000000);
		TextView tv2 = new TextView(this);
		tv2.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tv2.setTextSize(15);
		tv2.setBackgroundColor(0x00000000);
		TextView tv3 = new TextView(this);
		tv3.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tv3.setTextSize(15);
		tv3.setBackgroundColor(0x00000000);
		cachedIndicatorViews.add(tv1);
		cachedIndicatorViews.add(tv2);
		cachedIndicatorViews.add(tv3);
		
		RelativeLayout tabHostIndicator1 = new RelativeLayout(this);
		tabHostIndicator1.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tabHostIndicator1.setBackgroundColor(0x00000000);
		tabHostIndicator1.addView(tv1);
		RelativeLayout tabHostIndicator2 = new RelativeLayout(this);
		tabHostIndicator2.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tabHostIndicator2.setBackgroundColor(0x00000000);
		tabHostIndicator2.addView(tv2);
		RelativeLayout tabHostIndicator3 = new RelativeLayout(this);
		tabHostIndicator3.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		tabHostIndicator3.setBackgroundColor(0x00000000);
		tabHostIndicator3.addView(tv3);
						
		tabHostTabSpecs = new ArrayList<TabHost.TabSpec>();
		// Tags tag1..tag3 map to tab positions 0..2. Each tab uses DocumentObjectFragment with no
		// arguments.
		tabHostTabSpecs.add(tabHost.newTabSpec("tag1").setIndicator(tabHostIndicator1));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag2").setIndicator(tabHostIndicator2));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag3").setIndicator(tabHostIndicator3));
		tabHost.addTab(tabHostTabSpecs.get(0), DocumentObjectFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(1), DocumentObjectFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(2), DocumentObjectFragment.class, null);
		tabHost.setOnTabChangedListener(this);		
			
		bodyLayout.addView(mainMenuLayout);
		bodyLayout.addView(tabHost);		
		baseLayout.addView(titleLayout);
		baseLayout.addView(bodyLayout);
		// The icon and the button are added last so they draw above the title bar. The button is
		// added after the icon so it sits on top and gets the taps.
		baseLayout.addView(backImage);
		baseLayout.addView(backButton);
		
		setContentView(baseLayout);
	
		// 查询文档树
		GetDocumentInfoTask getDocumentTask = new GetDocumentInfoTask();
		// From Honeycomb on, execute() runs tasks one at a time on a shared thread. A new cached
		// pool lets this fetch start without waiting behind other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getDocumentTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
		else {
			getDocumentTask.execute();
		}
		
		// Two green outlines for indicators, 2dp normal and 4dp selected.
		indicatorViewBackaground = new GradientDrawable();
		indicatorViewBackaground.setStroke(XinydUtils.dip2px(this, 2), Color.rgb(19, 138, 22));
		indicatorViewBackagroundSelected = new GradientDrawable();
		indicatorViewBackagroundSelected.setStroke(XinydUtils.dip2px(this, 4), Color.rgb(19, 138, 22));
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Left empty without calling super, so nothing is written to outState. After recreation,
	 * onCreate fetches the tree again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onPageSelected(int position) {
		XinydUtils.logE("onPageSelected,position:" + position);
		adapter.notifyDataSetChanged();
		tabHost.setCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	// 点击切换提示View
	@Override
	public void onTabChanged(String tabId) {
		// This only logs and refreshes the adapter. The shown fragment changes only through
		// loadDocumentObject.
		int position = tabHost.getCurrentTab();
		XinydUtils.logE("onTabChanged,tabId:" + tabId + ",position:" + position);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		// On first start both fields are null, so nothing loads here; onPostExecute loads the root
		// once the fetch ends. On later resumes the current object is rebuilt.
		if(currentDocumentObject != null){
			loadDocumentObject(currentDocumentObject);
		}
		else if(mainMenu != null)
			loadDocumentObject(mainMenu);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
	/**
	 * object must be non-null, because its title is read at once. Subclasses other than Menu and
	 * Document get an empty title.
	 */
	public void loadDocumentObject(DocumentObject object){
		XinydUtils.logE("load object:" + object.getTitle());
		String title = "";
		if(object instanceof Menu)
			title = object.getTitle();
		else if(object instanceof Document)
			title = ((Document)object).getType();
		titleText.setText(title);
		
		// 主菜单
		if(object == mainMenu){
			tabHost.setVisibility(View.GONE);
			
            XinydUtils.logE("main menu transaction1");
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The tagged fragment is removed before replace. commitAllowingStateLoss avoids the
			// IllegalStateException that commit throws after state has been saved, for example
			// when the task finishes while the activity is paused.
			Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
			if(fragmentToRemove != null)
				ft.remove(fragmentToRemove);
			ft.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(mainMenu),FRAGMENT_TAG).commitAllowingStateLoss();
		}
		// 各级文档对象
		else{
			tabHost.setVisibility(View.GONE);
			try{
				// A missing parent or a failed cast is caught and printed below. The title has
				// then already changed and currentDocumentObject is still set, but the fragment
				// stays as it was.
				ArrayList<DocumentObject> siblings;							
				siblings= ((Menu)object.getParentMenu()).getSubObjects();						
				int size = siblings.size();
				XinydUtils.logE("sibling size:" + size);
				
				// The sibling number is the index the child had in its parent's JSON list,
				// assigned in the Menu constructor.
				int objectSiblingsNo = object.getSiblingsNo();
				
				// 该文档对象是同级文档中的第一个节点
				if(objectSiblingsNo == 0){
					if(size > 2)
						setTabHostTabs(new DocumentObject[]{siblings.get(0),siblings.get(1),siblings.get(2)},0);
					else if(size >1)
						setTabHostTabs(new DocumentObject[]{siblings.get(0),siblings.get(1)},0);
					else
						setTabHostTabs(new DocumentObject[]{siblings.get(0)},0);
				}
				// 该文档对象是同级文档中的最后一个节点
				else if(objectSiblingsNo == size-1){
					if(size > 2)
						setTabHostTabs(new DocumentObject[]{siblings.get(objectSiblingsNo-2),siblings.get(objectSiblingsNo-1),siblings.get(objectSiblingsNo)},2);
					else
						setTabHostTabs(new DocumentObject[]{siblings.get(objectSiblingsNo-1),siblings.get(objectSiblingsNo)},1);
				}
				else{
					setTabHostTabs(new DocumentObject[]{siblings.get(objectSiblingsNo-1),siblings.get(objectSiblingsNo),siblings.get(objectSiblingsNo+1)},1);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		currentDocumentObject = object;
	}
	
	/**
	 * Writes the object's title into the cached label at position and returns that label. It
	 * returns null for a negative position, a null object, a null title, or when the list lookup
	 * throws.
	 */
	private View setIndicatorView(DocumentObject object, int position){
		if(position>3 || position<0 || object==null || object.getTitle() == null)
			return null;
		TextView textView = null;
		try{
			textView = cachedIndicatorViews.get(position);	
			textView.setText(object.getTitle());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return textView;
	}
	
	/**
	 * objects holds 1 to 3 items and mainIndicatorIndex must be below its length. A fragment is
	 * made for each object, but only the selected one is placed in the container.
	 */
	private void setTabHostTabs(DocumentObject[] objects, int mainIndicatorIndex){
		XinydUtils.logE("setTabHostTabs,selected position:" + mainIndicatorIndex);
		for(DocumentObject o:objects)
			XinydUtils.logE("object title:" + o.getTitle());
		
		fragments = new ArrayList<DocumentObjectFragment>();
		adapter.notifyDataSetChanged();
		for(int i=0;i<objects.length;i++){
			TextView tv = cachedIndicatorViews.get(i);
			// The selected label is opaque white (alpha 255) and the others are white at alpha
			// 153, about 60%.
			tv.setTextColor(Color.argb(i==mainIndicatorIndex?255:153, 255, 255, 255));
			tv.setText(objects[i].getTitle());
			fragments.add(new DocumentObjectFragment(objects[i]));
			if(i == mainIndicatorIndex)
				XinydUtils.logE("selected object:" + objects[i].getTitle());
			adapter.notifyDataSetChanged();
		}
		tabHost.setCurrentTab(mainIndicatorIndex);
			
		XinydUtils.logE("start transaction");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		if(fragmentToRemove != null)
			ft.remove(fragmentToRemove);
		// The selected object's fragment replaces whatever sits under FRAGMENT_TAG, so the
		// container holds one document view at a time.
		ft.replace(FRAGMENT_PARENT_LAYOUT_ID, fragments.get(mainIndicatorIndex), FRAGMENT_TAG).commitAllowingStateLoss();
	}
	
	// 解析文档树json数据
	private void decodeListJson(JSONObject json) throws NullPointerException, JSONException{
		if(json != null){
			String helpSystemListString = json.optString("help_system_list","");
			JSONObject helpSystemList = new JSONObject(helpSystemListString);
			mainMenu = new Menu(helpSystemList,null,0);
		}
	}
	
	// 缓存文档内容，目前没用
	private void cacheDocumentsContent(Menu parent){
	}
	
	// 获取文档树异步任务
	private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> map = new HashMap<String, String>();					
			String res;		
			try {
				res = XinydUtils.makeRequest(Constant.platformURL, map, XinydMid.mid("get_list_of_help_system"));
				JSONObject json = new JSONObject(res);
				int errorCode = json.optInt("error_code", -1);
				if (errorCode != 0) {
					return false;
				}
				
				decodeListJson(json);
				return true;
			}
			catch (Exception e) {	
				e.printStackTrace();
				return false;
			}				
		}	
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A failed fetch, or a tree that was never built, closes the screen with
			// RESULT_CANCELED.
			if(result && mainMenu!=null){
				loadDocumentObject(mainMenu);			
			}
			else{
				setResult(RESULT_CANCELED);
				finish();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Serves whatever the fragments field holds when it is called, which is why code calls
	 * notifyDataSetChanged after each rebuild.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			XinydUtils.logE("adapter get fragment object title:" + fragments.get(position).object.getTitle());
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	public MyFragmentPageAdapter getAdapter(){
		return adapter;
	}
	
	public TextView getTitleText(){
		return titleText;
	}
}
