/*
 * Builds a payload describing the install and device, posts it as JSON to the app server with
 * Volley, and reports the outcome through a RegistrationCallback. The RegistrationRequest
 * constructor does all the work. It reads preferences and AppInfo values, assembles the body, and
 * sets the retry policy, tag and headers. It then adds the request to the shared queue. Errors
 * while building the request and network errors both reach callback.onError as text.
 */
package easy.to.read.kjv.bible.push;

import android.content.Context;
import android.content.SharedPreferences;

import easy.to.read.kjv.bible.BibleApp;
import easy.to.read.kjv.bible.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import helpers.AppInfo;

import org.json.JSONObject;

/**
 * Enum singleton. requestQueue is shared: the first register call makes it, and cancelRequests
 * stops and drops it.
 */
public enum PushRegistrar {
    INSTANCE;

    private static RequestQueue requestQueue;

    // Stops the request queue and cancels pending registration requests
    public void cancelRequests() {
        // With no queue this does nothing, so repeated calls are harmless.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue.cancelAll(PushRegistrar.class);
            requestQueue = null;
        }
    }

    /**
     * The request object is not kept; it exists only to run its constructor, which enqueues the
     * POST.
     */
    void register(String token, RegistrationCallback callback) {
        new RegistrationRequest(token, callback);
    }

    private static class RegistrationRequest {
        /**
         * Written by parseNetworkResponse each time a response arrives.
         */
        int statusCode;

        RegistrationRequest(final String token, final RegistrationCallback callback) {
            AppInfo ai = AppInfo.INSTANCE;
            Context ctx = BibleApp.getAppContext();
            SharedPreferences prefs = ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            // With nothing stored, billing is sent as an empty string, ads as 0 and ref as "*".
            String billingLog = prefs.getString("purchaseInfo", "");
            int withAds = prefs.getInt("removeAds", 0);

            String URL1 = "push/";
            String server = ctx.getResources().getString(R.string.server_url);
            // The parts are joined with no separator added, so the final URL is server_url
            // followed directly by "push/api-user/", and any needed slash must come from
            // server_url itself.
            server = server + URL1;

            JSONObject params = new JSONObject();
            // JSONObject.put throws a checked JSONException. It, and any exception from the
            // AppInfo calls or the request setup, is caught below and passed to onError instead of
            // propagating.
            try {
                params.put("gcm_regid", token);
                params.put("name", ai.getAppName());
                params.put("package", ctx.getPackageName());
                params.put("version", ai.getVersion());
                params.put("language", Locale.getDefault().toString());
                params.put("country", ai.getCountry(ctx));
                params.put("ver_code", ai.getVersionCode(ctx));
                params.put("ver_name", ai.getVersionName(ctx));
                params.put("source", ai.getInstallSource(ctx));
                params.put("billing", billingLog);
                params.put("fb", ai.getSocialStatus(1, ctx));
                params.put("tw", ai.getSocialStatus(2, ctx));
                params.put("ig", ai.getSocialStatus(3, ctx));
                params.put("wa", ai.getSocialStatus(4, ctx));
                params.put("ch", ai.getSocialStatus(5, ctx));
                params.put("ads", withAds);
                params.put("uid", ai.getUserId(ctx));
                params.put("ref", prefs.getString("installReferer", "*"));
                params.put("debug", ai.isDebuggable(ctx) ? 1 : 0);
                params.put("emulator", ai.isEmulator(ctx) ? 1 : 0);

                String url = server + "api-user/";

                Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                        url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // A null body still counts as success and is reported with the
                                // fixed text "Volley Ok".
                                if (response!=null)
                                    callback.onSuccess(response.toString());
                                else
                                    callback.onSuccess("Volley Ok");
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.toString());
                    }
                }) {
                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Records the HTTP status, then lets JsonObjectRequest parse the body as
                        // usual.
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };

                // Each attempt times out after 12500 ms. With 3 retries and a backoff multiplier
                // of 0 the timeout never grows, so a silent server costs up to 4 attempts of 12.5
                // s, about 50 s, before onError.
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(12500, 3, 0.0f));
                // cancelRequests passes this same PushRegistrar.class value to cancelAll(), so the two
                // must stay matched.
                jsonObjReq.setTag(PushRegistrar.class);
                // The queue is built on the application context, so it is not tied to any
                // activity, and it lives until cancelRequests nulls it.
                if (requestQueue == null) requestQueue = Volley.newRequestQueue(BibleApp.getAppContext());
                requestQueue.add(jsonObjReq);
            } catch (Exception e) {
                callback.onError(e.toString());
            }
        }
    }
}
