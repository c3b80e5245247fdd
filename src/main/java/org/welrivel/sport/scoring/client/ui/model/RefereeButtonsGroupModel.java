/*
 * Stores the color and screen side of a group of referee buttons. Position names the side and
 * carries a fixed numeric id.
 */
package org.welrivel.sport.scoring.client.ui.model;

import android.graphics.Color;

public class RefereeButtonsGroupModel {

	
	public enum Position {
		/**
		 * getId returns these ids, LEFT 1 and RIGTH 2, not the ordinals 0 and 1.
		 */
		LEFT(1), RIGTH(2);
		private int id;

		private Position(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
		
	}	
	private int rgbColor = Color.YELLOW;
	private Position position;
	
	/**
	 * Leaves position null and the color at Color.YELLOW until the setters run.
	 */
	public RefereeButtonsGroupModel() {}
	
	public RefereeButtonsGroupModel(int rgbColor, Position position) {
		super();
		this.rgbColor = rgbColor;
		this.position = position;
	}

	public Position getPosition() {
		return position;
	}

	public int getRgbColor() {
		return rgbColor;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public void setRgbColor(int rgbColor) {
		this.rgbColor = rgbColor;
	}

	@Override
	public String toString() {
		return "RefereeButtonsGroupConfiguration [rgbColor=" + rgbColor + ", position=" + position + "]";
	}
	
}
