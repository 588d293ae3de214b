/*
 * One screen switches between signing in and registering a remote account, driven by the islogin
 * flag. Tapping the footer flips the flag, and refreshLogin relabels the texts and shows or hides
 * the confirm-password field. The main button then calls doLogin or doSignUp. Both validate the
 * inputs and POST a JSON payload as the form field data to the purchase API. On a 200 status they
 * pass the token and raw response to saveTokenAndExit, which stores the credentials and posts a
 * MenuRefreshEvent on the EventBus. While the screen is resumed, a keyboard listener hides the
 * header and uncenters the button block.
 */
package com.syrafen.apps.aiapp.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener
{
    View parent, header;
    TextView user, pass, pass2, login;
    /**
     * This field is public, so a caller can open the screen in signup mode by setting it to false
     * before onActivityCreated runs refreshLogin.
     */
    public boolean islogin = true;
    View chest;
    View footer;
    TextView footer_txt_1, footer_txt_2;
    public boolean redirectCredits;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.z_sy_acc_login_b, container, false);
        // Setting a listener makes the root view clickable, so taps on its empty background are
        // consumed here.
        rootView.setOnClickListener(this);

        footer = rootView.findViewById(R.id.footer);

        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);

        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);

        footer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same fields serve both modes, so only the flag and the labels change and any
                // typed text is kept.
                islogin = !islogin;
                refreshLogin();
            }
        } );

        login.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(islogin) doLogin(); else doSignUp();
            }
        } );


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The views are looked up on the first resume and cached, because the keyboard callback
        // reads them later.
        if(btns_parent==null) btns_parent = rootView.findViewById(R.id.btns_parent);
        if(header==null) header = rootView.findViewById(R.id.header);

        // Hide the header and release vertical centering while the keyboard is open; the listener
        // of an earlier resume is unregistered first.
        if(unregistrar!=null) unregistrar.unregister();
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                // The params object is changed in place and set back afterwards so the
                // RelativeLayout lays the block out again.
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) btns_parent.getLayoutParams();

                if(isOpen) {
                    header.setVisibility(View.INVISIBLE);
                    l.removeRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    header.setVisibility(View.VISIBLE);
                    l.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }

                btns_parent.setLayoutParams(l);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is registered on each onResume, replacing the earlier one.
        if(unregistrar!=null) unregistrar.unregister();
    }

    /**
     * Handle for the current keyboard listener; it is null until the first onResume.
     */
    Unregistrar unregistrar;

    LinearLayout btns_parent;

    private void doLogin() {

        final String u = user.getText().toString();
        final String p = pass.getText().toString();

        // Either field shorter than 4 characters is rejected before any request is sent: "abc"
        // fails and "abcd" passes.
        if (u.length() < 4 || p.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("function", "signin");
            json.put("user", u);
            json.put("pass", p);
        } catch (Exception e) { }

        // The payload is serialised once here and captured by getParams below.
        final String data = json.toString();

        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.betgen-service.example/clients/demo/apps/aiapp3/purchase_api_v1.php" , new Response.Listener<String>() {
            @Override public void onResponse(String response)
            {
                hideLoading();

                try {
                    JSONObject jsonobj = new JSONObject(response);
                    // A reply without status_code shows nothing; any status other than success
                    // shows the server's message field as a toast.
                    if (jsonobj.has("status_code")) {
                        // Only status_code "200", compared as a string ignoring case, counts as
                        // success, and the token is read from the nested user object.
                        if( jsonobj.getString("status_code").equalsIgnoreCase("200")) {
                            String token = jsonobj.getJSONObject("user").getString("token");
                            saveTokenAndExit(token, response);
                        } else {
                            Toast.makeText(getActivity(), jsonobj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) { Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show(); }

                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley sends this map as a form-encoded POST body, so the server receives one field,
            // data, holding the JSON text.
            @Override protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void doSignUp() {

        final String u = user.getText().toString();
        final String p = pass.getText().toString();
        final String p2 = pass2.getText().toString();

        if (u.length() < 4 || p.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        // Signup also requires the confirmation to match exactly, case included.
        if (!p.equals(p2)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject json = new JSONObject();

        try {
            // The registration payload also carries the device serial from Build.SERIAL alongside
            // function, user and pass.
            json.put("serial", Build.SERIAL);
            json.put("function", "register");
            json.put("user", u);
            json.put("pass", p);
        } catch (Exception e) { }

        final String data = json.toString();

        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.betgen-service.example/clients/demo/apps/aiapp3/purchase_api_v1.php" , new Response.Listener<String>() {
            @Override public void onResponse(String response) {

                hideLoading();

                try {
                    JSONObject jsonobj = new JSONObject(response);

                    if (jsonobj.has("status_code")) {
                        // Here the status is read as an integer; org.json also converts a numeric
                        // string such as "200", and a non-numeric value throws into the catch
                        // below.
                        if( jsonobj.getInt("status_code") == 200) {
                            String token = jsonobj.getJSONObject("user").getString("token");
                            saveTokenAndExit(token, response);
                        } else {
                            Toast.makeText(getActivity(), jsonobj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) { Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show(); }

                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    private void refreshLogin() {
        // Login mode hides pass2, so doLogin never reads it, while signup shows it for the match
        // check.
        if(islogin) {
            footer_txt_1.setText("Don't have an account?");
            footer_txt_2.setText("Sign Up!");
            login.setText("LOGIN");
            pass2.setVisibility(View.GONE);
        } else {
            footer_txt_1.setText("Already have an account?");
            footer_txt_2.setText("Login!");
            login.setText("SIGN UP");
            pass2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs once the views exist, so the first labels match islogin, including when it was
        // preset to false.
        refreshLogin();
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    private void showInfo() {
    }

    /**
     * The response is parsed a second time to pull out id, username and the transactions array,
     * which is stored as its JSON text together with the token.
     */
    private void saveTokenAndExit(String token, String response) {

        hideKeyboard(getActivity());

        try {
            // If any of these fields is missing, the JSONException is swallowed below, nothing is
            // saved and no refresh event is posted.
            JSONObject json = new JSONObject(response);

            String user_id = json.getJSONObject("user").getString("id");
            String user_username = json.getJSONObject("user").getString("username");
            String transactions_line = json.getJSONObject("user").getJSONArray("transactions").toString();

            SharedPrefsHandler.saveRemoteUserCredentials(getActivity(), user_id, user_username, token, transactions_line);

            // Subscribers to MenuRefreshEvent react to the new login; this method does not close
            // the fragment itself.
            EventBus.getDefault().post(new MenuRefreshEvent());

        } catch (JSONException e) { }
    }


    @Override
    public void onClick(View v) {

    }

}
