/*
 * Uploads the survey feedback records stored locally for the logged-in user to the survey/save
 * endpoint, one multipart request per record, on the IntentService worker thread. onHandleIntent
 * calls feedbackUpload only when the intent carries the feedback flag and canStop is false.
 * feedbackUpload loads the user's rows, builds each request with getFeedbackMultipartBody, posts
 * it, and on a successful reply deletes the row and the image files it sent. The image paths
 * travel from the builder to the delete step through the shared imageFileLocation list, which is
 * cleared before each record. canStop is checked again before every record, so a logout or
 * onDestroy halts the loop between uploads.
 */
package com.melretia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import com.melretia.database.model.FeedbackDataModel;
import com.melretia.model.SurveySaveModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.CountingRequestBody;
import com.melretia.utility.LogoutUtils;
import com.melretia.webservice.SurveySave;
import com.melretia.webservice.WebConfig;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUploadService extends IntentService
{
    private static final String TAG = DataUploadService.class.getName();
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Reset in onCreate and set in onDestroy. canStop reads it so the upload loop ends between
     * records once the service is being torn down.
     */
    private boolean stopService = false;
    /**
     * Holds the paths of the images attached to the record now being uploaded.
     * getFeedbackMultipartBody fills it and a successful post reads it. Sharing one list works
     * because IntentService handles one intent at a time on a single worker thread.
     */
    private ArrayList<String> imageFileLocation = new ArrayList<>();

    /**
     * Boolean extra. The upload runs only when it is true, and it defaults to false.
     */
    public static final String EXTRA_FEEDBACKUPLOAD_ENABLE = "extra_FeedbackUpload_Enable";

    public DataUploadService()
    {
        super(DataUploadService.class.getName());
        // If the process dies before onHandleIntent returns, the system restarts the service and
        // redelivers the last intent, so a pending upload is tried again.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        MyBugfender.Log.e(TAG, "DataUploadService onCreate!");
        stopService = false;
        // Opened here so canStop and the upload methods can read the login state, user name, auth
        // token and server index.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent newintent)
    {
        MyBugfender.Log.e(TAG, "DataUploadService Started!");

        try
        {
            // With no logged-in user there is nothing to send, so the service stops at once.
            if (canStop())
            {
                stopSelf();
            }
            else
            {
                // An intent without the flag does nothing beyond the start log line.
                if (newintent.getBooleanExtra(EXTRA_FEEDBACKUPLOAD_ENABLE, false))
                {
                    feedbackUpload();
                }
            }
        } catch (Exception e)
        {
            // Errors are logged and swallowed, so the service moves on to the next queued intent.
            MyBugfender.Log.e(TAG, e);
        }
    }

    private void feedbackUpload()
    {
        try
        {
            String UserName = mSharedPreferences_Private.getString("sp_username", "");
            String whereClause = "UserId = ?";
            String whereArgs[] = {UserName};

            // Only rows whose UserId matches the saved user name are fetched, so another account's
            // records stay queued.
            List<FeedbackDataModel> feedbackDataModelList = new FeedbackDataModel().list(getApplicationContext(), 0, whereClause, whereArgs);
            if (feedbackDataModelList != null)
            {
                SurveySaveModel surveySaveModel;
                MultipartBody multipartBody;
                String WebServiceUrl;
                String WebServiceModule_NAME = "survey/save";
                String webServiceResponse;
                MyBugfender.Log.w(TAG, "FeedbackDataModel " + feedbackDataModelList.size());
                for (FeedbackDataModel feedbackDataModel : feedbackDataModelList)
                {
                    // Checked before each record rather than once. A logout or service teardown
                    // therefore stops the loop before a new request starts, while a post already
                    // in flight still finishes.
                    if (canStop())
                    {
                        stopSelf();
                        break;
                    }

                    surveySaveModel = null;
                    if (feedbackDataModel != null)
                    {
                        if (imageFileLocation != null)
                        {
                            // Cleared first so the list holds only this record's images. Otherwise
                            // a later success would also delete files that belong to an earlier
                            // failed record.
                            imageFileLocation.clear();
                        }
                        multipartBody = getFeedbackMultipartBody(feedbackDataModel.getJSONResponse());
                        // A null body means the stored JSON was empty or could not be read. The
                        // record is skipped and stays in the database for a later run.
                        if (multipartBody != null)
                        {
                            RequestBody countingBody = new CountingRequestBody(multipartBody, new CountingRequestBody.Listener() {
                                @Override
                                public void onRequestProgress(long bytesWritten, long contentLength)
                                {
                                    float percentage = 0;
                                    try
                                    {
                                        // Example: 512 of 2048 bytes gives 100 * 512 / 2048 = 25,
                                        // logged as 25.
                                        percentage = (100f * bytesWritten / contentLength);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    MyBugfender.Log.w(TAG, "Percentage : " + (int)percentage);
                                }
                            });
                            // The stored prefix index, defaulting to 0, selects the server address
                            // that the endpoint is appended to.
                            WebServiceUrl = SurveySave.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), WebServiceModule_NAME);
                            webServiceResponse = new CommonUtils().OKHTTP_PostConnection(WebServiceUrl, countingBody);
                            // An empty reply leaves the record in place, to be retried on a later
                            // run.
                            if (!TextUtils.isEmpty(webServiceResponse))
                            {
                                try
                                {
                                    // A no-permission reply becomes a failed result carrying a
                                    // token message, so it takes the failure path, where
                                    // isTokenInvaildCheck decides whether to log out.
                                    if (!WebConfig.NoPermission(webServiceResponse))
                                    {
                                        JSONObject jsonObject = new JSONObject(webServiceResponse);
                                        if (jsonObject != null)
                                        {
                                            String jsonResponse = jsonObject.toString();
                                            Gson gson = new Gson();
                                            surveySaveModel = gson.fromJson(jsonResponse, SurveySaveModel.class);
                                        }
                                    }
                                    else
                                    {
                                        surveySaveModel = new SurveySaveModel();
                                        surveySaveModel.setSuccess(false);
                                        surveySaveModel.setMessage("Token not valid");
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A reply that is not valid JSON leaves surveySaveModel null.
                                    // The record is then neither deleted nor handled as a failure.
                                    e.printStackTrace();
                                }

                                if(surveySaveModel != null)
                                {
                                    if(surveySaveModel.getSuccess())
                                    {
                                        MyBugfender.Log.d(TAG, "SurveySave Upload Successfully. Id : " + feedbackDataModel.getId());
                                        // The row is removed only after the server reports
                                        // success. After that, each attached image that still
                                        // exists on disk is deleted and the result is logged.
                                        feedbackDataModel.delete(getApplicationContext());
                                        if(imageFileLocation != null)
                                        {
                                            File file;
                                            boolean deletestatus;
                                            for(String filepath: imageFileLocation)
                                            {
                                                file = new File(filepath);
                                                if(file != null && file.exists())
                                                {
                                                    deletestatus =file.delete();
                                                    MyBugfender.Log.d(TAG, "SurveySave Upload ImageFile isDeleted : " + deletestatus);
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        MyBugfender.Log.d(TAG, "SurveySave Fail To Upload. Id : " + feedbackDataModel.getId());
                                        // On failure the record is kept for retry. If the message
                                        // marks the token invalid, the logout preferences are
                                        // cleared.
                                        if(LogoutUtils.isTokenInvaildCheck(surveySaveModel.getMessage()))
                                        {
                                            MyBugfender.Log.d(TAG, "SurveySave Fail TokenInvaild Then Logout");
                                            LogoutUtils.doClearLogoutPreferences(getApplicationContext());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // An error while listing or looping ends this run. Records that were not reached stay
            // stored.
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Turns one stored record's JSON into a form-data body. It adds the saved auth token first,
     * then each known field that is present and not JSON null, with the two arrays sent as JSON
     * text, and then one file part per image entry. It returns null for empty input or on any
     * parse error, including an image entry missing its key, name or path.
     */
    private MultipartBody getFeedbackMultipartBody(String feedbackData)
    {
        MultipartBody multipartBody = null;
        try
        {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            if (TextUtils.isEmpty(feedbackData))
            {
                multipartBody = null;
            }
            else
            {
                MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
                JSONObject rootJsonObject = new JSONObject(feedbackData);
                multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
                // A field that is absent or JSON null is left out, rather than being sent as the
                // text "null".
                if (rootJsonObject.has("locationId") && !rootJsonObject.isNull("locationId"))
                {
                    multipartBodyBuilder.addFormDataPart("locationId", rootJsonObject.getString("locationId"));
                }
                if (rootJsonObject.has("latitude") && !rootJsonObject.isNull("latitude"))
                {
                    multipartBodyBuilder.addFormDataPart("latitude", rootJsonObject.getString("latitude"));
                }
                if (rootJsonObject.has("longitude") && !rootJsonObject.isNull("longitude"))
                {
                    multipartBodyBuilder.addFormDataPart("longitude", rootJsonObject.getString("longitude"));
                }
                if (rootJsonObject.has("surveyTypeId") && !rootJsonObject.isNull("surveyTypeId"))
                {
                    multipartBodyBuilder.addFormDataPart("surveyTypeId", rootJsonObject.getString("surveyTypeId"));
                }
                if (rootJsonObject.has("surveyDateTime") && !rootJsonObject.isNull("surveyDateTime"))
                {
                    multipartBodyBuilder.addFormDataPart("surveyDateTime", rootJsonObject.getString("surveyDateTime"));
                }
                if (rootJsonObject.has("surveyDetail") && !rootJsonObject.isNull("surveyDetail"))
                {
                    multipartBodyBuilder.addFormDataPart("surveyDetail", rootJsonObject.getJSONArray("surveyDetail").toString());
                }
                if (rootJsonObject.has("overAllFeedback") && !rootJsonObject.isNull("overAllFeedback"))
                {
                    multipartBodyBuilder.addFormDataPart("overAllFeedback", rootJsonObject.getString("overAllFeedback"));
                }
                if (rootJsonObject.has("opportunityDetail") && !rootJsonObject.isNull("opportunityDetail"))
                {
                    multipartBodyBuilder.addFormDataPart("opportunityDetail", rootJsonObject.getJSONArray("opportunityDetail").toString());
                }
                if (rootJsonObject.has("QRCodeSearch") && !rootJsonObject.isNull("QRCodeSearch"))
                {
                    multipartBodyBuilder.addFormDataPart("QRCodeSearch", rootJsonObject.getString("QRCodeSearch"));
                }
                if (rootJsonObject.has("QRCodeCaptureTime") && !rootJsonObject.isNull("QRCodeCaptureTime"))
                {
                    multipartBodyBuilder.addFormDataPart("QRCodeCaptureTime", rootJsonObject.getString("QRCodeCaptureTime"));
                }
                // Attach image files and remember their paths for deletion after upload
                if (rootJsonObject.has("ImageFile_List") && !rootJsonObject.isNull("ImageFile_List"))
                {
                    JSONArray rootJsonArrayImage = rootJsonObject.getJSONArray("ImageFile_List");
                    JSONObject jsonObjectImage;
                    String ImageFile_Key;
                    String ImageFile_Name;
                    String ImageFile_Path;
                    // Each image entry must have all three keys, because getString throws on a
                    // missing one and that discards the whole body. The entry's key becomes the
                    // form field name and its name becomes the uploaded file name.
                    for (int i = 0; i < rootJsonArrayImage.length(); i++)
                    {
                        jsonObjectImage = rootJsonArrayImage.getJSONObject(i);
                        ImageFile_Key = jsonObjectImage.getString("ImageFile_Key");
                        ImageFile_Name = jsonObjectImage.getString("ImageFile_Name");
                        ImageFile_Path = jsonObjectImage.getString("ImageFile_Path");
                        if(imageFileLocation != null)
                        {
                            imageFileLocation.add(ImageFile_Path);
                        }
                        // The file is read when the request body is written during the post, not
                        // at this point.
                        multipartBodyBuilder.addFormDataPart(ImageFile_Key, ImageFile_Name, RequestBody.create(MEDIA_TYPE_JPG, new File(ImageFile_Path)));
                    }
                }

                multipartBody = multipartBodyBuilder.build();
            }
        } catch (Exception e)
        {
            MyBugfender.Log.e(TAG, e);
            // Any error drops the partly built body, so the caller skips this record and keeps it
            // stored.
            multipartBody = null;
        }
        return multipartBody;
    }

    /**
     * True once onDestroy has run or when the saved preferences no longer show a login. It is read
     * before the work starts and before each record.
     */
    private boolean canStop()
    {
        boolean isLogin = LogoutUtils.isLogin(mSharedPreferences_Private);
        return (stopService || !isLogin);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        MyBugfender.Log.e(TAG, "DataUploadService onDestroy!");
        // The handler thread may still be inside onHandleIntent. The loop sees this flag at its
        // next canStop check.
        stopService = true;
    }
}
