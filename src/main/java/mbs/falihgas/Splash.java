/*
 * Signs the user in again with the phone and passkey stored in the data preferences, sending the
 * current FCM token, then routes by the stored user_type. Without a stored login it opens Reqister
 * directly. On a network error it shows the retry button, which calls connect again.
 */
package mbs.falihgas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class Splash extends AppCompatActivity {

	SharedPreferences preferences;
	Thread splashTread;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA pixel format once the window is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		preferences = getSharedPreferences("data", MODE_PRIVATE);
		connect();

		findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				connect();
			}
		});
	}

	public void connect() {
		findViewById(R.id.btnRetry).setVisibility(View.GONE);
		// Only the exact value "t" counts as logged in; a missing key defaults to empty and leads
		// to Reqister.
		if (preferences.getString("login", "").equals("t")) {
			findViewById(R.id.progressBar3).setVisibility(View.VISIBLE);
			Ion.with(getApplicationContext())
					.load("https://www.gas-service.example/app/?cd=mobile/signin")
					.setBodyParameter("phone", preferences.getString("userphone", ""))
					.setBodyParameter("passkey", preferences.getString("passkey", ""))
					.setBodyParameter("fcm", FirebaseInstanceId.getInstance().getToken() == null ? "" : FirebaseInstanceId.getInstance().getToken())
					.asString()
					.setCallback(new FutureCallback<String>() {
						@Override
						public void onCompleted(Exception e, String result) {
							findViewById(R.id.progressBar3).setVisibility(View.GONE);
							if (e != null) {
								Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_SHORT).show();
								findViewById(R.id.btnRetry).setVisibility(View.VISIBLE);
								return;
							}
							try {
								// A reply containing PHPSESSID repeats the whole sign-in.
								if (result.contains("PHPSESSID")) {
									connect();
									return;
								}
								if (e == null) {
									// #f# is checked before #s#, so a reply containing both goes
									// to Reqister.
									if (result.contains("#f#")) {
										Intent intent = new Intent(getApplicationContext(), Reqister.class);
										// NEW_TASK together with CLEAR_TASK empties the existing
										// task, so Back cannot return to Splash.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
									} else if (result.contains("#s#")) {
										// user_type "1" opens Requests, "0" opens MainActivity and
										// "2" opens Toktok; any other value starts nothing and the
										// user stays on this screen.
										if (preferences.getString("user_type", "").equals("1")) {
											Intent intent = new Intent(getApplicationContext(), Requests.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent);
										} else if (preferences.getString("user_type", "").equals("0")) {
											Intent intent = new Intent(getApplicationContext(), MainActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent);
										} else if (preferences.getString("user_type", "").equals("2")) {
											Intent intent = new Intent(getApplicationContext(), Toktok.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent);
										}
									}
								}
							} catch (Exception ee) {
								ee.printStackTrace();
							}
						}
					});
		} else {
			// Unlike the routes above, this start adds no flags, so Splash stays in the back
			// stack.
			Intent intent = new Intent(getApplicationContext(), Reqister.class);
			startActivity(intent);
		}
	}

}
