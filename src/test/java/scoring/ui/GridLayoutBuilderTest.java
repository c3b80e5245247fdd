/*
 * Builds one GridLayout per side from a single screen configuration and lays each out at 600 by
 * 400. The test then compares the children's positions and reads each grid's colour from the
 * centre pixel of a button background. The left grid must show the columns mirrored while leaving
 * the button models unchanged, and each grid must take the colour of its group.
 */
package scoring.ui;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import org.welrivel.sport.scoring.client.ui.model.RefereeButtonModel;
import org.welrivel.sport.scoring.client.ui.model.RefereeButtonsGroupModel;
import org.welrivel.sport.scoring.client.ui.model.RefereeButtonsGroupModel.Position;
import org.welrivel.sport.scoring.client.ui.model.RefereeScreenConfiguration;

/**
 * Native graphics mode makes the background bitmaps hold real pixels, which colour() reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridLayoutBuilderTest {

	static final int BLUE = 0xff0000ff;
	static final int RED = 0xffff0000;

	static RefereeButtonModel button(String label, int gridx, int gridwidth) {
		RefereeButtonModel model = new RefereeButtonModel();
		model.setLabel(label);
		model.setGridx(gridx);
		model.setGridwidth(gridwidth);
		model.setGridheight(1);
		return model;
	}

	/**
	 * The builder gets 1200 by 400 display metrics and 0 as its fifth argument. The grid is then
	 * measured and laid out at exactly 600 by 400, so that getLeft gives real positions.
	 */
	static GridLayout populate(GridLayoutBuilder builder, Position side, RefereeScreenConfiguration config) {
		GridLayout grid = new GridLayout(RuntimeEnvironment.getApplication());
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.widthPixels = 1200;
		metrics.heightPixels = 400;
		builder.populateGrid(grid, side, config, metrics, 0, grid.getResources());
		grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 600, 400);
		return grid;
	}

	/**
	 * Reads the centre pixel of the background's current state drawable. The cast fails unless
	 * that drawable is a BitmapDrawable.
	 */
	static int colour(View view) {
		BitmapDrawable face = (BitmapDrawable) view.getBackground().getCurrent();
		return face.getBitmap().getPixel(face.getBitmap().getWidth() / 2, face.getBitmap().getHeight() / 2);
	}

	@Test
	public void theLeftGridMirrorsTheColumnsAndEachGridHasItsGroupsColour() {
		RefereeScreenConfiguration config = new RefereeScreenConfiguration();
		config.setColumns(3);
		config.getButtons().add(button("A", 0, 1));
		config.getButtons().add(button("B", 1, 2));
		config.getGroups().put(Position.LEFT, new RefereeButtonsGroupModel(BLUE, Position.LEFT));
		config.getGroups().put(Position.RIGTH, new RefereeButtonsGroupModel(RED, Position.RIGTH));
		GridLayoutBuilder builder = new GridLayoutBuilder(null, null);

		GridLayout left = populate(builder, Position.LEFT, config);
		GridLayout right = populate(builder, Position.RIGTH, config);
		// the left grid adds the buttons in reverse
		View leftA = left.getChildAt(1);
		View leftB = left.getChildAt(0);
		assertTrue(right.getChildAt(0).getLeft() < right.getChildAt(1).getLeft());
		// A spans column 0 and B columns 1 to 2 of 3. On the right grid A is leftmost, while
		// mirrored A takes the rightmost column.
		assertTrue(leftA.getLeft() > leftB.getLeft());
		// Mirroring the left grid must not write into the model: A's gridx is still 0.
		assertEquals(0, config.getButtons().get(0).getGridx());
		assertEquals(BLUE, colour(leftA));
		assertEquals(RED, colour(right.getChildAt(0)));
	}
}
