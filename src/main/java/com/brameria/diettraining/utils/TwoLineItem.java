package com.brameria.diettraining.utils;

/**
 * A row of TwoLineListAdapter: a title over a description.
 */
public class TwoLineItem {
	private String title;
	private String description;

	public TwoLineItem(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
