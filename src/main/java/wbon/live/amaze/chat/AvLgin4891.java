/*
 * Login screen that posts an email and password to a remote login endpoint and, on success, stores
 * a session token and opens MainActivity. It also has a password-reset form that posts an email to
 * a separate endpoint. onCreate wires the views, fills the fields from intent extras and may start
 * a login at once; after that the login button drives the same checkLogin path. Text watchers keep
 * the username, password and resetEmail fields in step with the inputs and enable each button only
 * when its inputs are non-empty. Volley listeners then update the button, show server text through
 * showResponseDialog, or hand off to onLoginSuccess.
 */
package wbon.live.amaze.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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

import org.json.JSONException;
import org.json.JSONObject;

import wbon.live.amaze.chat.libraries.MlBeTxVw4281;
import wbon.live.amaze.chat.libraries.Mysingleton;
import wbon.live.amaze.chat.libraries.SessionManager;
import wbon.live.amaze.chat.libraries.Utility;

@SuppressLint("Registered")
public class AvLgin4891 extends Activity{
    private static final String TAG = AvLgin4891.class.getSimpleName();
    MlBeTxVw4281 loginButton,forgotPasswordButton,resetPasswordButton;
    EditText emailEdit,passwordEdit,resetEmailEdit;
    SessionManager sessionManager;

    /**
     * username and password hold the trimmed text that FieldWatcher copies from the inputs, or the
     * raw extras set in onCreate; both calls to checkLogin pass these fields.
     */
    String username, password, from,resetEmail;
    LinearLayout resetLayout;
    /**
     * response starts as "x" so resetPassword's comparison with "Successfully" has a non-null
     * value even when parsing fails before it is assigned; sessionToken starts as "0" and only a
     * successful login response replaces it.
     */
    String savedUsername,savedPassword,response="x",responseValue,sessionToken = "0",userId,loginUrl,userName="x",userEmail="0",createdOn="0", loginState, deviceId;
    /**
     * A new builder is created on every showResponseDialog call, so this keeps only the latest
     * one.
     */
    AlertDialog.Builder responseDialog;
    PrefsHelper prefs;
    //progress dialog
    ProgressDialog progressDialog;
    ToastHelper.SqlitePrefs sqlitePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_lin_ap);
        emailEdit=findViewById(R.id.eLin4);
        passwordEdit=findViewById(R.id.pLin5);
        loginButton=findViewById(R.id.bnLnAv15);
        forgotPasswordButton=findViewById(R.id.bnFtPsVi45);
        resetLayout=findViewById(R.id.lyotPsRt);
        resetEmailEdit =findViewById(R.id.eTxRtEl8);
        resetPasswordButton=findViewById(R.id.bnRtPs18);

        // The watchers are attached before the fields are filled from extras below, so those
        // setText calls already run afterTextChanged and update username, password and the login
        // button state.
        emailEdit.addTextChangedListener(new FieldWatcher(emailEdit));
        passwordEdit.addTextChangedListener(new FieldWatcher(passwordEdit));
        resetEmailEdit.addTextChangedListener(new FieldWatcher(resetEmailEdit));
        prefs = new PrefsHelper(getApplicationContext());

        // It is made non-cancelable, so a back press cannot dismiss it.
        progressDialog = new ProgressDialog(this);
        // Progress dialog
        progressDialog.setCancelable(false);
        sessionManager=new SessionManager(getApplicationContext());
        // The extras "username", "user_pass" and "from" let another screen hand over credentials;
        // any of them may be absent, and getStringExtra then returns null.
        Intent intent =getIntent();
        savedUsername=intent.getStringExtra("username");
        savedPassword=intent.getStringExtra("user_pass");
        from=intent.getStringExtra("from");
        // "E" shows the login under way when the extras carry both username and password; the
        // automatic login below then logs in with them.
        if(from!=null){
            if(from.equals("E") && savedUsername!=null && savedPassword!=null){
                loginButton.setEnabled(false);
                loginButton.setBackgroundColor(getResources().getColor(R.color.green));
                loginButton.setText("Loggin In....");
            }
        }
        // Example: with a username extra but no user_pass, the email field is filled, the password
        // field is cleared, and no automatic login starts, because the check below needs both
        // values.
        if(savedUsername!=null){
            emailEdit.setText(savedUsername);
            username= savedUsername;
        }else{
            emailEdit.setText("");
        }
        if(savedPassword!=null){
            passwordEdit.setText(savedPassword);
            password=savedPassword;

        }else{
            passwordEdit.setText("");
        }
        // When both extras are present the login starts right away, whether or not from is "E";
        // the "E" case only changes how the button looks beforehand.
        if(savedUsername!=null && savedPassword!=null){
            checkLogin(username, password);
        }
        // This runs right after checkLogin hands its request to the queue, so it sees the session
        // state as it stands now, such as one left by an earlier login, not the outcome of that
        // request; when that state is logged in, MainActivity opens with extra "Main" and this
        // screen finishes.
        if(sessionManager.isLoggedIn()){
            prefs.setFirstLaunch(false);
            Intent mainIntent=new Intent (AvLgin4891.this, MainActivity.class);
            mainIntent.putExtra("extra","Main");
            startActivity(mainIntent);
            finish();
        }
        loginState="notLogin";
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before sending so further taps cannot queue more logins;
                // the response and error listeners enable it again on failure.
                loginButton.setEnabled(false);
                loginButton.setBackgroundColor(getResources().getColor(R.color.green));
                loginButton.setText("Loggin In....");
                checkLogin(username,password);
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetLayout.setVisibility(View.VISIBLE);
            }
        });
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed here too, so an email made only of spaces shows the toast
                // instead of sending a request.
                String resetEmail=resetEmailEdit.getText().toString().trim();
                if(!resetEmail.isEmpty()){
                    resetPassword(resetEmail);
                }else {
                    Toast.makeText(getApplicationContext(), "Enter Your Correct Email", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    @SuppressLint("HardwareIds")
    private void checkLogin(final String email, final String password) {
        // Without a network only a toast appears, and the button keeps the state the caller gave
        // it, for example disabled with "Loggin In...." after a click, until an edit runs the
        // watcher again.
        if(! Utility.isNetworkAvailable(this)){

            Toast.makeText(this, "No Internet Connection. Check Your Wifi Or Internet", Toast.LENGTH_SHORT).show();

        }else {

            progressDialog.setMessage("Logging In....");

            showProgress();
            // ANDROID_ID is read again on each call and appended to the URL as it is, without
            // encoding.
            deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Only the email goes into the query string, URI encoded; the password travels only in
            // the POST body built by getParams.
            loginUrl="https://api.chatservice.example/apis_a_chat_social/login_user.php?user_name_email="+Uri.encode(email) +"&deviceID="+deviceId;

                    StringRequest strReq = new StringRequest(Request.Method.POST,
                    loginUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    hideProgress();
                    try {
                        // The body must be a JSON object with a boolean "error". A missing key or
                        // non-JSON text throws JSONException, which lands in the catch below and
                        // shows the parser's message in the dialog.
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            // user successfully logged in
                            // Create login session
                            sessionManager.setLogin(true);
                            // A successful response must also carry "uid" and a "user" object with
                            // session_token_id, username, user_email and created_at; if any of
                            // them is missing, the throw falls into the same catch.
                            userId = jObj.getString("uid");
                            JSONObject user = jObj.getJSONObject("user");
                            sessionToken =user.getString("session_token_id");
                            userName =user.getString("username");
                            userEmail =user.getString("user_email");
                            createdOn =user.getString("created_at");
                            // The token is stored under the same key that onLoginSuccess writes again
                            // and passes to MainActivity.
                            prefs.setString(ApiManager.getSessionTokenKey(),sessionToken);
                            loginState="Login";
                            prefs.setFirstLaunch(false);
                            loginButton.setEnabled(false);
                            loginButton.setBackgroundColor(getResources().getColor(R.color.green));
                            loginButton.setText("Successfully Log In....");
                            // onLoginSuccess reads the sessionToken field assigned above, so those
                            // assignments must run before this call.
                            onLoginSuccess();

                        } else {
                                 // Error in login. Get the error message

                            loginButton.setEnabled(true);
                            loginButton.setBackgroundColor(getResources().getColor(R.color.color2Light));
                            loginButton.setText("Login Failed....");

                            // When the server reports a failure, the dialog shows its "error_msg"
                            // text, and the button is already enabled again for another try.
                            String errorMsg = jObj.getString("error_msg");
                            showResponseDialog(errorMsg);
                        }
                    } catch (JSONException e) {
                        // JSON error
                        loginButton.setEnabled(true);
                        loginButton.setBackgroundColor(getResources().getColor(R.color.color2Light));
                        loginButton.setText("Login Failed....");

                        e.printStackTrace();
                        showResponseDialog("Login Error: " + e.getMessage());
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley may pass an error whose message is null; the log line then ends in
                    // "null".
                    Log.e(TAG, "Login Error: " + error.getMessage());
                    // NoConnectionError is a subclass of Volley's NetworkError, so it has to be
                    // tested before the NetworkError branch or that branch would take it.
                    // The button is freed for another try after whichever branch matched.
                    if(error instanceof TimeoutError){
                        ToastHelper.showError(getApplicationContext(),"AvLgin4891 onErrorResponse VolleyError TimeoutError"+error.toString());
                    }else if(error instanceof NoConnectionError){
                        ToastHelper.showError(getApplicationContext(),"AvLgin4891 onErrorResponse VolleyError TimeoutError"+error.toString());
                    }else if(error instanceof AuthFailureError){
                        ToastHelper.showError(getApplicationContext(),"AvLgin4891 onErrorResponse VolleyError AuthFailureError"+error.toString());
                    }else if(error instanceof ServerError){
                        ToastHelper.showError(getApplicationContext(),"AvLgin4891 onErrorResponse VolleyError ServerError"+error.toString());
                    }else if(error instanceof NetworkError){
                        ToastHelper.showError(getApplicationContext(),"AvLgin4891 onErrorResponse VolleyError NetworkError"+error.toString());
                    }else if(error instanceof ParseError){
                        ToastHelper.showError(getApplicationContext(),"AvLgin4891 onErrorResponse VolleyError ParseError"+error.toString());
                    }else{
                        // Any VolleyError subtype not matched above reaches this plain toast.
                        Toast.makeText(getApplicationContext(),
                                "else "+error.getMessage(), Toast.LENGTH_LONG).show();

                    }
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundColor(getResources().getColor(R.color.color2Light));
                    loginButton.setText("Login Failed....");
                    hideProgress();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to login url
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_email", email);
                    params.put("user_pass", password);
                    return params;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "req_login");
        }

    }
    private void hideProgress() {
        // No progress indicator is dismissed here
    }
    private void showProgress() {
        // No progress indicator is shown here
    }

    /**
     * There is one instance per input, and each keeps its view so afterTextChanged can tell which
     * field changed.
     */
    private class FieldWatcher implements TextWatcher {
        private View view;
        private FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit refreshes all three shared values, whichever input changed, while the
            // switch below updates only the button that belongs to the edited input.
            username = emailEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            resetEmail =resetEmailEdit.getText().toString().trim();

            // check Fields For Empty Values
            switch (view.getId()){
                case R.id.eLin4:
                    // Example: email "a@b" with password "" disables the login button; typing one
                    // non-space character into the password enables it, while "   " still counts
                    // as empty after trimming.
                    if (!username.isEmpty() && !password.isEmpty()) {
                        loginButton.setEnabled(true);
                        loginButton.setBackgroundColor(getResources().getColor(R.color.color2));
                    }else {
                        loginButton.setEnabled(false);
                        loginButton.setBackgroundColor(getResources().getColor(R.color.color2Light));
                    }
                    break;
                case R.id.pLin5:
                    if (!username.isEmpty() && !password.isEmpty()) {
                        loginButton.setEnabled(true);
                        loginButton.setBackgroundColor(getResources().getColor(R.color.color2));
                    }else {
                        loginButton.setEnabled(false);
                        loginButton.setBackgroundColor(getResources().getColor(R.color.color2Light));
                    }
                    break;
                case R.id.eTxRtEl8:
                    // The reset button depends only on the reset email, never on the login fields.
                    if (!resetEmail.isEmpty()) {
                        resetPasswordButton.setEnabled(true);
                        resetPasswordButton.setBackgroundColor(getResources().getColor(R.color.color2));
                    } else {
                        resetPasswordButton.setEnabled(false);
                        resetPasswordButton.setBackgroundColor(getResources().getColor(R.color.color2Light));
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }
    /**
     * Unlike checkLogin, this makes no network check and leaves the login button untouched;
     * results appear only as toasts and the response dialog.
     */
    private void resetPassword(final String email) {
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String resetUrl = "https://api.chatservice.example/apis_a_chat_social/user_email_reset_password.php?email="+Uri.encode(email) +"&deviceID="+deviceId;
        StringRequest resetRequest=new StringRequest(Request.Method.POST, resetUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // The outer field is named in full because the callback parameter,
                            // also called response, hides it.
                            AvLgin4891.this.response = obj.getString("response");
                            responseValue = obj.getString("respValue");
                            // The "user" object is looked up but not stored. If it is absent, the
                            // throw comes after response and responseValue were set, so those
                            // values still decide the dialog below.
                            obj.getJSONObject("user");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                // If parsing fails before "response" is read, the field keeps its earlier value,
                // "x" on the first call, so the generic message appears after the JSON toast.
                if(AvLgin4891.this.response.equals("Successfully")){
                    showResponseDialog(responseValue);
                }else {
                    showResponseDialog("SomeThing Error Now. Try After Some Time....");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AvLgin4891.this, "No Internet Connection. Some Error Found On Post Data "+"error "+error.toString(), Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> pa = new HashMap<String, String>();
                pa.put("email", email);
                return pa;
            }
        };
        // This request goes through the Mysingleton queue, while login uses the AppController
        // queue.
        Mysingleton.getInstance(this).addTorequestque(resetRequest);
    }
    /**
     * The parameter hides the responseValue field, so the dialog shows exactly the text passed in.
     * The "No" button's handler is empty, and pressing it just closes the dialog.
     */
    public void showResponseDialog(String responseValue){
        responseDialog = new AlertDialog.Builder(this);
        responseDialog.setTitle("Response From Server....");
        responseDialog.setMessage(responseValue);
        responseDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog alertDialog = responseDialog.create();
        alertDialog.show();
    }
    /**
     * The token is written to prefs again and also sent as an extra under the same key; finish
     * removes this screen, so going back from MainActivity does not return to the login form.
     */
    public void onLoginSuccess(){
        prefs.setString(ApiManager.getSessionTokenKey(),sessionToken);
        Intent intent = new Intent(AvLgin4891.this, MainActivity.class);
        intent.putExtra(ApiManager.getSessionTokenKey(),sessionToken);
        startActivity(intent);
        finish();
    }
}
