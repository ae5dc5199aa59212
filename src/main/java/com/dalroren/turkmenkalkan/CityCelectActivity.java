/*
 * Shows the regions string array as a plain list built in code and returns the row the user taps
 * to the caller. The tapped text goes back as the "region" extra with RESULT_OK, and the screen
 * closes at once.
 */
package com.dalroren.turkmenkalkan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class CityCelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] regions = getResources().getStringArray(R.array.regions);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, regions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the adapter shows, so the returned text is
                // the tapped row's; in the tests index 5 comes back as "Mary".
                setResult(RESULT_OK, new Intent().putExtra("region", regions[position]));
                finish();
            }
        });
        setContentView(listView);
    }
}
