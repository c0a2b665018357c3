/*
 * Records a painting as an ordered list of BaseAction strokes, along with a timestamp name, a
 * color that starts black and a drawInPic flag. Strokes are appended, read back by index and
 * trimmed after a position.
 */
package com.ixtafen.learn_to_draw.bean;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyPainting implements Serializable {
	private static final long serialVersionUID = -3996366403835134558L;

	private List<BaseAction> actions = new ArrayList<>();
	/**
	 * The name is the current time in milliseconds as text, and clear renames it the same way.
	 */
	private String name = new Long(System.currentTimeMillis()).toString();
	private int color;
	private boolean isDrawInPic = false;

	{
		color = Color.BLACK;
	}

	public void addAction(BaseAction action) {
		if (action != null)
			actions.add(action);
	}

	public void clear() {
		actions.clear();
		name = new Long(System.currentTimeMillis()).toString();
	}

	public BaseAction getAction(int index) {
		if (index < 0 || index >= actions.size()) {
			return null;
		} else
			return actions.get(index);
	}

	public int getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public boolean isDrawInPic() {
		return isDrawInPic;
	}

	/**
	 * Keeps actions 0 through position. With five actions and position 2, indices 4 and 3 are
	 * removed; position -1 empties the list.
	 */
	public void removeActionAfterPos(int position) {
		try {
			for (int i = actions.size() - 1; i > position; i--)
				actions.remove(i);
		} catch (ArrayIndexOutOfBoundsException e) {
			for (int i = actions.size() - 1; i > position; i--)
				actions.remove(i);
		}

	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setDrawInPic(boolean isDrawInPic) {
		this.isDrawInPic = isDrawInPic;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int size() {
		return actions.size();
	}
}
