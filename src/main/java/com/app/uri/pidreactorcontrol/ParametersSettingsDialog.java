/*
 * Shows a draggable dialog where the user tunes six reactor model parameters (Cp, mdelH, EoverR,
 * k0, UA, Cpj), each on a seek bar spanning 0.9 to 1.1 times a fixed base value. Each working
 * value is copied from a MainActivity static when the dialog is constructed and turned into a seek
 * bar position in onCreate. onProgressChanged turns positions back into values and marks the OK
 * button orange. OK writes the values back to MainActivity, notifies the listener and stores them
 * through MainActivity.editor. The plus/minus labels, the random button and the title-bar drag all
 * act on this same state.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class ParametersSettingsDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener, View.OnClickListener {

    /**
     * Called on OK after the MainActivity statics are updated, so the receiver already sees the
     * new values; left null, OK still applies and stores them.
     */
    public ParametersSettingsListener parametersSettingsListener;

    private String APPID = "YOUR_API_KEY";
    FrameLayout helpfrm;

    Button ok;

    /**
     * Index i in all three arrays is the same parameter, in the order sb0..sb5; tp[i] shows the
     * value and steps it up when clicked, tm[i] steps it down.
     */
    SeekBar sb [] = new SeekBar[6];
    TextView tp [] = new TextView[6];
    TextView tm [] = new TextView[6];

    /**
     * Each X0 is the fixed base that sets the slider range for X; each X is the working value
     * taken from MainActivity. Only six are edited here: T1, rhoj, V, rho, Caf and Tf are passed
     * through unchanged.
     */
    double T10=280;
    double T1= MainActivity.T1;
    double Cpj0=.9;
    double Cpj=MainActivity.Cpj;
    double rhoj0=1000;
    double rhoj=MainActivity.rhoj;
    double V0=100;
    double V=MainActivity.V;
    double rho0=1000;
    double rho=MainActivity.rho;
    double Cp0=.239;
    double Cp=MainActivity.Cp;
    double mdelH0=5e4;
    double mdelH=MainActivity.mdelH;
    double EoverR0=8750;
    double EoverR=MainActivity.EoverR;
    double k00=7.2e10;
    double k0=MainActivity.k0;
    double UA0=5e4;
    double UA=MainActivity.UA;
    double Caf0=1;
    double Caf=MainActivity.Caf;
    double Tf0=350;
    double Tf=MainActivity.Tf;

    /**
     * Replaced in onCreate with a scientific-notation pattern before any value is formatted.
     */
    NumberFormat formatter = new DecimalFormat();

    //mouse
    private  int xDelta;
    /**
     * Offset between the finger's raw screen position and the window's x/y, taken on ACTION_DOWN
     * so the window moves with the finger without jumping.
     */
    private int yDelta;

    Activity act;

    public ParametersSettingsDialog(Activity act) {
        super(act);
        this.act = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parametersdialoglayout);

        TextView title=(TextView)findViewById(R.id.title);
        title.setOnTouchListener(this);

        // Up to two decimals in scientific form, e.g. 5e4 prints as "5E4" and 7.2e10 as "7.2E10".
        formatter = new DecimalFormat("0.##E0");

        //heat capacity
        sb [0]= (SeekBar) findViewById(R.id.sb0);
        // Position = (value - 0.9*base) / (0.2*base) * 100, cast toward zero: 0.9*base gives 0,
        // 1.1*base gives 100, and base itself gives 50, or 49 if floating-point error lands just
        // under. The same mapping is repeated for the other five bars.
        int v= (int) ((Cp-Cp0*.9)/(1.1*Cp0-.9*Cp0)*100);
        // The seek bar listeners are attached only later in the loop, so this setProgress does not
        // reach onProgressChanged, which would recompute Cp from the truncated position and turn
        // OK orange.
        sb[0].setProgress(v);
        tp [0] = (TextView) findViewById(R.id.t0p);
        tp [0].setText(String.format("%1.3f", Cp));
        tm [0] = (TextView) findViewById(R.id.t0m);

        //heat reaction
        sb [1]= (SeekBar) findViewById(R.id.sb1);
        v= (int) ((mdelH-mdelH0*.9)/(1.1*mdelH0-.9*mdelH0)*100);
        sb[1].setProgress(v);
        tp [1] = (TextView) findViewById(R.id.t1p);
        tp [1].setText(formatter.format(mdelH));
        tm [1] = (TextView) findViewById(R.id.t1m);

        //activation energy
        sb [2]= (SeekBar) findViewById(R.id.sb2);
        v= (int) ((EoverR-EoverR0*.9)/(1.1*EoverR0-.9*EoverR0)*100);
        sb[2].setProgress(v);
        tp [2] = (TextView) findViewById(R.id.t2p);
        tp [2].setText(String.format("%1.0f", EoverR));
        tm [2] = (TextView) findViewById(R.id.t2m);

        //pre exponential factor
        sb [3]= (SeekBar) findViewById(R.id.sb3);
        v= (int) ((k0-k00*.9)/(1.1*k00-.9*k00)*100);
        sb[3].setProgress(v);
        tp [3] = (TextView) findViewById(R.id.t3p);
        tp [3].setText(formatter.format(k0));
        tm [3] = (TextView) findViewById(R.id.t3m);

        //heat transfer coeficient
        sb [4]= (SeekBar) findViewById(R.id.sb4);
        v= (int) ((UA-UA0*.9)/(1.1*UA0-.9*UA0)*100);
        sb[4].setProgress(v);
        tp [4] = (TextView) findViewById(R.id.t4p);
        tp [4].setText(String.format(" %1.0f", UA));
        tm [4] = (TextView) findViewById(R.id.t4m);

        //heat capacity
        sb [5]= (SeekBar) findViewById(R.id.sb5);
        v= (int) ((Cpj-Cpj0*.9)/(1.1*Cpj0-.9*Cpj0)*100);
        sb[5].setProgress(v);
        tp [5] = (TextView) findViewById(R.id.t5p);
        tp [5].setText(String.format(" %1.3f",Cpj));
        tm [5] = (TextView) findViewById(R.id.t5m);

        //make buttons - ok
        ok = (Button)findViewById(R.id.okbtn);
        ok.setOnClickListener(this);
        // Green means the shown values are applied; onProgressChanged and randomParameters set it
        // to orange until OK is pressed again.
        ok.setBackgroundColor(Color.parseColor("#02fe1b"));

        //help
        ImageButton helpbtn = (ImageButton) findViewById(R.id.helpBtn);
        helpbtn.setOnClickListener(this);
        helpfrm = (FrameLayout)findViewById(R.id.helpFrm);
        // Hidden at start; the help button toggles it, and the back button hides it before it
        // would close the dialog.
        helpfrm.setVisibility(View.INVISIBLE);

        //random
        ImageButton randombtn = (ImageButton) findViewById(R.id.randomBtn);
        randombtn.setOnClickListener(this);

        //set listeners
        for (int i=0; i<tp.length; i++) {
            sb [i].setOnSeekBarChangeListener(this);
            final int finalI = i;
            tp [i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // max/100 is integer division, so a max under 100 gives a step of 0.
                    double p=sb[finalI].getProgress() + (sb[finalI].getMax() / 100);
                    if (p>sb[finalI].getMax())p=sb[finalI].getMax();
                    sb[finalI].setProgress((int) p);
                }
            });
            tm [i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double p=sb[finalI].getProgress() - (sb[finalI].getMax() / 100);
                    if (p<0)p=0;
                    sb[finalI].setProgress((int) p);
                }
            });
        }

        TextView helptv = (TextView) findViewById(R.id.helpTv);
        helptv.setText(helptext());

    }

    @Override
    //****************************************** override HARDWARE BACK-BUTTON press ***********************************
    public void onBackPressed() {
        // Back closes an open help panel first; only a second press closes the dialog.
        if (helpfrm.getVisibility()==View.VISIBLE) {
            helpfrm.setVisibility(View.INVISIBLE);
        }
        else {
            super.onBackPressed(); //dismiss Dialog
        }
    }

    @Override
    public void onClick(View v) {
        // Only OK, help and random come here; the plus/minus labels have their own anonymous
        // listeners.
        switch (v.getId()) {
            case R.id.okbtn:
                ok.setBackgroundColor(Color.parseColor("#02fe1b"));

                // The statics are updated before msg() so the listener reads the new values, and
                // are then stored narrowed to float; T1 is stored but is not among the fields
                // updateMain copies back.
                updateMain();

                if (parametersSettingsListener!= null) parametersSettingsListener.msg();

                MainActivity.editor.putFloat("T1", (float)T1);
                MainActivity.editor.putFloat("Cpj" ,(float)Cpj);
                MainActivity.editor.putFloat("rhoj" ,(float)rhoj);
                MainActivity.editor.putFloat("V" ,(float)V);
                MainActivity.editor.putFloat("rho" ,(float)rho);
                MainActivity.editor.putFloat("Cp" ,(float)Cp);
                MainActivity.editor.putFloat("mdelH" ,(float)mdelH);
                MainActivity.editor.putFloat("EoverR" ,(float)EoverR);
                MainActivity.editor.putFloat("k0" ,(float)k0);
                MainActivity.editor.putFloat("UA" ,(float)UA);
                MainActivity.editor.putFloat("Caf" ,(float)Caf);
                MainActivity.editor.putFloat("Tf" ,(float)Tf);
                MainActivity.editor.commit();
                break;

            case R.id.helpBtn:
                helpfrm.setVisibility(helpfrm.getVisibility()==View.INVISIBLE ? View.VISIBLE:View.INVISIBLE);
                break;

            case R.id.randomBtn:
                randomParameters();
                break;
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Inverse of the onCreate mapping: value = 0.2*base*progress/100 + 0.9*base, e.g. UA0 5e4
        // at progress 25 gives 1e4*25/100 + 45000 = 47500. fromUser is ignored, so plus/minus and
        // random changes also turn OK orange.
        switch (seekBar.getId()) {
            case R.id.sb0: //heat capacity
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                Cp = (Cp0*1.1-Cp0*.9)*seekBar.getProgress()/100+Cp0*0.9;
                tp [0].setText(String.format("%1.3f",Cp));
                break;

            case R.id.sb1: //heat reaction
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                mdelH = (mdelH0*1.1-mdelH0*.9)*seekBar.getProgress()/100+mdelH0*0.9;
                tp [1].setText(formatter.format(mdelH));
                break;

            case R.id.sb2: //activation energy
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                EoverR = (EoverR0*1.1-EoverR0*.9)*seekBar.getProgress()/100+EoverR0*0.9;
                tp [2].setText(String.format("%1.0f",EoverR));
                break;

            case R.id.sb3: //pre exponential factor
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                k0 = (k00*1.1-k00*.9)*seekBar.getProgress()/100+k00*0.9;
                tp [3].setText(formatter.format(k0));
                break;

            case R.id.sb4: //heat transfer coeficient
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                UA = (UA0*1.1-UA0*.9)*seekBar.getProgress()/100+UA0*0.9;
                tp [4].setText(String.format(" %1.0f",UA));
                break;

            case R.id.sb5: //heat capacity jacket
                ok.setBackgroundColor(Color.parseColor("#fdb603"));
                Cpj = (Cpj0*1.1-Cpj0*.9)*seekBar.getProgress()/100+Cpj0*0.9;
                tp [5].setText(String.format(" %1.3f",Cpj));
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
        // Raw coordinates are screen-based, so they stay stable while the window itself moves
        // under the finger.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                xDelta = X - layoutParams.x;
                yDelta = Y - layoutParams.y;
                break;

            case MotionEvent.ACTION_MOVE:
                layoutParams.x = X - xDelta;
                layoutParams.y = Y - yDelta;
                this.getWindow().setAttributes(layoutParams);
                break;
        }
        // Returning true consumes ACTION_DOWN, which is needed for the following ACTION_MOVE
        // events to be delivered here.
        return true;
    }

    /**
     * nextInt(100) yields 0..99, so a parameter can reach 0.9*base but never 1.1*base. setProgress
     * already triggers onProgressChanged, which computes the same value as the explicit lines that
     * follow.
     */
    private void randomParameters() {
    Random rnd = new Random();
    ok.setBackgroundColor(Color.parseColor("#fdb603"));
    int v=rnd.nextInt(100);
    sb[0].setProgress(v);
    Cp = (Cp0 * 1.1 - Cp0 * .9) * v / 100 + Cp0 * 0.9;
    tp[0].setText(String.format("%1.3f", Cp));

    v=rnd.nextInt(100);
    sb[1].setProgress(v);
    mdelH = (mdelH0 * 1.1 - mdelH0 * .9) * v / 100 + mdelH0 * 0.9;
    tp[1].setText(formatter.format(mdelH));

    v=rnd.nextInt(100);
    sb[2].setProgress(v);
    EoverR = (EoverR0 * 1.1 - EoverR0 * .9) * v / 100 + EoverR0 * 0.9;
    tp[2].setText(String.format("%1.0f", EoverR));

    v=rnd.nextInt(100);
    sb[3].setProgress(v);
    k0 = (k00 * 1.1 - k00 * .9) * v / 100 + k00 * 0.9;
    tp[3].setText(formatter.format(k0));

    v=rnd.nextInt(100);
    sb[4].setProgress(v);
    UA = (UA0 * 1.1 - UA0 * .9) * v / 100 + UA0 * 0.9;
    tp[4].setText(String.format(" %1.0f", UA));

    v=rnd.nextInt(100);
    sb[5].setProgress(v);
    Cpj = (Cpj0 * 1.1 - Cpj0 * .9) * v / 100 + Cpj0 * 0.9;
    tp[5].setText(String.format(" %1.3f",Cpj));
    }

    /**
     * Copies the working values back to the MainActivity statics; T1 is not copied.
     */
    private void updateMain() {

        MainActivity.Cpj = Cpj;
        MainActivity.rhoj = rhoj;
        MainActivity.V = V;
        MainActivity.rho = rho;
        MainActivity.Cp = Cp;
        MainActivity.mdelH = mdelH;
        MainActivity.EoverR = EoverR;
        MainActivity.k0 = k0;
        MainActivity.UA = UA;
        MainActivity.Caf = Caf;
        MainActivity.Tf = Tf;

    }

    /**
     * Implemented by whoever sets parametersSettingsListener; msg() runs once per OK press.
     */
    public interface ParametersSettingsListener {
        public void msg();
    }

    /**
     * Shown in the help panel's text view, one entry per seek bar parameter.
     */
    private String helptext() {
        return "model parameters" + "\n"
                + "Cp-Heat capacity of " + "\n"
                + "      A-B Mixture (J/kgK)"+ "\n\n"
                +"H-Heat of reaction for A->B" + "\n"
                + "               (J/mol)" + "\n\n"
                + "E/R -E - Activation energy in the" + "\n"
                + "         Arrhenius Equation (J/mol)" + "\n"
                + "         R - Universal Gas Constant  "+ "\n"
                + "               8.31451 J/mol-K" + "\n\n"
                + "K0 -Pre-exponential factor" + "\n"
                + "               (1/sec)" + "\n\n"
                + "UA - U - Overall Heat Transfer " + "\n"
                + "               Coefficient (W/m^2-K)"  + "\n"
                + "         A - Area - this value is " + "\n"
                + "               specific for " + "\n"
                + "               the U calculation (m^2)" +"\n\n"
                + "Cpj -\tHeat capacity of jacket" + "\n";
    }

}
