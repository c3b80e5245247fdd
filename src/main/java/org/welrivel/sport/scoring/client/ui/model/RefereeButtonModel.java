/*
 * Holds the settings of one referee button: its grid cell, span and horizontal weight, a label,
 * optional icon bytes, a color, and the input events with their points. The no-argument
 * constructor seeds the event list with click, swipe-right and swipe-left events at zero points.
 * The Jackson creator takes every other value from JSON. getEvents and getPoints return the same
 * live list, so changes made through either one reach this model.
 */
package org.welrivel.sport.scoring.client.ui.model;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.welrivel.sport.scoring.events.ClickEvent;
import org.welrivel.sport.scoring.events.SwipeLeftEvent;
import org.welrivel.sport.scoring.events.SwipeRightEvent;

public class RefereeButtonModel  {

	private int id;

	private byte[] resizedIcon;

	private boolean useIcon = true;

	private String label;

	private double weightx;

	private int gridwidth;

	private int gridheight;

	private int gridx;

	private int gridy;

	private int rgbColor = Color.YELLOW;

	/**
	 * Final, so the list object is fixed for each instance, but its contents can still change
	 * through either getter.
	 */
	private final InputEvents points;

	public RefereeButtonModel() {
		// Each seeded event has id 0 and points 0. InputEvents matches on exact class, so
		// getClickEvent, getSwipeRightEvent and getSwipeLeftEvent on this list find these entries.
		this.points = new  InputEvents().addEventType(new ClickEvent(0, 0)).addEventType(new SwipeRightEvent(0, 0)).addEventType(new SwipeLeftEvent(0, 0));
	}
	
	/**
	 * useIcon and rgbColor are not creator parameters, so a model built from JSON starts with
	 * useIcon true and Color.YELLOW.
	 */
	@JsonCreator
	public RefereeButtonModel(@JsonProperty("id") int id, @JsonProperty("resizedIcon") byte[] resizedIcon,
			@JsonProperty("label") String label, @JsonProperty("weightx") double weightx,
			@JsonProperty("gridwidth") int gridwidth, @JsonProperty("gridheight") int gridheight,
			@JsonProperty("gridx") int gridx, @JsonProperty("gridy") int gridy,
			@JsonProperty("points") InputEvents points) {
		super();
		this.id = id;
		this.resizedIcon = resizedIcon;
		this.label = label;
		this.weightx = weightx;
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
		this.gridx = gridx;
		this.gridy = gridy;
		this.points = points;
	}

	public InputEvents getEvents() {
		return points;
	}

	public int getGridheight() {
		return gridheight;
	}

	public int getGridwidth() {
		return gridwidth;
	}

	public int getGridx() {
		return gridx;
	}

	public int getGridy() {
		return gridy;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public InputEvents getPoints() {
		return points;
	}

	public byte[] getResizedIcon() {
		return resizedIcon;
	}

	public int getRgbColor() {
		return rgbColor;
	}

	public double getWeightx() {
		return weightx;
	}

	public boolean isUseIcon() {
		return useIcon;
	}

	public void setGridheight(int gridheight) {
		this.gridheight = gridheight;
	}

	public void setGridwidth(int gridwidth) {
		this.gridwidth = gridwidth;
	}

	public void setGridx(int gridx) {
		this.gridx = gridx;
	}

	public void setGridy(int gridy) {
		this.gridy = gridy;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setResizedIcon(byte[] resizedIcon) {
		this.resizedIcon = resizedIcon;
	}

	public void setRgbColor(int rgbColor) {
		this.rgbColor = rgbColor;
	}

	public void setUseIcon(boolean useIcon) {
		this.useIcon = useIcon;
	}

	public void setWeightx(double weightx) {
		this.weightx = weightx;
	}

	@Override
	public String toString() {
		// Leaves out id, icon, color, useIcon and the events.
		return "AndroidButtonModel [ " + "weightx=" + weightx + ", gridwidth=" + gridwidth + ", gridheight="
				+ gridheight + ", gridx=" + gridx + ", gridy=" + gridy + ", label=" + label
				+ "]";
	}
}
