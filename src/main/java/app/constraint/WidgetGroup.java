/*
 * Holds the start widget, axis and direction of a group of widgets, plus public slots for members,
 * matched widgets, sizes, margins and weight flags. Only the constructor's three fields are set
 * here; the rest keep Java defaults (null, 0, false) until other code fills them.
 */
package app.constraint;

import java.util.ArrayList;

public class WidgetGroup {
    public ConstraintWidget firstVisible;
    public ConstraintWidget last;
    public ConstraintWidget lastVisible;
    public ConstraintWidget head;
    public ConstraintWidget firstMatched;
    public ConstraintWidget lastMatched;
    public ArrayList<ConstraintWidget> matchedWidgets;
    public int widgetCount;
    public int matchedCount;
    public int totalSize;
    public int totalMargins;
    public int visibleSize;
    public boolean optimizable;
    public boolean hasUnsetWeights;
    public boolean hasSetWeights;
    public boolean hasComplexWeights;
    public float totalWeight = 0.0F;
    public boolean reversed = false;
    public ConstraintWidget first;
    public int orientation;

    public WidgetGroup(ConstraintWidget first, int orientation, boolean reversed) {
        this.first = first;
        this.orientation = orientation;
        this.reversed = reversed;
    }
}
