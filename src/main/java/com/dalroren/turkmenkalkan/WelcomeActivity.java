/*
 * Launcher screen that puts a CartFragment into the activity's content view.
 */
package com.dalroren.turkmenkalkan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalroren.turkmenkalkan.fragments.CartFragment;

public class WelcomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, because after a recreate the fragment
        // manager restores the earlier one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CartFragment()).commit();
    }
}
