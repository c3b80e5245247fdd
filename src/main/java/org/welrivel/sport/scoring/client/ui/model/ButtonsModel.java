package org.welrivel.sport.scoring.client.ui.model;

import java.util.ArrayList;

/**
 * The buttons of a referee screen, in the order the configuration lists them.
 */
public class ButtonsModel extends ArrayList<RefereeButtonModel> {

	private static final long serialVersionUID = 1L;
}
