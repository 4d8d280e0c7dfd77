/*
 * Runs one ApiRequest as an AsyncTask over HTTPS. onPreExecute pushes the task onto the shared
 * RequestStack.requests list. doInBackground opens the connection, adds the SDK, device, app and
 * user headers when sendMode is 2, and writes a POST body or sends a GET. It then reads the reply
 * into outData and passes the request to ApiRequests.handleResponse, or reports a failure through
 * ApiRequests.notifyError. onPostExecute or onCancelled then take the task off the stack, so the
 * stack holds tasks that have started but not finished. Header values are read from the
 * APMServicesImpl instance at the moment the background step runs.
 */
package com.evrara.apmservices.net;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.configuration.RequestStack;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * @hide
 */
public class ApiRequestTask extends AsyncTask<ApiRequest, String, ApiRequest> {

    /**
     * The request taken from the first execute argument; it is assigned in doInBackground, so it
     * stays null until the background step starts.
     */
    public ApiRequest request;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the thread that called execute, before doInBackground, so the task is on the
        // stack for its whole run until finishRequest removes it.
        RequestStack.requests.push(this);
    }

    /**
     * Surcharge de la méthode <code>doInBackground</code> pour exécuter la requête HTTP
     * @param params La requête.
     */
    @Override
    protected ApiRequest doInBackground(ApiRequest... params) {
        // Only the first argument is used, and this line sits outside the try, so calling execute
        // with no arguments is not reported through ApiRequests.
        request = params[0];
        try {
            URL apiUrl = new URL(request.url);
            // The cast needs an https URL: an http URL yields a plain HttpURLConnection, the cast
            // throws ClassCastException, and the outer catch reports an unknown error.
            HttpsURLConnection conn = (HttpsURLConnection)apiUrl.openConnection();
            // -1 means no timeout
            if (request.timeOut != -1) {
                // One value in milliseconds bounds both the connect and each blocking read, e.g.
                // 10000 allows 10 s for each. 0 also means no limit here, and any other negative
                // value makes these setters throw IllegalArgumentException, which ends as an
                // unknown error.
                conn.setConnectTimeout(request.timeOut);
                conn.setReadTimeout(request.timeOut);
            }

            // Authenticated requests carry the SDK, device and partner headers
            if(request.sendMode == 2){
                // Gestion le bearer
                String bearer = request.userToken;
                // A null or empty token leaves out the Authorization header entirely rather than
                // sending a bare prefix.
                if(bearer != null && !bearer.equals("") ) {
                    conn.setRequestProperty( "Authorization", "Bearer " + bearer);
                }
               
                CommonUtils.log("");

                conn.setRequestProperty("serviceVersionName", "1.5.3");
                conn.setRequestProperty("serviceVersionCode", "158");

                // Récupère le nom du device
                String deviceModel = android.os.Build.MODEL;
                if(deviceModel != null) {
                    conn.setRequestProperty("device_model", deviceModel);
                }

                // The value returned by SdkCompat.getManufacturer is sent under the device_name
                // header.
                String name = SdkCompat.getManufacturer();
                if(name != null) {
                    conn.setRequestProperty("device_name", name);
                }


                // The user-visible Android release string, not the numeric API level, is sent as
                // device_version.
                String apiLevel = android.os.Build.VERSION.RELEASE;
                if(apiLevel != null) {
                    conn.setRequestProperty("device_version", apiLevel);
                }

                String osType = "android";
                if(osType != null) {
                    conn.setRequestProperty("osType", osType);
                }

                String apmVersionName = APMServicesImpl.getInstance().getApmVersionName();
                if(apmVersionName != null) {
                    conn.setRequestProperty("apmVersionName", apmVersionName);
                }

                String apmVersionCode = APMServicesImpl.getInstance().getApmVersionCode();
                if(apmVersionCode != null) {
                    conn.setRequestProperty("apmVersionCode", apmVersionCode);
                }

                String appId = APMServicesImpl.getInstance().getAppId();
                if(appId != null) {
                    CommonUtils.log("AppId : " + appId);
                    conn.setRequestProperty("appID", appId);
                }

                String language = CommonUtils.getLanguage(APMServicesImpl.getInstance().getContext());
                if(language != null) {
                    CommonUtils.log("Language : " + language);
                    conn.setRequestProperty("lang", language);
                }

                APMProg prog = APMServicesImpl.getInstance().getProg();
                if(prog != null){
                    String defaultLanguage = prog.getDefaultLanguage();
                    if(defaultLanguage != null) {
                        CommonUtils.log("Default Language : " + defaultLanguage);
                        conn.setRequestProperty("defaultLanguage", defaultLanguage);
                    }
                }

                String version = APMServicesConfig.APM_API_VERSION;
                if(version != null) {
                    conn.setRequestProperty("version", version);
                }

                String androidId = APMServicesImpl.getInstance().getAndroidId();
                if(androidId != null) {
                    conn.setRequestProperty("device_udid", androidId);
                }


                // A failed package lookup, such as NameNotFoundException, is caught here, so the
                // request still goes out, just without the two partner version headers.
                try {
                    PackageInfo info = APMServicesImpl.getInstance().getContext().getPackageManager().getPackageInfo(APMServicesImpl.getInstance().getContext().getPackageName(), 0);
                   
                    if(info != null){
                        String partnerVersionName = info.versionName;
                        if(partnerVersionName != null) {
                            conn.setRequestProperty("partnerVersionName", partnerVersionName);
                        }

                        // versionCode is an int turned into its decimal text, e.g. 42 becomes
                        // "42".
                        String partnerVersionCode = info.versionCode+"";
                        if(partnerVersionCode != null) {
                            conn.setRequestProperty("partnerVersionCode", partnerVersionCode);
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }


                APMDevice device = APMServicesImpl.getInstance().getDevice();
                if(device != null){
                    // getDeviceStatus returns an Integer, and concatenation turns a null status
                    // into the text "null" rather than skipping the header.
                    Integer deviceStatus = device.getDeviceStatus();
                    CommonUtils.log("Device status : " + deviceStatus);
                    conn.setRequestProperty("deviceStatus", deviceStatus+"");
                }

                APMUser user = APMServicesImpl.getInstance().getUser();
                if(user != null && user.getSegments() != null){
                    // The segments map is turned into a JSON string and sent as a single header
                    // value; the header is left out when mapToJson returns null.
                    String segmentsJson = CommonUtils.mapToJson(user.getSegments());
                    if(segmentsJson != null){
                        CommonUtils.log("Segments of user : " + segmentsJson);
                        conn.setRequestProperty("segments", segmentsJson);
                    }
                }

                if(APMServicesImpl.getInstance().getPartnerId() != null){
                    conn.setRequestProperty("partnerID", APMServicesImpl.getInstance().getPartnerId());
                }

            }

            // Stays 0 when writing the body or reading the status throws IOException, and 0 is not
            // HTTP_OK, so those failures take the HTTP error branch below.
            int code = 0;

            try {
                if (request.inData != null) {
                    // Any non-null inData makes the request a POST; a body is written only for
                    // formatIn 3 or 2, so for any other format nothing is written.
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // 3: form-encoded body, 2: JSON body
                    if (request.formatIn == 3) {
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                        
                        // inData must be a HashMap here; a JSONObject or another map type throws
                        // ClassCastException, which the outer catch reports as an unknown error.
                        String sendString = buildQueryString((HashMap<String, String>)request.inData);
                        
                        writer.write(sendString);
                        
                        writer.flush();
                        // Closing the writer completes the body before getResponseCode sends the
                        // request and reads the status line.
                        writer.close();
                        os.close();
                    } else if (request.formatIn == 2) {
                         
                        

                        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                        // With formatIn 2, inData must be a JSONObject; its toString text is sent
                        // as UTF-8 bytes.
                        wr.write(((JSONObject)request.inData).toString().getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                    }
                } else {
                    
                    conn.setRequestMethod("GET");
                }

                code = conn.getResponseCode();
            } catch(IOException e) {
                e.printStackTrace();
            }

            // Any status other than 200, including other 2xx codes such as 201 or 204, counts as a
            // failure, and responseCode is not stored on the request.
            if (code != HttpURLConnection.HTTP_OK) {
                
                ApiRequests.notifyError(request, APMServicesConfig.APM_EXCEPTION_HTTP_REQUEST_ERROR, "http request error...");
                
                // Returning here skips handleResponse, so only notifyError sees a failed status.
                return request;
            } else {
                // 2: text response, 0: binary response
                if (request.formatOut == 2) {
                    // With no charset given, InputStreamReader uses the platform default, UTF-8 on
                    // Android. readLine drops line breaks, so a two-line body "a\nb" is stored as
                    // "ab".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    reader.close();
                    request.outData = sb.toString();
                } else if (request.formatOut == 0) {
                    ByteArrayOutputStream baos = readStream(conn.getInputStream());
                    request.outData = baos.toByteArray();
                    baos.close();
                }

                // Any other formatOut leaves outData unset, but responseCode is still stored and
                // handleResponse is still called.
                request.responseCode = code;

                // handleResponse runs on the background thread, not the main thread.
                ApiRequests.handleResponse(request);
            }
        } catch (Exception e) {
            // Catches anything else thrown inside the try, such as a malformed URL, a failed cast
            // or an error while reading the body.
            ApiRequests.notifyError(request, APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured");
            e.printStackTrace();
        }

        // The same request object is returned on success and failure; AsyncTask passes it to
        // onPostExecute, or to onCancelled after a cancel.
        return request;
    }

    /**
     * Copies the whole stream in reads of up to 1024 bytes, writing only the len bytes each read
     * returned; a 2500-byte body may arrive as 1024, 1024 and 452. read returns -1 only at end of
     * stream. The input is closed here, and the caller owns the returned buffer.
     */
    private ByteArrayOutputStream readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        return baos;
    }

    /**
     * Joins the entries as key=value pairs separated by &, each side encoded by URLEncoder as
     * UTF-8, which turns a space into +: {name: "a b"} gives name=a+b. Pair order follows HashMap
     * iteration, not insertion; an empty map gives an empty string, and a null key or value makes
     * URLEncoder throw.
     */
    private String buildQueryString(HashMap<String, String> data) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String, String> entry : data.entrySet()) {
            // The flag puts & between pairs only, with none before the first.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Removes this task from the shared stack; remove returns false if it is not there, and that
     * result is not used.
     */
    protected void finishRequest(ApiRequest result) {
        if(RequestStack.requests.remove(this)) { }
    }

    /**
     * Surcharge de la méthode.
     * @param result ApiRequest : la requête en cours.
     */
    @Override
    protected void onPostExecute(ApiRequest result) {
        // Runs on the main thread. AsyncTask skips it for a cancelled task, which onCancelled
        // removes from the stack instead.
        finishRequest(result);
    }

    @Override
    protected void onCancelled(ApiRequest result) {
        // AsyncTask calls this on the main thread after cancel, in place of onPostExecute; result
        // may be null if the task was cancelled before doInBackground ran, which finishRequest
        // does not read.
        finishRequest(result);
    }
}
