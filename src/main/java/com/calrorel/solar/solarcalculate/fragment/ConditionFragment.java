/*
 * Lets the user pick four calculation conditions (area factor, solar type, direction and angle),
 * each shown as a card. Tapping a card opens a themed list dialog filled from a string-array
 * resource, and the choice is stored in the shared VariableManager singleton and echoed in
 * brackets on the card. onCreate loads the same arrays so a dialog position can be turned back
 * into its label. initInstances then wires the listeners and fills each card from
 * VariableManager's stored values, so those arrays must already be loaded when onCreateView runs.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.VariableManager;

public class ConditionFragment extends Fragment {
    /**
     * Label arrays whose order must match the array resources passed to setItems, because a
     * dialog's `which` position is used as an index into them.
     */
    private String[] solarType,direction,area_factor,angle;
    private TextView solarType_value,direction_value,areaFactor_value,angle_value;
    private CardView solarType_view,direction_view,areaFactor_view,angle_view;
    /**
     * Last area factor picked in this fragment; null until the user makes a choice.
     */
    private Double factor;
    /**
     * Kept so hideSoftKeyboard has a window token; it is set only after initInstances returns.
     */
    private View v; // root view of this page
    private VariableManager variableManager;

    /**
     * Any exception is logged rather than thrown, such as one raised when the view is not yet
     * created or the fragment has no activity.
     */
    public void hideSoftKeyboard() {  //hide keyboard from current view
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception e) {
            Log.e("error", "Error: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //String[] of setting condition from user selection
        solarType = new String[5];
        direction = new String[8];
        area_factor = new String[9];
        angle = new String[7];
        // These resource arrays replace the ones allocated above, so their lengths come from the
        // resources.
        solarType = getResources().getStringArray(R.array.solarType);
        direction = getResources().getStringArray(R.array.direction);
        area_factor = getResources().getStringArray(R.array.areaFactor);
        angle = getResources().getStringArray(R.array.angle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local inflated root shadows the field until the assignment below.
        View v = inflater.inflate(R.layout.fragment_condition, container, false);
        initInstances(v); //initial instance of this page.
        variableManager.setCurrentPageView(v); // save current view
        this.v= v;
        return v;
    }

    private void initInstances(final View v) {
        // Fetched first because every listener and every default label below reads or writes this
        // shared state.
        variableManager = VariableManager.getInstance();
        //initial CardView and TextView
        areaFactor_view = (CardView)v.findViewById(R.id.areaFactor_view);
        areaFactor_value = (TextView)v.findViewById(R.id.areaFactor_value);
        areaFactor_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set dialog theme from AlertDialogTheme
                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle("["+getContext().getResources().getString(R.string.select_areaFactor)+"]");
                builder.setItems(R.array.areaFactor, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry at position 7 has text after its number, so only its first
                        // three characters are parsed. Every other entry must be a plain number,
                        // or Double.valueOf throws NumberFormatException.
                        if (which == 7) {
                            factor = Double.valueOf(area_factor[which].substring(0,3));
                        }
                        else {
                            factor = Double.valueOf(area_factor[which]);
                        }
                        // Shows the parsed value, so a factor of 0.9 appears as "[0.9]".
                        areaFactor_value.setText("["+factor+"]");
                        variableManager.setAreaFactor(factor);
                    }
                });
                builder.setInverseBackgroundForced(true);
                builder.create();
                builder.show();
            }
        });

        solarType_view = (CardView)v.findViewById(R.id.solarType_view);
        solarType_value = (TextView)v.findViewById(R.id.solarType_value);
        solarType_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set dialog theme from AlertDialogTheme
                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle("["+getContext().getString(R.string.select_solarType)+"]");
                builder.setItems(R.array.solarType, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the position is stored. The label is rebuilt through
                        // getSubstrCondition with the solar type in its first argument and empty
                        // strings in the others.
                        variableManager.setSolarType(which);
                        solarType_value.setText("["+variableManager.getSubstrCondition(solarType[which],"","")+"]");
                    }
                });
                builder.setInverseBackgroundForced(true);
                builder.create();
                builder.show();
            }
        });

        direction_view = (CardView)v.findViewById(R.id.direction_view);
        direction_value = (TextView)v.findViewById(R.id.direction_value);
        direction_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set dialog theme from AlertDialogTheme
                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle("["+getContext().getString(R.string.select_direction)+"]");
                builder.setItems(R.array.direction, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                // Direction text goes in getSubstrCondition's second argument, and
                                // the stored value is again the list position.
                                variableManager.setDirection(which);
                                direction_value.setText("["+ variableManager.getSubstrCondition("",direction[which],"")+"]");
                            }
                        });
                builder.setInverseBackgroundForced(true);
                builder.create();
                builder.show();
            }
        });

        angle_view = (CardView)v.findViewById(R.id.angle_view);
        angle_value = (TextView)v.findViewById(R.id.angle_value);
        angle_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //set dialog theme from AlertDialogTheme
                ContextThemeWrapper cw = new ContextThemeWrapper(getContext(), R.style.AlertDialogTheme);
                AlertDialog.Builder builder = new AlertDialog.Builder(cw);
                builder.setTitle("["+getContext().getString(R.string.select_angle)+"]");
                builder.setItems(R.array.angle, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Angle text goes in the third argument, and a degree sign is appended to
                        // the label.
                        variableManager.setAngle(which);
                        angle_value.setText("["+variableManager.getSubstrCondition("","",angle[which])+"°]");
                    }
                });
                builder.setInverseBackgroundForced(true);
                builder.create();
                builder.show();
            }
        });

        //set default value to TextView
        areaFactor_value.setText("["+ variableManager.getAreaFactor() + "]");
        solarType_value.setText("["+variableManager.getSubstrCondition(solarType[variableManager.getSolarType()],"","")+ "]");
        direction_value.setText("["+variableManager.getSubstrCondition("",direction[variableManager.getDirection()],"") + "]");
        angle_value.setText("["+variableManager.getSubstrCondition("","",angle[variableManager.getAngle()]) + "°]");


    }

}
