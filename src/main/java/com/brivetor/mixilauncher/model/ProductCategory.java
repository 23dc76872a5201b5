package com.brivetor.mixilauncher.model;

/**
 * A node of the product category tree. parentId is "0" for a root category.
 */
public class ProductCategory implements Cloneable {

	private String id = null;
	private String title = null;
	private int count = 0;
	private String apiUrl = null;
	private String imageUrl = null;
	private String parentId = null;

	public ProductCategory(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * A copy with the same fields, so the copy can serve as a header row of the next level.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
