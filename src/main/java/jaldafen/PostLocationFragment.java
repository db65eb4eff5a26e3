/*
 * Lets the user pick a map location for a shared image, or shows where an existing post was
 * placed. The map arrives asynchronously through onMapReady, which stores it and runs setUpMap,
 * and onDestroyView drops it, so every new view requests its own. In picking mode the centre
 * overlay, comment box and skip and add buttons are shown, and the add button passes the comment
 * and camera target to MainActivity.shareImage with the static realFilePath. centerOnPostLocation
 * hides those views and marks a given point instead. The map and satellite buttons switch the map
 * type and keep their selected states exclusive.
 */
package jaldafen;

import activities.MainActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bralania.R;

public class PostLocationFragment extends Fragment implements OnMapReadyCallback {

    // Stuff for displaying map wiht AddLoc or GoToLoc
    private BitmapDescriptor blueMarkerBitmapDescriptor;
    /**
     * Null until onMapReady and again after onDestroyView; the button listeners and
     * centerOnPostLocation call it directly, so they rely on the map having arrived.
     */
    GoogleMap map;
    EditText comment;
    Button buttonMap, buttonSat, buttonSkip, buttonAddLocation, buttonMyLocation;
    SupportMapFragment mapFragment;
    ImageView mapCenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.post_location_fragment, null, false);
        blueMarkerBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.marker_product);
        comment = (EditText) myFragmentView.findViewById(R.id.editTextComment);
        buttonMap = (Button) myFragmentView.findViewById(R.id.buttonLocationMap);
        buttonSat = (Button) myFragmentView.findViewById(R.id.buttonLocationSat);
        buttonMyLocation = (Button) myFragmentView.findViewById(R.id.myLocationButton);
        buttonSkip = (Button) myFragmentView.findViewById(R.id.buttonSkip);
        buttonAddLocation = (Button) myFragmentView.findViewById(R.id.buttonAddLocation);
        mapCenter = (ImageView) myFragmentView.findViewById(R.id.mapCenter);
        // The normal map type is the default, so the map button starts selected.
        buttonMap.setSelected(true);
        buttonSat.setSelected(false);
        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                buttonMap.setSelected(true);
                buttonSat.setSelected(false);
            }
        });
        buttonSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hybrid shows satellite imagery with road and place labels on top.
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                buttonMap.setSelected(false);
                buttonSat.setSelected(true);
            }
        });
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping shares the image with no comment and no location.
                MainActivity.shareImage(MainActivity.realFilePath, "Default title", null, null);
            }
        });
        buttonAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comm = comment.getText().toString();
                // The chosen location is the camera target, the point at the centre of the map
                // view.
                LatLng centerLocation = map.getCameraPosition().target;
                MainActivity.shareImage(MainActivity.realFilePath, "Default title", comm, centerLocation);
            }
        });
        buttonMyLocation.setOnClickListener(myLocationClick);

        return myFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The map of an earlier view is dropped in onDestroyView, so each view requests its own
        // and sets it up in onMapReady.
        if (map != null) {
            setUpMap();
        }

        // Reached only when no map is held; the lookup relies on the layout holding a
        // SupportMapFragment with id location_map.
        if (map == null) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forgetting the map here forces onViewCreated to request a fresh one for the next view.
        map = null;
    }

    /**
     * Sets up the map again if it has already been obtained.
     */
    public void setUpMapIfNeeded() {
        // Does nothing before onMapReady; once the map has arrived it resets the controls and
        // camera.
        if (map != null) {
            setUpMap();
        }
    }

    /**
     * Configures the map controls, shows the location picking views and moves the camera
     * to the user's location, or to Bosnia if it is not known.
     * <p/>
     * This should only be called when we are sure that {@link #map} is not null.
     */
    private void setUpMap() {
        // Removes any marker left by centerOnPostLocation before returning to picking mode.
        map.clear();
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);

        showHideStuff(true);

        // MainActivity.me_location is shared static state; when it is null the camera falls back
        // to the fixed country view.
        if (MainActivity.me_location != null) {
            centerOnMyLocation();
        } else {
            centerOnBosnia();
        }
    }

    private void centerOnMyLocation() {
        LatLng myloc = new LatLng(MainActivity.me_location.latitude, MainActivity.me_location.longitude);
        // Zoom 16 with a one second animation and no completion callback.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myloc, 16f), 1000, null);
    }

    private void centerOnBosnia() {
        LatLng posCentar = new LatLng(44.668653, 17.135238999999956);
        // Zoom 6 shows the whole country, with a two second animation.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(posCentar, 6f), 2000, null);
    }

    /**
     * Switches to display mode; the map must already be set, since it is used without a check.
     */
    public void centerOnPostLocation(LatLng postLatLng, String productName, String comment) {
        map.clear();
        showHideStuff(false);
        LatLng postLocation = new LatLng(postLatLng.latitude, postLatLng.longitude);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(postLocation, 16f), 1000, null);
        Marker myPost = map.addMarker(new MarkerOptions().position(postLatLng)
                .title(productName)
                .snippet(comment)
                .icon(blueMarkerBitmapDescriptor));
        // Opens the info window at once so the product name and comment show without a tap.
        myPost.showInfoWindow();
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the default marker behaviour of centring the camera and
                // showing the info window.
                return false;
            }
        });
    }

    private void showHideStuff(boolean show) {
        mapCenter.setVisibility(show ? View.VISIBLE : View.GONE);
        comment.setVisibility(show ? View.VISIBLE : View.GONE);
        buttonSkip.setVisibility(show ? View.VISIBLE : View.GONE);
        // The same rule as the lines above, written with the condition negated.
        buttonAddLocation.setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    /**
     * Recentres on the known location, or shows a short toast when no location is known yet.
     */
    View.OnClickListener myLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MainActivity.me_location != null) {
                centerOnMyLocation();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.location_not_available ), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for the button listeners, then configures it for picking mode.
        map = googleMap;
        setUpMap();
    }
}
