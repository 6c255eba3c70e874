/*
 * Lets a user report an issue by choosing a type and a sub type, writing a required note and
 * attaching photos, then returns the result to the calling screen. onCreate sorts the type entries
 * from the launching intent by id and groups them so that each distinct type carries its sub
 * types. The type and sub type dialogs read that grouped list and write the chosen ids and names
 * into one shared detail model. Each photo, from the camera or the gallery, passes through a crop
 * step with a text overlay before it is added to that model and drawn in a horizontal strip. The
 * report button validates the form and returns the model with RESULT_OK, while the back arrow
 * returns RESULT_CANCELED.
 */
package com.melretia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.model.LocationImageModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.OpportunityTypeModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.viewgenerator.LocationImageRowView;
import com.prinerex.FontUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;

/**
 * Serves as the click listener for every tappable view in the main layout, so onClick dispatches
 * on the view id.
 */
public class IssueActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = IssueActivity.class.getName();
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    /* SharedPref */
    private SharedPreferences mSharedPreferences_Private=null;

    private BlankValidator blankValidator=null;
    private Typeface medium=null,regular=null;

    /**
     * Read from the intent extras and appended as a last line to the photo overlay text; when it
     * is empty the overlay has only the title and the time.
     */
    private String LocationName;

    private TextView txt_type = null;
    private TextView txt_subtype = null;
    private TextInputLayout til_note = null;
    private EditText edt_note = null;
    private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;
    private LinearLayout llay_addmoreimage_parentcontainer = null;
    private LinearLayout llay_addmoreimage_container = null;

    private SurveyQuestionFeedbackModel surveyQuestionFeedbackModel = null;
    /**
     * Holds one entry per distinct type id, in ascending id order, and each entry holds its sub
     * types; it is filled once in onCreate and then only read by the dialogs.
     */
    private List<OpportunityTypeModel> opportunityTypeModelList = new ArrayList<OpportunityTypeModel>();
    /**
     * Accumulates everything the user chooses: type, sub type, images, note and image count; this
     * same object is what the report button sends back to the caller.
     */
    private OpportunityDetailModel opportunityDetailModel = new OpportunityDetailModel();

    public static final String KEY_LOCATIONNAME = "key_locationname";
    public static final String KEY_SURVEYQUESTION_FEEDBACK_MODEL = "key_surveyquestion_feedback_model";
    public static final String KEY_OPPORTUNITYDETAIL_MODEL = "key_opportunitydetail_model";
    public static final int REQUEST_ISSUE = 8001;

    /**
     * Index of the checked row in each dialog, or -1 for no selection. The values persist between
     * dialog openings, and confirming a new type resets the sub type index to -1.
     */
    private int alertitem_type_position = -1, alertitem_subtype_position = -1;
    /**
     * Sub type list of the currently chosen type, kept in a field so that the sub type dialog's OK
     * callback can index into the same list that built the dialog rows.
     */
    private List<OpportunityTypeModel> temp_opportunitySubTypeModel = null;

    public static final String IMAGE_PREFIX = "IMG_", IMAGE_EXTENSION = ".jpg";
    /**
     * Written by getUniqueImageName and read later by setLocationImageModel, so both fields
     * describe the most recently generated file name and resolved file path.
     */
    private String filePath = null, filename = null;
    /**
     * Output target handed to the camera; onActivityResult reads it back because the camera result
     * carries no data URI of its own.
     */
    private Uri fileUri;

    /**
     * The view that opened the picker dialog; setPreviewMedia checks its id after the crop result
     * arrives, once the dialog is long gone.
     */
    private View anchorview_selected = null;
    /**
     * Kept in a field so the gallery, camera and cancel listeners inside the picker layout can
     * dismiss the dialog that contains them.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);
        /* SharedPref */
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        blankValidator=new BlankValidator(this);
        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(this);

        TextView txt_issue_title = (TextView) findViewById(R.id.txt_issue_title);
        txt_issue_title.setTypeface(medium);

        txt_type = (TextView) findViewById(R.id.txt_type);
        txt_type.setTypeface(medium);
        txt_type.setOnClickListener(this);

        txt_subtype = (TextView) findViewById(R.id.txt_subtype);
        txt_subtype.setTypeface(medium);
        txt_subtype.setOnClickListener(this);

        til_note = (TextInputLayout) findViewById(R.id.til_note);
        til_note.setTypeface(regular);
        edt_note = (EditText) findViewById(R.id.edt_note);
        edt_note.setTypeface(regular);

        TextView txt_take_some_photos = (TextView) findViewById(R.id.txt_take_some_photos);
        txt_take_some_photos.setTypeface(medium);

        ImageView img_addmoreimage = (ImageView) findViewById(R.id.img_addmoreimage);
        img_addmoreimage.setOnClickListener(this);

        hsview_addmoreimage_parentcontainer = (HorizontalScrollView) findViewById(R.id.hsview_addmoreimage_parentcontainer);
        llay_addmoreimage_parentcontainer = (LinearLayout) findViewById(R.id.llay_addmoreimage_parentcontainer);
        llay_addmoreimage_parentcontainer.setOnClickListener(this);
        llay_addmoreimage_container = (LinearLayout) findViewById(R.id.llay_addmoreimage_container);
        LinearLayout llay_addmoreimage = (LinearLayout)  findViewById(R.id.llay_addmoreimage);
        llay_addmoreimage.setOnClickListener(this);

        TextView txt_report = (TextView) findViewById(R.id.txt_report);
        txt_report.setTypeface(medium);
        txt_report.setOnClickListener(this);

        // All extras are optional; without them the type list stays empty and the type dialog
        // shows the not-available toast.
        if(getIntent()!=null && getIntent().getExtras()!=null ){
            LocationName = getIntent().getExtras().getString(KEY_LOCATIONNAME);
            surveyQuestionFeedbackModel = (SurveyQuestionFeedbackModel ) getIntent().getExtras().getSerializable(KEY_SURVEYQUESTION_FEEDBACK_MODEL);
            if(surveyQuestionFeedbackModel!=null && surveyQuestionFeedbackModel.getOpportunityTypeModel()!=null ){
                // Sorting first is what lets the grouping loop below rely on equal type ids being
                // adjacent.
                Collections.sort(surveyQuestionFeedbackModel.getOpportunityTypeModel(), new Comparator<OpportunityTypeModel>() {
                    public int compare(OpportunityTypeModel obj1, OpportunityTypeModel obj2) {
                        // Null entries and entries with a null id sort before all others; for
                        // example, ids [3, null, 1] come out as [null, 1, 3].
                        Integer id1 = obj1 == null ? null : obj1.getTypeId();
                        Integer id2 = obj2 == null ? null : obj2.getTypeId();
                        if(id1 == null || id2 == null){
                            return id1 == null ? (id2 == null ? 0 : -1) : 1;
                        }
                        if(obj1.getTypeId() < obj2.getTypeId()){
                            return -1;
                        } else if(obj1.getTypeId() > obj2.getTypeId()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Group the sorted entries by type id; each group's first entry collects its sub types
                Integer Type = -1;
                OpportunityTypeModel tempOpportunityTypeModel = null;
                for(int opportunityTypeModelIndex = -1, i=0 ; i<surveyQuestionFeedbackModel.getOpportunityTypeModel().size(); i++){
                    OpportunityTypeModel opportunityTypeModel = surveyQuestionFeedbackModel.getOpportunityTypeModel().get(i);
                    // Entries without an id are skipped here, so the nulls that the comparator
                    // placed first never reach the list.
                    if(opportunityTypeModel!=null && opportunityTypeModel.getTypeId()!=null){
                        if(Type.compareTo(opportunityTypeModel.getTypeId()) == 0){
                            tempOpportunityTypeModel.setOpportunitySubTypeModel(opportunityTypeModel);
                            // Writes the group head back at its own index; the object is unchanged
                            // apart from the sub type just added to it.
                            opportunityTypeModelList.set(opportunityTypeModelIndex,tempOpportunityTypeModel);
                        }else{
                            Type = opportunityTypeModel.getTypeId();
                            tempOpportunityTypeModel = opportunityTypeModel;
                            tempOpportunityTypeModel.setOpportunitySubTypeModel(opportunityTypeModel);
                            opportunityTypeModelList.add( ++opportunityTypeModelIndex,tempOpportunityTypeModel);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any action, so dialogs and toasts are not covered by
        // it.
        CommonUtils.hideSoftKeyboard(v);
        if(v.getId()==R.id.img_back_arrow){
            Intent intent=new Intent();
            // An empty intent is returned with the cancel result so the caller still receives a
            // non-null data intent.
            setResult(RESULT_CANCELED, intent);
            finish();
        }else if(v.getId()==R.id.txt_type){
            showTypeDialog();
        }else if(v.getId()==R.id.txt_subtype){
            // The type label still shows its placeholder text when no type has been confirmed, so
            // that text comparison serves as the "nothing chosen" test.
            if(txt_type.getText().equals(getString(R.string.issue_type))){
                CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_validation_message), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER, getResources().getDimension(R.dimen.yOffset));
                txt_type.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            }else{
                showSubTypeDialog();
            }
        }else if(v.getId() == R.id.img_addmoreimage){
            // All three image views open the same picker; the view passed in becomes the anchor
            // that setPreviewMedia checks later.
            Image_Picker_Dialog(v,false);
        }else if(v.getId() == R.id.llay_addmoreimage_parentcontainer){
            Image_Picker_Dialog(v,false);
        }else if(v.getId() == R.id.llay_addmoreimage){
            Image_Picker_Dialog(v,false);
        }else if(v.getId()==R.id.txt_report){
            MyBugfender.Log.d(TAG, "Report");
            // The note and image count are copied into the model only at this point, so earlier
            // edits to the note field are not reflected in the model until the report is sent.
            if(checkValidation()){
                opportunityDetailModel.setNote(edt_note.getText().toString());
                opportunityDetailModel.setImageCount(opportunityDetailModel.getLocationImages().size());
                Intent intent= new Intent();
                intent.putExtra(KEY_OPPORTUNITYDETAIL_MODEL, opportunityDetailModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Checks type, then sub type, then note, and stops at the first failure, so only one toast and
     * one shake animation appear per attempt.
     */
    private boolean checkValidation() {
        boolean validated = true;
        if(validated && txt_type.getText().equals(getString(R.string.issue_type))){
            CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_validation_message), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER, getResources().getDimension(R.dimen.yOffset));
            txt_type.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            validated = false;
        }
        if(validated && txt_subtype.getText().equals(getString(R.string.issue_subtype))){
            CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_subtype_validation_message), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER, getResources().getDimension(R.dimen.yOffset));
            txt_subtype.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            validated = false;
        }
        // BlankValidator is given the note field and true; a failure here shakes the surrounding
        // input layout instead of showing a toast from this method.
        if(validated && !blankValidator.IsValid(edt_note, true)){
            til_note.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            validated = false;
        }
        return validated;
    }

    /**
     * Builds the row labels from the grouped type list, preselects the row whose id matches the
     * type already in the model, and applies the choice only when OK is pressed.
     */
    private void showTypeDialog() {
        if(opportunityTypeModelList!=null){
            if(opportunityTypeModelList.size()>0){
                final String[] type=new String[opportunityTypeModelList.size()];
                for(int i=0;i<opportunityTypeModelList.size();i++){
                    OpportunityTypeModel temp_opportunityTypeModel = opportunityTypeModelList.get(i);
                    if(temp_opportunityTypeModel!=null){
                        if(temp_opportunityTypeModel.getTypeId()==opportunityDetailModel.getOpportunityTypeId()){
                            alertitem_type_position = i;
                        }
                        if(!TextUtils.isEmpty(temp_opportunityTypeModel.getType())){
                            type[i] = temp_opportunityTypeModel.getType();
                        }else{
                            // A type with an empty name still gets a row, labelled "Type" plus its
                            // index, such as "Type2", so row positions stay aligned with list
                            // positions.
                            type[i] = "Type"+i;
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.issue_type);
                builder.setSingleChoiceItems(type,alertitem_type_position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only records the position; nothing changes in the model until OK
                        // is pressed, and Cancel leaves everything as it was.
                        alertitem_type_position = which;
                    }
                });
                builder.setPositiveButton(R.string.alert_OK,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Guards against pressing OK with no row checked (position -1) or with a
                        // stale position beyond the current row count.
                        if(type.length>0 && type.length>alertitem_type_position && alertitem_type_position >=0 ){
                            opportunityDetailModel.setOpportunityTypeId(opportunityTypeModelList.get(alertitem_type_position).getTypeId());
                            opportunityDetailModel.setOpportunityType(opportunityTypeModelList.get(alertitem_type_position).getType());
                            // A new type clears the sub type id, name, selected index and label,
                            // because the old sub type belongs to the previous type's list.
                            opportunityDetailModel.setSubOpportunityTypeId(0);
                            opportunityDetailModel.setSubOpportunityType("");
                            alertitem_subtype_position = -1;
                            TextViewUtils.setText((TextView) txt_type, type[alertitem_type_position]);
                            TextViewUtils.setText((TextView) txt_subtype, getString(R.string.issue_subtype));
                        }
                    }
                });
                builder.setNegativeButton(R.string.alert_Cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {}
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                // Touches outside the dialog do not close it, so it is closed only through OK or
                // Cancel.
                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.show();
            }else{
                CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_notavailable_message), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER, getResources().getDimension(R.dimen.yOffset));
            }
        }else{
            CommonUtils.ShowToast(getApplicationContext(), getString(R.string.issue_type_notavailable_message), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Finds the grouped entry whose id matches the type stored in the model, then lists that
     * entry's sub types; if the list is empty nothing is shown.
     */
    private void showSubTypeDialog() {
        if(opportunityTypeModelList!=null && opportunityTypeModelList.size()>0){
            OpportunityTypeModel temp_opportunityTypeModel = null;
            for(int i=0;i<opportunityTypeModelList.size();i++){
                temp_opportunityTypeModel = opportunityTypeModelList.get(i);
                 if(temp_opportunityTypeModel!=null && temp_opportunityTypeModel.getTypeId()==opportunityDetailModel.getOpportunityTypeId()){
                     temp_opportunitySubTypeModel = temp_opportunityTypeModel.getOpportunitySubTypeModel();
                     break;
                 }
            }
            if(temp_opportunitySubTypeModel!=null && temp_opportunitySubTypeModel.size()>0){
                final String[] subtype=new String[temp_opportunitySubTypeModel.size()];
                for(int i=0;i<temp_opportunitySubTypeModel.size();i++){
                    temp_opportunityTypeModel = temp_opportunitySubTypeModel.get(i);
                    if(temp_opportunityTypeModel!=null){
                        // Preselects the row whose sub type id matches the stored one; after a
                        // type change the stored id is 0, so a row is preselected only if one of
                        // them has id 0.
                        if(temp_opportunityTypeModel.getSubTypeId()==opportunityDetailModel.getSubOpportunityTypeId()){
                            alertitem_subtype_position = i;
                        }
                        if(!TextUtils.isEmpty(temp_opportunityTypeModel.getSubType())){
                            subtype[i] = temp_opportunityTypeModel.getSubType();
                        }else{
                            // An empty sub type name falls back to "SubType" plus its index,
                            // keeping each row aligned with its list position.
                            subtype[i] = "SubType"+i;
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.issue_subtype);
                builder.setSingleChoiceItems(subtype,alertitem_subtype_position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertitem_subtype_position = which;
                    }
                });
                builder.setPositiveButton(R.string.alert_OK,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if(subtype.length>0 && subtype.length>alertitem_subtype_position && alertitem_subtype_position >=0 ){
                            // Reads from the temp_opportunitySubTypeModel field, which still holds
                            // the list that built these rows when this callback runs.
                            opportunityDetailModel.setSubOpportunityTypeId(temp_opportunitySubTypeModel.get(alertitem_subtype_position).getSubTypeId());
                            opportunityDetailModel.setSubOpportunityType(temp_opportunitySubTypeModel.get(alertitem_subtype_position).getSubType());
                            TextViewUtils.setText((TextView) txt_subtype, subtype[alertitem_subtype_position]);
                        }
                    }
                });
                builder.setNegativeButton(R.string.alert_Cancel,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {}
                });
                AlertDialog alertdialog = builder.create();
                alertdialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.show();
            }
        }
    }

    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    /**
     * Opens a custom dialog with gallery, camera and cancel options; the dialog is stored in
     * alertDialog before the listeners can fire, so each listener can dismiss it.
     */
    private void Image_Picker_Dialog(View anchorview,boolean isRemove_Image){
        anchorview_selected = anchorview;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_gallery_camera_layout,null);

        TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
        txt_title.setTypeface(medium);

        TextView txt_gallery = (TextView) view.findViewById(R.id.txt_gallery);
        txt_gallery.setTypeface(regular);
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    // The dialog is dismissed before the picker starts, so returning from the
                    // gallery or camera does not bring it back.
                    OpenGallery();
                }
            }
        });
        TextView txt_camera = (TextView) view.findViewById(R.id.txt_camera);
        txt_camera.setTypeface(regular);
        txt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setTypeface(regular);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog!=null){
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Request code 9163 marks the gallery pick; onActivityResult matches on this same number.
     */
    private void OpenGallery() {
        try {
            Intent gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            gallery_Intent.setType("image/*");
            startActivityForResult(gallery_Intent, 9163);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        }catch (Exception e){
            // If no activity can handle the intent, the exception is caught and the user sees a
            // gallery-not-available toast.
            e.printStackTrace();
            CommonUtils.ShowToast(IssueActivity.this,getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Request code 9164 marks the camera capture; the image is written to a new file in the
     * external cache directory rather than returned in the result intent.
     */
    private void OpenCamera() {
        try {
            fileUri = getCropedFileDestination(this,IMAGE_PREFIX,IMAGE_EXTENSION);
            Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(Camera_Intent, 9164);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.ShowToast(IssueActivity.this,getString(R.string.camera_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() +" onActivityResult requestCode = " + requestCode + " resultCode = "+ resultCode);
        MyBugfender.Log.d(TAG,"onActivityResult requestCode = " + requestCode + " resultCode = "+ resultCode);
        if (requestCode == 9163 && resultCode == RESULT_OK) {
            if(result!=null){
                // A gallery result carries the chosen image as its data URI; a null intent is
                // ignored.
                beginCrop(result.getData());
            }
        } else if (requestCode == 9164 && resultCode == RESULT_OK) {
            // The camera result uses the URI saved in fileUri because the image was written to
            // that file.
            beginCrop(fileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    /**
     * Builds the prefix, then a date-time stamp in yyyyMMdd_HHmmss form (15 characters), then the
     * extension, for example "IMG_" plus the stamp plus ".jpg". It also stores the name in the
     * filename field.
     */
    private String getUniqueImageName(String prefix, String extension) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        filename = prefix+timeStamp + extension;
        return filename;
    }

    /**
     * Each call creates a new name and so overwrites filename; beginCrop calls this again, so
     * filename ends up naming the crop output, not the camera file.
     */
    private Uri getCropedFileDestination(Context context, String prefix, String extension) {
        return Uri.fromFile(new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
    }

    private void beginCrop(Uri source) {
        // The overlay holds the issue title, then the current time as "MMM dd yyyy hh:mm a" on a
        // new line, then the location name on a further line when one is known.
        String OverlayText = String.format(getString(R.string.issue_title) + " \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a",new Date()));
        if(!TextUtils.isEmpty(LocationName)){
            OverlayText = OverlayText + " \n" + LocationName;
        }
        // Requests a 10:10 aspect ratio, at most 720 by 720 pixels, quality 90 and the overlay
        // text, with cropping itself turned off, writing to a new cache file.
        Crop.of(source, getCropedFileDestination(this,IMAGE_PREFIX,IMAGE_EXTENSION)).withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y).withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT).withImageQuality(CROP_DETAIL.QUALITY).withOverlayText(OverlayText).withIsCropEnable(false).start(this);
    }

    /**
     * On success the crop output URI is shown in the preview strip; on a crop error the error
     * message is shown in a toast; any other result code, such as a cancel, is ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            if(result!=null){
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(IssueActivity.this, Crop.getError(result).getMessage(), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Resolves the URI to a file path through UriFileUtils; if the path is empty or no anchor was
     * recorded, the image is dropped.
     */
    private void setPreviewMedia(Uri contentUri) {
        filePath = new UriFileUtils(this, contentUri).getFilePath();
        if(!TextUtils.isEmpty(filePath) && getAnchorview_Selected()!=null){
            // All three anchor ids lead to the same call, so any image view that opened the picker
            // adds the image to the same strip.
            if(getAnchorview_Selected().getId()== R.id.img_addmoreimage){
                setLocationImageModel();
            }else if(getAnchorview_Selected().getId() == R.id.llay_addmoreimage_parentcontainer){
                setLocationImageModel();
            }else if(getAnchorview_Selected().getId() == R.id.llay_addmoreimage){
                setLocationImageModel();
            }
        }
    }

    /**
     * Builds an image record from the latest generated name and resolved path, with the same name
     * used for both the display name and the stored name, then redraws the strip from the model's
     * image list.
     */
    private void setLocationImageModel(){
        LocationImageModel locationImageModel = new LocationImageModel();
        locationImageModel.setFileExt(IMAGE_EXTENSION);
        locationImageModel.setFilename(filename);
        locationImageModel.setLocationImageUrl(filePath);
        locationImageModel.setStoredFilename(filename);
        opportunityDetailModel.setLocationImages(locationImageModel);
        setLocationImageListing(opportunityDetailModel.getLocationImages());
    }

    /**
     * Rebuilds the strip from scratch on each call: it removes all rows, then inflates one row per
     * image in list order through a single LocationImageRowView.
     */
    private void setLocationImageListing(List<LocationImageModel> locationImageModelList) {
        if(llay_addmoreimage_container!=null){
            llay_addmoreimage_container.removeAllViews();
            if(locationImageModelList!=null){
                if(locationImageModelList.size()>0){
                    LocationImageRowView locationImageRowView = new LocationImageRowView(this, false, true);
                    LayoutInflater layoutInflater = LayoutInflater.from(this);
                    View viewRow = null;
                    for(int i = 0; i< locationImageModelList.size(); i++){
                        viewRow = locationImageRowView.getView(layoutInflater, null, llay_addmoreimage_container, locationImageModelList, i);
                        // A null row is skipped, so the strip can have fewer views than the list
                        // has images.
                        if(viewRow!=null){
                            llay_addmoreimage_container.addView(viewRow);
                        }
                    }
                }

                // Scroll the image strip once the new rows have been laid out
                llay_addmoreimage_parentcontainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on first use, so the scroll runs once for
                        // each rebuild rather than on every later layout pass.
                        llay_addmoreimage_parentcontainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Scrolling by the negative full width moves the strip back to its left
                        // edge, where row 0 sits.
                        hsview_addmoreimage_parentcontainer.scrollBy(-llay_addmoreimage_parentcontainer.getWidth(),0);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Crop settings read by beginCrop: equal aspect values request a square, capped at 720 pixels
     * on each side, at quality 90.
     */
    public static final class CROP_DETAIL {
        public static final int MAX_HEIGHT = 720;
        public static final int MAX_WIDTH = 720;
        public static final int ASPECT_Y = 10;
        public static final int ASPECT_X = 10;
        public static final int QUALITY = 90;
    }
}
