/*
 * Immutable meal group: its id keys its intakes, and its title labels its row.
 */
package com.brameria.diettraining.utils;

public class MealGroup {
	private int id;
	private String title;

	public MealGroup(int id, String title) {
		super();
		this.id = id;
		this.title = title;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}

	
}
