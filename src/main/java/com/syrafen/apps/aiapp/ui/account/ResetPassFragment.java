/*
 * Lets a logged-in user choose a new password. A tap on the login view runs changePass, which
 * checks the two password fields locally, then posts the saved remote token, the resetpass
 * function name and the new password as one JSON string in a form field. On a 200 reply the new
 * token from the user object goes to saveTokenAndExit, which rewrites the stored credentials and
 * closes this screen by its tag; any other outcome only shows a toast.
 */
package com.syrafen.apps.aiapp.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFragment extends BaseAccountFragment implements View.OnClickListener {
    public boolean islogin = true;
    TextView login, pass, pass2, title, user;
    View parent;

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_acc_reset_b, container, false);


        // Setting a listener makes the root view clickable, so taps on its blank background are
        // consumed here rather than reaching views underneath; the onClick below does nothing.
        rootView.setOnClickListener(this);

        title = rootView.findViewById(R.id.title);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });

        return rootView;
    }

    /**
     * Checks stop at the first failure with a toast and send nothing: the first field needs at
     * least 4 characters, so four passes and three fails, and both fields must match exactly, case
     * included.
     */
    private void changePass() {
        String passStr = pass.getText().toString();
        String pass2Str = pass2.getText().toString();

        if (passStr.length() < 4) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }

        if (!passStr.equals(pass2Str)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }


        String tk = SharedPrefsHandler.getRemoteUserToken(getActivity());

        JSONObject jo = new JSONObject();
        try {
            jo.put("token", tk);
            jo.put("function", "resetpass");
            jo.put("pass", passStr);
        } catch (Exception e) {

        }

        // Serialised once and kept final so getParams can return it; the server gets the JSON as
        // the value of the form field data, not as the request body.
        final String postData = jo.toString();

        // Both the response and the error callback hide the loader again.
        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        final String url = "https://www.tips-hub.example/clients/app/apps/ai3/purchase_api_v1.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    hideLoading();

                    try {
                        JSONObject jo1 = new JSONObject(response);

                        // A reply lacking status_code shows nothing and leaves this screen open.
                        if (jo1.has("status_code")) {
                            String s = jo1.getString("status_code");
                            // Compared as text, so a numeric 200 also matches, because getString
                            // converts numbers to strings.
                            if (s.equalsIgnoreCase("200")) {

                                JSONObject user = jo1.getJSONObject("user");
                                String token = user.getString("token");
                                saveTokenAndExit(token);

                            } else {
                                // If message is missing, getString throws and the generic toast in
                                // the catch is shown instead.
                                Toast.makeText(getActivity(), jo1.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        }
                    } catch (JSONException ex) {

                        Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();

                    }

                    hideLoading();

                },
                error -> {
                    hideLoading();
                    Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();

                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("data", postData);

                return params;
            }
        };
        queue.add(postRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Writes the credentials back from entries 0, 2 and 3 of the stored array, with the new token
     * as the third argument, then hides the keyboard and clears this screen.
     */
    private void saveTokenAndExit(String token) {
        String[] credentials = SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity());
        SharedPrefsHandler.saveRemoteUserCredentials(getActivity(), credentials[0], credentials[2], token, credentials[3]);
        hideKeyboard(getActivity());
        // Relies on this fragment having been added under the tag VIP_APP_RESET.
        clearFragmentByTag("VIP_APP_RESET");
    }


    @Override
    public void onClick(View v) {


    }
}
