/*
 * Builds the view for one node of the help menu tree: a scrolling list of child titles for a menu,
 * or a title above a scrollable body for a document. Tapping a row passes that child to the
 * hosting activity's loadDocumentObject, which requires the host to be a
 * GameHelperDocumentActivity. A document's body is filled by Document.showContent, which fetches
 * and draws its text and images after this view is returned.
 */
package com.bravalio.platform.android.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.utility.XinydUtils;

public class DocumentObjectFragment extends Fragment {

	/**
	 * Node to show; set by the second constructor, or replaced from saved state in onCreateView.
	 */
	DocumentObject object = null;
	
	/**
	 * Leaves the node null, so onCreateView falls back to the default view unless saved state
	 * supplies one.
	 */
	public DocumentObjectFragment() {
		super();
	}
	
	public DocumentObjectFragment(DocumentObject object){
		super();
		this.object = object;
		XinydUtils.logE("object fragment new instance:"+(object==null?"null object":object.getTitle()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = null;
		// A saved state's "documentObject" parcel replaces whatever the constructor set.
		if(savedInstanceState!=null){
			object = (DocumentObject) savedInstanceState.getParcelable("documentObject");
		}
		if(object==null){
			mainView = super.onCreateView(inflater, container, savedInstanceState);
		}else{
			XinydUtils.logE("Document fragment on create view,object title:"+object.getTitle());
			if(object instanceof Menu){
				XinydUtils.logE("perpareMenu");
				mainView = perpareMenuView((Menu)object);
			}else if(object instanceof Document){
				XinydUtils.logE("perpareDocument");
				mainView = perpareDocumentView((Document)object);
			}else{
				// Nodes that are neither Menu nor Document get Fragment's default view.
				mainView = super.onCreateView(inflater, container, savedInstanceState);
			}
		}
		return mainView;
	}
	
	/**
	 * Rows are built in code with no layout file; each row is a single TextView 40dp high showing
	 * one child's title.
	 */
	private View perpareMenuView(final Menu menu){
		ListView listView = new ListView(getActivity());
		listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		BaseAdapter adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView temp = null;
				try {
					final DocumentObject object = (DocumentObject) menu.getSubObjects().get(position);
					// A recycled row keeps its styling, so only its text and click listener are
					// reset for the new position.
					if(convertView==null){
						temp = new TextView(getActivity());
						temp.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,XinydUtils.dip2px(getActivity(), 40)));
						temp.setTextSize(16);
						temp.setTextColor(Color.BLACK);
						temp.setGravity(Gravity.CENTER_VERTICAL);
					}else{
						temp = (TextView) convertView;
					}
					temp.setText(object.getTitle());
					temp.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							XinydUtils.logE("click:"+object.getTitle()+",class:"+String.valueOf(object.getClass()));
							((GameHelperDocumentActivity)getActivity()).loadDocumentObject(object);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure the adapter returns null for this row.
					temp = null;
				}
				return temp;
			}
			
			// Rows read children straight from the menu by position, so item and id return fixed
			// values.
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return menu.getSubObjects().size();
			}
		};
		listView.setAdapter(adapter);
		// A transparent selector and a zero cache color hint keep rows from showing a highlight or
		// a colored background when pressed or scrolled.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(0);
		return listView;
	}
	
	/**
	 * Vertical layout: the title, then a ScrollView around the body TextView so long text scrolls.
	 */
	private View perpareDocumentView(Document document){
		LinearLayout bodyLayout = new LinearLayout(getActivity());
		bodyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		bodyLayout.setGravity(Gravity.CENTER_VERTICAL);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView documentTitle = new TextView(getActivity());
		documentTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		documentTitle.setTextSize(15);
		documentTitle.setTextColor(Color.BLACK);
		documentTitle.setText(document.getTitle());
		
		ScrollView sv = new ScrollView(getActivity());
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(13);
		tv.setTextColor(Color.rgb(72, 28, 18));
		tv.setLineSpacing(0,1.3f);
		sv.addView(tv);
		
		// Returns before the text arrives; showContent fills tv later, from worker threads through
		// the UI thread.
		if(document!=null) document.showContent(getActivity(), tv);
		
		bodyLayout.addView(documentTitle);
		bodyLayout.addView(sv);
		
		return bodyLayout;
	}

}
