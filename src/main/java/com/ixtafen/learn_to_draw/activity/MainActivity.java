package com.ixtafen.learn_to_draw.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.sdkx.SdkxKt;

import app.repository.ColorRepository;
import state.AppState;
import kotlin.Unit;

/**
 * Home screen: colouring, learning to draw and my works, with the left menu in a drawer.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** The home screen while it exists; screens that restart the app finish it. */
    public static MainActivity instance;

    private DrawerLayout drawerLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        instance = this;
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.home_coloring).setOnClickListener(this);
        findViewById(R.id.home_learn).setOnClickListener(this);
        findViewById(R.id.home_work).setOnClickListener(this);
    }

    /** Opens the button's screen, which zooms out of the button's bounds. */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.home_work) {
            intent = new Intent(this, MyWorkActivity.class);
        } else {
            intent = new Intent(this, GroupsActivity.class);
            intent.putExtra("colorMode", v.getId() == R.id.home_coloring);
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        intent.putExtra("left", location[0]);
        intent.putExtra("top", location[1]);
        intent.putExtra("right", location[0] + v.getWidth());
        intent.putExtra("bottom", location[1] + v.getHeight());
        StartActivity.startActivitySafely(this, intent);
    }

    /**
     * Back from a save that scheduled the rate prompt, shows it once; the stars given (1 to 3
     * count as low) are kept for the next save's rules.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.showRateDialog || AppState.rateDialogPending) {
            AppState.showRateDialog = false;
            AppState.rateDialogPending = false;
            SdkxKt.getSdkX().showRateDialog(this, true, 3, stars -> {
                AppState.rateStatus = stars;
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** After a confirmation, sets both palettes back to the colours the app ships. */
    public void resetDrawing() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_color_title)
                .setMessage(R.string.reset_color_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.reset, (dialog, which) -> {
                    ColorRepository colorRepository = new ColorRepository();
                    colorRepository.replaceColors(readColors(R.array.colors1), 0);
                    colorRepository.replaceColors(readColors(R.array.colors2), 1);
                })
                .show();
    }

    private int[] readColors(int arrayId) {
        TypedArray typedArray = getResources().obtainTypedArray(arrayId);
        int[] colors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        return colors;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
