/*
 * Displays the privacy terms from string resources with accept and cancel buttons. The result is
 * set to RESULT_OK before either button exists, so the result code cannot tell accept from
 * decline; the caller has to read PrivacyChecker instead. Accept stores the flag and finishes,
 * while cancel only finishes.
 */
package solvira.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soho.solvira.checkitems.R;

import app.StringResIds;
import app.base.BaseActivity;
import app.privacy.PrivacyChecker;

/**
 * Shows the privacy terms (request 9000). Every way out returns RESULT_OK, and only the accept
 * button records acceptance, so MainActivity ends the app unless the terms were accepted.
 */
public class PrivacyAndTermsView extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PrivacyAndTermsView.class), 9000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_terms);
        setTitle(getString(StringResIds.PrivacyAndTerms));
        // Back or any other finish counts as declining.
        setResult(RESULT_OK);
        ((TextView) findViewById(R.id.tvTitle)).setText(StringResIds.PrivacyAndTerms);
        ((TextView) findViewById(R.id.tvAlert)).setText(StringResIds.PrivacyAndTerms_alert);
        ((TextView) findViewById(R.id.tvContent)).setText(StringResIds.PrivacyAndTerms_content);
        Button okButton = findViewById(R.id.btnOK);
        okButton.setText(StringResIds.PrivacyAndTerms_approve);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before finish, so it is already stored when the caller's
                // onActivityResult runs.
                PrivacyChecker.setAccepted(PrivacyAndTermsView.this);
                finish();
            }
        });
        Button cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setText(StringResIds.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without writing the flag, which leaves an earlier acceptance untouched.
                finish();
            }
        });
    }
}
