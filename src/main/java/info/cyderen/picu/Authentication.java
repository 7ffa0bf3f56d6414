/*
 * Signs the user in anonymously as soon as the screen opens, with a progress dialog shown during
 * the request. On success the signed-in user is stored on the shared application object, which
 * Home checks to decide whether to open this screen, and the screen then closes without animation.
 * On failure the dialog reports it and the screen stays open.
 */
package info.cyderen.picu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

import info.cyderen.picu.dialogs.ProgressDialog;

public class Authentication extends AppCompatActivity {

    PicU app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        addVariables();
        addListeners();
    }

    public void addVariables(){
        app = (PicU) getApplication();

    }

    public void addListeners(){
        // Created before the request starts so that the completion callback can update it.
        final ProgressDialog dialog = new ProgressDialog(Authentication.this, "Please wait", "Setting up app to serve you better");
        app.mAuth.signInAnonymously()
        .addOnCompleteListener(Authentication.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success, close this screen
                        app.log("signInAnonymously:success");
                        app.currentUser = app.mAuth.getCurrentUser();
                        dialog.status.success("Success");

                        finish();
                        overridePendingTransition(0, 0);

                    } else {
                        // If sign in fails, display a message to the user.
                        app.log("signInAnonymously:failure : " + task.getException());
                        dialog.status.failed("Failed");
                    }
                }


        });
    }
}
