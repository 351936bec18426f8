/*
 * Base of help-tree nodes, holding a title, the parent Menu and siblingsNo, which default to "",
 * null and 0.
 */
package com.bravalio.platform.android.helper;

/**
 * A node of the help tree: a Menu or a Document.
 */
public class DocumentObject {
	private String title = "";
	private Menu parentMenu = null;
	private int siblingsNo = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Menu getParentMenu() {
		return parentMenu;
	}

	public void setParentMenu(Menu parentMenu) {
		this.parentMenu = parentMenu;
	}

	public int getSiblingsNo() {
		return siblingsNo;
	}

	public void setSiblingsNo(int siblingsNo) {
		this.siblingsNo = siblingsNo;
	}
}
