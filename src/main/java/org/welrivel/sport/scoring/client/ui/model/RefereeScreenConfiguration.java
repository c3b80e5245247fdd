/*
 * Describes a referee screen layout: a name, a version, a grid size in columns and rows, a date,
 * an id, the button set, and one color-and-side group per Position.
 */
package org.welrivel.sport.scoring.client.ui.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.welrivel.sport.scoring.client.ui.model.RefereeButtonsGroupModel.Position;

public class RefereeScreenConfiguration {

	private String name;

	private int version = 0;
	
	private int columns = 0;
	
	private int rows = 0;

	private Date date;
	
	/**
	 * Starts as an empty ButtonsModel rather than null, so getButtons on a fresh instance returns
	 * an object.
	 */
	private ButtonsModel buttons = new ButtonsModel();
	
	/**
	 * Keyed by Position, so there is at most one group per side, two in all. A second put for the
	 * same side replaces the first.
	 */
	private Map<Position, RefereeButtonsGroupModel> groups = new HashMap<>();

	/**
	 * An Integer, so null means no id has been set.
	 */
	private Integer id;

	public ButtonsModel getButtons() {
		return buttons;
	}

	public int getColumns() {
		return columns;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Returns the map itself, so a caller's changes alter this configuration.
	 */
	public Map<Position, RefereeButtonsGroupModel> getGroups() {
		return groups;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getRows() {
		return rows;
	}

	public int getVersion() {
		return version;
	}

	public void setButtons(ButtonsModel buttons) {
		this.buttons = buttons;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setGroups(Map<Position, RefereeButtonsGroupModel> groups) {
		this.groups = groups;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		// Omits columns, rows, id and buttons.
		return "RefereeScreenConfiguration [name=" + name + ", version=" + version
				+ ", date=" + date + ", groups=" + groups + "]";
	}
}
