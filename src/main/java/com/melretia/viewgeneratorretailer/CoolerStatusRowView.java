/*
 * Builds and refills one list row that sums up a cooler's readings for a time slot: a time label,
 * a door-open count with a vertical bar, and five red or green status dots. The caller passes each
 * Summary to getView. getView inflates the row only when no recycled view is given, caches its
 * child views in a holder stored as a keyed tag, and otherwise rebinds the cached views. Fonts and
 * the bar maximum are fixed at construction and applied when a holder is created. isHourly decides
 * whether the time text is read as a clock time or as a calendar day.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.modelretailer.coolerstatus.Summary;
import com.melretia.utility.DateUtils;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;

import java.util.Date;

public class CoolerStatusRowView {

    private Context context = null;
    private Fragment fragment = null;
    private Typeface medium = null, regular = null;
    /**
     * Scale of the door-count bar. The constructor replaces this default of 100 only with a
     * positive value, so 0 or -5 still leaves 100.
     */
    private int MaxDoorOpenCount = 100;
    private boolean isHourly = false;

    public CoolerStatusRowView(Context context, Fragment fragment, int MaxDoorOpenCount, boolean isHourly) {
        this.context = context;
        this.fragment = fragment;

        medium = FontUtils.getFont(context, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(context, "Roboto_Regular.ttf");

        if (MaxDoorOpenCount > 0) this.MaxDoorOpenCount = MaxDoorOpenCount;
        this.isHourly = isHourly;
    }

    /**
     * Synchronized on this instance, so threads binding rows through the same object run one at a
     * time. A recycled view gets its holder back from the tag under llay_row_rootview. A null
     * holder or a null summary returns the view without rebinding it.
     */
    public synchronized View getView(LayoutInflater layoutinflater, View convertView, ViewGroup parent, Summary summaryModel) {

        View view = null;
        CoolerStatusViewHolder coolerStatusViewHolder = null;
        if (convertView == null) {
            view = layoutinflater.inflate(R.layout.row_retailer_cooler_status, parent, false);
            coolerStatusViewHolder = new CoolerStatusViewHolder(view);

            view.setTag(R.id.llay_row_rootview, coolerStatusViewHolder);
        } else {
            view = convertView;
            coolerStatusViewHolder = (CoolerStatusViewHolder) view.getTag(R.id.llay_row_rootview);
        }

        if (summaryModel != null && coolerStatusViewHolder != null) {

            setTimeFormat(coolerStatusViewHolder.txt_time, summaryModel.getDate());

            // A null count leaves the label's visibility as it was, so a recycled row keeps its
            // earlier state. A negative count hides the label with INVISIBLE, which keeps its
            // space.
            if (summaryModel.getDoorOpenCount() != null) {
                if (summaryModel.getDoorOpenCount() >= 0) {
                    coolerStatusViewHolder.txt_doorcount.setVisibility(View.VISIBLE);
                    TextViewUtils.setText(coolerStatusViewHolder.txt_doorcount, summaryModel.getDoorOpenCount() + "");
                }else {
                    coolerStatusViewHolder.txt_doorcount.setVisibility(View.INVISIBLE);
                }
            }
            showProgress(coolerStatusViewHolder.progress_bar_doorcount, summaryModel);
            showViewColor(coolerStatusViewHolder.img_tempstatus, summaryModel.getTemperature());
            showViewColor(coolerStatusViewHolder.img_lightstatus, summaryModel.getLight());
            showViewColor(coolerStatusViewHolder.img_planogramstatus, summaryModel.getPlanogram());
            showViewColor(coolerStatusViewHolder.img_stockstatus, summaryModel.getFrontStock());
            showViewColor(coolerStatusViewHolder.img_puritystatus, summaryModel.getPurity());
        }
        return view;
    }

    /**
     * In hourly mode a value such as "14:30" is parsed with HH:mm and shown as the 12-hour "02",
     * followed by the am/pm marker upper-cased, shrunk and raised. In daily mode the value is
     * parsed with "EEE dd MMM yyyy" and shown as the day of month followed by the short weekday
     * name, formatted the same way. A null TextView or empty text leaves the label untouched.
     */
    private void setTimeFormat(TextView txt_time, String serverTime) {
        try {
            if (txt_time != null && !TextUtils.isEmpty(serverTime)) {

                if (isHourly) {
                    Date _24HourDt = DateUtils.getDateParse("HH:mm", serverTime);
                    String HoursValue = DateUtils.getSimpleDateFormat("hh", _24HourDt);
                    String AMPMValue = DateUtils.getSimpleDateFormat("a", _24HourDt);
                    if (!TextUtils.isEmpty(HoursValue) && !TextUtils.isEmpty(AMPMValue)) {
                        // The Html.fromHtml overload that takes a flag exists only from API 24, so
                        // older devices use the one-argument form, which parses like
                        // FROM_HTML_MODE_LEGACY.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txt_time.setText(Html.fromHtml(HoursValue + "<sup><small><small><small>"
                                    + AMPMValue.toUpperCase() + "</small></small></small><sup/>", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            txt_time.setText(Html.fromHtml(HoursValue + "<sup><small><small><small>"
                                    + AMPMValue.toUpperCase() + "</small></small></small><sup/>"));
                        }
                    }
                } else {
                    Date _DayDt = DateUtils.getDateParse("EEE dd MMM yyyy", serverTime);
                    String DayValue = DateUtils.getSimpleDateFormat("d", _DayDt);
                    // The "EEE" pattern makes this the short weekday name, the same word that
                    // begins the input.
                    String MonthValue = DateUtils.getSimpleDateFormat("EEE", _DayDt);
                    if (!TextUtils.isEmpty(DayValue) && !TextUtils.isEmpty(MonthValue)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txt_time.setText(Html.fromHtml(DayValue + "<sup><small><small><small>"
                                    + MonthValue.toUpperCase() + "</small></small></small><sup/>", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            txt_time.setText(Html.fromHtml(DayValue + "<sup><small><small><small>"
                                    + MonthValue.toUpperCase() + "</small></small></small><sup/>"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            TextViewUtils.setText(txt_time, serverTime);
        }
    }

    /**
     * The bar is recoloured only when the summary has a colour code; otherwise it keeps its
     * current drawable. ProgressBar clamps progress to 0..max, so with max 100 a count of 150
     * fills the bar and 25 fills the bottom quarter. A negative count hides the bar with GONE,
     * while the label uses INVISIBLE.
     */
    private void showProgress(ProgressBar progress_bar_doorcount, Summary summaryModel) {
        if (summaryModel != null) {

            if (summaryModel.getDoorOpenCountColorCode() != null) {
                progress_bar_doorcount.setProgressDrawable(createDrawable(summaryModel.getDoorOpenCountColorCode()));
            }
            if (summaryModel.getDoorOpenCount() != null) {

                if (summaryModel.getDoorOpenCount() >= 0) {
                    progress_bar_doorcount.setVisibility(View.VISIBLE);
                    progress_bar_doorcount.setProgress(summaryModel.getDoorOpenCount());
                } else {
                    progress_bar_doorcount.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The fill grows upward from the bottom. The three layers carry the framework ids background,
     * secondaryProgress and progress so ProgressBar can find each one and set its level.
     * Color.parseColor throws IllegalArgumentException on text it cannot read, and nothing here
     * catches it.
     */
    public static Drawable createDrawable(String progressColor) {

        RectShape rect = new RectShape();

        //Background
        ShapeDrawable backgroundDrawable = new ShapeDrawable(rect);
        backgroundDrawable.getPaint().setColor(Color.TRANSPARENT);

        //Progress
        ShapeDrawable progressDrawable = new ShapeDrawable(rect);
        progressDrawable.getPaint().setColor(Color.parseColor(progressColor));

        //Secondary Progress
        ShapeDrawable secondaryProgressDrawable = new ShapeDrawable(rect);
        secondaryProgressDrawable.getPaint().setColor(Color.TRANSPARENT);

        // ClipDrawable shows level/10000 of its content, starting at the bottom edge, and
        // ProgressBar sets that level from progress divided by max.
        ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        ClipDrawable secondaryProgress = new ClipDrawable(secondaryProgressDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);

        Drawable[] layers = new Drawable[3];

        layers[0] = backgroundDrawable;
        layers[1] = secondaryProgress;
        layers[2] = progress;

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        return layerDrawable;
    }

    /**
     * 0 shows the dark red dot and 1 the dark green dot. Null or any other value hides the dot
     * with INVISIBLE, which keeps its space in the row.
     */
    private void showViewColor(ImageView imageView, Integer value) {

        if (imageView != null) {
            if (value == null) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                if (value == 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.rounded_bg_darkred_stroke_white);
                } else if (value == 1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.rounded_bg_darkgreen_stroke_white);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * An inner class, not a static one, so it reads the outer instance's fonts and
     * MaxDoorOpenCount. The bar maximum is set once here, when the row is inflated, not on every
     * bind.
     */
    private class CoolerStatusViewHolder {

        TextView txt_time = null;
        TextView txt_doorcount = null;
        ProgressBar progress_bar_doorcount = null;
        ImageView img_tempstatus = null;
        ImageView img_lightstatus = null;
        ImageView img_planogramstatus = null;
        ImageView img_stockstatus = null;
        ImageView img_puritystatus = null;

        public CoolerStatusViewHolder(View item) {
            txt_time = (TextView) item.findViewById(R.id.txt_time);
            txt_time.setTypeface(medium);

            txt_doorcount = (TextView) item.findViewById(R.id.txt_doorcount);
            txt_doorcount.setTypeface(regular);

            progress_bar_doorcount = (ProgressBar) item.findViewById(R.id.progress_bar_doorcount);
            progress_bar_doorcount.setMax(MaxDoorOpenCount);

            img_tempstatus = (ImageView) item.findViewById(R.id.img_tempstatus);
            img_lightstatus = (ImageView) item.findViewById(R.id.img_lightstatus);
            img_planogramstatus = (ImageView) item.findViewById(R.id.img_planogramstatus);
            img_stockstatus = (ImageView) item.findViewById(R.id.img_stockstatus);
            img_puritystatus = (ImageView) item.findViewById(R.id.img_puritystatus);

        }
    }
}
