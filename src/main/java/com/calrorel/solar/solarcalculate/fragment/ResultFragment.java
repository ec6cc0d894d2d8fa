/*
 * Shows the result of a solar calculation as a summary line, a monthly chart or table, and a
 * rating, with buttons that export a PDF or open the electricity-usage and cost screens. A caller
 * starts the work with calculate(), which runs CalculatingTask: a progress dialog,
 * Calculate.getInputValue() off the UI thread, then the summary, chart, table and rating drawn
 * from the VariableManager singleton. That singleton holds all input and result values, so every
 * redraw reads from it rather than from fields here. The instance is retained across configuration
 * changes, and the progressDialog field is shared by the task and the attach/detach callbacks,
 * which rebuild or dismiss the dialog as the host activity changes. Each button first sends a tag
 * string through HttpApi and then acts.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;
import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.activity.CostEstimation;
import com.calrorel.solar.solarcalculate.activity.ElectricityUsage;
import com.calrorel.solar.solarcalculate.manager.Calculate;
import com.calrorel.solar.solarcalculate.manager.HttpApi;
import com.calrorel.solar.solarcalculate.manager.PDFCreator;
import com.calrorel.solar.solarcalculate.manager.VariableManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ResultFragment extends Fragment {
    /**
     * Singleton that takes screenshots of views and prints them as a document; used only by the
     * PDF button.
     */
    private PDFCreator pdfCreator;

    //Declare TextView
    private TextView txt_EoutJan, txt_EoutFeb, txt_EoutMar, txt_EoutApr, txt_EoutMay, txt_EoutJun, txt_EoutJul, txt_EoutAug,
            txt_EoutSep, txt_EoutOct, txt_EoutNov, txt_EoutDec, txt_EoutTotal, factorTxtView, ratingTxtView;

    /**
     * Container captured for the PDF; the month text views live inside tableViewLayout.
     */
    private TableLayout tableView;
    private LinearLayout tableViewLayout, graphView_Layout;
    private ImageView ratingImgView;

    private RadioButton rbGraph, rbTable;
    private ImageButton cost_imgBtn, electronic_imgBtn, viewPDF_imgBtn;
    private GraphView graph;
    /**
     * Built in initInstances with English symbols, so all numbers use '.' for decimals and ',' for
     * grouping whatever the device locale.
     */
    private DecimalFormat df;
    /**
     * Labels indexed by the rating result; setRatingView reads indices 0 to 3, so the
     * rating_result array needs at least four entries.
     */
    private String[] ratingDescribtion;

    /**
     * Shared between CalculatingTask, onAttach and onDetach; it always refers to the dialog shown
     * most recently.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null from calculate() until onPostExecute clears it, so onAttach can tell whether a
     * calculation is still in flight.
     */
    private CalculatingTask calculatingTask;

    private VariableManager variableManager;
    private HttpApi httpApi;
    /**
     * Root view kept for hideSoftKeyboard, which needs its window token; it is set only after
     * initInstances returns.
     */
    private View v;

    /**
     * Retaining the instance keeps calculatingTask and progressDialog alive through a rotation, so
     * a running task reports to this same fragment instead of a new one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Each new view is registered with variableManager as the current page, and the fields bound
     * in initInstances point at this newest view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_result, container, false);
        initInstances(v);
        variableManager.setCurrentPageView(v);
        this.v = v;
        return v;
    }

    /**
     * Requires onCreateView to have run, since it uses the stored root view's window token; before
     * that v is null.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Looks up the singletons, builds the number format, binds every view field and wires the
     * button listeners; it runs on every onCreateView, so the fields always point at the newest
     * view.
     */
    private void initInstances(View v) {
        variableManager = VariableManager.getInstance();
        pdfCreator = PDFCreator.getInstance();
        httpApi = HttpApi.getInstance();
        if (ratingDescribtion == null) {
            ratingDescribtion = new String[4];
        }
        ratingDescribtion = getResources().getStringArray(R.array.rating_result);

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        // One decimal place at most, rounded half-even by default, with no trailing zero: 12345.67
        // prints as "12,345.7" and 250.0 as "250".
        df = new DecimalFormat("###,###,###.#", otherSymbols);

        factorTxtView = (TextView) v.findViewById(R.id.factor_TxtView);
        ratingTxtView = (TextView) v.findViewById(R.id.ratingTxtView);
        ratingImgView = (ImageView) v.findViewById(R.id.ratingImgView);

        rbGraph = (RadioButton) v.findViewById(R.id.rbGraph);
        graph = (GraphView) v.findViewById(R.id.graphView);
        tableView = (TableLayout) v.findViewById(R.id.tableView);

        tableViewLayout = (LinearLayout) v.findViewById(R.id.tableViewLayout);
        txt_EoutJan = (TextView) v.findViewById(R.id.txt_EoutJan);
        txt_EoutFeb = (TextView) v.findViewById(R.id.txt_EoutFeb);
        txt_EoutMar = (TextView) v.findViewById(R.id.txt_EoutMar);
        txt_EoutApr = (TextView) v.findViewById(R.id.txt_EoutAprl);
        txt_EoutMay = (TextView) v.findViewById(R.id.txt_EoutMay);
        txt_EoutJun = (TextView) v.findViewById(R.id.txt_EoutJun);
        txt_EoutJul = (TextView) v.findViewById(R.id.txt_EoutJul);
        txt_EoutAug = (TextView) v.findViewById(R.id.txt_EoutAug);
        txt_EoutSep = (TextView) v.findViewById(R.id.txt_EoutSep);
        txt_EoutOct = (TextView) v.findViewById(R.id.txt_EoutOct);
        txt_EoutNov = (TextView) v.findViewById(R.id.txt_EoutNov);
        txt_EoutDec = (TextView) v.findViewById(R.id.txt_EoutDec);
        txt_EoutTotal = (TextView) v.findViewById(R.id.txt_EoutTotal);


        graphView_Layout = (LinearLayout) v.findViewById(R.id.graphView_Layout);
        rbTable = (RadioButton) v.findViewById(R.id.rbTable);
        viewPDF_imgBtn = (ImageButton) v.findViewById(R.id.viewPDF_imgBtn);
        electronic_imgBtn = (ImageButton) v.findViewById(R.id.electronic_imgBtn);
        cost_imgBtn = (ImageButton) v.findViewById(R.id.cost_imgBtn);
        // Only the radio state is set here; which layout is visible is decided later by
        // showChartView or showTableView.
        rbGraph.setChecked(true);
        rbGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChartView();
            }
        });
        rbTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableView();
            }
        });
        viewPDF_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 19 the export is refused with a dialog and nothing is captured or
                // sent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("")
                            .setMessage("Sorry, your device does not support this function.")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    // Each capture needs its view to be visible, so the chart is shown before the
                    // graph capture and the table before the table capture. If either capture
                    // throws, the rest is skipped with a notice, and printDocument still runs.
                    try {
                        showChartView();
                        pdfCreator.createScreenShot(graphView_Layout, getContext(), "solargraph_capture");
                        showTableView();
                        pdfCreator.createScreenShot(tableView, getContext(), "solartable_capture");
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getResources().getString(R.string.capture_failed), Toast.LENGTH_LONG).show();
                    }
                    // The capture order left the table visible, so the block after printing puts
                    // back whichever view the radio buttons say is selected.
                    pdfCreator.printDocument();
                    if (rbGraph.isChecked()) {
                        showChartView();
                    } else {
                        showTableView();
                    }
                    // The update_pdf tag is sent after printing, whether or not the captures
                    // succeeded.
                    sendDataToServer("update_pdf");
                }


            }
        });
        electronic_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly 10 still passes; anything above 10 shows the P_over_msg dialog instead.
                double usedP = variableManager.getP_usedP1kW();
                if (usedP <= 10) {
                    // The request is sent before the activity starts, so the tag goes out even if
                    // the user leaves the new screen at once.
                    sendDataToServer("update_electric");
                    Intent intent = new Intent(getActivity(), ElectricityUsage.class);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle("")
                            .setMessage(getResources().getString(R.string.P_over_msg))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        });
        cost_imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the electricity button there is no limit check; the tag is always sent
                // and the cost screen always opens.
                sendDataToServer("update_cost");
                Intent intent = new Intent(getActivity(), CostEstimation.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Thin wrapper so all three buttons report through one call; the tags used are update_pdf,
     * update_electric and update_cost.
     */
    private void sendDataToServer(String tag) {
        httpApi.sendApiRequest(tag);
    }

    /**
     * Needs an attached activity, since the dialog and toasts use the activity passed here; each
     * call builds a new task because an AsyncTask can execute only once.
     */
    public void calculate() {
        calculatingTask = new CalculatingTask(getActivity());
        calculatingTask.execute();
    }

    /**
     * Exactly one of the two layouts is visible after either toggle, and the radio backgrounds are
     * swapped to the matching selected and unselected icons.
     */
    private void showChartView() {
        graphView_Layout.setVisibility(View.VISIBLE);
        tableViewLayout.setVisibility(View.GONE);
        rbTable.setBackgroundResource(R.drawable.table_icon);
        rbGraph.setBackgroundResource(R.drawable.chart_icon_selected);
    }

    private void showTableView() {
        graphView_Layout.setVisibility(View.GONE);
        tableViewLayout.setVisibility(View.VISIBLE);
        rbTable.setBackgroundResource(R.drawable.table_icon_selected);
        rbGraph.setBackgroundResource(R.drawable.chart_icon);
    }

    /**
     * Only the toggle state and the summary text are saved; the chart, table and rating are
     * redrawn from variableManager on restore, so their values must still be there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_rbGraph_checked", rbGraph.isChecked());
        outState.putCharSequence("factor", factorTxtView.getText());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Redraws only when there is saved state, using the values already in variableManager and
        // the summary text as it was shown. The graph and table are not rebuilt on a first creation.
        if (savedInstanceState != null) {
            factorTxtView.setText(savedInstanceState.getCharSequence("factor"));
            setChartView();
            setTableView();
            setRatingView();
            // The default of true shows the chart when the key is absent.
            if (savedInstanceState.getBoolean("is_rbGraph_checked", true) == true) {
                showChartView();
            } else {
                showTableView();
            }
        }
    }

    /**
     * super.onAttach runs first so getActivity() returns the new host, and the rebuilt dialog
     * belongs to that activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //  if asynctask is running. Must create the progressdialog and set current activity to it's progressdialog
        if (calculatingTask != null && calculatingTask.getStatus() == AsyncTask.Status.RUNNING) {
            progressDialog = ProgressDialog.show(getActivity(), "Calculating data", "Please wait...");
        }
    }

    /**
     * Dismissing here keeps the dialog from staying bound to the departing activity's window;
     * onAttach shows a new one if the task is still running.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The isAdded check guards the getResources calls, which need an attached fragment; when
     * detached the text is left unchanged and only a log entry is written.
     */
    private void setTextToTxtView() {
        if (isAdded()) {
            // Each array index stored in variableManager picks a label, which is passed as the
            // first, second or third argument of getSubstrCondition with the other two left empty.
            // The result reads "place (lat, lng)", then on a new line the condition label, type /
            // direction / angle with a degree sign / area factor, then the area in m² and P in kW.
            // A latitude of 13.7563 prints as "13.8".
            String factor = variableManager.getPlaceName() + " (" + df.format(variableManager.getLat()) + ", "
                    + df.format(variableManager.getLng()) + ")" + "\n" + getResources().getString
                    (R.string.condition2) + ": " + variableManager.getSubstrCondition(
                    getResources().getStringArray(R.array.solarType)[variableManager.getSolarType()],
                    "", "")
                    + " / " + variableManager.getSubstrCondition("",
                    getResources().getStringArray(R.array.direction)[variableManager.getDirection()],
                    "") + " / " + variableManager.getSubstrCondition("", "",
                    getResources().getStringArray(R.array.angle)[variableManager.getAngle()]) + (char) 0x00B0 +
                    " / " + variableManager.getAreaFactor() + "       Area = " + df.format(variableManager.getArea()) + " m" +
                    (char) 0x00B2 + ",      P = " + df.format(variableManager.getP_usedP1kW()) + " kW";
            factorTxtView.setText(factor);
        } else {
            Log.e("Activity", "not Attach");
        }
    }

    /**
     * Clears both scales first so repeated calls do not stack series, then plots monthly output as
     * bars on the main axis and the second monthly series as a red line with red points on the
     * second axis. Both arrays from variableManager must hold at least twelve values.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setChartView() {
        graph.removeAllSeries();
        graph.getSecondScale().getSeries().clear();
        graph.setTitle(getString(R.string.eout_month));
        graph.setTitleTextSize(getResources().getDimension(R.dimen.font_normal));

        StaticLabelsFormatter staticLabelsFormatter = new StaticLabelsFormatter(graph);
        // Fourteen labels: an empty one at each end around the twelve month names.
        staticLabelsFormatter.setHorizontalLabels(new String[]{"",
                getContext().getString(R.string.jan),
                getContext().getString(R.string.feb),
                getContext().getString(R.string.mar),
                getContext().getString(R.string.apr),
                getContext().getString(R.string.mayy),
                getContext().getString(R.string.jun),
                getContext().getString(R.string.jul),
                getContext().getString(R.string.aug),
                getContext().getString(R.string.sep),
                getContext().getString(R.string.oct),
                getContext().getString(R.string.nov),
                getContext().getString(R.string.dec),
                ""});
        graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

        graph.setScaleX(1f);
        graph.setVisibility(View.VISIBLE);

        // The extra zero point at x = 0 puts January at x = 1 and December at x = 12, the same x
        // values the second-scale series use.
        BarGraphSeries<DataPoint> series = new BarGraphSeries<>(new DataPoint[]{
                new DataPoint(0, 0d),
                new DataPoint(1, variableManager.getE_out_month()[0]),
                new DataPoint(2, variableManager.getE_out_month()[1]),
                new DataPoint(3, variableManager.getE_out_month()[2]),
                new DataPoint(4, variableManager.getE_out_month()[3]),
                new DataPoint(5, variableManager.getE_out_month()[4]),
                new DataPoint(6, variableManager.getE_out_month()[5]),
                new DataPoint(7, variableManager.getE_out_month()[6]),
                new DataPoint(8, variableManager.getE_out_month()[7]),
                new DataPoint(9, variableManager.getE_out_month()[8]),
                new DataPoint(10, variableManager.getE_out_month()[9]),
                new DataPoint(11, variableManager.getE_out_month()[10]),
                new DataPoint(12, variableManager.getE_out_month()[11])
        });
        series.setSpacing(20);
        graph.addSeries(series);

        LineGraphSeries<DataPoint> lineSeries = new LineGraphSeries<>(new DataPoint[]{
                new DataPoint(1, variableManager.getG_in_month()[0]),
                new DataPoint(2, variableManager.getG_in_month()[1]),
                new DataPoint(3, variableManager.getG_in_month()[2]),
                new DataPoint(4, variableManager.getG_in_month()[3]),
                new DataPoint(5, variableManager.getG_in_month()[4]),
                new DataPoint(6, variableManager.getG_in_month()[5]),
                new DataPoint(7, variableManager.getG_in_month()[6]),
                new DataPoint(8, variableManager.getG_in_month()[7]),
                new DataPoint(9, variableManager.getG_in_month()[8]),
                new DataPoint(10, variableManager.getG_in_month()[9]),
                new DataPoint(11, variableManager.getG_in_month()[10]),
                new DataPoint(12, variableManager.getG_in_month()[11])
        });
        PointsGraphSeries<DataPoint> pointsSeries = new PointsGraphSeries<>(new DataPoint[]{
                new DataPoint(1, variableManager.getG_in_month()[0]),
                new DataPoint(2, variableManager.getG_in_month()[1]),
                new DataPoint(3, variableManager.getG_in_month()[2]),
                new DataPoint(4, variableManager.getG_in_month()[3]),
                new DataPoint(5, variableManager.getG_in_month()[4]),
                new DataPoint(6, variableManager.getG_in_month()[5]),
                new DataPoint(7, variableManager.getG_in_month()[6]),
                new DataPoint(8, variableManager.getG_in_month()[7]),
                new DataPoint(9, variableManager.getG_in_month()[8]),
                new DataPoint(10, variableManager.getG_in_month()[9]),
                new DataPoint(11, variableManager.getG_in_month()[10]),
                new DataPoint(12, variableManager.getG_in_month()[11])
        });
        pointsSeries.setSize(10);
        pointsSeries.setColor(Color.RED);

        // A density of 2.0 or more gets the larger 35 text size; anything lower gets 16.
        if (getResources().getDisplayMetrics().density >= 2.0f) {
            graph.getGridLabelRenderer().setTextSize(35f);
        } else {
            graph.getGridLabelRenderer().setTextSize(16f);
        }

        graph.getSecondScale().addSeries(lineSeries);
        graph.getSecondScale().addSeries(pointsSeries);
        // The second axis runs from 0 to 200 unless some month exceeds 200, which raises the top
        // to 250. For a peak of 180 the range stays 0 to 200, and for 230 it becomes 0 to 250; a
        // value above 250 still goes past the top.
        graph.getSecondScale().setMinY(0);
        graph.getSecondScale().setMaxY(200);
        for (double value : variableManager.getG_in_month()) {
            if (value > 200) {
                graph.getSecondScale().setMaxY(250);
            }
        }
        lineSeries.setColor(Color.RED);
        graph.getGridLabelRenderer().setVerticalLabelsSecondScaleColor(Color.RED);
        graph.setHorizontalFadingEdgeEnabled(true);
        // Styles are reloaded after the text size and second-scale label colour change, so the new
        // settings are drawn.
        graph.getGridLabelRenderer().reloadStyles();
    }

    /**
     * Writes months 0 to 11 into January to December with the shared formatter; the total is taken
     * from getSumE_out_month, not added up here.
     */
    private void setTableView() {
        txt_EoutJan.setText(df.format(variableManager.getE_out_month()[0]));
        txt_EoutFeb.setText(df.format(variableManager.getE_out_month()[1]));
        txt_EoutMar.setText(df.format(variableManager.getE_out_month()[2]));
        txt_EoutApr.setText(df.format(variableManager.getE_out_month()[3]));
        txt_EoutMay.setText(df.format(variableManager.getE_out_month()[4]));
        txt_EoutJun.setText(df.format(variableManager.getE_out_month()[5]));
        txt_EoutJul.setText(df.format(variableManager.getE_out_month()[6]));
        txt_EoutAug.setText(df.format(variableManager.getE_out_month()[7]));
        txt_EoutSep.setText(df.format(variableManager.getE_out_month()[8]));
        txt_EoutOct.setText(df.format(variableManager.getE_out_month()[9]));
        txt_EoutNov.setText(df.format(variableManager.getE_out_month()[10]));
        txt_EoutDec.setText(df.format(variableManager.getE_out_month()[11]));
        txt_EoutTotal.setText(df.format(variableManager.getSumE_out_month()));
    }

    /**
     * Rating 0 maps to very good, 1 to good and 2 to fair, and any other value, negative or above
     * 3 included, falls to bad with description index 3. The description is underlined through
     * Html.fromHtml after the p_per_1kwp text.
     */
    private void setRatingView() {
        if (variableManager.getRating_result() == 0) {
            ratingTxtView.setText((Html.fromHtml(getResources().getString(R.string.p_per_1kwp) + " <u>" + ratingDescribtion[0] + "</u>")));
            ratingImgView.setImageResource(R.drawable.rating_verygood);
        } else if (variableManager.getRating_result() == 1) {
            ratingTxtView.setText((Html.fromHtml(getResources().getString(R.string.p_per_1kwp) + " <u>" + ratingDescribtion[1] + "</u>")));
            ratingImgView.setImageResource(R.drawable.rating_good);
        } else if (variableManager.getRating_result() == 2) {
            ratingTxtView.setText((Html.fromHtml(getResources().getString(R.string.p_per_1kwp) + " <u>" + ratingDescribtion[2] + "</u>")));
            ratingImgView.setImageResource(R.drawable.rating_fair);
        } else {
            ratingTxtView.setText((Html.fromHtml(getResources().getString(R.string.p_per_1kwp) + " <u>" + ratingDescribtion[3] + "</u>")));
            ratingImgView.setImageResource(R.drawable.rating_bad);
        }
    }

    /**
     * Keeps the activity given at construction and uses it for the dialog and the toasts, while
     * view updates go through the fragment's current fields.
     */
    private class CalculatingTask extends AsyncTask<Void, Void, String> {
        Activity activity;

        public CalculatingTask(Activity activity) {
            this.activity = activity;
        }

        /**
         * Runs on the UI thread before the background work, so the dialog is up for the whole
         * calculation and the field holds it for onAttach, onDetach and onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, getResources().getString(R.string.calculating),
                    getResources().getString(R.string.please_wait));
        }

        /**
         * Only this step runs off the UI thread; it returns a status string that onPostExecute
         * compares exactly, so the two literals must match.
         */
        @Override
        protected String doInBackground(Void... params) {
            String status;
            Calculate calculate = Calculate.getSingleton();
            status = calculate.getInputValue() ? "Completed" : "Failed";
            return status;
        }

        /**
         * Runs on the UI thread. On success the summary, chart, table and rating are drawn in that
         * order from the values the calculation left in variableManager.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("Completed")) {
                setTextToTxtView();
                setChartView();
                setTableView();
                setRatingView();
                Toast.makeText(activity, getResources().getString(R.string.calculated), Toast.LENGTH_LONG).show();
            } else {
                // On failure only the summary is reset to "-"; the chart, table and rating keep
                // whatever the previous run drew.
                Toast.makeText(activity, activity.getResources().getString(R.string.marker_outOfBound), Toast.LENGTH_LONG).show();
                factorTxtView.setText("-");
            }

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The chart view is shown whatever the outcome, and clearing calculatingTask
            // afterwards stops onAttach from showing the dialog again.
            showChartView();
            calculatingTask = null;
        }
    }

    /**
     * Sends the update_cost tag and starts the cost screen from doInBackground, then dismisses the
     * shared progressDialog if it is showing.
     */
    private class RunProgressDialog extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            sendDataToServer("update_cost");
            Intent intent = new Intent(getActivity(), CostEstimation.class);
            startActivity(intent);
            return null;
        }

        /**
         * Dismisses whichever dialog the shared field holds at the time it runs.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
