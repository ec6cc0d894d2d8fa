/*
 * Builds a table of PV corporations at runtime from the SolarPVCorporation singleton. onCreateView
 * inflates the layout and fetches the singleton if it is not yet held. createTable then turns each
 * entry into one TableRow of white text cells sized by layout weights. Entry 0 is treated as a
 * header and made bold through HTML tags. The third column is created and added only on screens
 * with a density of 2 or more. This class extends the framework android.app.Fragment, not the
 * support library version.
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
import com.calrorel.solar.solarcalculate.manager.SolarPVCorporation;

public class PVCorporationFragment extends Fragment {

    private TableLayout pvCorporationTable;
    /**
     * The column fields hold only the views of the last row built; each row gets new TextViews.
     */
    private TextView column1;
    private TextView column2;
    private TextView column3;
    private TextView column4;
    private TextView column5;
    private TextView column6;

    private SolarPVCorporation solarPVCorporation;

    public PVCorporationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pvcorporation, container, false);

        pvCorporationTable = (TableLayout) v.findViewById(R.id.pvCorporationTable);

        // The singleton is fetched once per fragment instance and kept for later views.
        if(solarPVCorporation == null) {
            solarPVCorporation = SolarPVCorporation.getInstance();
        }

        // createTable needs both pvCorporationTable and solarPVCorporation, so it runs after the
        // lines above set them.
        createTable();

        return v;
    }


    /* Create a table of PV corporations, one row per entry */

    private void createTable() {

        // Table element padding in pixels: getDimension already converts from DiP
        int elementPadding = (int) ( getResources().getDimension(R.dimen.costEstimated_table_element_padding));

        // Table margin in pixels
        int tableMargin = (int) ( getResources().getDimension(R.dimen.costEstimated_table_element_margin));


        // Each entry from SolarPVCorporation is a comma-separated row of six columns
        for(int rowIndex = 0; rowIndex < solarPVCorporation.getCorporationSize();rowIndex++) {
            // split drops trailing empty strings, so every entry must yield six fields or indexing
            // up to [5] throws. For example, "A,B,,,," splits into only two fields.
            String[] pvCorporationString = solarPVCorporation.getPVCorparation(rowIndex).split(",");

            // Make first row is bold
            if (rowIndex == 0) {

                // Html.fromHtml renders these tags later, so the cells of entry 0 appear bold
                // while other rows stay plain; HTML in any field is interpreted the same way.
                pvCorporationString[0] = "<B>"+pvCorporationString[0]+"</B>";

                pvCorporationString[1] = "<B>"+pvCorporationString[1]+"</B>";

                pvCorporationString[2] = "<B>"+pvCorporationString[2]+"</B>";

                pvCorporationString[3] = "<B>"+pvCorporationString[3]+"</B>";

                pvCorporationString[4] = "<B>"+pvCorporationString[4]+"</B>";

                pvCorporationString[5] = "<B>"+pvCorporationString[5]+"</B>";

            }

            // Create a row of Table, add style and add each column into a row
            final TableRow tableRow = new TableRow(getActivity());

            // The row fills the table width, with margins on the left, top and right but none
            // below.
            final TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams
                    (TableRow.LayoutParams.MATCH_PARENT,
                            TableRow.LayoutParams.WRAP_CONTENT);

            tableLayoutParams.setMargins(tableMargin, tableMargin, tableMargin, 0);

            tableRow.setLayoutParams(tableLayoutParams);

            // Column 0
            column1 = new TextView(getActivity());

            // A width of 0 with a weight makes the cell width come only from its weight share.
            // With all six columns the weights total 10.8 (0.7+2+3+1.5+1.6+2), so this cell gets
            // 0.7/10.8, about 6.5%. Without the third column they total 7.8, and it gets about 9%.
            final TableRow.LayoutParams column0LayoutParams = new TableRow.LayoutParams
                    (0, TableRow.LayoutParams.MATCH_PARENT, 0.7f);
            // Each cell has a left and top margin, and only the last column also has a right
            // margin. This leaves gaps between cells and at both ends of the row.
            column0LayoutParams.setMargins(tableMargin, tableMargin, 0, 0);
            column1.setLayoutParams(column0LayoutParams);
            column1.setPadding(elementPadding,0,0,0);
            column1.setBackgroundColor(getResources().getColor(R.color.white));
            // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX
            // and is not scaled a second time.
            column1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                    getDimensionPixelSize(R.dimen.font_normal));
            // trim removes spaces around each comma-separated field before the HTML is parsed.
            column1.setText(Html.fromHtml(pvCorporationString[0].trim()));

            // Column 1
            column2 = new TextView(getActivity());

            final TableRow.LayoutParams column1LayoutParams = new TableRow.LayoutParams
                    (0, TableRow.LayoutParams.MATCH_PARENT, 2);
            column1LayoutParams.setMargins(tableMargin, tableMargin, 0, 0);
            column2.setLayoutParams(column1LayoutParams);
            column2.setPadding(elementPadding,0,0,0);
            column2.setBackgroundColor(getResources().getColor(R.color.white));
            column2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                    getDimensionPixelSize(R.dimen.font_normal));
            column2.setText(Html.fromHtml(pvCorporationString[1].trim()));

            // Column 2
            if (getResources().getDisplayMetrics().density >= 2) {
                column3 = new TextView(getActivity());

                final TableRow.LayoutParams column2LayoutParams = new TableRow.LayoutParams
                        (0, TableRow.LayoutParams.MATCH_PARENT, 3f);
                column2LayoutParams.setMargins(tableMargin, tableMargin, 0, 0);
                column3.setLayoutParams(column2LayoutParams);
                column3.setPadding(elementPadding, 0, 0, 0);
                column3.setBackgroundColor(getResources().getColor(R.color.white));
                column3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                        getDimensionPixelSize(R.dimen.font_normal));
                column3.setText(Html.fromHtml(pvCorporationString[2].trim()));
            }

            // Column 3
            column4 = new TextView(getActivity());

            final TableRow.LayoutParams column3LayoutParams = new TableRow.LayoutParams
                    (0, TableRow.LayoutParams.MATCH_PARENT, 1.5f);
            column3LayoutParams.setMargins(tableMargin, tableMargin, 0, 0);
            column4.setLayoutParams(column3LayoutParams);
            column4.setPadding(elementPadding,0,0,0);
            column4.setBackgroundColor(getResources().getColor(R.color.white));
            column4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                    getDimensionPixelSize(R.dimen.font_normal));
            column4.setText(Html.fromHtml(pvCorporationString[3].trim()));

            // Column 4
            column5 = new TextView(getActivity());

            final TableRow.LayoutParams column4LayoutParams = new TableRow.LayoutParams
                    (0, TableRow.LayoutParams.MATCH_PARENT, 1.6f);
            column4LayoutParams.setMargins(tableMargin, tableMargin, 0, 0);
            column5.setLayoutParams(column4LayoutParams);
            column5.setPadding(elementPadding,0,0,0);
            column5.setBackgroundColor(getResources().getColor(R.color.white));
            column5.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                    getDimensionPixelSize(R.dimen.font_normal));
            column5.setText(Html.fromHtml(pvCorporationString[4].trim()));

            // Column 5
            column6 = new TextView(getActivity());

            final TableRow.LayoutParams column5LayoutParams = new TableRow.LayoutParams
                    (0, TableRow.LayoutParams.MATCH_PARENT, 2);
            column5LayoutParams.setMargins(tableMargin, tableMargin, tableMargin, 0);
            column6.setLayoutParams(column5LayoutParams);
            column6.setPadding(elementPadding,0,0,0);
            column6.setBackgroundColor(getResources().getColor(R.color.white));
            column6.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().
                    getDimensionPixelSize(R.dimen.font_normal));
            column6.setText(Html.fromHtml(pvCorporationString[5].trim()));

            // Add each column into the row
            tableRow.addView(column1);
            tableRow.addView(column2);

            // This test must stay identical to the one above, because on lower densities column3
            // is not built for this row.
            if (getResources().getDisplayMetrics().density >= 2) {
                tableRow.addView(column3);
            }

            tableRow.addView(column4);
            tableRow.addView(column5);
            tableRow.addView(column6);

            // Inserting at rowIndex keeps entries in list order and places them ahead of any
            // children the layout already declares.
            pvCorporationTable.addView(tableRow, rowIndex);
        }
    }

}
