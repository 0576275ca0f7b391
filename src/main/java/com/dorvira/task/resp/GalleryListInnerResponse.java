/*
 * Carries one page of galleries together with the total page and row counts; with no setters, the
 * fields are filled by name from outside.
 */
package com.dorvira.task.resp;

import com.dorvira.model.Gallery;

import java.util.List;

public class GalleryListInnerResponse {
	private List<Gallery> list;
	private int total_page;
	private int total_row;

	public List<Gallery> getList() {
		return list;
	}

	public int getTotalPage() {
		return total_page;
	}

	public int getTotalRow() {
		return total_row;
	}
}
