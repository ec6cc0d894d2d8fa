/*
 * Builds a table of inverter brands from the comma-separated text rows held by the
 * SolarInverterBrand singleton, one TableRow for each entry. Entry 0 is the header, and its cells
 * are wrapped in bold HTML tags. For the other rows the fourth cell joins the fourth and fifth
 * fields. On screens with a density below 2.0 the first column is left out.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.SolarInverterBrand;

public class InverterBrandFragment extends Fragment {

    private TableLayout inverterBrandTable;
    private TextView column1,column2,column3,column4;
    /**
     * Fetched from the singleton only once, the first time the view is created, and reused
     * afterwards.
     */
    private SolarInverterBrand solarInverterBrand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inverter_brand, container, false);

        inverterBrandTable = (TableLayout)v.findViewById(R.id.inverterBrandTable);

        if(solarInverterBrand == null){
            solarInverterBrand = SolarInverterBrand.getInstance();
        }
        createTable();

        return v;
    }

    private void createTable(){
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int pixels_tablePadding = (int) (getResources().getDimension(R.dimen.costEstimated_table_element_padding));
        int pixels_tableMargin = (int) (getResources().getDimension(R.dimen.costEstimated_table_element_margin));

        for(int i = 0 ; i < solarInverterBrand.getInverterSize() ; i++) {
            String[] row = solarInverterBrand.getInverterBrand(i).split(",");
            String column4_str="";
            if(i != 0){
                // String.split drops trailing empty strings, so "A,B,C,D," has length 4 and gives
                // "D". "A,B,C,D,E" gives "D, E", "A,B,C, ,E" gives "E", and a row whose fourth and
                // fifth fields are both blank leaves the cell empty. Fields after the fifth are
                // ignored.
                if(row.length == 4){
                    column4_str = row[3];
                }else{
                    if(row[3].trim().equals("") == false && row[4].trim().equals("") == false){
                        column4_str = row[3].trim() + ", " + row[4].trim();
                    }else if(row[3].trim().equals("") == true && row[4].trim().equals("") == false){
                        column4_str = row[4].trim();
                    }else if(row[3].trim().equals("") == false && row[4].trim().equals("") == true){
                        column4_str = row[3].trim();
                    }
                }

            }else{
                // Html.fromHtml later renders these tags as bold. The header cell uses only its
                // fourth field, never a joined value.
                row[0] = "<B>" + row[0] + "</B>";
                row[1] = "<B>" + row[1] + "</B>";
                row[2] = "<B>" + row[2] + "</B>";
                column4_str = "<B>" + row[3] + "</B>";
            }



            TableRow tableRow = new TableRow(getActivity());
            TableRow.LayoutParams layout_tableRow = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // The row has left, top and right margins but no bottom margin; each row's top margin
            // keeps it apart from the row above.
            layout_tableRow.setMargins(pixels_tableMargin, pixels_tableMargin, pixels_tableMargin, 0);

            tableRow.setLayoutParams(layout_tableRow);
            //======================================================================================

            if(getResources().getDisplayMetrics().density >= 2.0) {

                // Weights 1, 2, 3 and 1 share the row width. On dense screens the columns get 1/7,
                // 2/7, 3/7 and 1/7; without the first column the remaining three get 2/6, 3/6 and
                // 1/6.
                TableRow.LayoutParams layout_textView = new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 1.0f);
                column1 = new TextView(getActivity());
                layout_textView.setMargins(pixels_tableMargin, pixels_tableMargin, 0, 0);
                column1.setLayoutParams(layout_textView);
                column1.setPadding(pixels_tablePadding, 0, 0, 0);
                column1.setBackgroundColor(getResources().getColor(R.color.white));
                // getDimensionPixelSize already gives pixels, so the size is set in
                // COMPLEX_UNIT_PX to avoid scaling it a second time.
                column1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_normal));
                column1.setText(Html.fromHtml(row[0].trim()));
                // setFreezesText makes the TextView save its text in its saved state.
                column1.setFreezesText(true);
            }
//======================================================================================
            TableRow.LayoutParams layout_textView2 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 2.0f);
            column2 = new TextView(getActivity());
            layout_textView2.setMargins(pixels_tableMargin, pixels_tableMargin, 0, 0);
            column2.setLayoutParams(layout_textView2);
            column2.setPadding(pixels_tablePadding, 0, 0, 0);
            column2.setBackgroundColor(getResources().getColor(R.color.white));
            column2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_normal));
            column2.setText(Html.fromHtml(row[1].trim()));
            column2.setFreezesText(true);
//======================================================================================
            TableRow.LayoutParams layout_textView3 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 3.0f);
            column3 = new TextView(getActivity());
            layout_textView3.setMargins(pixels_tableMargin, pixels_tableMargin, 0, 0);
            column3.setLayoutParams(layout_textView3);
            column3.setPadding(pixels_tablePadding, 0, 0, 0);
            column3.setBackgroundColor(getResources().getColor(R.color.white));
            column3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_normal));
            column3.setText(Html.fromHtml(row[2].trim()));
            column3.setFreezesText(true);
//======================================================================================
            TableRow.LayoutParams layout_textView4 = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT, 1.0f);
            column4 = new TextView(getActivity());
            // Only the last cell gets a right margin, so the row's outer edge stays even.
            layout_textView4.setMargins(pixels_tableMargin, pixels_tableMargin, pixels_tableMargin, 0);
            column4.setLayoutParams(layout_textView4);
            column4.setPadding(pixels_tablePadding, 0, 0, 0);
            column4.setBackgroundColor(getResources().getColor(R.color.white));
            column4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_normal));
            column4.setText(Html.fromHtml(column4_str));
            column4.setFreezesText(true);
//======================================================================================

            if(getResources().getDisplayMetrics().density >= 2.0) {
                tableRow.addView(column1);
            }
            tableRow.addView(column2);
            tableRow.addView(column3);
            tableRow.addView(column4);

            // add table row
            inverterBrandTable.addView(tableRow, i);


        }
    }
}
