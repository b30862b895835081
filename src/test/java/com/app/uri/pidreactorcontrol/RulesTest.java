/*
 * Checks the numerical and drawing building blocks one by one on a bare activity: one RK4 step of
 * dy/dt = y, the controller's output law in direct, reverse, clamped, derivative and manual cases,
 * the valve flow rule and the vessel fill. Controllers and buttons are built by hand with fixed
 * values, so each expected number can be worked out by hand.
 */
package com.app.uri.pidreactorcontrol;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The rules the simulation rests on: the RK4 step, the PID law, the valve and the vessel drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ImageButton laidOutButton(int size) {
        ImageButton ib = new ImageButton(activity);
        // Laying out by hand makes the button's width and height equal size without any parent
        // layout.
        ib.layout(0, 0, size, size);
        return ib;
    }

    private Controler controler(String mode, String action) {
        FrameLayout frm = new FrameLayout(activity);
        frm.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        // Setpoint 50 and gain 0.5 are the values the expected outputs below are worked from.
        return new Controler("test", frm, activity, 50, .5, .2, 0, mode, action, Color.BLACK);
    }

    @Test
    public void rungeKuttaTakesOneClassicalStep() {
        // dy/dt = y from y = 1: one RK4 step of 1 gives 1 + (1 + 2*1.5 + 2*1.75 + 2.75)/6.
        final RungaKuta rk = new RungaKuta(new double[]{1});
        rk.rungakutaListener = new RungaKuta.RungakutaListener() {
            public void functions() {
                rk.f[0] = rk.y[0];
            }

            public void updateView() {
            }
        };
        // Fills f at the starting y before the step is taken.
        rk.rungakutaListener.functions();
        rk.start();
        assertEquals(1 + 10.25 / 6, rk.y[0], 1e-12);
        assertEquals(1.0, rk.rkTime, 1e-12);
    }

    @Test
    public void controlActsDirectOrReverseClampsAndHoldsInManual() {
        Controler direct = controler("auto", "dir");
        direct.control(40);
        // error 10, gain 0.5, 70 % of the new term: 3.5
        assertEquals(3.5, direct.op, 1e-9);

        Controler reverse = controler("auto", "rev");
        // Reverse action flips the error's sign: 60 against setpoint 50 gives the same 3.5, and 40
        // afterwards would go below zero, so the output is clamped to 0.
        reverse.control(60);
        assertEquals(3.5, reverse.op, 1e-9);
        reverse.control(40);
        assertEquals(0, reverse.op, 1e-9);

        direct.k = 100;
        // With gain 100 the new term is far above 100, so the output is clamped at 100.
        direct.control(40);
        assertEquals(100, direct.op, 1e-9);

        // Derivative time damps a rising measurement on a direct-acting loop: error 9 less 6.
        Controler damped = controler("auto", "dir");
        damped.control(40);
        damped.t2 = .1;
        double before = damped.op;
        damped.control(41);
        assertEquals(before * .3 + (3 * .5 + before * .2 / 60) * .7, damped.op, 1e-9);

        Controler manual = controler("man", "dir");
        manual.op = 42;
        // In manual mode the output stays at 42 whatever the measurement.
        manual.control(50);
        assertEquals(42, manual.op, 1e-9);
        // Back to auto with no error, the output stays where manual left it.
        manual.mode = "auto";
        manual.control(50);
        assertEquals(42, manual.op, 1e-9);
    }

    @Test
    public void valveFlowsByOpeningAndHeightAndNotWithoutHeight() {
        Valve valve = new Valve(laidOutButton(40), activity, 10, 4);
        // An opening of 50 at height 4 gives a flow of 5; a height of 0 or below gives none.
        assertEquals(5, valve.flow(50, 4), 1e-9);
        assertEquals(0, valve.flow(50, 0), 1e-9);
        assertEquals(0, valve.flow(50, -1), 1e-9);
    }

    @Test
    public void vesselFillsToItsPercentage() {
        ImageButton ib = laidOutButton(200);
        new Vessel(ib, activity, 100).draw(75, Color.RED);
        Bitmap bmp = ((BitmapDrawable) ib.getDrawable()).getBitmap();
        // The fill spans 40..160 for a 200 px vessel with stroke 20: 75 % of it starts at 70.
        assertEquals(Color.RED, bmp.getPixel(100, 71));
        // Pixel 68 lies just above the fill line at 70 and is still white; pixel 158 is near the
        // bottom of the fill.
        assertEquals(Color.WHITE, bmp.getPixel(100, 68));
        assertEquals(Color.RED, bmp.getPixel(100, 158));
    }
}
