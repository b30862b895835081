/*
 * Runs one feedback loop and shows it as a small panel of setpoint, measured value and output
 * inside the given frame. Each call to control or control1 takes a new measurement, computes op in
 * the range 0 to 100 while in auto mode, passes op to the optional ControlerOpListener, and stores
 * the input for display. update only refreshes the panel text from the fields, so it is a separate
 * step from computing. Tapping the panel opens a ControlDialog, and pressing OK there writes the
 * new settings back and refreshes the panel.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Controler implements View.OnClickListener{
    public String name = "";
    Activity activity;

    FrameLayout frm;
    /**
     * Not set by the constructor; these bound the setpoint bar in the dialog and should be
     * assigned before the panel is tapped.
     */
    public double spHi;
    public double spLo;
    public ControlerOpListener controlerOpListener;
    double setpoint,inputlast;

    double k,t1,t2;
    public double op;
    double prevsetpoint;
    String mode,action;

    private double error, lasterror, integral, derivative;
    /**
     * One unit of time per control1 call; the integral and derivative there are per-call sums and
     * differences.
     */
    private double dt = 1.0;
    private int count = 0;
    TextView sptv,pvtv,optv;

    public Controler(String name, FrameLayout frm, Activity activity, double setpoint, double k, double t1, double t2,String mode,String action,int color) {
        this.name = name;
        this.frm = frm;
        this.activity = activity;
        this.setpoint = setpoint;
        this.k = k;
        this.t1 = t1;
        this.t2 = t2;
        this.mode = mode;
        this.action = action;

        // The panel is inflated without a parent and then added to the frame, which also becomes
        // the tap target for opening the dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.controlerlayout, null);
        TextView nametv = (TextView) view.findViewById(R.id.nameTv);
        nametv.setText(name);
        nametv.setBackgroundColor(color);
        frm.addView(view);
        frm.setOnClickListener(this);
        frm.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        frm.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;

        sptv = (TextView) view.findViewById(R.id.spTv);
        pvtv = (TextView) view.findViewById(R.id.pvTv);
        optv = (TextView) view.findViewById(R.id.opTv);
        update();
    }

    public void update() {
        sptv.setText(String.format("sp : %3.2f",setpoint));
        pvtv.setText(String.format("pv : %3.2f",inputlast));
        optv.setText(String.format("op : %3.2f",op));
        // A yellow output marks manual mode, where op is set by hand.
        if(mode.equals("man")) {
            optv.setBackgroundColor(Color.YELLOW);
        }else{
            optv.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Position-form PID with its integral clamped to ±100, its output clamped to 0 to 100 and then
     * smoothed. Example with k 1, t1 0.5, t2 0.5, error 10 on the first call: integral 10,
     * derivative 10, optemp 10 + 0.5 + 0.5 = 11, and op goes from 0 to 9.9.
     */
    public void control1( double input) {
        if(mode.toLowerCase().equals("auto")) {
            // A new setpoint clears the accumulated integral so the old error history does not
            // carry over.
            if (prevsetpoint != setpoint) {
                prevsetpoint = setpoint;
                integral = 0;
            }
            if (action.toLowerCase().equals("dir")) {
                error = setpoint - input;
            } else {
                error = input - setpoint;
            }

            integral += error * dt;
            if (integral > 100)
                integral = 100;
            if (integral < -100)
                integral = -100;
            derivative = (error - lasterror) / dt;

            double optemp = k * error + t1 * integral / 10 + t2 * derivative / 10;
            if (optemp > 100)
                optemp = 100;
            if (optemp < 0)
                optemp = 0;
            // Keeps 10% of the previous output and takes 90% of the new value.
            op = op * 0.1 + optemp * .9;

            lasterror = error;
            if (controlerOpListener != null) {
                controlerOpListener.msg(op);
            }
        }else if(mode.toLowerCase().equals("man")) {
            // Clearing the integral in manual mode keeps an old sum from acting when auto resumes.
            integral =0;
        }
        inputlast = input;
    }

    /**
     * Velocity-style loop where integral is a reset term that follows op, not a sum of errors.
     * Example: error 5, no derivative, k 2, integral 40, old op 40 gives 0.3 * 40 + (10 + 40) *
     * 0.7 = 47.
     */
    public void control( double input) {
        if (mode.toLowerCase().equals("auto")) {
            if (action.toLowerCase().equals("dir")) {
                error = setpoint - input;
            } else {
                error = input - setpoint;
            }
            // The derivative acts on the change in measurement, not in error, so a setpoint step
            // does not jump it. It takes the error's sign, so a direct loop damps a rising input.
            derivative = (action.toLowerCase().equals("dir") ? inputlast - input : input - inputlast) * t2 * 60;

            op = op * 0.3 + ((error + derivative) * k + integral) * 0.7;
            if (op > 100)
                op = 100;
            if (op < 0)
                op = 0;
            if (controlerOpListener != null) {
                controlerOpListener.msg(op);
            }
            if (count > 100) {
                if (name.equals("jacket feed")) {
                }
                count = 0;
            }
            count++;
            // Moves the reset term toward op by t1/60 of the gap each call: op 50, integral 40, t1
            // 0.5 adds about 0.083.
            integral += (op - integral) * t1 / 60;
            lasterror = error;
        } else {
            // In manual mode the reset term tracks op, so switching to auto starts from the
            // current output without a jump.
            integral = op;
        }
        // Keeps the input both for the next derivative and for the pv shown by update.
        inputlast = input;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each tap, seeded with this loop's current values.
        ControlDialog cd = new ControlDialog(activity,this,setpoint,spHi,spLo,k,t1,t2,op,mode,action);
        cd.controlDialogListener = new ControlDialog.ControlerDialogListener() {
            @Override
            public void msg(Controler controler,double sp, double k, double t1, double t2,double op,String mode,String action) {
                controler.setpoint = sp;
                controler.k = k;
                controler.t1 = t1;
                controler.t2 = t2;
                controler.mode = mode;
                controler.action = action;
                // op is taken from the dialog only in manual mode; in auto mode the loop keeps
                // computing its own.
                if(controler.mode.equals("man")) {
                    controler.op = op;
                }
                controler.update();
            }
        };
        cd.show();

    }

    /**
     * Receives each newly computed op after an auto-mode control or control1 call.
     */
    public interface ControlerOpListener {
        void msg(double op);
    }
}
