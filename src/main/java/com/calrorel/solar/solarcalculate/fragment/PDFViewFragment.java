/*
 * Shows, in a dialog without a title bar, the map bitmap held by the VariableManager singleton in
 * an ImageView. It keeps its root view so getPdfPage_Layout can hand that view to callers. The
 * reference is set in onViewCreated, so it stays null until the view exists.
 */
package com.calrorel.solar.solarcalculate.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.calrorel.solar.solarcalculate.R;
import com.calrorel.solar.solarcalculate.manager.PDFCreator;
import com.calrorel.solar.solarcalculate.manager.VariableManager;

public class PDFViewFragment extends DialogFragment {
    private ImageView mapImgView;
    private View pdfPage_Layout;

    private PDFCreator pdfCreator;

    private VariableManager variableManager;

    public PDFViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initInstances(v);
        return v;
    }

    private void initInstances(View v) {
        variableManager = VariableManager.getInstance();
        pdfCreator = PDFCreator.getInstance();
        mapImgView = (ImageView) v.findViewById(R.id.mapImgView);
        // When no bitmap is stored, the image view keeps whatever the layout defines.
        if (variableManager.getMapBitmap() != null) {
            mapImgView.setImageBitmap(variableManager.getMapBitmap());
        }
    }

    /**
     * Returns the inflated root saved in onViewCreated, or null before that point.
     */
    public View getPdfPage_Layout() {
        return pdfPage_Layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfPage_Layout = view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
