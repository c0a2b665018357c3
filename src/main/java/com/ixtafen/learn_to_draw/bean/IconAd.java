/*
 * Plain holder for a package string, an image string and an integer weight.
 */
package com.ixtafen.learn_to_draw.bean;

import android.text.TextUtils;

public class IconAd {
	private String pkg;
	private String img;
	private int weight;

	public String getImg() {
		return img;
	}

	public String getPkg() {
		return pkg;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * True when either string is null or empty, so an entry passes only with both set; weight is
	 * not checked.
	 */
	public boolean parseError() {
		return TextUtils.isEmpty(pkg) || TextUtils.isEmpty(img);
    }

	public void setImg(String img) {
		this.img = img;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		return "pkg:" + pkg + " img:" + img + " weight:" + weight;
	}
}
