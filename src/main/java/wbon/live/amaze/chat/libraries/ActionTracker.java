/*
 * Sends reports and two user-facing updates to the backend as Volley string requests. The instance
 * methods reportError, reportErrorDirect, trackView and postAction reload the session token from
 * PrefsHelper on each call. Each builds a URL from an ApiManager base, query values and the token
 * returned by ApiManager.ReadFile, then passes any reply to the one shared responseCallback. The
 * static methods sendFirstMessage and updateName update a button and dialogs from the reply and
 * set the static viewContext that hideKeyboard reads. All requests go on the Mysingleton queue
 * except sendFbToken's, which goes on AppController's.
 */
package wbon.live.amaze.chat.libraries;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import wbon.live.amaze.chat.AppController;
import wbon.live.amaze.chat.ToastHelper;
import wbon.live.amaze.chat.PrefsHelper;
import wbon.live.amaze.chat.R;
import wbon.live.amaze.chat.ApiManager;

public class ActionTracker {
    /**
     * Refreshed from preferences at the start of each request method, so a token saved after
     * construction is still used.
     */
    private String sessionToken;
    /**
     * Working URL that every request method rebuilds. Each StringRequest keeps the string it was
     * built with, so a later call overwriting this field does not change a request already queued.
     */
    private String ActionUrl;
    private Context mContext;

    private PrefsHelper pref_info;

    /**
     * hideKeyboard reads this static context, so sendFirstMessage or updateName must have run before it is
     * called.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context viewContext;
    /**
     * Set by sendFirstMessage to its first dialog. Because it is static, the most recent call wins
     * across all instances.
     */
    private static Dialog progressDialog;
    /**
     * One listener serves all four instance requests, so it cannot tell which request a reply
     * belongs to. It is read when the reply arrives, not when the request is sent.
     */
    private OnResponseListener responseCallback;
    /**
     * Static, so setting it from one screen replaces the listener for every caller.
     */
    private static OnSuccessListener successCallback;
    private OnItemClickListener mOnItemClickListener;

    public interface OnResponseListener {
        void onResult(String result);
    }

    public static void setOnSuccessListener(OnSuccessListener callback) {
        successCallback = callback;
    }

    public interface OnSuccessListener {
        void onResult(String result);
    }

    public void setOnResponseListener(OnResponseListener callback) {
        this.responseCallback = callback;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Reads the token once here; each request method reads it again before use.
     */
    public ActionTracker(Context mContext) {
        this.mContext = mContext;
        pref_info = new PrefsHelper(mContext);
        sessionToken = pref_info.getString(ApiManager.getSessionTokenKey());
    }

    /**
     * Sends RsMsg as the value form field of a POST, with the session token in both the URL and
     * the body.
     */
    public void reportError(String RsMsg) {
        pref_info = new PrefsHelper(mContext);
        sessionToken = pref_info.getString(ApiManager.getSessionTokenKey());
        // ANDROID_ID identifies the device and is sent as the app_code query value.
        String androidId = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID
        );
        ActionUrl = ApiManager.getApiUrl(mContext, "CkFhApEr");
        // The token is appended right after the ApiManager base, with no key or encoding of its
        // own, and the fixed app fields follow as further query pairs.
        ActionUrl = ActionUrl + sessionToken;
        String token = ApiManager.ReadFile(mContext);
        ActionUrl = ActionUrl +
                "&insOn=app_android"
                +
                "&appVn=h-shot-appV_1_0"
                +
                "&appRf=OwnReffCode"
                +
                "&ReflCode=OwnFvReff"
                +
                "&fhVia=ViaOwnWeb"
                +
                "&app_code=" + androidId
                +
                "&tken=" + token;
        // Any reply body goes to responseCallback; nothing here checks it for success.
        StringRequest request = new StringRequest(Request.Method.POST, ActionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (responseCallback != null) {
                    responseCallback.onResult(response);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are forwarded to reportErrorDirect. That method only toasts on its own
                        // failure, so a failing report cannot loop back here.
                        reportErrorDirect("error P = " + error.getMessage() + " error = " + error.toString());
                        error.printStackTrace();
                    }
                })
        {
            // Volley form-encodes this map into the POST body. The map is built when the request
            // is sent, from the sessionToken field as it stands at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sessionToken", sessionToken);
                params.put("value", RsMsg);
                return params;
            }
        };
        // The request is only queued here, and the method returns before any reply. Both listeners
        // run later on the main thread, where Volley delivers responses by default.
        Mysingleton.getInstance(mContext).addTorequestque(request);
    }

    /**
     * The body holds check=x plus the value, and the URL carries no device id or app fields.
     */
    public void reportErrorDirect(String value) {
        pref_info = new PrefsHelper(mContext);
        sessionToken = pref_info.getString(ApiManager.getSessionTokenKey());
        // Unlike the other requests, this URL is fixed. The body carries a constant flag and the
        // caller's value.
        ActionUrl = "https://backend.example/apis_a_chat_social/ck_fh_ap_er1.php?sessionToken=" + sessionToken;
        // ReadFile is called for each request, so a changed token file takes effect on the next
        // report.
        String token = ApiManager.ReadFile(mContext);
        ActionUrl = ActionUrl + "&tken=" + token;
        StringRequest request = new StringRequest(Request.Method.POST, ActionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (responseCallback != null) {
                    responseCallback.onResult(response);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The toast text is the same whatever the error type.
                        Toast.makeText(mContext, "No Internet Connection. Some Error Found On Post Data", Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("check", "x");
                params.put("value", value);
                return params;
            }
        };
        Mysingleton.getInstance(mContext).addTorequestque(request);
    }

    /**
     * For example, trackView("home", "2", "a b") appends home&psNr=2&ceUq=a%20b to the base, then
     * the token and app fields. psNr and vUrl are also sent, unencoded, as form fields.
     */
    public void trackView(String page, String NextUrl, String vUrl) {
        sessionToken = new PrefsHelper(mContext).getString(ApiManager.getSessionTokenKey());
        String androidId = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID
        );
        ActionUrl = ApiManager.getApiUrl(mContext, "VwTk");
        ActionUrl = ActionUrl + Uri.encode(page) + "&psNr=" + Uri.encode(NextUrl) + "&ceUq=" + Uri.encode(vUrl) + "&sessionToken=" + sessionToken;
        String token = ApiManager.ReadFile(mContext);
        ActionUrl = ActionUrl + "&insOn=app_android"
                + "&appVn=h-shot-appV_1_0"
                + "&appRf=OwnReffCode"
                + "&ReflCode=OwnFvReff"
                + "&fhVia=ViaOwnWeb"
                + "&app_code=" + androidId
                + "&tken=" + token;
        StringRequest request = new StringRequest(Request.Method.POST, ActionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (responseCallback != null) {
                    responseCallback.onResult(response);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed view track only prints a stack trace, so neither the user nor
                        // responseCallback hears of it.
                        error.printStackTrace();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("psNr", NextUrl);
                params.put("vUrl", vUrl);
                return params;
            }
        };
        Mysingleton.getInstance(mContext).addTorequestque(request);
    }

    /**
     * The arguments land in differently named slots. NextUrl goes right after the base and into
     * actVe, ce_uq becomes peNr in both the URL and the body, and page becomes ceUq in the URL
     * only. For postAction("n", "c", "p"), the URL part is n&peNr=c&ceUq=p.
     */
    public void postAction(String NextUrl, String ce_uq, String page) {
        sessionToken = new PrefsHelper(mContext).getString(ApiManager.getSessionTokenKey());
        String androidId = Settings.Secure.getString(
                mContext.getContentResolver(), Settings.Secure.ANDROID_ID
        );
        ActionUrl = ApiManager.getApiUrl(mContext, "CkNonLck");
        ActionUrl = ActionUrl + Uri.encode(NextUrl) + "&peNr=" + Uri.encode(ce_uq) + "&ceUq=" + Uri.encode(page) + "&sessionToken=" + sessionToken;
        String token = ApiManager.ReadFile(mContext);
        ActionUrl = ActionUrl + "&insOn=app_android"
                + "&appVn=h-shot-appV_1_0"
                + "&appRf=OwnReffCode"
                + "&ReflCode=OwnFvReff"
                + "&fhVia=ViaOwnWeb"
                + "&app_code=" + androidId
                + "&tken=" + token;
        StringRequest request = new StringRequest(Request.Method.POST, ActionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (responseCallback != null) {
                    responseCallback.onResult(response);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();

                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("peNr", ce_uq);
                params.put("actVe", NextUrl);
                return params;
            }
        };
        Mysingleton.getInstance(mContext).addTorequestque(request);
    }

    /**
     * Sends a PUT with the token as a form field, queued on AppController rather than Mysingleton;
     * both listeners ignore the outcome.
     */
    private void sendFbToken(String token) {

        String url = "https://backend.example/push/index.php?type=fbToken";
        StringRequest request = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Each reply hides the dialogs of its own call. Success is detected by the substring
     * "Successfully"; any other reply leaves the button and both dialogs unchanged.
     */
    public static void sendFirstMessage(Dialog pDialog, Dialog pDialog1, MlBeTxVw4281 btnSend, String sessionToken, String message, String friendID) {

        // These are static fields. A later call to this method or to updateName replaces
        // viewContext before earlier replies arrive, and those replies then use the newer context.
        progressDialog = pDialog;
        viewContext = btnSend.getContext();
        String firstMessageUrl = ApiManager.getApiUrl(btnSend.getContext(), "SeFstMsgUr");
        // friendID goes into the URL without encoding, while the message text travels in the body
        // as msg_value.
        firstMessageUrl = firstMessageUrl + sessionToken + "&friendID=" + friendID;
        StringRequest firstMessageRequest = new StringRequest(Request.Method.POST, firstMessageUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply such as "Sent Successfully!" passes, because contains matches
                        // anywhere in the text. "successfully" in lower case does not, since the
                        // check is case-sensitive.
                        if (response.contains("Successfully")) {
                            btnSend.setEnabled(true);
                            btnSend.setText("SEND");
                            btnSend.setBackgroundColor(
                                    btnSend.getContext().getResources().getColor(R.color.color2));
                            hideKeyboard(btnSend);
                            if (pDialog != null) {
                                pDialog.hide();
                            }
                            if (pDialog1 != null) {
                                pDialog1.hide();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // On failure the button is restored to SEND, enabled, with color2 before
                        // any toast appears, so the user can retry.
                        btnSend.setText("SEND");
                        btnSend.setEnabled(true);
                        btnSend.setBackgroundColor(
                                viewContext.getResources().getColor(R.color.color2));



                        // NoConnectionError is tested before NetworkError because Volley makes it
                        // a subclass of NetworkError; reordering the checks would show the
                        // NetworkError text for it. A plain VolleyError matches no branch and
                        // shows no toast.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            ToastHelper.showError(viewContext,"notify onErrorResponse VolleyError TimeoutError"+ error.toString());
                        } else if (error instanceof AuthFailureError) {
                            ToastHelper.showError(viewContext,"notify onErrorResponse VolleyError AuthFailureError" + error.toString());
                        } else if (error instanceof ServerError) {
                            ToastHelper.showError(viewContext,"notify onErrorResponse VolleyError ServerError" + error.toString());
                        } else if (error instanceof NetworkError) {
                            ToastHelper.showError(viewContext,"notify onErrorResponse VolleyError NetworkError"+ error.toString());
                        } else if (error instanceof ParseError) {
                            ToastHelper.showError(viewContext,"notify onErrorResponse VolleyError ParseError" + error.toString());
                        }
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sessionToken", sessionToken);
                params.put("msg_value", message);
                return params;
            }
        };
        // Queued through viewContext, which was set from the button's context above.
        Mysingleton.getInstance(viewContext).addTorequestque(firstMessageRequest);
    }

    /**
     * Here success requires an exact match with "Successfully", not a substring. The button is
     * disabled on every reply and re-enabled only on that match, so any other reply leaves it
     * disabled. The name is appended URI encoded into the URL.
     */
    public static void updateName(Dialog pDialog, MlBeTxVw4281 btnUpdate, String nmNA, String ssnToken, OnSuccessListener onSuccessCallback) {
        // Setting viewContext here is what lets the hideKeyboard call in the success branch work.
        viewContext = btnUpdate.getContext();
        String updateNameUrl = ApiManager.getApiUrl(btnUpdate.getContext(), "EtNmUeVl");
        updateNameUrl = updateNameUrl + ssnToken + "&nm_value=" + Uri.encode(nmNA);
        StringRequest updateNameRequest = new StringRequest(Request.Method.POST, updateNameUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each reply first resets the button to Save with the light color. The
                        // success branch re-enables it but keeps the light color.
                        btnUpdate.setEnabled(false);
                        btnUpdate.setText("Save");
                        btnUpdate.setBackgroundColor(btnUpdate.getContext().getResources().getColor(R.color.color2Light));
                        // Because this uses equals, a reply with trailing whitespace, such as
                        // "Successfully\n", counts as a failure.
                        if(response.equals("Successfully")){
                            btnUpdate.setEnabled(true);
                            hideKeyboard(btnUpdate);
                            if (pDialog != null) {
                                pDialog.hide();
                            }
                            // Uses the callback passed in, not the static successCallback set by
                            // setOnSuccessListener.
                            if(onSuccessCallback!=null){
                                onSuccessCallback.onResult(response);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnUpdate.setText("Save");
                        btnUpdate.setEnabled(true);
                        btnUpdate.setBackgroundColor(
                                btnUpdate.getContext().getResources().getColor(R.color.color2));
                        // Unlike sendFirstMessage, a failure here shows one fixed toast whatever
                        // the error type.
                        Toast.makeText(viewContext, "No Internet Connection. Some Error Found On Post Data", Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the token goes in the body; the new name travels in the URL built above.
                Map<String, String> params = new HashMap<String, String>();
                params.put("sessionToken", ssnToken);
                return params;
            }
        };
        Mysingleton.getInstance(viewContext).addTorequestque(updateNameRequest);
    }

    /**
     * This uses the shared static context rather than the view's own context. A call with no
     * earlier sendFirstMessage or updateName request throws a NullPointerException.
     */
    public static void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)viewContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public interface OnItemClickListener {
        void onItemClick(String Quest);
    }
}
