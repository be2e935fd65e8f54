/*
 * Renders a RECTANGLE drawable from ShapeStyle with real graphics into a 100 px bitmap, inside
 * bounds 20..80, and checks single pixels on row 50. The glow test reads x = 18, just outside the
 * left bound. It expects a pixel that is not fully transparent and has no green, so the red glow
 * spreads past the shape. The border test reads x = 20, the left edge, and expects pure red even
 * though the fill is transparent.
 */
package com.zalvovan.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.zalvovan.gui.custom_view.colored_view.ShapeStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the backgrounds of the colored views draw: fill, border and glow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeStyleTest {

    /** Draws the shape on 20..80 of a 100 px square and returns the pixel at x, 50. */
    private static int pixel(int background, int border, int glow, int x) {
        Drawable drawable = ShapeStyle.RECTANGLE.createDrawable(RuntimeEnvironment.getApplication(), background,
                border, glow, true, 60, 60, 0, 0, 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The 20 px margin on each side leaves room in the bitmap for a glow drawn outside the
        // bounds.
        drawable.setBounds(20, 20, 80, 80);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 50);
    }

    @Test
    public void aGlowShowsAroundTheShape() {
        int glow = pixel(Color.WHITE, Color.TRANSPARENT, Color.RED, 18);
        assertTrue(Integer.toHexString(glow), Color.alpha(glow) > 0 && Color.green(glow) == 0);
    }

    @Test
    public void aBorderShowsOnATransparentBackground() {
        assertEquals(Color.RED, pixel(Color.TRANSPARENT, Color.RED, Color.TRANSPARENT, 20));
    }
}
