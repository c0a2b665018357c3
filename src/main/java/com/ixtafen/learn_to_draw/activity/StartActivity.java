/*
 * Runs the splash screen, which waits for two events before opening MainActivity: the splash
 * animation ending and a background thread finishing first-run database setup and locale flags. A
 * main-thread Handler counts these two messages with isReady, and the second one marks the splash
 * as done. Opening the main screen also needs AppState.firstShowCmp; if the stored preference is
 * false, a receiver for an APPLOVIN_INITIALIZED broadcast sets it and opens the main screen once
 * the splash is done. The static currentActivity remembers the first instance that opened the main
 * screen, and a later instance finishes that one.
 */
package com.ixtafen.learn_to_draw.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.Group;
import com.ixtafen.learn_to_draw.bean.Svg;
import com.ixtafen.learn_to_draw.view.SplashImageView;
import com.safedk.android.utils.Logger;

import state.AppState;
import display.DisplayFlags;

import java.util.List;
import java.util.Locale;

import app.model.Svg2;
import app.repository.CategoryRepository;
import app.repository.ColorRepository;
import app.repository.SvgListRepository;

import app.media.PrefsHelper;
import utils.ResourceReader;

public class StartActivity extends AppCompatActivity implements SplashImageView.AnimationEndListener {
    /**
     * Set by the first instance that reaches openMainActivity; a different instance arriving later
     * finishes it instead of replacing it.
     */
    public static Activity currentActivity;

    /**
     * False until the first of the two handler messages arrives; the second message sees true and
     * proceeds.
     */
    private boolean isReady = false;

    /**
     * Registered only when the stored CMP preference was false at startup, which is why onDestroy
     * checks it for null.
     */
    private BroadcastReceiver initReceiver;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread
     * building the activity, and the worker thread's message is handled on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // 724: data initialised, 972: splash animation finished; the second one to arrive continues
            if (msg.what == 724 || msg.what == 972) {
                // Arrival order does not matter: whichever of 724 and 972 comes first only flips
                // isReady, and the later one sets splashDone.
                if (isReady) {
                    AppState.splashDone = true;
                    // splashDone was just set, so only firstShowCmp decides; while it is false,
                    // the broadcast receiver opens the main screen later instead.
                    if (AppState.firstShowCmp && AppState.splashDone) {
                        openMainActivity();
                    }
                } else {
                    isReady = true;
                }
            }
        }
    };

    private void openMainActivity() {
        if (currentActivity == null || currentActivity == this) {
            currentActivity = this;
        } else {
            currentActivity.finish();
        }
        // The main screen starts with custom enter and exit animations; this splash itself is not
        // finished here.
        startActivitySafely(this, new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.start_to_main_enter, R.anim.start_to_main_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing animation with a fade for every finish call on this
        // activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onAnimationEnd() {
        // Waits 500 ms after the animation before counting it as finished.
        handler.sendEmptyMessageDelayed(972,500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The stored value defaults to false on first launch, which is when the receiver below is
        // needed.
        AppState.firstShowCmp = PrefsHelper.getBooleanPref(this, "isFirstShowCmp", false);
        if (!AppState.firstShowCmp) {
            initReceiver = new SaveBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("APPLOVIN_INITIALIZED");
            // Not exported, so only broadcasts from inside this app reach the receiver; below
            // Android 13 the app's own signature permission keeps other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(initReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(initReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }

        ((SplashImageView)findViewById(R.id.img)).setListener(this);
        ((SplashImageView)findViewById(R.id.img)).startAnimation();
        // Database setup runs off the main thread; the class-level lock stops two splash instances
        // from seeding at the same time, and the initDB check inside the lock makes the seeding
        // run once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (StartActivity.class) {
                // Defaults to true, so seeding repeats on each launch until a complete run writes
                // the flag as false at the end.
                boolean isFirst = PrefsHelper.getBooleanPref(StartActivity.this, "initDB", true);
                if (isFirst) {
                    CategoryRepository categoryService = new CategoryRepository();
                    SvgListRepository svgListRepository = new SvgListRepository();
                    //首次加载资源
                    List<Group> list = ResourceReader.loadList(StartActivity.this, com.teldarix.learn_to_draw.res.R.raw.resourse, Group.class);
                    Log.d("LDJ","groups.size()=="+list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Group group = list.get(i);
                        // Each group's category is looked up or created first, so every svg
                        // inserted below carries its id.
                        long categoryId = categoryService.getOrCreateCategory(group.getCategory());
                        for (int j = 0; j < group.getSvgs().size(); j++) {
                            Svg svg = group.getSvgs().get(j);

                            //  写入数据库
                            Svg2 svg1 = svg.getSvg();
                            svg1.setCategoryId(categoryId);
                            svgListRepository.insertSvg(svg1);
                        }
                    }
                    Log.d("LDJ","categoryService.list().size()=="+categoryService.loadCategories().size());
                    ColorRepository colorRepository = new ColorRepository();
                    // Both colour arrays are read the same way, with 0 as the fallback for entries
                    // that are not colours, and stored under indexes 0 and 1.
                    TypedArray typedArray = getResources().obtainTypedArray(R.array.colors1);
                    int[]colors1=new int[typedArray.length()];
                    for (int i = 0; i < typedArray.length(); i++) {
                        colors1[i] = typedArray.getColor(i,0);
                    }
                    typedArray.recycle();
                    colorRepository.replaceColors(colors1,0);
                    typedArray = getResources().obtainTypedArray(R.array.colors2);
                    int[]colors2=new int[typedArray.length()];
                    for (int i = 0; i < typedArray.length(); i++) {
                        colors2[i] = typedArray.getColor(i,0);
                    }
                    typedArray.recycle();
                    colorRepository.replaceColors(colors2,1);

                    PrefsHelper.putBooleanPref(StartActivity.this, "initDB", false);
                }
                }

                // 判断语言
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    DisplayFlags.secondaryEnabled = true;
                    String country = Locale.getDefault().getCountry();
                    if (country.equalsIgnoreCase("HK") || country.equalsIgnoreCase("TW")) {
                        DisplayFlags.tertiaryEnabled = true;
                    } else {
                        DisplayFlags.tertiaryEnabled = false;
                    }
                } else {
                    DisplayFlags.secondaryEnabled = false;
                }
                // Tells the handler that data and flags are ready; it is sent even when seeding
                // was skipped.
                handler.sendEmptyMessage(724);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver exists only if it was registered in onCreate; failures while unregistering
        // are printed rather than thrown.
        if (initReceiver != null) {
            try {
                unregisterReceiver(initReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Logs the call, then starts the activity; a null intent is ignored
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public class SaveBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            // Persists the flag so later launches skip registering this receiver; it opens the
            // main screen only if the splash has completed, otherwise the handler's second message
            // does it.
            AppState.firstShowCmp = true;
            PrefsHelper.putBooleanPref(StartActivity.this, "isFirstShowCmp", true);
            if (AppState.firstShowCmp && AppState.splashDone) {
                openMainActivity();
            }
        }
    }
}
