/*
 * Builds a menu node from JSON by recursion: the title comes from "desc" and the children from
 * "list". A child with its own "list" array becomes a Menu, otherwise a Document, with this node
 * as parent and its array index as sibling number. A child that throws is printed and skipped.
 */
package com.bravalio.platform.android.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menu extends DocumentObject{

	private ArrayList<DocumentObject> subObjects = null;
	
	public Menu(JSONObject json, Menu parentMenu,int siblingsNo) {
		super();
		setParentMenu(parentMenu);
		subObjects	= new ArrayList<DocumentObject>();
		setTitle(json.optString("desc",""));
		JSONArray tempArray = json.optJSONArray("list");
		setSiblingsNo(siblingsNo);
		// Only the root can reach this, since a child becomes a Menu only when its list exists.
		if(tempArray == null)
			throw new IllegalArgumentException("参数错误");
		for(int i=0;i<tempArray.length();i++){
			try{
				JSONObject tempJson = tempArray.optJSONObject(i);
				if(tempJson.optJSONArray("list")!=null){
					subObjects.add(new Menu(tempJson,this,i));
				}
				else{
					subObjects.add(new Document(tempJson,this,i));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public ArrayList<DocumentObject> getSubObjects() {
		return subObjects;
	}
}
