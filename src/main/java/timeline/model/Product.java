/*
 * Holds one product's id, name, image URL, price, category text, a min and max pair, a list of Ex
 * objects and a selection flag. The values are set by the full constructor or by setters. Nothing
 * ties exMin and exMax to each other or to the list. selected starts false, and no constructor
 * changes it.
 */
package timeline.model;

import java.util.ArrayList;

public class Product {
	private boolean selected =false;
	private long id;
	private String name;
	private String imageUrl;
	private double price;
	private long exMin;
	private long exMax;
	private String inCategory;
	/**
	 * Held by reference: the constructor and setEx_range keep the caller's list itself, so later
	 * changes to that list show through getEx_range.
	 */
	private ArrayList<Ex> ex_range;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getInCategory() {
		return inCategory;
	}

	public void setInCategory(String inCategory) {
		this.inCategory = inCategory;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getExMin() {
		return exMin;
	}

	public void setExMin(long exMin) {
		this.exMin = exMin;
	}

	public long getExMax() {
		return exMax;
	}

	public void setExMax(long exMax) {
		this.exMax = exMax;
	}

	public ArrayList<Ex> getEx_range() {
		return ex_range;
	}

	public void setEx_range(ArrayList<Ex> ex_range) {
		this.ex_range = ex_range;
	}

	/**
	 * Leaves ex_range and the strings null and the numbers at 0 until setters run.
	 */
	public Product() {
	}

	public Product(long id, String name, String imageUrl, double price,
			long exMin, long exMax, String inCategory, ArrayList<Ex> ex_range) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.price = price;
		this.exMin = exMin;
		this.exMax = exMax;
		this.inCategory = inCategory;
		this.ex_range = ex_range;
	}

}
