/*
 * Draws a chart into views sized to one FrameLayout: a light grid painted once as that frame's
 * background, and point series drawn as dots into transparent bitmaps. The constructor reads the
 * frame's current width and height into w and h, and every later bitmap uses those same sizes, so
 * the frame must already be laid out when it is built. Each SimpleDraw call makes a new bitmap and
 * hands it to the given ImageView, replacing the one shown before; the two overloads differ only
 * in how a value becomes a y pixel.
 */
package com.app.uri.pidreactorcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class Chart {
    ArrayList <Double> al1;
    Bitmap bmp;
    private Context context;
    FrameLayout frm;
    int h,w;

    private Paint p1,p2;

    public Chart(Context context, FrameLayout frm) {
        this.context = context;
        this.frm = frm;

        p1 = new Paint();
        p1.setColor(Color.RED);
        p1.setStrokeWidth(5.0f);
        p2 = new Paint();
        p2.setColor(Color.BLUE);
        p2.setStrokeWidth(10.0f);

        h = frm.getHeight();
        w = frm.getWidth();
        // drawaxis both stores the grid in bmp and returns it; the same bitmap then becomes the
        // frame background.
        bmp = drawaxis();
        frm.setBackground(new BitmapDrawable (context.getResources(), bmp));
    }

    private Bitmap drawaxis() {
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.argb(250, 250, 250, 250));

        Paint p = new Paint();
        p.setColor(Color.GRAY);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(3);

        // w / 10 is integer division before the float conversion, e.g. w = 1005 gives rw = 100,
        // and the ten lines sit at 0, 100, …, 900.
        float rw = w / 10;
        float rh = h / 10;

        for(int i=0;i<10;i++) {
            c.drawLine(i * rw, 0, i * rw, h, p);
        }
        for(int i=0;i<10;i++) {
            c.drawLine(0, i * rh, w, i * rh, p);
        }
        return bmp;
    }

    /**
     * Plots each value at its raw pixel height times 0.9, with no scaling to the view.
     */
    public void SimpleDraw(ImageView iv, ArrayList <Double> al1, int color) {
        Bitmap tbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(tbmp);
        c.drawColor(Color.TRANSPARENT);
        p1.setColor(color);
        float[]pts;
        pts = new float[al1.size()*2];
        for(int i=0;i<al1.size();i++) {
            // x is computed in integers: 4 values with w = 400 land at 0, 100, 200 and 300.
            pts[i*2] = w*i/al1.size();
            pts[i*2+1] = (float)(al1.get(i)*0.9);
        }

        // draw pts
        c.drawPoints(pts,p1);

        iv.setImageBitmap(tbmp);
    }

    /**
     * Scales each value between min and max onto the view height, flipped so larger values sit
     * higher.
     */
    public void SimpleDraw(ImageView iv, ArrayList <Double> al1, int color,double min, double max) {
        Bitmap tbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(tbmp);
        c.drawColor(Color.TRANSPARENT);
        p1.setColor(color);
        float []pts;
        pts = new float[al1.size()*2];
        for(int i=0;i<al1.size();i++) {
            // Example with h = 500, min 0, max 100: value 25 gives y = 0.25, then 500 - 125 = 375,
            // then 337.5 after the 0.9 factor.
            double y = (al1.get(i) - min)  / (max - min);
            y = h - h*y;
            pts[i*2] = w*i/al1.size();
            pts[i*2+1] = (float)(y*0.9);
        }

        // draw pts
        c.drawPoints(pts,p1);

        iv.setImageBitmap(tbmp);

    }

}
