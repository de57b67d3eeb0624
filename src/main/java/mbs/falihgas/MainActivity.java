/*
 * Sets up the customer's home screen. The order button reads the device's last known position and
 * opens Request with it. Three other buttons open fixed screens through open. The order path
 * checks the fine location permission first, tries the GPS fix before the network one, and shows a
 * toast instead of opening anything when neither provider has a fix.
 */
package mbs.falihgas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/*
the customer's home: order gas from the device's last known position, the orders, the cars and the balance.
 */

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the click asks for it and returns, so an order starts
                // only on a later tap made while the permission is held.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                }
                LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                // getLastKnownLocation returns a cached fix without waiting for a new one, and
                // null when the provider has none, which is why the network provider is tried
                // next.
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location == null) {
                    Toast.makeText(getApplicationContext(), "لا يمكن تحديد موقعك", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), Request.class);
                // The position travels as one "lat,lng" string; for example, 15.51 and 32.56 give
                // "15.51,32.56", the value OrderTest asserts as NEAR.
                intent.putExtra("location", location.getLatitude() + "," + location.getLongitude());
                startActivity(intent);
            }
        });
        open(R.id.my_requests, Requests.class);
        open(R.id.cars, Cars.class);
        open(R.id.balance, BalanceActivity.class);
    }

    /**
     * Binds a button to starting a screen with no extras; screen is final so that the anonymous
     * listener can capture it.
     */
    void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }
}
