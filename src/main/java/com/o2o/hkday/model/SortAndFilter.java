/*
 * Groups a list of Sorting options with a list of Filtering options. Both lists are set through
 * the setters, so the constructor's arguments replace the empty lists created at declaration.
 */
package com.o2o.hkday.model;

import java.util.ArrayList;
import java.util.List;

public class SortAndFilter {
	
	/**
	 * Field named the same as its element type, so unqualified Sorting inside this class can mean
	 * the field; the setter assigns it without this.
	 */
	private List<Sorting> Sorting = new ArrayList<Sorting>();
	
	private List<Filtering> Filtering = new ArrayList<Filtering>();
	
	public SortAndFilter(List<Sorting> Sorting, List<Filtering> Filtering){
		this.setSorting(Sorting);
		this.setFiltering(Filtering);
	}

	public List<Sorting> getSorting() {
		return Sorting;
	}

	public void setSorting(List<Sorting> sorting) {
		Sorting = sorting;
	}

	public List<Filtering> getFiltering() {
		return Filtering;
	}

	public void setFiltering(List<Filtering> filtering) {
		Filtering = filtering;
	}

	
	
}
