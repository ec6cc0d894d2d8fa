/*
 * Shows a seven-page guide dialog stepped through with Back and Next buttons. currentPage drives
 * setContent, which clears the content area, inflates that page's layout and updates the Back
 * button, the Next label and the page counter. The last page holds a switch that writes the
 * "showGuidelineAgain" flag to private SharedPreferences on every toggle. The page number is saved
 * in onSaveInstanceState and read back in onViewStateRestored, which redraws the page after
 * initInstances has already drawn page 1.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.R;

public class DialogInfographicFragment extends DialogFragment {
    /**
     * One-based page index. setContent handles 1 to 6 explicitly, and any other value takes its
     * final branch.
     */
    private int currentPage;
    private Button backBtn,nextBtn;
    private TextView pageTextView;
    private LinearLayout infoContentLayout;
    private View view1,view2,view3,view4,view5,view6,view7;
    /**
     * Kept from onCreateView so setContent can inflate later pages after that call returns.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Switch switchGuideline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_infographic, container, false);
        this.inflater = inflater;
        this.container = container;
        initInstances(v);
        return v;
    }

    private void initInstances(View v) {
        //initial variable
        currentPage = 1;
        backBtn = (Button) v.findViewById(R.id.backBtn);
        nextBtn = (Button) v.findViewById(R.id.nextBtn);
        pageTextView = (TextView) v.findViewById(R.id.pageTextView);
        infoContentLayout = (LinearLayout) v.findViewById(R.id.infoContentLayout);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing on page 1, where the button is also hidden.
                if (currentPage != 1) {
                    currentPage -= 1;
                    setContent();
                }
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page Next closes the dialog.
                if (currentPage == 7) {
                    dismiss();
                }
                // Past page 6 the count still lands in setContent's final branch, so a value of 8
                // redraws the last page.
                currentPage += 1;
                setContent();
            }
        });

        // Must be set before the first setContent call, because the final page reads the flag from
        // it.
        sp = getActivity().getSharedPreferences("solarMight_sharedPreferences", Context.MODE_PRIVATE);

        setContent(); //show content of current page


    }

    private void setContent() {
        // Removes the previous page's view before the new one is added, so only one page is shown
        // at a time.
        infoContentLayout.removeAllViewsInLayout();
        if (currentPage==1) {
            // Inflated with no parent, so the layout's own root parameters are dropped. Full-size
            // parameters are set by hand instead.
            view1 = inflater.inflate(R.layout.custom_instruction1, null);
            view1.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            ));
            infoContentLayout.addView(view1);
            // Back is both hidden and disabled on the first page. Each later page turns it back
            // on.
            backBtn.setVisibility(View.INVISIBLE);
            backBtn.setEnabled(false);
            pageTextView.setText("- 1 -");
        }
        else if (currentPage==2){
            // Passing the container lets the XML layout parameters apply, while false keeps the
            // view unattached until it is added to the content area.
            view2 = inflater.inflate(R.layout.custom_instruction2, container, false);
            infoContentLayout.addView(view2);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setEnabled(true);
            pageTextView.setText("- 2 -");
        }
        else if (currentPage==3){
            view3 = inflater.inflate(R.layout.custom_instruction3, container, false);
            infoContentLayout.addView(view3);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setEnabled(true);
            pageTextView.setText("- 3 -");
        }
        else if (currentPage==4){
            view4 = inflater.inflate(R.layout.custom_instruction4, container, false);
            infoContentLayout.addView(view4);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setEnabled(true);
            pageTextView.setText("- 4 -");
        }
        else if (currentPage==5){
            view5 = inflater.inflate(R.layout.custom_instruction5, container, false);
            infoContentLayout.addView(view5);
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setEnabled(true);
            pageTextView.setText("- 5 -");
        }
        else if (currentPage==6){
            view6 = inflater.inflate(R.layout.custom_instruction6, container, false);
            infoContentLayout.addView(view6);
            // Restores the Next label when stepping back from the last page, which changes it to
            // finish.
            nextBtn.setText(getResources().getString(R.string.next));
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setEnabled(true);
            pageTextView.setText("- 6 -");
        }
        else {
            view7 = inflater.inflate(R.layout.custom_enable_info,container,false);
            switchGuideline = (Switch)view7.findViewById(R.id.switchGuideline);
            // Defaults to true when the key was never written, so the switch starts on for a
            // first-time user.
            if (sp.getBoolean("showGuidelineAgain",true)) {
                Log.i("dialog","true");
                switchGuideline.setText(getString(R.string.show_again));
                switchGuideline.setChecked(true);
            }
            else {
                Log.i("dialog","false");
                switchGuideline.setText(getString(R.string.not_show_again));
                switchGuideline.setChecked(false);
            }
            switchGuideline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A new editor is taken on each toggle, and commit writes the flag
                    // synchronously before the listener returns.
                    editor = sp.edit();
                    if(isChecked){
                        switchGuideline.setText(getString(R.string.show_again));
                        editor.putBoolean("showGuidelineAgain",true);
                    }else{
                        switchGuideline.setText(getString(R.string.not_show_again));
                        editor.putBoolean("showGuidelineAgain",false);

                    }
                    editor.commit();

                }
            });
            infoContentLayout.addView(view7);
            // Marks Next as the closing action, matching the dismiss in its listener.
            nextBtn.setText(getResources().getString(R.string.finish));
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setEnabled(true);
            pageTextView.setText("- 7 -");
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the dialog reopens on the same page after being recreated.
        outState.putInt("currentPage",currentPage);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on first creation, so the page set in initInstances is kept.
        if ( savedInstanceState != null ) {
            currentPage = savedInstanceState.getInt("currentPage");
        }
        // Redraws for the restored page, replacing what initInstances drew.
        setContent();
    }
}
