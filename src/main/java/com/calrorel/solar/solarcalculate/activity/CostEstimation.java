/*
 * Activity that shows the PV system capacity entered earlier and a cost range derived from it, and
 * switches between an installers list and an equipment list. onCreate builds the number format
 * before initInstants, which needs it to render both texts. initInstants then wires the two radio
 * buttons to showListInstallers and showListEquipment. Those two methods record the visible panel
 * in tab1_selected, which is saved with the instance state and replayed on restore.
 */
package com.calrorel.solar.solarcalculate.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.VariableManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CostEstimation extends AppCompatActivity {
    /**
     * Built in onCreate with fixed English separators, so output uses '.' for decimals and ',' for
     * thousands whatever the device locale.
     */
    DecimalFormat df;
    private TextView estimatedCostTextView;
    private NestedScrollView inverterBrandLayout;
    private NestedScrollView pvCorporationLayout;
    private RadioButton rbEquipment;
    private RadioButton rbInstallers;
    private TextView systemCapacityTextView;
    private Toolbar toolbar;
    private VariableManager variableManager;
    /**
     * True while the installers panel is visible and false while the equipment panel is; saved
     * under the key tab1.
     */
    Boolean tab1_selected = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_estimation);
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        // At most one fraction digit, with grouping: 3.5 prints as 3.5 and 140000.0 as 140,000.
        this.df = new DecimalFormat("#,###.#", otherSymbols);
        initInstants();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("tab1", this.tab1_selected);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the views are already bound; a true flag reopens the installers
        // panel and false the equipment panel.
        if (savedInstanceState.getBoolean("tab1")) {
            showListInstallers();
        } else {
            showListEquipment();
        }
    }

    /**
     * Binds the shared VariableManager, locks small screens to portrait, fills both texts and
     * makes installers the default tab.
     */
    private void initInstants() {
        if (this.variableManager == null) {
            this.variableManager = VariableManager.getInstance();
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches from pixel size over density per axis; e.g. 1080x1920 at 420 dpi
        // gives about 2.57 and 4.57 inches, so roughly 5.2, which is below the threshold.
        double screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2.0d) + Math.pow(dm.heightPixels / dm.ydpi, 2.0d));
        Log.d("debug", "Screen inches : " + screenInches);
        // Screens smaller than a tablet are locked to portrait
        if (screenInches < 6.9d) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.systemCapacityTextView = (TextView) findViewById(R.id.systemCapacityTextView);
        this.estimatedCostTextView = (TextView) findViewById(R.id.estimatedCostTextView);
        try {
            // P_input is held as a string and parsed here; the cost range is the capacity times
            // 40,000 and 80,000, so an input of 3.5 shows 3.5 kW and 140,000 - 280,000 baht.
            this.systemCapacityTextView.setText(Html.fromHtml(getResources().getString(R.string.pv_system_capacity) + " <B>" + this.df.format(Double.parseDouble(this.variableManager.getP_input())) + "</B> " + getResources().getString(R.string.kW)));
            this.estimatedCostTextView.setText(Html.fromHtml(getResources().getString(R.string.estimated_cost) + " <B>" + this.df.format(Double.parseDouble(this.variableManager.getP_input()) * 40000.0d) + " - " + this.df.format(Double.parseDouble(this.variableManager.getP_input()) * 80000.0d) + "</B> " + getResources().getString(R.string.baht)));
        } catch (Exception e) {
            // Sets the same strings as plain text, so the bold tags are not interpreted.
            this.systemCapacityTextView.setText(getResources().getString(R.string.pv_system_capacity) + " <B>" + this.df.format(Double.parseDouble(this.variableManager.getP_input())) + "</B> " + getResources().getString(R.string.kW));
            this.estimatedCostTextView.setText(getResources().getString(R.string.estimated_cost) + " <B>" + this.df.format(Double.parseDouble(this.variableManager.getP_input()) * 40000.0d) + " - " + this.df.format(Double.parseDouble(this.variableManager.getP_input()) * 80000.0d) + "</B> " + getResources().getString(R.string.baht));
        }
        this.inverterBrandLayout = (NestedScrollView) findViewById(R.id.inverterBrandLayout);
        this.pvCorporationLayout = (NestedScrollView) findViewById(R.id.pvCorporationLayout);
        this.rbEquipment = (RadioButton) findViewById(R.id.rbEquipment);
        this.rbInstallers = (RadioButton) findViewById(R.id.rbInstallers);
        this.rbEquipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CostEstimation.this.showListEquipment();
            }
        });
        // Installers is the default tab: its panel is shown and its button checked before any
        // click.
        showListInstallers();
        this.rbInstallers.setChecked(true);
        this.rbInstallers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CostEstimation.this.showListInstallers();
            }
        });
    }

    /**
     * Shows the inverter brand list and hides the PV corporation list.
     */
    private void showListEquipment() {
        this.rbEquipment.setBackgroundResource(R.drawable.radio_selected);
        this.rbInstallers.setBackgroundColor(Color.WHITE);
        this.inverterBrandLayout.setVisibility(View.VISIBLE);
        this.pvCorporationLayout.setVisibility(View.GONE);
        // Lets onSaveInstanceState store false so a restore reopens this panel.
        this.tab1_selected = false;
    }

    /**
     * Mirror of showListEquipment: highlights the installers button and shows the PV corporation
     * list instead of the inverter brand list.
     */
    private void showListInstallers() {
        this.rbEquipment.setBackgroundColor(Color.WHITE);
        this.rbInstallers.setBackgroundResource(R.drawable.radio_selected);
        this.inverterBrandLayout.setVisibility(View.GONE);
        this.pvCorporationLayout.setVisibility(View.VISIBLE);
        this.tab1_selected = true;
    }
}
