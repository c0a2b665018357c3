/*
 * Holds one entry's free flag, number and resource path, and converts it to an Svg2, where free
 * becomes 1 or 0 and res becomes the path.
 */
package com.ixtafen.learn_to_draw.bean;

import app.model.Svg2;

public class Svg {
	private boolean free;
	private int num;
	private String res;

	public int getNum() {
		return num;
	}

	public String getRes() {
		return res;
	}

    public Svg2 getSvg() {
        Svg2 svg2 = new Svg2();
        svg2.setFree(free ? 1 : 0);
        svg2.setNum(num);
        svg2.setPath(res);
        return svg2;
    }

    public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setRes(String res) {
		this.res = res;
	}
}
