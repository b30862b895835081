/*
 * Draws a vessel outline into an ImageButton and redraws a coloured fill whose height follows a
 * percentage. The outline is drawn once into vesselBmp. Each draw() clears the overlay, copies the
 * outline onto it and adds the fill rectangle.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageButton;

public class Vessel {

    ImageButton ib;
    Activity activity;
    double maxvolume;
    int stroke=20;

    int w,h;
    Bitmap vesselBmp;
    Bitmap bmOverlay;

    public Vessel (ImageButton ib, Activity activity, double maxvolume) {

        this.ib = ib;
        this.activity=activity;
        this.maxvolume = maxvolume;

        ib.setBackgroundColor(Color.WHITE);
        w = ib.getWidth();
        // The button must have a nonzero size when this runs, as createBitmap requires.
        h = ib.getHeight();

        vesselBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmOverlay = Bitmap.createBitmap(vesselBmp.getWidth(), vesselBmp.getHeight(), vesselBmp.getConfig());

        drawvessel();
    }

    private void drawvessel() {

        Canvas canvas = new Canvas(vesselBmp);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        p.setStrokeWidth(stroke);
        p.setStyle(Paint.Style.STROKE);

        // The stroke is centred on the rectangle edge, so the 20-pixel outline covers 10 to 30
        // pixels in from each side; the inner fill starts at stroke*2 and so clears it.
        canvas.drawRect(stroke,stroke,w-stroke,h-stroke, p);

        ib.setImageBitmap(vesselBmp);
    }

    /**
     * i is the pixel offset of the fill's top edge within the fill's height h-stroke*4, in integer
     * arithmetic. For example, h 200, stroke 20 and n 75 give 120 * 25 / 100 = 30. n of 100 gives 0.
     */
    public void draw ( int n, int color ){ //%

        //n - % of maximum volume

        int i = ((h-stroke*4)*(100-n))/100;

        Canvas canvasOverlay = new Canvas(bmOverlay);
        // vesselBmp has a transparent interior, so without this white clear the previous, higher
        // fill level would remain visible.
        canvasOverlay.drawColor(Color.WHITE);

        canvasOverlay.drawBitmap(vesselBmp, new Matrix(), null);

        Paint p = new Paint ();

        p.setColor(color);

        // The bottom edge is fixed at h-stroke*2; n 0 gives a top equal to the bottom, so nothing
        // is drawn.
        canvasOverlay.drawRect(stroke*2,stroke*2+i,w-stroke*2,h-stroke*2, p);

        ib.setImageBitmap(bmOverlay);
    }

}
