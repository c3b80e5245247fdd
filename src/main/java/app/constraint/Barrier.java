/*
 * Places a barrier line against one side of a set of child widgets by turning them into solver
 * rows. addToSolver gives each barrier anchor a variable, then for each included child adds one
 * inequality and one weighted equality between the barrier's chosen side and the child's matching
 * side. It then ties the barrier's own two anchors on that axis together and relates them to the
 * parent.
 */
package app.constraint;

import solver.EquationRow;
import solver.EquationSystem;
import solver.EquationVariable;

public class Barrier extends HelperWidget {

    /**
     * Index into anchors after the reorder in addToSolver: 0 top, 1 bottom, 2 left, 3 right. Any
     * other value stops addToSolver once variables exist.
     */
    public int barrierType = 0;
    /**
     * When true every child takes part; when false only children whose isResolved returns true.
     */
    public boolean allowsGone = true;
    public int barrierMargin = 0;

    @Override
    public boolean isResolved() {
        return true;
    }

    @Override
    public void addToSolver(EquationSystem system) {
        // Fixes the slot order that barrierType indexes. Every slot needs a variable before any
        // row below reads it.
        anchors[0] = topAnchor;
        anchors[2] = leftAnchor;
        anchors[1] = bottomAnchor;
        anchors[3] = rightAnchor;

        for (int i = 0; i < anchors.length; i++) {
            anchors[i].solverVariable = system.createVariable(anchors[i]);
        }
        // Out-of-range types leave only the bare variables, with no rows added.
        if (barrierType < 0 ||barrierType >= 4) {
            return;
        }
        Anchor target = anchors[barrierType];

        boolean needsToDrop = false;
        // One included child is enough to set needsToDrop: its behaviour on the barrier's axis
        // must be 3, with both of its anchors on that axis targeted.
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (allowsGone || widget.isResolved()) {
                if (((barrierType == 0 || barrierType == 1) && widget.getVerticalBehaviour() == 3
                        && widget.topAnchor.target != null && widget.bottomAnchor.target != null)
                        || ((barrierType == 2 || barrierType == 3) && widget.getHorizontalBehaviour() == 3
                        && widget.leftAnchor.target != null && widget.rightAnchor.target != null)) {
                    needsToDrop = true;
                    break;
                }
            }
        }

        boolean verticalAnchorsAreUsed = topAnchor.isConnected() || bottomAnchor.isConnected();
        boolean horizontalAnchorsAreUsed = leftAnchor.isConnected() || rightAnchor.isConnected();
        // Requires no such child and a connected barrier anchor on the barrier's own axis; its
        // only effect is raising barrierStrength from 4 to 5.
        boolean canDrop = !needsToDrop &&
                ((barrierType == 0 && verticalAnchorsAreUsed)
                        || (barrierType == 2 && horizontalAnchorsAreUsed)
                        || (barrierType == 1 && verticalAnchorsAreUsed)
                        || (barrierType == 3 && horizontalAnchorsAreUsed));

        // strength of the equalities tying each widget to the barrier
        int barrierStrength = 4;
        if (canDrop) {
            barrierStrength = 5;
        }
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (allowsGone || widget.isResolved()) {
                EquationVariable childTarget = system.createVariable(widget.anchors[barrierType]);
                widget.anchors[barrierType].solverVariable = childTarget;

                // figure out the margin that we should add along the axis
                int margin = 0;
                // The child's margin counts only when its anchor at this index points at this
                // barrier; otherwise it contributes 0.
                if (widget.anchors[barrierType].target != null && widget.anchors[barrierType].target.owner == this) {
                    margin = widget.anchors[barrierType].margin;
                }
                // Bottom and right (1, 3) add a greater-than row offset by barrierMargin + margin,
                // while top and left (0, 2) add a lower-than row offset by barrierMargin - margin.
                // With barrierMargin 8 and margin 4 that gives 12 for type 1 and 4 for type 0.
                if (barrierType != 0 && barrierType != 2) {
                    EquationVariable parentTarget = target.solverVariable;
                    int x = barrierMargin + margin;
                    EquationRow r = system.createRow();
                    EquationVariable slack = system.createSlackVariable();
                    slack.strength = 0;
                    r.addGreaterThan(parentTarget, childTarget, slack, x);
                    system.addRow(r);
                } else {
                    EquationVariable parentTarget = target.solverVariable;
                    int x = barrierMargin - margin;
                    EquationRow r = system.createRow();
                    EquationVariable slack = system.createSlackVariable();
                    slack.strength = 0;
                    r.addLowerThan(parentTarget, childTarget, slack, x);
                    system.addRow(r);
                }
                // Added for every included child of any type, always with offset barrierMargin +
                // margin (12 in the example above).
                system.addEquality(target.solverVariable, childTarget, barrierMargin + margin, barrierStrength);
            }
        }

        // force the size of the barrier along its axis
        if (barrierType == 0) {
            // Each branch joins the barrier's two anchors on its axis at offset 0 with strength 8,
            // then relates the reference anchor to the parent's opposite side at strength 4 and to
            // the same side at strength 0.
            system.addEquality(bottomAnchor.solverVariable, topAnchor.solverVariable, 0, 8);
            system.addEquality(topAnchor.solverVariable, parent.bottomAnchor.solverVariable, 0, 4);
            system.addEquality(topAnchor.solverVariable, parent.topAnchor.solverVariable, 0, 0);
        } else if (barrierType == 1) {
            system.addEquality(topAnchor.solverVariable, bottomAnchor.solverVariable, 0, 8);
            system.addEquality(topAnchor.solverVariable, parent.topAnchor.solverVariable, 0, 4);
            system.addEquality(topAnchor.solverVariable, parent.bottomAnchor.solverVariable, 0, 0);
        } else if (barrierType == 2) {
            system.addEquality(rightAnchor.solverVariable, leftAnchor.solverVariable, 0, 8);
            system.addEquality(leftAnchor.solverVariable, parent.rightAnchor.solverVariable, 0, 4);
            system.addEquality(leftAnchor.solverVariable, parent.leftAnchor.solverVariable, 0, 0);
        } else if (barrierType == 3) {
            system.addEquality(leftAnchor.solverVariable, rightAnchor.solverVariable, 0, 8);
            system.addEquality(leftAnchor.solverVariable, parent.leftAnchor.solverVariable, 0, 4);
            system.addEquality(leftAnchor.solverVariable, parent.rightAnchor.solverVariable, 0, 0);
        }
    }

    @Override
    public String toString() {
        // Gives, for example, "[Barrier] b1 {w1, w2}"; a separator goes before every name but the
        // first.
        String result = "[Barrier] " + debugName + " {";
        for (int i = 0; i < widgetCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (i > 0) {
                result += ", ";
            }
            result += widget.debugName;
        }
        result += "}";
        return result;
    }
}
