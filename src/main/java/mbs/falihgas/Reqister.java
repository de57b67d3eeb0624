/*
 * Registers a user by name and phone together with the Firebase instance token. It then stores the
 * returned credentials in the "data" preferences and routes to a screen chosen by user_type. req()
 * disables the inputs while the Ion call is pending, and the callback re-enables them before
 * handling three cases. A reply containing "PHPSESSID" sends the same request again, a network
 * error shows a toast, and a reply containing "passkey" is parsed with Gson into Reg. The Back key
 * does nothing here, so this screen can only be left through a successful registration.
 */
package mbs.falihgas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import mbs.falihgas.Objects.Reg;

public class Reqister extends AppCompatActivity {
SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqister);
        preferences=getSharedPreferences("data",MODE_PRIVATE);
        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              req();
            }
        });
    }

    /**
     * Reads the name and phone fields at call time, so each retry sends their current text.
     */
    void req(){
        findViewById(R.id.name).setEnabled(false);
        findViewById(R.id.phone).setEnabled(false);
        findViewById(R.id.progressBar4).setVisibility(View.VISIBLE);
        // A null token is sent as an empty string, so the fcm field is always present in the body.
        Ion.with(getApplicationContext())
                .load("https://www.gas-service.example/app/?cd=mobile/register")
                .setBodyParameter("phone",((EditText)findViewById(R.id.phone)).getText().toString())
                .setBodyParameter("name",((EditText)findViewById(R.id.name)).getText().toString())
                .setBodyParameter("fcm",FirebaseInstanceId.getInstance().getToken()==null?"":FirebaseInstanceId.getInstance().getToken())
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String s) {
                findViewById(R.id.name).setEnabled(true);
                findViewById(R.id.phone).setEnabled(true);
                findViewById(R.id.progressBar4).setVisibility(View.GONE);

                try {
                    // A reply containing "PHPSESSID" is not treated as data. The whole request is
                    // repeated, with no retry count.
                    if(e==null && s.contains("PHPSESSID")){
                        req();
                    }else if(e!=null){
                        Toast.makeText(getApplicationContext(), "ضعف في الشبكة", Toast.LENGTH_LONG).show();

                    }else{

                        // Only a body containing "passkey" is parsed; any other successful reply
                        // just shows a toast.
                        if(s.contains("passkey")){
                            SharedPreferences.Editor editor=preferences.edit();
                            // A body that is not valid JSON for Reg throws here; the catch below
                            // shows the exception message.
                            Reg req=new Gson().fromJson(s,Reg.class);
                            editor.putString("passkey",req.passkey);
                            // user_type is stored as a string through concatenation, so 2 becomes
                            // "2". The messaging service compares against that string form.
                            editor.putString("user_type",req.user_type+"");
                            // "t" is the value this screen stores under login after a successful
                            // registration.
                            editor.putString("login","t");
                            editor.putString("name",((EditText)findViewById(R.id.name)).getText().toString());
                            editor.putString("userphone",((EditText)findViewById(R.id.phone)).getText().toString());
                            editor.commit();
                            editor.apply();
                            // "1" opens Requests, "0" opens MainActivity, and any other value
                            // opens Toktok. NEW_TASK with CLEAR_TASK empties the back stack, so
                            // Back cannot return to registration.
                            if((req.user_type+"").equals("1")){
                                Intent intent=new Intent(getApplicationContext(),Requests.class  );
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }else if((req.user_type+"").equals("0")){
                                Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }else{
                                Intent intent=new Intent(getApplicationContext(),Toktok.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }

                        }else {
                            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();

                        }

                    }
                }catch (Exception s1){
                    // Parse errors and any other exception are shown to the user as their message
                    // text.
                    Toast.makeText(getApplicationContext(), s1.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Left empty so the Back key is consumed and the activity stays open.
     */
    @Override
    public void onBackPressed() {
    }
}
