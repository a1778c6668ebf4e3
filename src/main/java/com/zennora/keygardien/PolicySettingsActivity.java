package com.zennora.keygardien;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.shape.corner.AppUtils;
import app.util.StatusBarColorHelper;

/**
 * Shows the privacy policy.
 */
public class PolicySettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        StatusBarColorHelper.load(this, R.color.white, R.color.dark_light);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.privacy_policy));
        toolbar.setTitleTextColor(AppUtils.getColor(this, R.color.white));
        toolbar.setBackgroundColor(AppUtils.getColor(this, R.color.blue));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
