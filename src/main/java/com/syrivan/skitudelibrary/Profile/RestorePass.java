package com.syrivan.skitudelibrary.Profile;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrivan.skitudelibrary.Helpers.SharedPreferencesHelper;
import com.syrivan.skitudelibrary.R;
import com.syrivan.skitudelibrary.BratadexFragment;
import com.syrivan.skitudelibrary.Utils.HTTPFunctions;
import com.syrivan.skitudelibrary.Utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Clase per recuperar la clau de l'usuari
 */
public class RestorePass extends BratadexFragment {

    private String value = "";
    View view;

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        //Inflem la view
        view = inflater.inflate(R.layout.restorepass, container, false);

        //Posem el títol de l'activitat
        getActivity().setTitle(getString(R.string.LAB_MYSKITUDE));

        //Button listener
        Button button = (Button) view.findViewById(R.id.button_send);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /*Si hi ha internet l'usuari pot fer els canvis, si no, no pot*/
                if (Utils.isInternetActive(getActivity())) {

                    EditText email = (EditText) view.findViewById(R.id.editText_mail);
                    value = email.getText().toString();

                    Log.i("respass", "value: " + value);

                    //Reenviem les dades que ha escrit l'usuari, fora del fil de la UI
                    final String typed = value;
                    new Thread(() -> ForgetPass(typed)).start();

                } else {

                    Toast.makeText(getActivity(), getString(R.string.ToastModeOfflineActive), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /*
     * Enviem al servidor el valor que ha escrit l'usuari per recuperar
     * la clau i mostrem el resultat
     */
    public String ForgetPass(String value) {

        //Variables comunes.
        String resultat = "";

        //Obtenim els paràmetres
        ContentValues params = new ContentValues();
        params.put("value", value);

        //Fem la petició
        SharedPreferencesHelper Helper = SharedPreferencesHelper.getInstance(context);
        JSONObject json = HTTPFunctions.makePostUrlRequestJsonObject(Helper.getString("url_recover_password",""), params, getActivity(), false);

        Log.i("respass", "ForgetPass: " + json);

        if (json != null) {

            try {

                resultat = json.getString("result");
                String message = json.getString("message");

                if (resultat.equals("success")) {

                    toast(R.string.ALERT_EMAILSENT);

                } else if (resultat.equals("error")) {

                    if (message.equals("nouser"))
                        toast(R.string.ALERT_NOUSER);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            toast(R.string.ALERT_NOUSER);
            return null;
        }

        return resultat;
    }

    // ForgetPass runs off the UI thread, so its messages are shown from there.
    private void toast(final int message) {
        final Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_LONG).show());
    }
}
