/*
 * Mutable state shared by ConfigLoadTask, UiBuildTask and the error notifiers: the activity, the
 * scoring client, both target grids, the vibration controller and the Jackson parser.
 * configuration starts as null and is filled by the background load before the grids are built.
 */
package scoring.ui;

import android.app.Activity;
import android.widget.GridLayout;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.scoring.client.ScoringClient;
import feedback.VibrationController;

import org.welrivel.sport.scoring.client.ui.model.RefereeScreenConfiguration;

public class UiState {
    public Activity activity;
    public final ScoringClient client;
    public GridLayout leftGrid;
    public GridLayout rightGrid;
    public RefereeScreenConfiguration configuration;
    public VibrationController controller;
    public ObjectMapper parser = new ObjectMapper(null, null, null);

    public UiState(final Activity activity, final VibrationController controller, final ScoringClient client, final GridLayout leftGrid, final GridLayout rightGrid) {
        this.activity = activity;
        this.controller = controller;
        this.client = client;
        this.rightGrid = rightGrid;
        this.leftGrid = leftGrid;
    }

}
