/*
 * Draws a valve icon into an ImageButton, overlays a blue wedge sized to the opening, and computes
 * flow with a square-root law. cv is chosen so that a fully open valve (op 100) at height maxH
 * gives maxFlow.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageButton;

public class Valve {
    
    ImageButton ib;
    Activity activity;
    public double maxFlow;
    public double maxH;
    double cv;
    
    int w,h;
    Bitmap valveBmp;
    Bitmap bmOverlay;


    public Valve (ImageButton ib, Activity activity, double maxflow, double maxH) {

        this.ib = ib;
        this.activity=activity;

        maxFlow = maxflow;
        this.maxH = maxH;
        // For example, maxflow 10 and maxH 4 give cv = 10/2 = 5.
        cv=maxFlow/Math.sqrt(maxH);
        
        ib.setBackgroundColor(Color.WHITE);
        // The button must already be laid out: createBitmap rejects a width or height of zero.
        w = ib.getWidth();
        h = ib.getHeight();

        valveBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmOverlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        drawvalve();
    }


    private void drawvalve () {

        Canvas canvas = new Canvas(valveBmp);
        canvas.drawColor(Color.WHITE);

        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(5);

        Path path = new Path();
        // The closed path forms two triangles meeting at the centre (the bow-tie valve body), with
        // the stem and a circle above it.
        path.moveTo (0, h / 2);
        path.lineTo (0, h);
        path.lineTo (w, h / 2);
        path.lineTo (w, h);
        path.close();

        canvas.drawPath(path, p);

        //body
        canvas.drawLine(w / 2, h * 3 / 4, w / 2, h / 2, p);

        //circ
        p.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(w / 2, h / 4, h / 4, p);

        ib.setImageBitmap(valveBmp);
    }

    public void drawarc (double op){

        // The opening in percent becomes a sweep angle: 50% gives 180 degrees.
        float n = (float) (3.6*op); //degrees -> 360/100

        Canvas canvasOverlay = new Canvas(bmOverlay);
        // valveBmp is filled opaque white, so copying it over the overlay wipes the previous wedge
        // before the new one is drawn.
        canvasOverlay.drawBitmap(valveBmp, new Matrix(), null);

        Paint p = new Paint ();

        RectF rectF = new RectF(w/4,0,w*3/4,h/2);



        p.setColor(Color.BLUE);
        // The wedge starts at 0 degrees (three o'clock) and sweeps clockwise, filled to the centre
        // because useCenter is true.
        canvasOverlay.drawArc(rectF, 0, n, true, p);

        ib.setImageBitmap(bmOverlay);

    }

    public double flow (double op, double h) {
       // With cv 5, op 50 and h 4, the result is 5*50*2/100 = 5. Heights of zero or below give 0
       // instead of taking a square root.
       return h<=0 ? 0 : cv*op*Math.sqrt(h)/100; //op ... % open valve, h...liquid height
    }

}
