package com.calrorel.solar.solarcalculate.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calrorel.solar.solarcalculate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Captures result views as image files and prints the report through Android's print service:
 * a page with the map picture, then one page per capture made since the last print.
 */
public class PDFCreator {
    private static PDFCreator pdfCreator;
    // The context of the last capture; the print service needs an activity context.
    private Context context;
    private List<File> captures = new ArrayList<>();

    private PDFCreator() {
    }

    public static PDFCreator getInstance() {
        if (pdfCreator == null) {
            pdfCreator = new PDFCreator();
        }
        return pdfCreator;
    }

    /**
     * Draws the view into a bitmap of its size and keeps it as name.png in the app's external
     * files folder.
     */
    public void createScreenShot(View view, Context context, String name) throws IOException {
        this.context = context;
        // A view hidden since the page opened, or since its content changed, has no or an old
        // layout: it is laid out at the window width first.
        if (view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(context.getExternalFilesDir(null), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        captures.add(file);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printDocument() {
        final List<File> pages = captures;
        captures = new ArrayList<>();
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print("Solar report", new PrintDocumentAdapter() {
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                attributes = newAttributes;
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("solar_report.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(1 + pages.size()).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
                try {
                    for (int i = 0; i <= pages.size(); i++) {
                        PdfDocument.Page page = document.startPage(i);
                        View view;
                        if (i == 0) {
                            view = LayoutInflater.from(context).inflate(R.layout.fragment_pdf_view, null);
                            if (VariableManager.getInstance().getMapBitmap() != null) {
                                ((ImageView) view.findViewById(R.id.mapImgView)).setImageBitmap(VariableManager.getInstance().getMapBitmap());
                            }
                        } else {
                            view = new ImageView(context);
                            ((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(pages.get(i - 1).getPath()));
                        }
                        // The page canvas counts in points; the view is laid out in pixels at
                        // the page size times the density, then scaled down, so 1 dp prints as
                        // 1 point.
                        Rect box = page.getInfo().getContentRect();
                        float density = context.getResources().getDisplayMetrics().density;
                        view.measure(View.MeasureSpec.makeMeasureSpec((int) (box.width() * density), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec((int) (box.height() * density), View.MeasureSpec.EXACTLY));
                        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                        page.getCanvas().scale(1 / density, 1 / density);
                        view.draw(page.getCanvas());
                        document.finishPage(page);
                    }
                    document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    document.close();
                }
            }
        }, null);
    }
}
