/*
 * Describes one gift as read from the server: id, display name, picture path and a checked flag.
 */
package com.evsadex.weizhuan.entity;

/**
 * 赠品
 */
public class Gift {
	private String id;
	private String name;
	private String picture;		//图片路径，拼在 Common.IMAGE_HEADER 后
	private int checked;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
