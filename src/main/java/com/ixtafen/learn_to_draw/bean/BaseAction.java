/*
 * Holds one serializable stroke: the ordered points a brush collected, plus the radius, color and
 * brush class name that drew them.
 */
package com.ixtafen.learn_to_draw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseAction implements Serializable {
	private static final long serialVersionUID = -6329554051414773249L;

	/**
	 * Brushes append to this list directly through getPoints, so its order is the drawing order.
	 */
	protected List<Point> points = new ArrayList<>();// 好多点才能形成一个行为
	protected int radius = 3;
	private String brushName;//当前用什么画笔
	protected int color;

	public String getBrushName() {
		return brushName;
	}

	public int getColor() {
		return color;
	}

	public List<Point> getPoints() {
		return points;
	}


	public int getRadius() {
		return radius;
	}

	public void setBrushName(String brushName) {
		this.brushName = brushName;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
