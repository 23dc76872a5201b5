package com.brivetor.mixilauncher.model;

/**
 * A product of the seller API: its title, description, first image and the page that shows it.
 */
public class Product {

	private String id = null;
	private String title = null;
	private String desc = null;
	private String imageUrl = null;
	private String linkUrl = null;

	public Product(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
