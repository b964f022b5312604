/*
 * Shows a message passed in the launching intent in a dialog-styled activity, with an optional
 * logo. One button only closes it; the other closes it and opens the app's main activity.
 */
package com.syrivan.skitudelibrary;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrivan.skitudelibrary.Utils.Utils;

public class DialogActivity extends BratadexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activity);
        // Taps outside the window do not close it, so only the two buttons can.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        String message = intent.getStringExtra("DIALOG_MESSAGE");
        // The logo is shown unless the intent explicitly passes false.
        boolean displayLogo = intent.getBooleanExtra("DISPLAY_LOGO", true);

        TextView dialog_message_text = (TextView)findViewById(R.id.dialog_message);
        dialog_message_text.setText(message);
        ImageView logo = (ImageView)findViewById(R.id.app_logo);

        Button dismiss_button  = (Button) findViewById(R.id.dismiss_button);
        Button open_app_button  = (Button) findViewById(R.id.open_app_button);

        dismiss_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        open_app_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                PendingIntent pendingIntent;
                Intent intent = Utils.goToMainActivity(getApplicationContext(), getResources());
                // The intent is started from the application context rather than an activity,
                // which requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Sent through a PendingIntent with request code 0 and no flags; if the
                // PendingIntent was cancelled, the failure is only logged.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

            }
        });

        if(!displayLogo)
            logo.setVisibility(View.GONE);
    }
}
