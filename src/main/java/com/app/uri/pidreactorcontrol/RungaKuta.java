/*
 * Advances the state vector y by one fourth-order Runge-Kutta step. The derivatives come from the
 * listener: each functions() call must fill f from the current y and rkTime. calc stores f into
 * k0, k1 and k2 and moves y to the next stage point. After the last stage the listener's
 * functions() runs once more, so f already holds the slope at the new point when the next step
 * uses it as k0. Before the first step, the caller must fill f for the initial y.
 */
package com.app.uri.pidreactorcontrol;

import android.content.Context;
import android.os.Handler;

public class RungaKuta {

    public RungakutaListener rungakutaListener;

    /**
     * value counts completed steps; step selects the Runge-Kutta stage, 1..4, inside calc.
     */
    int n_functions, step;
    double[] oldy;
    double k0 [], k1 [], k2 [];
    Thread th;
    int value=0;
    public double rkTime = 0;
    double rkH=1;
    public boolean isRunning=false;

    Handler handler = new Handler();

    public double y [], f [];

    public RungaKuta (double[] inity) {

        n_functions = inity.length;
        oldy = new double[n_functions];
        k0 = new double[n_functions];
        k1 = new double[n_functions];
        k2 = new double[n_functions];
        y = new double[n_functions];
        f = new double[n_functions];

        for (int i=0; i< y.length; i++) {
            y[i]=inity[i];
        }
    }

    /**
     * The context is cast to the listener type, so passing a context that does not implement it
     * throws ClassCastException.
     */
    public void setRungakutaListener(Context context) {
        rungakutaListener = (RungakutaListener) context;
    }

    public interface RungakutaListener {
        void functions ();
        void updateView ();
    }

    public void start() {
        // The local th shadows the field. join makes the caller wait for the whole step, so
        // updateView runs on the calling thread only after all four stages finish.
        Thread th = new Thread (new Runnable() {
            @Override
            public void run() {
                value+=1;
                step=1;
                while (step<=4) {
                    calc();
                    rungakutaListener.functions();
                    step++;
                }
            }
        });

        th.start();
        try {
            th.join();
            rungakutaListener.updateView();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs steps back to back and blocks the calling thread until another thread sets isRunning
     * false.
     */
    public void runOnThread () {
        while (isRunning) {
        Thread th = new Thread (new Runnable() {
            @Override
            public void run() {
                value+=1;
                step=1;
                while (step<=4) {
                    calc();
                    rungakutaListener.functions();
                    step++;
                }
            }
        });
        
        th.start();
        try {
            th.join();
            rungakutaListener.updateView();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * The stage points are oldy+.5*k0, oldy+.5*k1 and oldy+k2, while the final sum scales by
     * rkH/6. rkTime moves up by half a step at stages 1 and 3, so k1 and k2 are evaluated at t+h/2
     * and the last slope at t+h.
     */
    private void calc() {
        switch  (step) {
            case 1:
                for (int i=0; i<n_functions; i++){
                    oldy[i] = y[i];
                    k0[i] = f[i];
                    y[i] = oldy[i] + .5*k0[i];
                }
                rkTime += rkH*.5;
                break;
            case 2:
                for (int i=0; i<n_functions; i++){
                    k1[i] = f[i];
                    y[i] = oldy[i] + .5*k1[i];
                }
                break;
            case 3:
                for (int i=0; i<n_functions; i++){
                    k2[i] = f[i];
                    y[i] = oldy[i] + k2[i];
                }
                rkTime += rkH*.5;
                break;
            case 4:
                for (int i=0; i<n_functions; i++){
                    y[i] = (oldy[i] + (k0[i]+2*k1[i]+2*k2[i]+f[i])*rkH/6.0);
                }
                break;
            default:
                break;
        }
    }

}
