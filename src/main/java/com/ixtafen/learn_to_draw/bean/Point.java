package com.ixtafen.learn_to_draw.bean;

import java.io.Serializable;

/**
 * One touch point of a stroke with the time it was taken; the brushes read its speed from the
 * point before it.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;

	private float x;
	private float y;
	private long time;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(float x, float y, long time) {
		this.x = x;
		this.y = y;
		this.time = time;
	}

	/**
	 * Speed in pixels per millisecond from prev to this point; 0 without a previous point or
	 * without time between the two.
	 */
	public float velocityFrom(Point prev) {
		if (prev == null || time <= prev.time) {
			return 0;
		}
		float dx = x - prev.x;
		float dy = y - prev.y;
		return (float) Math.sqrt(dx * dx + dy * dy) / (time - prev.time);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}
