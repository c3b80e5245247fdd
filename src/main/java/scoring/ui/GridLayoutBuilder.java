/*
 * Turns a RefereeScreenConfiguration into button views inside a GridLayout, one view per
 * configured button. populateGrid sizes the cells from the display metrics and tints each button
 * model with the group's colour; for the left group it also mirrors the column positions. Each
 * GridButtonView places itself with ButtonLayoutParams, draws its background with createButtonIcon
 * and passes its touches to a ButtonGestureListener. The left and right grids share the same
 * button models, so a change made to a model for one grid carries over to the other unless it is
 * undone.
 */
package scoring.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ListIterator;

import app.scoring.client.ScoringClient;
import app.touch.ButtonGestureListener;
import feedback.VibrationController;

import org.welrivel.sport.scoring.client.ui.model.RefereeButtonModel;
import org.welrivel.sport.scoring.client.ui.model.RefereeButtonsGroupModel;
import org.welrivel.sport.scoring.client.ui.model.RefereeScreenConfiguration;

public class GridLayoutBuilder {

    public final VibrationController controller;
    public final ScoringClient client;

    public GridLayoutBuilder(final ScoringClient client, final VibrationController controller) {
        this.client = client;
        this.controller = controller;
    }

    /**
     * Layout params that span gridheight rows from gridy and gridwidth columns from gridx, fill
     * their cells, and have a fixed pixel height and width.
     */
    public class ButtonLayoutParams extends GridLayout.LayoutParams {

        public ButtonLayoutParams(RefereeButtonModel buttonModel, int height, int width) {
            super(GridLayout.spec(buttonModel.getGridy(), buttonModel.getGridheight(),GridLayout.FILL),
                    GridLayout.spec(buttonModel.getGridx(), buttonModel.getGridwidth(), GridLayout.FILL));
            super.height=height;
            super.width=width;
        }
    }

    /**
     * BitmapDrawable whose paint is set to a 10-pixel stroke; createButtonIcon returns this type.
     */
    public class BorderedBitmapDrawable extends BitmapDrawable{

        public BorderedBitmapDrawable(final Resources resources, final Bitmap bitmap){
            super(resources,bitmap);
            this.getPaint().setStrokeWidth(10);
            this.getPaint().setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Draws a button face. It fills a width x height bitmap with the colour and outlines it in
     * black 1 pixel inside each edge. When image bytes are given, it also centres the decoded icon
     * at half size: for a 200 x 100 button the icon is 100 x 50, drawn at (50, 25). The builder
     * argument is needed to create the inner BorderedBitmapDrawable.
     */
    public static BitmapDrawable createButtonIcon(GridLayoutBuilder builder,int height, int width, byte[]image, int color, Resources resources){
            Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(color);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true);
            Rect rect = new Rect(1,1, canvas.getWidth()-1, canvas.getHeight()-1);
            canvas.drawRect(rect, paint);

            if (image!=null) {
                    Bitmap icon = BitmapFactory.decodeByteArray(image, 0, image.length);
                    Bitmap scaledIcon =  Bitmap.createScaledBitmap(icon, width/2, height/2, false);
                    canvas.drawBitmap(scaledIcon, width / 4,  height/ 4, null);
                    // Only the scaled copy is recycled; its pixels are already drawn onto the
                    // canvas.
                    scaledIcon.recycle();
            }
            return builder.new BorderedBitmapDrawable(resources,bitmap);
    }

    public GridLayout populateGrid(GridLayout gridLayout, RefereeButtonsGroupModel.Position groupType,
                                   RefereeScreenConfiguration configuration, DisplayMetrics displaymetrics, int contextTop, Resources resources){
        Context context = gridLayout.getContext();

        gridLayout.removeAllViews();
        // A null configuration leaves the grid empty after the views are removed.
        if (configuration!=null){
            try {
                // The cell height divides the area below the content top among rows+1; the cell
                // width is widthPixels over columns+1, halved. On a 1080 x 1920 screen with a
                // content top of 200, 4 rows and 4 columns, that gives height 1720/5 = 344 and
                // width 1080/5/2 = 108.
                int gridHeight= (displaymetrics.heightPixels-contextTop)/(configuration.getRows()+1);
                int gridWidth=displaymetrics.widthPixels/(configuration.getColumns()+1)/2;
                if (groupType==RefereeButtonsGroupModel.Position.LEFT){
                    // Walks the buttons in reverse and mirrors each x position. With 4 columns,
                    // gridx 1 and gridwidth 2 give 4-1-2+1 = 2. gridx is restored afterwards, so the
                    // models shared with the right grid keep their values.
                    ListIterator<RefereeButtonModel> li = configuration.getButtons().listIterator(configuration.getButtons().size());
                    while (li.hasPrevious() ){
                        RefereeButtonModel bm = li.previous();
                        int gridx = bm.getGridx();
                        bm.setGridx(configuration.getColumns()-bm.getGridx()-bm.getGridwidth()+1);
                        bm.setRgbColor(configuration.getGroups().get(groupType).getRgbColor());
                        GridButtonView btn = new GridButtonView(groupType.getId(),context, bm, gridHeight,gridWidth, resources, client, controller);
                        gridLayout.addView(btn);
                        bm.setGridx(gridx);

                    }
                }
                else{
                    for (RefereeButtonModel bm: configuration.getButtons()) {
                        // These are the same models the left pass coloured. The left views have
                        // already baked that colour into their background bitmaps, and here it is
                        // overwritten with the right group's colour.
                        bm.setRgbColor(configuration.getGroups().get(groupType).getRgbColor());
                        GridButtonView btn = new GridButtonView(groupType.getId(),context, bm, gridHeight, gridWidth, resources, client, controller);
                        gridLayout.addView(btn);
                    }
                }
            } catch(Exception e){
                Log.e("GridConfig","Error building  UI",e);
            }
        }
        return gridLayout;
    }

    public class GridButtonView extends AppCompatTextView {

        public GridButtonView(int groupType, Context context, RefereeButtonModel buttonModel, int height, int width, Resources resources, ScoringClient client, VibrationController controller) {
            super(context,null);
            byte[] buttonIcon = buttonModel.getResizedIcon();
            super.setText(buttonModel.getLabel());
            super.setLayoutParams(new ButtonLayoutParams(buttonModel, height, width));
            // Two faces are built, one with the icon and one plain. The icon face is the idle
            // background, and both faces go to the gesture listener.
            BitmapDrawable smallDrawable = createButtonIcon(GridLayoutBuilder.this, height, width, buttonIcon, buttonModel.getRgbColor(), resources);
            BitmapDrawable bigDrawable   = createButtonIcon(GridLayoutBuilder.this, height, width, null, buttonModel.getRgbColor(), resources);

            StateListDrawable backgroundDrawable = new StateListDrawable() ;

            int[] states = {android.R.attr.state_pressed};

            RectShape shape = new RectShape();
// the background of rectangle
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            Canvas c = new Canvas();
            c.drawColor(Color.WHITE);
            shape.draw(c,p);
// add the shape to ShapeDrawable
            ShapeDrawable sDraw = new ShapeDrawable(shape);
            sDraw.getPaint().setColor(Color.WHITE);
// add padding
            sDraw.setPadding(10, 10, 10, 10);

            sDraw.getPaint().setStrokeWidth(10);
            sDraw.getPaint().setStyle(Paint.Style.STROKE);



            // While pressed, the button shows a white rectangle drawn with a 10-pixel stroke. The
            // empty state set added next matches every state, so it must be added after this one.
            backgroundDrawable.addState(states, sDraw);

            backgroundDrawable.addState(new int[]{}, smallDrawable);

            setBackgroundDrawable(backgroundDrawable);
            ButtonGestureListener gestureListener = new ButtonGestureListener(groupType, this, buttonModel, client, controller, smallDrawable,   bigDrawable);
            // Every touch is passed to the GestureDetector, and its return value decides whether
            // the event is consumed.
            final GestureDetector detector = new GestureDetector(context.getApplicationContext(), gestureListener);
            // set a touch listener on the button
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // let the detector handle the event
                    return detector.onTouchEvent(event);
                }

            });

            Log.d("GridLayoutConfigur","label:"+buttonModel.getLabel()+"/gridheight:"+buttonModel.getGridheight()+"/gridwidth:"+buttonModel.getGridwidth());
            Log.d("GridLayoutConfigur","resizedIcon:"+buttonIcon);
        }
    }
}
