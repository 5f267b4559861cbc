package com.valtetor.cloud.game.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: creates the screen's presenter, then lets the screen set itself up.
 */
public abstract class BaseActivity<P> extends AppCompatActivity {

    public P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made after super.onCreate and before initView, so initView can use it.
        presenter = createPresenter();
        initView();
    }

    /** The screen's presenter. */
    public abstract P createPresenter();

    /** Binds the screen's views and listeners and starts its work. */
    public abstract void initView();
}
