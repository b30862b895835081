/*
 * Runs an interactive simulation of a jacket-cooled stirred-tank reactor and draws it on screen.
 * Once the frame size is known, intlayout builds two valves, three controllers, the charts and a
 * RungaKuta integrator, and a self-reposting Handler runnable then calls rungaKuta.start over and
 * over. The activity registers itself as the integrator's listener: functions reads the state in y
 * (concentration in index 0, reactor temperature in index 1), runs the controllers and writes
 * derivatives into f, and updateView refreshes readouts, trend charts, the money rate and the
 * runaway counter. The blowup flag is set in functions and is counted and cleared in updateView.
 */
package com.app.uri.pidreactorcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.uri.pidreactorcontrol.explosion.ExplosionField;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity implements RungaKuta.RungakutaListener {
    FrameLayout mainfrm;
    FrameLayout chartfrm;
    ImageView reactoriv;
    ImageView triv, moneyiv, caiv;
    TextView jacketintemptv, jacketouttemptv, cbtv, catv;
    ImageView fjiv, friv;
    TextView timetv,exploadcountertv,moneyratetv;

    /**
     * Size of mainfrm, read on the first window focus. It stays zero until then, which decides
     * when intlayout first runs and sets the size of mainBmp.
     */
    int w, h;
    FrameLayout reactorfeedfrm, jacketfeedfrm, reactortempfrm;
    ImageButton feedaiv, jacketfeediv;
    ImageView explosioniv;
    CheckBox soundcb;

    Handler handler = new Handler();
    Bitmap mainBmp;

    Chart chart;
    int chartH;

    /**
     * Series plotted by updateView. trlist, calist and moneylist drop their oldest entry once they
     * pass 1000 points, and intlayout replaces all five lists on each reset.
     */
    ArrayList<Double> frlist, fjlist, trlist, moneylist,calist;

    SharedPreferences sp;
    public static SharedPreferences.Editor editor;

    public boolean isrunning;
    ArrayList<Double> deadtimeList;
    RungaKuta rungaKuta;
    /**
     * Kelvin range that updateView maps onto the chart height for the reactor temperature line.
     */
    public double minTemp = 273;
    public double maxTemp = 373;
    public double maxFlow = 5;
    Controler reactorfeedControler, jacketfeedcontroler, reactortempcontroler;


    Valve[] valve = new Valve[2];

//constants
    static double T1 = 280;
    /**
     * Jacket outlet temperature. calcT2 recomputes it on each derivative evaluation, f[1] uses it,
     * and updateView displays it.
     */
    double T2;
    static double Cpj = .9;
    static double rhoj = 1000;
    static double V = 100;
    static double rho = 1000;
    static double Cp = 0.239;
    static double mdelH = 50000;
    static double EoverR = 8750;
    static double k0 = 7.2E10;
    static double UA = 50000;
    static double Caf = 1;
    static double Tf = 350;

    /**
     * Sentinel bounds, so the first money rate replaces both. They set the vertical scale of the
     * money chart.
     */
    double minmony=999999,maxmony=-999999;
    double rateb,totalb,moneyrate,totalmoney;

    /**
     * Set by functions when concentration goes negative or the reaction rate passes 5. updateView
     * counts the runaway and clears the flag.
     */
    boolean blowup=false;
    /**
     * System.nanoTime of the latest runaway. updateView uses it to space out the explosion
     * effects.
     */
    long lastRunawayTime=System.nanoTime();
    int runawaycount=0;

    private ExplosionField mExplosionField;
    private MediaPlayer player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//locking the orientation
        mainfrm=(FrameLayout) findViewById(R.id.mainFrm);
        reactoriv = (ImageView) findViewById(R.id.reactorIv);
        chartfrm=(FrameLayout) findViewById(R.id.chartFrm);
        triv=(ImageView) findViewById(R.id.trIv);
        moneyiv=(ImageView) findViewById(R.id.tjIv);
        caiv=(ImageView) findViewById(R.id.caIv);
        jacketintemptv = (TextView) findViewById(R.id.jacketintempTv);
        jacketouttemptv = (TextView) findViewById(R.id.jacketouttempTv);
        catv=(TextView) findViewById(R.id.CaTv);
        cbtv=(TextView) findViewById(R.id.CbTv);
        timetv=(TextView) findViewById(R.id.timeTv);
        moneyratetv=(TextView) findViewById(R.id.moneyrateTv);
        exploadcountertv=(TextView) findViewById(R.id.explodecounterTv);
        feedaiv = (ImageButton) findViewById(R.id.FeedAIv);
        jacketfeediv = (ImageButton) findViewById(R.id.JacketFeedIv);
        reactorfeedfrm = (FrameLayout) findViewById(R.id.reactorfeedFrm);
        jacketfeedfrm = (FrameLayout) findViewById(R.id.jacketfeedFrm);
        reactortempfrm = (FrameLayout) findViewById(R.id.reactortempFrm);


      Button resetbtn = (Button) findViewById(R.id.resetBtn);
        resetbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isrunning = false;
                // Pending posts are removed before rebuilding, so the old runnable stops stepping
                // while intlayout replaces the integrator. intlayout then restarts the loop
                // through startDraw.
                handler.removeCallbacks(sendData);
                intlayout();

            }
        });
        //to play sound when explosion happens
        player=new MediaPlayer();
        try {
            // The asset is read through its descriptor with an offset and length, because it lives
            // inside the package. The player is prepared once here, so later start calls can play
            // it.
            AssetFileDescriptor afdescripter = getAssets().openFd("boom.mp3");
            player.setDataSource(afdescripter.getFileDescriptor(), afdescripter.getStartOffset(), afdescripter.getLength());
            afdescripter.close();
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //explosion when tapped
         mExplosionField=ExplosionField.attach2Window(this);
        explosioniv=(ImageView) findViewById(R.id.explosionIv);
        explosioniv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExplosionField.explode(view);
                // prepare() throws IllegalStateException once the player is prepared; start() replays.
                try {
                    player.prepare();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                }
                player.start();
            }
        });
        ImageButton helpBtn=(ImageButton) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.openPdf(MainActivity.this,"helppdf.pdf");
            }
        });

        //sharedpreferences to save the settings
        this.sp=getPreferences(MODE_PRIVATE);
        // The editor is static and shared. Each toggle of the sound box commits at once.
        this.editor=this.sp.edit();
        this.soundcb=(CheckBox) findViewById(R.id.soundCb);
        // Sound is on unless a saved preference says otherwise.
        this.soundcb.setChecked(sp.getBoolean("soundOn", true));
        this.soundcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                editor.putBoolean("soundOn",b);
                editor.commit();
            }
        });
        // The model parameters saved by ParametersSettingsDialog; a static keeps its value where none was saved.
        T1 = sp.contains("T1") ? sp.getFloat("T1", 0) : T1;
        Cpj = sp.contains("Cpj") ? sp.getFloat("Cpj", 0) : Cpj;
        rhoj = sp.contains("rhoj") ? sp.getFloat("rhoj", 0) : rhoj;
        V = sp.contains("V") ? sp.getFloat("V", 0) : V;
        rho = sp.contains("rho") ? sp.getFloat("rho", 0) : rho;
        Cp = sp.contains("Cp") ? sp.getFloat("Cp", 0) : Cp;
        mdelH = sp.contains("mdelH") ? sp.getFloat("mdelH", 0) : mdelH;
        EoverR = sp.contains("EoverR") ? sp.getFloat("EoverR", 0) : EoverR;
        k0 = sp.contains("k0") ? sp.getFloat("k0", 0) : k0;
        UA = sp.contains("UA") ? sp.getFloat("UA", 0) : UA;
        Caf = sp.contains("Caf") ? sp.getFloat("Caf", 0) : Caf;
        Tf = sp.contains("Tf") ? sp.getFloat("Tf", 0) : Tf;

        ImageButton settingbtn=(ImageButton) findViewById(R.id.settingBtn);
        settingbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParametersSettingsDialog ps=new ParametersSettingsDialog(MainActivity.this);
                ps.parametersSettingsListener=new ParametersSettingsDialog.ParametersSettingsListener() {
                    @Override
                    public void msg() {

                    }
                };
                ps.show();
            }
        });


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This callback can fire many times. The w==0 check reads the size and builds the layout
        // only once, after layout has given mainfrm real dimensions, because Bitmap.createBitmap
        // rejects a zero width or height.
        if(hasFocus && w==0) {
            w = this.mainfrm.getWidth();
            h = this.mainfrm.getHeight();
            intlayout();
        }
    }

    @Override
    public void onBackPressed() {
        CloseDialog cd=new CloseDialog(this);
        cd.closeDialogListener=new CloseDialog.CloseDialogListener() {
            @Override
            public void msg(boolean continueClicked) {
                // The app closes only when the dialog reports that continue was not chosen.
                if(!continueClicked)
                    finish();
            }
        };
        cd.show();

    }

    /**
     * Rebuilds the whole simulation: counters, lists, valves, controllers, integrator and chart.
     * It then redraws the piping and restarts the loop. It needs w and h to be set first.
     * totalmoney starts at -10000, the same value a runaway resets it to.
     */
    private void intlayout() {
          runawaycount=0;
        exploadcountertv.setText(""+runawaycount);
        totalb=0;
        rateb=0;
        totalmoney=-10000;
        trlist=new ArrayList<>();
        moneylist=new ArrayList<>();
        calist=new ArrayList<>();
        frlist = new ArrayList<>();
        fjlist = new ArrayList<>();
        valve[0] = new Valve(feedaiv, this, 100, 5);
        valve[1] = new Valve(jacketfeediv, this, 200, 5);
        // Each feed controller's setpoint range runs from 0 to its valve's maxFlow. The reactor
        // temperature controller's range is fixed at 300 to 350.
        reactorfeedControler = new Controler("reactor feed", reactorfeedfrm, this, 50, .5, 0.2, 0, "auto", "dir", Color.BLACK);
        reactorfeedControler.spLo = 0;
        reactorfeedControler.spHi = valve[0].maxFlow;
        jacketfeedcontroler = new Controler("jacket feed", jacketfeedfrm, this, 50, .5, 0.2, 0, "auto", "dir", Color.BLACK);
        jacketfeedcontroler.spLo = 0;
        jacketfeedcontroler.spHi = valve[1].maxFlow;
        reactortempcontroler = new Controler("reactor temp", reactortempfrm, this, 300, .5, 0.2, 0, "auto", "riv", Color.RED);
        reactortempcontroler.spLo = 300;
        reactortempcontroler.spHi = 350;
        rungaKuta = new RungaKuta(new double[]{0, 350});
        rungaKuta.setRungakutaListener(this);
        deadtimeList=new ArrayList<>(Arrays.asList(20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0));
        // chartH is read before the Chart is built. updateView subtracts scaled values from it so
        // that larger values plot higher on screen.
        chartH = chartfrm.getHeight();
        chart = new Chart(this, chartfrm);
        mainBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The piping is drawn once into a background bitmap. Its positions come from on-screen
        // view locations, so this must run after layout.
        mainfrm.setBackgroundDrawable(new BitmapDrawable(drawLines()));
        sendViewToBack(reactoriv);
        startDraw();

    }
    /**
     * Moves the child to index 0, so its parent draws it first, underneath its siblings. Nothing
     * happens when the view has no parent.
     */
    public static void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    private Bitmap drawLines() {
        Canvas c = new Canvas(mainBmp);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(10);

         int x1,y1,x2,y2;

        int[] loc = new int[2];
         p.setColor(Color.BLACK);
        //from reactortempfrm to the reactor
        reactortempfrm.getLocationOnScreen(loc);
        // Fixed pixel offsets pick the points where this line leaves the controller frame and
        // meets the reactor image.
        x1=loc[0]+80;
        y1=loc[1];
        reactoriv.getLocationOnScreen(loc);
        x2=loc[0];
        y2=loc[1]+100;
        c.drawLine(x1,y1,x2,y2,p);

        //from jacketfeediv
        p.setColor(Color.BLUE);
        jacketfeediv.getLocationOnScreen(loc);
        // The jacket feed line runs horizontally from the left edge, at one fifth of the button's
        // height, into the reactor image.
        x1=0;
        y1=loc[1]+jacketfeediv.getHeight()/5;
        reactoriv.getLocationOnScreen(loc);
        x2=loc[0]+100;
        y2=y1;
        c.drawLine(x1,y1,x2,y2,p);

        p.setColor(Color.RED);
        feedaiv.getLocationOnScreen(loc);
        x1=0;
        y1=loc[1]+feedaiv.getHeight()/5;
        reactoriv.getLocationOnScreen(loc);
        x2=loc[0]+reactoriv.getWidth()/5;
        y2=loc[1];
        // The reactor feed line is drawn in two segments: across at the button's level, then
        // vertically to the top of the reactor image.
        c.drawLine(x1,y1,x2,y1,p);
        c.drawLine(x2,y1,x2,y2,p);

        p.setColor(Color.BLACK);
        // The dashed line joins the reactor temperature frame to the jacket feed frame, the two
        // controllers that functions links in cascade.
        p.setPathEffect(new DashPathEffect(new float[]{10,10},0));
        reactortempfrm.getLocationOnScreen(loc);
        x1=loc[0]+reactortempfrm.getWidth()/2;
        y1=loc[1];
        jacketfeedfrm.getLocationOnScreen(loc);
        x2=loc[0]+jacketfeedfrm.getWidth()/2;
        y2=loc[1];
        c.drawLine(x1,y1,x2,y2,p);
        return mainBmp;
    }
    /**
     * Scales by xdpi over DENSITY_DEFAULT (160). For example, 10 dp on a 320 xdpi screen gives 20
     * px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    public void startDraw() {
        isrunning = true;
        handler.post(sendData);
    }

    /**
     * Each run advances the integrator once and reposts itself with no delay, so steps repeat
     * whenever the main looper is free.
     */
    private final Runnable sendData = new Runnable() {
        @Override
        public void run() {
            try {
                rungaKuta.start();
                handler.postDelayed(this, 0);
            } catch (Exception e) {
                Log.d("sendData error", e.toString());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isrunning = false;
        handler.removeCallbacks(sendData);
        player.release();
    }

    /**
     * Computes the derivatives for the integrator. It reads the state, clamps runaway conditions,
     * steps the controllers, and writes dCa/dt into f[0] and dTr/dt into f[1].
     */
    @Override
    public void functions() {
        try {
            double reaction1;
            double Tr, Ca;

            Tr = rungaKuta.y[1];
            Ca = rungaKuta.y[0];
            // A negative concentration is treated as an empty reactor: the reaction stops and the
            // step counts as a runaway.
            if(Ca<0){//empty
                blowup=true;
                Ca=0;
                reaction1=0;
            }else{
                // Arrhenius-style rate. At Tr=350 the exponent is -25, and k0*exp(-25) is about
                // 1.0, so Ca=0.5 gives about 0.5.
                reaction1 = k0 * Math.exp(-EoverR / Tr) * Ca;
                // Rates above 5 are capped and flagged, which keeps the temperature equation
                // bounded.
                if(reaction1>5){
                    blowup=true;
                    reaction1=5;
                }
            }


            // Order matters here. Each controller is fed its measured value before its output is
            // read on the next pass, and the jacket setpoint is refreshed before the jacket
            // controller runs.
            double Fr = valve[0].flow(reactorfeedControler.op, valve[0].maxH);
            reactorfeedControler.control(Fr);
            double Fj = valve[1].flow(jacketfeedcontroler.op, valve[1].maxH);
            reactortempcontroler.control(Tr);
            // Cascade: the temperature controller's op percent is mapped into the jacket setpoint
            // range. For example, op 40 on a 0..5 range gives 2.0.
            jacketfeedcontroler.setpoint = (jacketfeedcontroler.spHi - jacketfeedcontroler.spLo) * reactortempcontroler.op / 100.0 + jacketfeedcontroler.spLo;
            jacketfeedcontroler.control(Fj);

            // T2 must be computed before f[1], because the jacket heat term uses T1 minus T2.
            T2 = calcT2(T1, Tr, Fj, UA);

            // The concentration change is feed dilution minus consumption. The temperature change
            // adds feed dilution, heat of reaction scaled by rho*Cp, and jacket heat exchange per
            // reactor heat capacity.
            rungaKuta.f[0] = (Fr / V) * (Caf - Ca) - reaction1;
            rungaKuta.f[1] = (Fr / V) * (Tf - Tr) + (mdelH / (rho * Cp)) * reaction1 + (Cpj * Fj * rhoj) * (T1 - T2) / (V * rho * Cp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the jacket outlet temperature by a halving search. It moves t2 until the heat given by
     * UA times the log-mean temperature difference balances the coolant's gain kj*(T1 - t2).
     */
    private double calcT2(double T1, double Tr, double Fj, double UA) {
        double delt, kj, lmtd, A, B;
        // When the reactor is colder than the jacket inlet, the outlet is taken to equal the
        // inlet.
        if (rungaKuta.y[1] < T1)
            return T1;
        // The search starts halfway between the two temperatures. With no jacket flow, this
        // midpoint is returned unchanged.
        double t2 = (rungaKuta.y[1] + T1) / 2.0;
        if (Fj != 0) {
            kj = Cpj * Fj*rhoj;
            delt = Math.abs(rungaKuta.y[1] - T1) / 4.0;
            double error = .00001;
            // The step halves on each pass until it is at most 1e-5. With Tr=350 and T1=280, the
            // first step is 17.5, and the loop runs 21 times.
            do {
                lmtd = (T1 - Tr - (t2 - Tr)) / Math.log((T1 - Tr) / (t2 - Tr));
                A = UA * lmtd;
                B = kj * (T1 - t2);
                // t2 moves down when the transfer term exceeds the coolant term, and up otherwise.
                if (A > B)
                    t2-=delt;
                else//B>A
                    t2+=delt;
                delt/=2;
            }while(delt>error);
        }
        return t2;

    }

    /**
     * Refreshes the screen after a step: handles a pending runaway, then the readouts, the valve
     * arcs, the three chart series and the money figures.
     */
    @Override
    public void updateView() {
        //explosion
        if(blowup){
            totalmoney=-10000;
            minmony=999999;
            totalb=0;
            blowup=false;
            runawaycount++;
            // 3000000 ns is 3 ms. The counter always rises, but the explosion, the sound and the
            // counter text are shown only when the previous runaway was longer ago than that.
            if(System.nanoTime()-lastRunawayTime>3000000) {
                mExplosionField.explode(explosioniv);
                if(soundcb.isChecked())
                    player.start();
                exploadcountertv.setText(""+runawaycount);
            }

            lastRunawayTime=System.nanoTime();
        }

        //time
        timetv.setText(String.format("%.0f",rungaKuta.rkTime));
        //reactor feed
        reactorfeedControler.update();
        valve[0].drawarc(reactorfeedControler.op);


        // temperature line
        double trval = (rungaKuta.y[1] - minTemp) / (maxTemp - minTemp);
        trlist.add(chartH - (chartH * trval));
        if (trlist.size() > 1000)
            trlist.remove(0);
        chart.SimpleDraw(triv, trlist,Color.RED);
        //ca line
        double caval = rungaKuta.y[0];
        // Ca is plotted without scaling, so a value of 1 reaches the top of the chart.
        calist.add(chartH - (chartH * caval));
        if (calist.size()> 1000)
            calist.remove(0);
        chart.SimpleDraw(caiv, calist,Color.BLUE);

        //jacket feed
        reactortempcontroler.update();
        jacketfeedcontroler.update();
        valve[1].drawarc(jacketfeedcontroler.op);
        jacketouttemptv.setText(String.format("%2.1f", T2)+" k");
        jacketintemptv.setText(String.format("%2.1f", T1)+" k");
        catv.setText(String.format("%1.4f", rungaKuta.y[0]));
        // Shown as product: feed concentration minus the remaining reactant.
        cbtv.setText(String.format("%1.4f",Caf-rungaKuta.y[0]));
        // Product accumulated on each update, from the converted fraction times the feed flow
        // measured by the controller.
        totalb+=(1-rungaKuta.y[0]) * reactorfeedControler.inputlast;
        double heat=jacketfeedcontroler.inputlast * Cpj * rhoj * (T2 - T1);
        double aflow=rungaKuta.y[0]*reactorfeedControler.inputlast;
        double bflow=(1-rungaKuta.y[0])*reactorfeedControler.inputlast;
        // A fixed cost, plus heating cost, plus unreacted feed cost, with product valued 7 times.
        // For example, feed 2, Ca 0.2 and heat 130000 give -25 - 2 - 0.4 + 11.2 = -16.2.
        moneyrate=-25-heat/65000-aflow+7*bflow;
        totalmoney+=moneyrate;
        // The maximum ignores rates above 100, so spikes do not flatten the chart. The minimum
        // follows every rate and is reset only on a runaway.
        maxmony=maxmony>moneyrate || moneyrate>100?maxmony:moneyrate;
        minmony=minmony<moneyrate?minmony:moneyrate;
        moneyratetv.setText(String.format("%.2f",moneyrate));
        moneylist.add(moneyrate);
        if(moneylist.size()>1000)
            moneylist.remove(0);
        chart.SimpleDraw(moneyiv,moneylist,Color.BLACK,minmony,maxmony);
        rateb=(1-rungaKuta.y[0]) * reactorfeedControler.inputlast;

    }

    /**
     * Copies a bundled asset into the app's files directory, overwriting any earlier copy, then
     * asks another app to show it through an ACTION_VIEW intent with a file URI.
     */
    public static void openPdf(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        File outFile = new File(context.getFilesDir(), filename);
        try {
            InputStream in = assetManager.open(filename);
            OutputStream out = context.openFileOutput(outFile.getName(), Context.MODE_WORLD_READABLE);

            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            // A failed copy is only logged, and the intent is still sent afterwards.
            Log.e("tag", e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + context.getFilesDir() + "/" + filename), "application/pdf");
        context.startActivity(intent);
    }

    /**
     * Streams in 1024-byte chunks until read returns -1, writing only the bytes each read
     * delivered.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
