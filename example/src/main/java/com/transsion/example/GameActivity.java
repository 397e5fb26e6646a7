/*
 * Sets up the game screen's layout, then initialises pay on each onCreate with the demo app key
 * and the test MCC-MNC; PayDemo does the rest.
 */
package com.transsion.example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The example game's screen: it starts the SDK's pay as a game does, and holds the banner container.
 */
public class GameActivity extends AppCompatActivity {
    public static final String APP_KEY = "demo-app-key";
    /** A test SIM operator (India), used because the game runs in debug mode. */
    public static final String TEST_MCC_MNC = "40445";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        PayDemo.initPay(this, APP_KEY, TEST_MCC_MNC);
    }
}
