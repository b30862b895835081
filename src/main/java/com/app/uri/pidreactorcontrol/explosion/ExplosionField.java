/*
 * Captures a view's pixels, cuts them into a grid of square particles and animates them outward on
 * an overlay that covers the activity content. attach2Window adds the overlay as the last child of
 * the content frame. explode samples colours and start points into a Burst, adds it to a shared
 * list and drives its progress with a ValueAnimator. onDraw paints every Burst in that list, and
 * each animation removes its own Burst when it ends, so the list holds only explosions still in
 * flight.
 */
package com.app.uri.pidreactorcontrol.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Random;

/**
 * A transparent view over the whole window that breaks views into coloured particles. It takes no
 * touches, so the screen below works as before, and the exploded view itself stays where it is.
 */
public class ExplosionField extends View {
    // Each exploded view is cut into GRID x GRID particles that fly for DURATION ms.
    private static final int GRID = 12;
    private static final long DURATION = 1000;

    private final ArrayList<Burst> bursts = new ArrayList<>();
    private final Paint paint = new Paint();
    private final Random random = new Random();

    public ExplosionField(Context context) {
        super(context);
    }

    /**
     * Adds a field over the activity's content, above its layout, and returns it.
     */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField field = new ExplosionField(activity);
        // Added as the last child, the field is drawn after every sibling, so particles appear
        // over them.
        content.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    /**
     * Draws the view into a bitmap and sends its particles outward from where it stands, fading
     * out. Explosions may overlap; each is dropped when its animation ends.
     */
    public void explode(View view) {
        // The view must already have a non-zero width and height, as Bitmap.createBitmap rejects
        // zero.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        int[] loc = new int[2];
        int[] origin = new int[2];
        view.getLocationOnScreen(loc);
        getLocationOnScreen(origin);
        // Both locations are screen coordinates, so subtracting the field's own gives the view's
        // position inside the field: a view at screen (100, 300) over a field at (0, 75) bursts
        // from (100, 225).
        final Burst burst = new Burst(bmp, loc[0] - origin[0], loc[1] - origin[1]);
        // Burst copies colours out in its constructor and keeps no reference to the bitmap, so it
        // can be recycled here.
        bmp.recycle();
        bursts.add(burst);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                burst.progress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bursts.remove(burst);
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Burst burst : bursts) {
            for (int i = 0; i < burst.color.length; i++) {
                // setColor also sets alpha, so setAlpha must come after it for the fade to apply.
                paint.setColor(burst.color[i]);
                // Fades out as it flies: alpha falls to 0 at the end.
                paint.setAlpha((int) (Color.alpha(burst.color[i]) * (1 - burst.progress)));
                float x = burst.x[i] + burst.vx[i] * burst.progress;
                float y = burst.y[i] + burst.vy[i] * burst.progress;
                canvas.drawRect(x, y, x + burst.size, y + burst.size, paint);
            }
        }
    }

    /**
     * The particles of one exploded view: start points, flight vectors and colours.
     */
    private class Burst {
        final float[] x = new float[GRID * GRID], y = new float[GRID * GRID];
        final float[] vx = new float[GRID * GRID], vy = new float[GRID * GRID];
        final int[] color = new int[GRID * GRID];
        final float size;
        float progress;

        Burst(Bitmap bmp, int left, int top) {
            // For a 120 x 60 view, cw is 10, ch is 5 and size is 5; size is never below 2 px, so
            // tiny views still show particles.
            float cw = bmp.getWidth() / (float) GRID, ch = bmp.getHeight() / (float) GRID;
            size = Math.max(2, Math.min(cw, ch));
            float cx = left + bmp.getWidth() / 2f, cy = top + bmp.getHeight() / 2f;
            // Particles fly outward from the view's centre, up to three times its size.
            float reach = 3 * Math.max(bmp.getWidth(), bmp.getHeight());
            for (int i = 0; i < GRID * GRID; i++) {
                int col = i % GRID, row = i / GRID;
                // Colour is taken from the centre of each cell: in the 120 x 60 example, particle
                // 13 (column 1, row 1) samples pixel (15, 7).
                color[i] = bmp.getPixel((int) ((col + .5f) * cw), (int) ((row + .5f) * ch));
                x[i] = left + col * cw;
                y[i] = top + row * ch;
                // Direction points away from the view's centre, turned by a random amount of up to
                // half a radian either way.
                double angle = Math.atan2(y[i] - cy, x[i] - cx) + (random.nextFloat() - .5f);
                // Flight length lies between 30 % and 100 % of reach, which is 108 to 360 px in
                // the example.
                float distance = reach * (.3f + .7f * random.nextFloat());
                vx[i] = (float) (Math.cos(angle) * distance);
                vy[i] = (float) (Math.sin(angle) * distance);
            }
        }
    }
}
