package com.brivetor.mixilauncher.model;

/**
 * One row of a channel, category, series or episode list: an id and a name, with the picture,
 * the stream and the player type that PlayerFilterActivity picks a player by.
 */
public class Channel {

	private String id = null;
	private String name = null;
	private String imageUrl = null;
	private String streamUrl = null;
	private int playerType = 0;

	public Channel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public int getPlayerType() {
		return playerType;
	}

	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}
}
