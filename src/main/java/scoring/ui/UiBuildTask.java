/*
 * Builds the left and right button grids from the configuration that ConfigLoadTask stored in
 * UiState. It measures the display and the top of the content area, widens the row and column
 * counts to cover every button position, then fills both grids through one GridLayoutBuilder. It
 * ends with a success Toast, or with the task's error dialog if any of these steps throws.
 */
package scoring.ui;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.Toast;

import org.welrivel.sport.scoring.client.ui.model.RefereeButtonModel;
import org.welrivel.sport.scoring.client.ui.model.RefereeButtonsGroupModel;
import org.welrivel.sport.scoring.client.ui.model.RefereeScreenConfiguration;

public class UiBuildTask implements Runnable {

    public final ConfigLoadTask task;

    public UiBuildTask(final ConfigLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        UiState state = task.state;
        GridLayout leftGrid = state.leftGrid;
        GridLayout rightGrid = state.rightGrid;
        // get the dimensions of the device
        DisplayMetrics displaymetrics = new DisplayMetrics();
        state.activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
        // get the position of the GridLayout
        // inside the content area
        Rect r = new Rect();
        Window window = state
                .activity
                .getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        // This is the offset of the content view within the window; populateGrid subtracts it from
        // the screen height when sizing rows.
        int contentTop = window
                .findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();
        boolean success = true;
        GridLayoutBuilder builder = new GridLayoutBuilder(state.client, state.controller);
        try {

            // Raises the rows and columns to the largest gridy and gridx seen, so a button at
            // gridx 5 in a 4-column configuration makes it 5 columns.
            for (RefereeButtonModel bm : state.configuration.getButtons()) {
                state.configuration.setColumns(Math.max(state.configuration.getColumns(), bm.getGridx()));
                state.configuration.setRows(Math.max(state.configuration.getRows(), bm.getGridy()));
            }
            builder.populateGrid(leftGrid, RefereeButtonsGroupModel.Position.LEFT, state.configuration, displaymetrics, contentTop, state.activity.getResources());
            // Both grids are built from the same button models. After the left pass, populateGrid
            // restores each mirrored gridx, so this right pass sees the original values.
            builder.populateGrid(rightGrid, RefereeButtonsGroupModel.Position.RIGTH, state.configuration, displaymetrics, contentTop, state.activity.getResources());
            Log.d("JSON cfg", state.configuration.getRows() + " rows and " + state.configuration.getColumns() + " columns.");
        } catch (Exception e) {
            success = false;
            Log.d("JSONcfg", "Configuration Error");
        }

        if (success) {
            Toast.makeText(task.activity.getApplicationContext(), "UI Configuration Successful!", Toast.LENGTH_LONG).show();
        } else {
            task.showErrorDialog("Reading the UI config from server fails.");
        }

    }
}
