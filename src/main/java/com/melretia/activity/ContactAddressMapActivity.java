/*
 * Lets the user pick an address by moving a map and returns the text of the address that was found
 * to the calling screen. When the map is ready and a location permission is granted, the first
 * location fix centres the map and starts a GetAddress lookup. After that, each map release starts
 * a new lookup at the camera's target. Each result comes back through onGetAddress, which stores
 * it in mAddress and shows it. Submit sends mAddress back as the activity result.
 */
package com.melretia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.abstractclass.MapStateListener;
import com.melretia.async.GetAddress;
import com.melretia.view.TouchableMapFragment;
import com.prinerex.FontUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class ContactAddressMapActivity extends AppCompatActivity implements OnMapReadyCallback, GetAddress.LocationAddressListener
{
    private static final String TAG = ContactAddressMapActivity.class.getName();

    private GoogleMap mMap = null;
    private TouchableMapFragment mapFragment = null;

    /**
     * Holds the latest lookup result and is null until the first callback arrives. Submit returns
     * whatever it holds, so the caller can receive a null extra.
     */
    private String mAddress = null;
    private GetAddress getAddress = null;

    private TextView txt_addressmap_title = null;
    private TextView tvSubmit = null;
    private TextView tvAddress = null;
    private ImageView img_back_arrow = null;

    public static final String LOCATION = "location";

    double latitude;
    double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_address_map);

        //initializing map
        mapFragment = (TouchableMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called once the map is available
        mapFragment.getMapAsync(this);

        Typeface medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        Typeface regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        txt_addressmap_title = (TextView) findViewById(R.id.txt_addressmap_title);
        txt_addressmap_title.setTypeface(medium);

        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvSubmit.setTypeface(medium);

        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setTypeface(regular);

        img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This activity is passed as both the context and the LocationAddressListener, so lookup
        // results arrive in onGetAddress below.
        getAddress = new GetAddress(this, this);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The caller reads the address under the LOCATION key. The back arrow finishes
                // without calling setResult, so that path gives the caller no address.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(LOCATION,mAddress);
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    @Override
    protected void onStop()
    {
        // Halts any lookup in progress when the screen is hidden. Nothing restarts it in onStart,
        // and the location listener has already been removed after the first fix, so only a later
        // map release starts a new lookup.
        getAddress.StopGetAddress();
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        // Either fine or coarse permission is enough. With neither, the map is shown but no
        // listeners are attached and no lookup starts, so the address text stays unset.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            mMap.setMyLocationEnabled(true);
            if (mMap != null)
            {
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
                {
                    @Override
                    public void onMyLocationChange(Location location)
                    {
                        MyBugfender.Log.d(TAG, "onMyLocationChange");

                        // The camera ends centred on the first fix at zoom level 18, close enough
                        // for street-level picking.
                        LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(myLatLng));
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 18f));
                        // Removing the listener inside its own callback means only the first fix
                        // recentres the map. Later fixes won't pull the camera away from where the
                        // user dragged it.
                        mMap.setOnMyLocationChangeListener(null);

                        getAddress.StartGetAddress(location);
                    }
                });

                // Of the four callbacks, only onMapReleased does any work; touch, unsettled and
                // settled are left empty.
                new MapStateListener(mMap, mapFragment, this) {
                    @Override
                    public void onMapTouched()
                    {

                    }
                    @Override
                    public void onMapReleased()
                    {
                        MyBugfender.Log.d(TAG, "onMapReleased");
                        // The camera target is the point at the centre of the map view, so the
                        // address follows the spot the user moved into the middle.
                        LatLng location = mMap.getCameraPosition().target;
                        // StartGetAddress takes a Location, so the target is wrapped in one with
                        // only latitude and longitude set.
                        Location mLocation = new Location("network");
                        mLocation.setLatitude(location.latitude);
                        mLocation.setLongitude(location.longitude);
                        getAddress.StartGetAddress(mLocation);
                    }
                    @Override
                    public void onMapUnsettled()
                    {

                    }

                    @Override
                    public void onMapSettled()
                    {

                    }
                };
            }

        }
    }

    @Override
    public void onGetAddress(String address) {
        // The value is kept as well as shown, so Submit returns exactly the text the user last
        // saw.
        mAddress = address;
        tvAddress.setText(mAddress);
    }
}
