package com.o2o.hkday.model;

/**
 * The view state of one row of a list: whether it is ticked and whether it is expanded.
 */
public class ItemAttr {
	private boolean isSelected;
	private boolean isClicked;

	public ItemAttr(boolean isSelected, boolean isClicked) {
		this.isSelected = isSelected;
		this.isClicked = isClicked;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setIsClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
}
