/*
 * Holds the paints and colors for drawing a shadow in one base color. updateColors derives start,
 * middle and end shades of that color at falling alpha and sets colorPaint to the start shade. The
 * constructor uses black and leaves fillPaint transparent.
 */
package view.paint;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowPainter {

  public static final int[] GRADIENT_COLORS_3 = new int[3];
  public static final float[] GRADIENT_STOPS_3 = new float[] {0.0f, 0.5f, 1.0f};
  public static final int[] GRADIENT_COLORS_4 = new int[4];
  public static final float[] GRADIENT_STOPS_4 = new float[] {0.0f, 0.0f, 0.5f, 1.0f};

  public final Path outlinePath = new Path();
  public Paint fillPaint = new Paint();
  public final Paint colorPaint = new Paint();

  public final Paint blurPaint;
  public final Paint strokePaint;

  public int startColor;
  public int midColor;

  public int endColor;
  public ShadowPainter() {
       // This works before the rest of the constructor because colorPaint is set up by its field
       // initializer, which runs before the constructor body.
       updateColors(Color.BLACK);
       fillPaint.setColor(Color.TRANSPARENT);
       blurPaint = new Paint(Paint.DITHER_FLAG);
       blurPaint.setStyle(Paint.Style.FILL);
      strokePaint = new Paint(blurPaint);
  }

  public void updateColors(int color) {
    // Alpha 68 of 255 is about 27% opacity, 20 is about 8%, and 0 is fully transparent.
    startColor = ColorUtils.setAlphaComponent(color, 68);
    midColor = ColorUtils.setAlphaComponent(color, 20);
    endColor = ColorUtils.setAlphaComponent(color, 0);
    colorPaint.setColor(startColor);
  }
}
