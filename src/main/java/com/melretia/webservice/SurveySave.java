/*
 * Builds parts of a survey save request. Each static helper walks a model list, turns each
 * non-null entry into a JSON object, and stores the resulting array under a key of the caller's
 * jsonObject; for each attached image it first moves the file into the app's external private
 * storage, rewrites the model's image URL, then appends a descriptor with key, file name and path
 * to the caller's imageFilesList. The caller owns both containers and the helpers only add to
 * them; the order in which the two are called sets the order of descriptors in imageFilesList.
 */
package com.melretia.webservice;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.melretia.model.LocationImageModel;
import com.melretia.model.OpportunityDetailModel;
import com.melretia.model.SurveyQuestionCategoryModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveySave extends WebConfig {

    /**
     * Log tag for every debug and error line written by these helpers.
     */
    private final static String TAG = SurveySave.class.getName();

    /**
     * Parameter names for the save request; the ImageFile_Key, Name and Path constants are the
     * fields of each image descriptor the helpers build.
     */
    public static final class RQ_KEY {
        // Parameter
        public final static String AUTHTOKEN = "authToken";
        public final static String LOCATIONID = "locationId";
        public static final String SURVEYTYPEID = "surveyTypeId";
        public static final String SURVEYDATETIME = "surveyDateTime";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        /**
         * Key under which setSurveyDetailJsonandFile stores its array.
         */
        public static final String SURVEYDETAIL = "surveyDetail";
        public static final String QRCODECAPTURETIME = "QRCodeCaptureTime";
        public static final String QRCODESEARCH = "QRCodeSearch";
        /**
         * Key under which setOpportunityDetailJsonandFile stores its array.
         */
        public static final String OPPORTUNITYDETAIL = "opportunityDetail";

        public static final String OVERALLFEEDBACK = "overAllFeedback";
        //File
        public static final String IMAGEFILE_LIST = "ImageFile_List";
        public static final String IMAGEFILE_KEY = "ImageFile_Key";
        public static final String IMAGEFILE_NAME = "ImageFile_Name";
        public static final String IMAGEFILE_PATH = "ImageFile_Path";
    }

    public static final class RQ_VALUE {

        public final static String HAPPY = "3205";
        public final static String NEUTRAL = "3206";
        public final static String SAD = "3207";

        /**
         * Same values as SurveyQuestion.RQ_VALUE; keep the two in step.
         */
        public static final String SURVEYTYPEID_FEEDBACK_SURVEY     = "4195";
        public static final String SURVEYTYPEID_PROSPECT            = "4196";

    }

    /**
     * jsonObject must be non-null, while imageFilesList is touched only when a question has an
     * image. A null feedback model or category list still stores an empty array; null categories,
     * question lists and questions are skipped.
     */
    public static final void setSurveyDetailJsonandFile(Context mContext, JSONObject jsonObject, JSONArray imageFilesList, SurveyQuestionFeedbackModel surveyQuestionFeedback) {

        try {
            final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
            String SURVEYQUESTIONID = "SurveyQuestionId";
            String RESPONSE = "Response";
            String TEXT = "Text";
            String PHOTO = "Photo";
            String SURVEYQUESTIONMODIFIEDON = "surveyQuestionModifiedOn";
            String SURVEYTYPEMODIFIEDON = "surveyTypeModifiedOn";
            // Image key pattern; its single %s takes a 1-based question position.
            String QUESTION_FORMAT  = "Question_%s_1";

            JSONArray surveyDetailJson = new JSONArray();

            // Counts every non-null question across all categories, not only those with images, so
            // an image key tells the question's position: with two questions in the first
            // category, an image on the first question of the second category gets ImageIndex 2
            // and the key Question_3_1.
            int ImageIndex = 0;
            if(surveyQuestionFeedback!=null && surveyQuestionFeedback.getSurveyQuestionCategoryModel()!=null){

                for (int x = 0; x < surveyQuestionFeedback.getSurveyQuestionCategoryModel().size(); x++) {

                    SurveyQuestionCategoryModel surveyQuestionCategory = surveyQuestionFeedback.getSurveyQuestionCategoryModel().get(x);
                    if(surveyQuestionCategory != null) {

                        List<SurveyQuestionModel> surveyQuestionList = surveyQuestionCategory.getSurveyQuestion();
                        if(surveyQuestionList != null) {

                            for (int y = 0; y < surveyQuestionList.size(); y++) {

                                SurveyQuestionModel surveyQuestionModel = surveyQuestionList.get(y);
                                if (surveyQuestionModel != null) {

                                    JSONObject surveyJson = new JSONObject();
                                    surveyJson.put(SURVEYQUESTIONID, surveyQuestionModel.getSurveyQuestionId());
                                    // Response and Text carry the same value, passed through
                                    // getNotNullText rather than put raw.
                                    surveyJson.put(RESPONSE, TextViewUtils.getNotNullText(surveyQuestionModel.getResponse()));
                                    surveyJson.put(TEXT, TextViewUtils.getNotNullText(surveyQuestionModel.getResponse()));
                                    // Matches whether a descriptor is appended below for this
                                    // question.
                                    surveyJson.put(PHOTO, (surveyQuestionModel.getLocationImageModel() !=null) );
                                    surveyJson.put(SURVEYQUESTIONMODIFIEDON, TextViewUtils.getNotNullText(surveyQuestionModel.getSurveyQuestionModifiedOn()));
                                    surveyJson.put(SURVEYTYPEMODIFIEDON, TextViewUtils.getNotNullText(surveyQuestionModel.getSurveyTypeModifiedOn()));
                                    // The question object is added before the file steps; the
                                    // array itself reaches jsonObject only after the whole loop.
                                    surveyDetailJson.put(surveyJson);

                                    // Photo From LocationImage
                                    LocationImageModel questionImage = surveyQuestionModel.getLocationImageModel();
                                    if (questionImage != null) {

                                        JSONObject imageFileJson = new JSONObject();
                                        imageFileJson.put(SurveySave.RQ_KEY.IMAGEFILE_KEY, String.format(QUESTION_FORMAT, (ImageIndex + 1)));
                                        // String concatenation writes a null filename as the text
                                        // null.
                                        imageFileJson.put(SurveySave.RQ_KEY.IMAGEFILE_NAME, ""+questionImage.getFilename());
                                        // Target path built from the context and the filename.
                                        String newFileLocation = CommonUtils.getExternalStoragePrivateFilePath(mContext, questionImage.getFilename());
                                        // The equality test runs first, so an image already at its
                                        // target is neither copied nor deleted; the old file is
                                        // removed and the URL rewritten only when the copy reports
                                        // success, and on failure the descriptor keeps the old
                                        // path.
                                        if (!newFileLocation.equals(questionImage.getLocationImageUrl()) && CommonUtils.copyFileUsingStream(new File(questionImage.getLocationImageUrl()), new File(newFileLocation))) {
                                            String OldImagePath = questionImage.getLocationImageUrl();
                                            if (OldImagePath != null) {
                                                File OldImageFile = new File(OldImagePath);
                                                if (OldImageFile != null && OldImageFile.exists()) {
                                                    // The delete result is only logged; the URL moves to
                                                    // the new file whatever it is.
                                                    boolean isDeleted = OldImageFile.delete();
                                                    MyBugfender.Log.d(TAG, "SurveyDetail ImageFile Cache isDeleted : "+isDeleted);
                                                }
                                            }
                                            // Updating the model makes a later call on the same
                                            // model see equal paths and skip the copy.
                                            questionImage.setLocationImageUrl(newFileLocation);
                                        }
                                        // Read after the possible update, so the path is the new
                                        // location when the copy succeeded.
                                        imageFileJson.put(SurveySave.RQ_KEY.IMAGEFILE_PATH, ""+questionImage.getLocationImageUrl());
                                        imageFilesList.put(imageFileJson);
                                    }
                                    // Sits outside the image check, which keeps the numbering tied
                                    // to question position as traced above.
                                    ImageIndex++;
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when no exception occurred; otherwise jsonObject gets no surveyDetail
            // entry while descriptors added earlier stay in imageFilesList.
            MyBugfender.Log.d(TAG, "SurveyDetail Json : "+surveyDetailJson.toString());
            jsonObject.put(RQ_KEY.SURVEYDETAIL, surveyDetailJson);

        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller gets no signal of failure.
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Same pattern for opportunities: one object per non-null entry with type id, sub type id and
     * note, plus a descriptor for each non-null image in its list; a null or empty list stores an
     * empty array under opportunityDetail.
     */
    public static final void setOpportunityDetailJsonandFile(Context mContext, JSONObject jsonObject, JSONArray imageFilesList, List<OpportunityDetailModel> opportunityDetailList) {

        try {
            final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
            String OPPORTUNITYTYPEID = "OpportunityTypeId";
            String SUBOPPORTUNITYTYPEID = "SubOpportunityTypeId";
            String NOTE = "Note";
            // Image key pattern taking the 1-based opportunity index and the 1-based image index.
            String FILE_FORMAT  = "File_%s_%s";

            JSONArray opportunityDetailJson = new JSONArray();

            if(opportunityDetailList!=null && opportunityDetailList.size()>0) {

                for (int x = 0; x < opportunityDetailList.size(); x++) {

                    OpportunityDetailModel opportunityDetailModel = opportunityDetailList.get(x);
                    if(opportunityDetailModel != null) {

                        JSONObject opportunityJson = new JSONObject();
                        opportunityJson.put(OPPORTUNITYTYPEID, opportunityDetailModel.getOpportunityTypeId());
                        opportunityJson.put(SUBOPPORTUNITYTYPEID, opportunityDetailModel.getSubOpportunityTypeId());
                        opportunityJson.put(NOTE, TextViewUtils.getNotNullText(opportunityDetailModel.getNote()));
                        opportunityDetailJson.put(opportunityJson);

                        List<LocationImageModel> locationImageList = opportunityDetailModel.getLocationImages();
                        if(locationImageList!= null){

                            for (int y = 0; y < locationImageList.size(); y++) {
                                LocationImageModel questionImage = locationImageList.get(y);
                                if (questionImage != null) {

                                    JSONObject imageFileJson = new JSONObject();
                                    // x and y are list positions that include skipped null
                                    // entries, so the third image of the second opportunity gets
                                    // File_2_3 even when the first opportunity was null.
                                    imageFileJson.put(SurveySave.RQ_KEY.IMAGEFILE_KEY, String.format(FILE_FORMAT, (x + 1), (y+1)));
                                    imageFileJson.put(SurveySave.RQ_KEY.IMAGEFILE_NAME, ""+questionImage.getFilename());
                                    String newFileLocation = CommonUtils.getExternalStoragePrivateFilePath(mContext, questionImage.getFilename());
                                    // Same move rule as in the survey helper above.
                                    if (!newFileLocation.equals(questionImage.getLocationImageUrl()) && CommonUtils.copyFileUsingStream(new File(questionImage.getLocationImageUrl()), new File(newFileLocation))) {
                                        String OldImagePath = questionImage.getLocationImageUrl();
                                        if (OldImagePath != null) {
                                            File OldImageFile = new File(OldImagePath);
                                            if (OldImageFile != null && OldImageFile.exists()) {
                                                boolean isDeleted = OldImageFile.delete();
                                                MyBugfender.Log.d(TAG, "Survey OpportunityDetail ImageFile Cache isDeleted : "+isDeleted);
                                            }
                                        }
                                        questionImage.setLocationImageUrl(newFileLocation);
                                    }
                                    imageFileJson.put(SurveySave.RQ_KEY.IMAGEFILE_PATH, ""+questionImage.getLocationImageUrl());
                                    imageFilesList.put(imageFileJson);
                                }
                            }
                        }
                    }
                }
            }
            MyBugfender.Log.d(TAG, "OpportunityDetail Json : "+opportunityDetailJson.toString());
            // As above, an exception before this line leaves jsonObject without the array while
            // earlier descriptors remain in imageFilesList.
            jsonObject.put(RQ_KEY.OPPORTUNITYDETAIL, opportunityDetailJson);
        } catch (Exception e) {
            // Failures here go to the stack trace rather than to MyBugfender.Log as in the survey
            // helper, and are not rethrown.
            e.printStackTrace();
        }
    }

}
