/*
 * Activity that reports the summed monthly output energy from the shared VariableManager and
 * restates it as how many hours each of four appliances could run on it. initInstances does all
 * the work in one pass: it locks small screens to portrait and writes the heading. It then divides
 * the same total by a fixed power draw per appliance and writes each result.
 */
package com.calrorel.solar.solarcalculate.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.VariableManager;

import java.text.DecimalFormat;

public class ElectricityUsage extends AppCompatActivity {
    private TextView airConsumptionTextView;
    private TextView electricityHeading;
    private TextView fanConsumptionTextView;
    private TextView refrigeratorConsumptionTextView;
    private TextView tvConsumptionTextView;
    private VariableManager variableManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_usage);
        initInstances();
    }

    private void initInstances() {
        if (this.variableManager == null) {
            this.variableManager = VariableManager.getInstance();
        }
        // No fraction digits, so values round to whole numbers, e.g. 12345.6 shows as 12,346;
        // unlike CostEstimation, separators follow the device locale.
        DecimalFormat df = new DecimalFormat("#,###");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same diagonal check as CostEstimation: inches per axis from pixels over dpi, with
        // portrait below 6.9.
        double screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2.0d) + Math.pow(dm.heightPixels / dm.ydpi, 2.0d));
        Log.d("debug", "Screen inches : " + screenInches);
        // Screens smaller than a tablet are locked to portrait
        if (screenInches < 6.9d) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.electricityHeading = (TextView) findViewById(R.id.electricityHeading);
        // The first three characters of energy_consumption are underlined together with the number
        // and the rest follows plain, so that string must be at least three characters long or
        // substring throws.
        this.electricityHeading.setText(Html.fromHtml(getResources().getString(R.string.annual_energy) + " <U>" + df.format(this.variableManager.getSumE_out_month()) + " " + getResources().getString(R.string.energy_consumption).substring(0, 3) + "</U>" + getResources().getString(R.string.energy_consumption).substring(3, getString(R.string.energy_consumption).length())));
        // Hours each appliance could run on the produced energy, by its power draw in kW
        double hours = this.variableManager.getSumE_out_month() / 0.2d;
        // With a total of 3000 the results are 15,000 hours for the TV at 0.2, 40,000 for the fan
        // at 0.075, 2,000 for the air conditioner at 1.5 and 20,000 for the refrigerator at 0.15.
        this.tvConsumptionTextView = (TextView) findViewById(R.id.tvConsumtionTextView);
        this.tvConsumptionTextView.setText(Html.fromHtml("<B>" + df.format(hours) + "</B> " + getResources().getString(R.string.hours)));
        hours = this.variableManager.getSumE_out_month() / 0.075d;
        this.fanConsumptionTextView = (TextView) findViewById(R.id.fanConsumptionTextView);
        this.fanConsumptionTextView.setText(Html.fromHtml("<B>" + df.format(hours) + "</B> " + getResources().getString(R.string.hours)));
        hours = this.variableManager.getSumE_out_month() / 1.5d;
        this.airConsumptionTextView = (TextView) findViewById(R.id.airconConsumtionTextView);
        this.airConsumptionTextView.setText(Html.fromHtml("<B>" + df.format(hours) + "</B> " + getResources().getString(R.string.hours)));
        hours = this.variableManager.getSumE_out_month() / 0.15d;
        this.refrigeratorConsumptionTextView = (TextView) findViewById(R.id.refrigeratorConsumtionTextView);
        this.refrigeratorConsumptionTextView.setText(Html.fromHtml("<B>" + df.format(hours) + "</B> " + getResources().getString(R.string.hours)));
    }
}
