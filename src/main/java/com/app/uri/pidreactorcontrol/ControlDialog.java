/*
 * Edits one Controler's settings in a draggable, titleless dialog: setpoint, gain k, the two time
 * values t1 and t2, the output op, the auto/manual mode and the direct/reverse action. Five seek
 * bars map progress 0 to 100 onto each value's range; every edit updates the dialog's own copies
 * and turns the OK button to the pending color. OK sends all the copies through
 * ControlerDialogListener and restores the applied color, so nothing reaches the controller until
 * OK. While the dialog exists, it also listens to the controller's output so that, in auto mode,
 * the output bar follows the running loop. Tapping a value's plus or minus text steps its bar by
 * one hundredth of the bar's maximum.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ControlDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,View.OnTouchListener,View.OnClickListener {
    Activity act;
    Controler controler;
    private String APPID = "YOUR_API_KEY";
    public ControlerDialogListener controlDialogListener;
    /**
     * Offset between the finger and the window position, saved on touch-down so dragging keeps the
     * same grip point.
     */
    private int xDelta,yDelta;
    Button ok;
    FrameLayout helpfrm;
    private boolean f = false;
    CheckBox modecb,actioncb;
    /**
     * Full-scale values: progress 100 on bars 1 to 3 means these; e.g. progress 50 on the gain bar
     * gives k = 1.0.
     */
    double maxk = 2.0;
    double maxt1 = 0.5;
    double maxt2 = 0.5;

    /**
     * Working copies, changed by the bars and checkboxes and only passed on when OK is pressed.
     */
    double sp,sphi,splo,k,t1,t2,op;
    String mode,action;

    /**
     * Index 0 is the setpoint, 1 is k, 2 is t1, 3 is t2, and 4 is the output; tp and tm hold each
     * bar's plus and minus text views.
     */
    SeekBar sb[] = new SeekBar[5];
    TextView tp[] = new TextView[5],tm[] = new TextView[5];

    public ControlDialog(Activity act,Controler controler,double sp,double sphi, double splo, double k, double t1,double t2,double op,String mode, String action  ) {
        super(act);
        this.act = act;
        this.controler = controler;
        this.sp = sp;
        this.sphi = sphi;
        this.splo = splo;
        this.k = k;
        this.t1 = t1;
        this.t2 = t2;
        this.op = op;
        this.mode = mode;
        this.action = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background hides the default dialog frame, leaving only what the
        // layout draws.
        setContentView(R.layout.controldaialoglayout);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(controler.name);
        // The title is the drag handle; onTouch moves the whole window.
        title.setOnTouchListener(this);

        sb[0] = (SeekBar) findViewById(R.id.sb0);
        // Maps the setpoint onto 0 to 100 within splo and sphi, e.g. splo 20, sphi 80, sp 50 gives
        // 50. The bar listener is attached only at the end of onCreate, so these initial
        // setProgress calls do not mark the dialog as pending.
        int v = (int)((sp-splo)*100/(sphi - splo));
        sb[0].setProgress(v);
        tp[0] = (TextView) findViewById(R.id.t0p);
        tp[0].setText(String.format("%2.1f",sp));
        tm[0] = (TextView) findViewById(R.id.t0m);

        sb[1] = (SeekBar) findViewById(R.id.sb1);
        v = (int)(k*100/maxk);
        sb[1].setProgress(v);
        tp[1] = (TextView) findViewById(R.id.t1p);
        tp[1].setText(String. valueOf(k));
        tm[1]= (TextView) findViewById(R.id.t1m);

        sb[2] = (SeekBar) findViewById(R.id.sb2);
        v = (int)(t1*100/maxt1);
        sb[2].setProgress(v);
        tp[2] = (TextView) findViewById(R.id.t2p);
        tp[2].setText(String. valueOf(t1));
        tm[2]= (TextView) findViewById(R.id.t2m);

        sb[3] = (SeekBar) findViewById(R.id.sb3);
        v = (int)(t2*100/maxt2);
        sb[3].setProgress(v);
        tp[3] = (TextView) findViewById(R.id.t3p);
        tp[3].setText(String. valueOf(t2));
        tm[3]= (TextView) findViewById(R.id.t3m);

        sb[4] = (SeekBar) findViewById(R.id.sb4);
        // The output is used directly as progress and truncated, e.g. 42.7 shows as 42; this
        // matches the controller's 0 to 100 op range.
        sb[4].setProgress((int)op);
        tp[4] = (TextView) findViewById(R.id.t4p);
        tp[4].setText(String.format(" %.2f",op));
        tm[4]= (TextView) findViewById(R.id.t4m);

        modecb = (CheckBox) findViewById(R.id.modeCb);
        // Any mode other than "auto" leaves the box unchecked; setChecked runs before the listener
        // is attached, so it does not fire it.
        modecb.setChecked(mode.equals("auto"));
        modecb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // ok is looked up further down but is set before any user can toggle this box, so
                // the reference is valid when this runs.
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                mode = isChecked?"auto":"man";
                modecb.setText(mode + " control");
            }
        });
        actioncb = (CheckBox) findViewById(R.id.actionCb);
        // Only "dir" checks the box; unchecking yields "rev".
        actioncb.setChecked(action.equals("dir"));
        actioncb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                action = isChecked?"dir":"rev";
                actioncb.setText(action.equals("dir")?"direct action":"reverse action");

            }
        });
        ok = (Button) findViewById(R.id.okbtn);
        ok.setOnClickListener(this);
        // Starts in the applied color, since the dialog opens showing the controller's current
        // values.
        ok.setBackgroundColor(Color.parseColor("#02fe1b"));

        ImageButton helpbtn = (ImageButton) findViewById(R.id.helpBtn);
        helpbtn.setOnClickListener(this);

        helpfrm = (FrameLayout) findViewById(R.id.helpFrm);
        // Help starts hidden; the help button toggles it, and back hides it before it would close
        // the dialog.
        helpfrm.setVisibility(View.INVISIBLE);

        if(controler != null) {
            // Replaces any op listener the controller already had.
            controler.controlerOpListener = new Controler.ControlerOpListener() {
                @Override
                public void msg(final double op) {
                    // Only auto mode follows the loop; in manual mode the bar belongs to the user.
                    if(modecb.isChecked()){
                        // post queues the update on the bar's UI thread, so msg can be delivered
                        // from a thread that may not touch views.
                        sb[4].post(new Runnable() {
                            @Override
                            public void run() {
                                sb[4].setProgress((int)op);
                                tp[4].setText(String.format(" %.2f",op));
                            }
                        });
                    }
                }
            };

        }

        // Bar listeners are attached after all initial progress values are set, so setup does not
        // count as an edit.
        for(int i=0;i<tp.length;i++) {
            sb[i].setOnSeekBarChangeListener(this);
            // A final copy of the index is needed for the anonymous listeners to capture.
            final int finalI = i;
            tp[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getMax()/100 is integer division: with a max of 100, progress 40 becomes 41,
                    // and the result is capped at the max.
                    double p = sb[finalI].getMax()/100 + sb[finalI].getProgress();
                    if(p > sb[finalI].getMax()) {
                        p = sb[finalI].getMax();
                    }
                    sb[finalI].setProgress((int)p);
                }
            });
            tm[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps down by the same amount, floored at 0; the resulting setProgress fires
                    // onProgressChanged, which updates the value.
                    double p =  sb[finalI].getProgress() - sb[finalI].getMax()/100;
                    if(p < 0 ) {
                        p = 0;
                    }
                    sb[finalI].setProgress((int)p);
                }
            });
        }
    }

        @Override
        public void onBackPressed () {
            // Back first closes an open help panel and only closes the dialog when help is already
            // hidden.
            if(helpfrm.getVisibility() == View.VISIBLE) {
                helpfrm.setVisibility(View.INVISIBLE);
            }else {
                super.onBackPressed();
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okbtn:
                // Back to the applied color; the listener gets this dialog's controler together
                // with every current copy, including values that were never changed.
                ok.setBackgroundColor(Color.parseColor("#02fe1b"));
                if(controlDialogListener != null) {
                    controlDialogListener.msg(controler,sp,k,t1,t2,op,mode,action);
                }
                break;
            case R.id.helpBtn:
                helpfrm.setVisibility(helpfrm.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for user drags and for programmatic setProgress alike; fromUser is not checked.
            switch (seekBar.getId()) {
                case R.id.sb0:
                    ok.setBackgroundColor(Color.parseColor("#fdb603"));
                    // Inverse of the mapping in onCreate: splo 20, sphi 80, progress 25 gives 60 *
                    // 0.25 + 20 = 35.
                    sp = (sphi - splo)*seekBar.getProgress()/100.0 + splo;
                    tp[0].setText(String.format("%3.1f",sp));
                    break;
                case R.id.sb1:
                    ok.setBackgroundColor(Color.parseColor("#fdb603"));
                    k = maxk*seekBar.getProgress()/100.0;
                    tp[1].setText(String. valueOf(k));
                    break;
                case R.id.sb2:
                    ok.setBackgroundColor(Color.parseColor("#fdb603"));
                    t1 = maxt1 * seekBar.getProgress()/100.0;
                    tp[2].setText(String.valueOf(t1));
                    break;
                case R.id.sb3:
                    ok.setBackgroundColor(Color.parseColor("#fdb603"));
                    t2 = maxt2 * seekBar.getProgress()/100.0;
                    tp[3].setText(String.valueOf(t2));
                    break;
                case R.id.sb4:
                    // In auto mode the controller's listener moves this bar, so those moves
                    // neither mark the dialog pending nor overwrite op; only manual moves become
                    // the op sent on OK.
                    if(!modecb.isChecked()) {
                        ok.setBackgroundColor(Color.parseColor("#fdb603"));
                        // op takes whole values only, because progress is an int.
                        op = sb[4].getProgress();
                        tp[4].setText(String.format("%3.1f",op));
                    }
                    break;
            }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // Masking with ACTION_MASK strips the pointer index, so multi-touch codes match the cases
        // below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Example: window x 100, touch at raw x 150, so xDelta is 50; moving the finger to
                // 300 then puts the window at 250.
                xDelta = X - layoutParams.x;
                yDelta = Y - layoutParams.y;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                layoutParams.x = X - xDelta;
                layoutParams.y = Y - yDelta;
                this.getWindow().setAttributes(layoutParams);
                break;
        }
        // Consumes every event so the title keeps receiving the MOVE events of the drag.
        return true;
    }

    //Callback interface: reports the edited settings back to the controller
    public interface ControlerDialogListener {
        void msg(Controler controler,double sp,double k,double t1,double t2,double op,String mode,String action);
    }

}
