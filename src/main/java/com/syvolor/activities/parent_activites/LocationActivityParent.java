/*
 * Shows a child's recent device locations and geofences on a map and lets the parent create,
 * rename, resize and delete geofences. Once the map is ready, one fetch request returns the child.
 * A background task then reads its geofences into the selected child and the location history of
 * up to two devices, and draws each device's path with a current-location marker and clustered
 * older markers; afterwards the main thread draws the geofence circles and markers. A map tap
 * places a temporary marker whose info window opens the create bar with a placeholder circle, and
 * a tap on a geofence marker's info window opens the edit bar. Create, update and delete answers
 * update the selected child's geofence list in the memory controller and the map objects, which
 * are matched by geofence tag.
 */
package com.syvolor.activities.parent_activites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.constants.Urls;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.helpers.Utility;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.models.GeofenceModel;
import com.syvolor.models.LocationModel;
import com.syvolor.models.MyItem;
import com.syvolor.rest.RestNetworkDAO;
import com.syvolor.rest_interfaces.RestNetworkDaoObjectListener;
import com.syvolor.utils.ExtensionsKt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationActivityParent extends BaseActivity implements
        OnMapReadyCallback, GoogleMap.OnPolylineClickListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMarkerClickListener, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnCircleClickListener {
    /**
     * Tag value for location markers. The info window adapter gives it no custom view, and
     * handleOnInfoWindowClick skips it, so such a marker never opens the edit bar.
     */
    private static final String LOCATION_MARKER = "location_marker0012327";

    /**
     * Marks the single temporary marker placed by a map tap. Its info window uses the add layout,
     * and a tap on that window opens the create bar.
     */
    private static final String ADD_GEOFENCE_TAG = "ADD_GEOFENCE_TAG";
    private static final String EDIT_GEOFENCE_TAG = "EDIT_GEOFENCE_TAG";
    /**
     * Styling for device paths: stylePolyline sets a 15 px width and a pattern of 40 px gaps and
     * 40 px dashes.
     */
    private static final int POLYLINE_STROKE_WIDTH_PX = 15;
    private static final int PATTERN_DASH_LENGTH_PX = 40;
    private static final int PATTERN_GAP_LENGTH_PX = 40;
    /**
     * Smallest geofence radius in metres. A new placeholder circle starts with it, and seek bar
     * progress below 100 is raised to it.
     */
    private static final double DEFAULT_RADIUS_METERS = 100;
    private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
    /**
     * The pattern lists the gap first, so each path starts with a 40 px gap before its first dash.
     */
    private static final List<PatternItem> PATTERN_POLYGON_ALPHA =
            Arrays.asList(GAP,DASH);
    /**
     * Spinner shown while locations load. It is hidden by onPostExecute or by the error callback
     * in fetchLocation.
     */
    ProgressBar activityLocationProgressBar;
    /**
     * Geofence icon, scaled once in onCreate to 200 by 200 px and reused for every geofence
     * marker.
     */
    Bitmap bitmapLastCircle;
    /**
     * Set in onMapReady. Every method that draws on the map or installs map listeners reads it, so
     * none of them may run before the map is ready.
     */
    private GoogleMap mMap;
    /**
     * Edit bar. showEditFenceBar shows it, and hideDialogs and cancelEditGeofence hide it.
     */
    private LinearLayout mEditFenceContainer;
    private TextView tvRadiusEdit;

    /**
     * Name field of the edit bar. showEditFenceBar fills it with the marker title, and the update
     * request sends its trimmed text.
     */
    private EditText editGeofenceNameEdit;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_location_parent);
        this.activityLocationProgressBar = findViewById(R.id.activityLocationProgressBar);

        ApplicationController.getInstance().checkParentModel(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked because the title text is shown in toolbar_title
        // instead.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.location_drawer_title);
        // Read once here and used for every geofence circle, whether it is a placeholder, newly
        // saved or loaded.
        mFillColorArgb = ContextCompat.getColor(this, R.color.colorFenceFill);
        mStrokeColorArgb = ContextCompat.getColor(this, R.color.colorFenceStroke);
        /** Initialize Edit Menu Items */
        mRadiusSeekBarEdit = findViewById(R.id.seek_radius_edit);
        tvRadiusEdit = findViewById(R.id.tv_radius_edit);
        mEditFenceContainer = findViewById(R.id.edit_circle_container);
        Button deleteGeofenceButton = findViewById(R.id.delete_geofence);
        /** Initialize Create Menu Items */
        mRadiusSeekBarCreate = findViewById(R.id.seek_radius_create);
        tvRadiusMeasureCreate = findViewById(R.id.tv_radius_create);
        mCreateFenceContainer = findViewById(R.id.create_circle_container);
        Button mCreateGeofenceButton = findViewById(R.id.create_geofence_button);
        Button mSaveEditGeofenceButton = findViewById(R.id.save_geofence_button);
        editGeofenceName = findViewById(R.id.edit_fence_name);
        editGeofenceName.setHintTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        editGeofenceNameEdit = findViewById(R.id.edit_fence_name_edit);
        // Both seek bars span 0 to 1000. onProgressChanged raises values below 100 to 100, so a
        // radius taken from them lies between 100 and 1000 m.
        mRadiusSeekBarEdit.setMax(1000);
        mRadiusSeekBarEdit.setProgress(0);
        mRadiusSeekBarCreate.setMax(1000);
        mRadiusSeekBarCreate.setProgress(0);
        // Without extras, childId keeps its default of 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.childId = extras.getInt("CHILD_ID", 0);
        }
        // Read once here. Each success callback changes this child's geofence list and writes it
        // back with setSelectedChild, and fetchGeofences replaces the list when locations arrive.
        this.selectedChild = ApplicationController.getInstance().getMemoryController().getSelectedChild();
        // A create request goes out only when the name has at least two characters; otherwise an
        // alert asks for a name.
        mCreateGeofenceButton.setOnClickListener(view -> {
            if (editGeofenceName.getText().length() > 1) {
                sendCreateGeofenceRequest();
            } else {
                showAlertDialogMessage(getString(R.string.please_set_geofence_name));
            }
        });
        // The edit field follows the same two-character rule. The id sent is selectedGeofenceId,
        // which showEditFenceBar set when it found the matching geofence.
        mSaveEditGeofenceButton.setOnClickListener(view -> {
            if (editGeofenceNameEdit.getText().length() > 1) {
                sendUpdateGeofenceRequest(this.selectedGeofenceId);
            } else {
                showAlertDialogMessage(getString(R.string.please_set_geofence_name));
            }
        });
        // Both seek bars share this activity as listener, and onProgressChanged tells them apart
        // by identity.
        mRadiusSeekBarEdit.setOnSeekBarChangeListener(this);
        mRadiusSeekBarCreate.setOnSeekBarChangeListener(this);
        // Deleting needs an edit circle chosen by showEditFenceBar; until one exists, the button
        // does nothing.
        deleteGeofenceButton.setOnClickListener(view -> {
            if (editGeofencePlaceholder != null) {
                sendDeleteGeofenceRequest(this.selectedGeofenceId);
            }
        });
        // Scaled once here so that addNewMarker can reuse the same bitmap for each geofence
        // marker.
        BitmapDrawable bitmap = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.geofence_icon);
        Bitmap resizedBitmap = bitmap.getBitmap();
        bitmapLastCircle = Bitmap.createScaledBitmap(resizedBitmap, 200, 200, false);

        // If the fragment is not found, getMapAsync is never called, so onMapReady, the location
        // fetch and all map drawing never happen.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapViewMainActivity);
        // Obtain the SupportMapFragment and get notified when the map is ready
        // to be used.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /***
     * Send request on back-end to create a geofence with this details (Latitude, Longitude, Name, Radius, Child_ID )
     */
    private void sendCreateGeofenceRequest() {
        // The position comes from the placeholder circle made in handleOnInfoWindowClick, and the
        // create bar opens only after that circle exists.
        this.mGeofenceLongitude = this.addGeofencePlaceholder.getCenter().longitude;
        this.mGeofenceLatitude = this.addGeofencePlaceholder.getCenter().latitude;
        // The listener runs when the answer arrives, and both of its branches hide the progress
        // dialog first.
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject result) {

                Utility.hideProgressDialog();
                try {
                    // All keys of data.createGeofence are read before anything is added, so a
                    // missing key throws into the catch below and leaves the list and the map
                    // unchanged.
                    if (result.has("data")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject createGeofence = data.getJSONObject("createGeofence");
                        GeofenceModel geofenceModel = new GeofenceModel();
                        geofenceModel.setGeofenceId(createGeofence.getInt("id"));
                        geofenceModel.setRadius(createGeofence.getString("radius"));
                        geofenceModel.setGeofenceName(createGeofence.getString("name"));
                        geofenceModel.setLongitude(createGeofence.getString("longitude"));
                        geofenceModel.setLatitude(createGeofence.getString("latitude"));
                        // The new model is appended and published, so later edits and deletes can
                        // find it by id and by tag.
                        selectedChild.getGeofencesList().add(geofenceModel);
                        ApplicationController.getInstance().getMemoryController().setSelectedChild(selectedChild);
                        LatLng latLng = new LatLng(
                                Double.parseDouble(geofenceModel.getLatitude()),
                                Double.parseDouble(geofenceModel.getLongitude()));
                        // The saved circle is drawn from the server's values, not the
                        // placeholder's. Its tag lets showEditFenceBar, the info window adapter
                        // and the delete callback find it.
                        Circle circle = mMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(Double.parseDouble(geofenceModel.getRadius()))
                                .strokeWidth(10)
                                .strokeColor(mStrokeColorArgb)
                                .fillColor(mFillColorArgb)
                                .clickable(true));
                        circle.setTag(geofenceModel.getGeofenceTag());
                        geofencesList.add(circle);
                        // addNewMarker also reinstalls the info window adapter, so the new
                        // marker's window shows its name and radius.
                        addNewMarker(geofenceModel.getGeofenceTag(), geofenceModel.getGeofenceName(), latLng);
                        // false also removes the unsaved placeholder circle under the new one.
                        hideDialogs(false);
                    }
                    showAlertDialogMessage(getString(R.string.geofance_created));
                } catch (Exception e) {
                    // Any failure while reading the answer, including a parse error, shows the
                    // network error message.
                    getLogger().log("when Exception occurred show message: " + getString(R.string.network_error)).withCause(e);
                    showAlertDialogMessage(getString(R.string.network_error));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        // Shown just before the request; both listener branches hide it.
        Utility.showProgressDialog(this, getString(R.string.creating_geofence), false);
        // The child id is parsed with Integer.parseInt from the memory controller's selected
        // child. The radius is mRadiusSelected, which the create seek bar set, or 100 after
        // hideDialogs.
        restNetworkDAO.getJsonObject(Urls
                .generateUrlCreateGeofence(
                        Integer.parseInt(ApplicationController.getInstance()
                                .getMemoryController().getSelectedChild().getChildId()),
                        editGeofenceName.getText().toString().trim(),
                        String.valueOf(this.mGeofenceLatitude),
                        String.valueOf(this.mGeofenceLongitude),
                        this.mRadiusSelected)
        );
    }

    /***
     * Sending new data to backend with this parameters ( Geofence_Id, Latitude, Longitude, Name, Radius )
     * @param geofenceId id of the geofence to update
     */
    private void sendUpdateGeofenceRequest(int geofenceId) {
        // The position is the edit circle's centre. The edit bar only changes that circle's
        // radius, so the request carries the same position with a new name and radius.
        this.mGeofenceLongitude = this.editGeofencePlaceholder.getCenter().longitude;
        this.mGeofenceLatitude = this.editGeofencePlaceholder.getCenter().latitude;
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject result) {
                Utility.hideProgressDialog();
                try {
                    // Parses data.updateGeofence into a fresh model. As with create, every key is
                    // read before the child's list is touched.
                    if (result.has("data")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject createGeofence = data.getJSONObject("updateGeofence");
                        GeofenceModel geofenceModel = new GeofenceModel();
                        geofenceModel.setGeofenceId(createGeofence.getInt("id"));
                        geofenceModel.setRadius(createGeofence.getString("radius"));
                        geofenceModel.setGeofenceName(createGeofence.getString("name"));
                        geofenceModel.setLongitude(createGeofence.getString("longitude"));
                        geofenceModel.setLatitude(createGeofence.getString("latitude"));
                        ApplicationController.getInstance().getMemoryController().setSelectedChild(selectedChild);
                        // Every entry whose id matches is replaced in place. If none matches, the
                        // list keeps its entries.
                        for (int i = 0; i < selectedChild.getGeofencesList().size(); i++) {
                            if (selectedChild.getGeofencesList().get(i).getGeofenceId() == geofenceModel.getGeofenceId()) {
                                selectedChild.getGeofencesList().set(i, geofenceModel);
                            }
                        }
                        // The marker gets the new title for its info window, and the marker and
                        // circle are re-tagged with the new model's tag so that later lookups by
                        // tag keep matching.
                        editGeofenceMarker.setTitle(geofenceModel.getGeofenceName());
                        editGeofenceMarker.setTag(geofenceModel.getGeofenceTag());
                        editGeofencePlaceholder.setTag(geofenceModel.getGeofenceTag());
                        ApplicationController.getInstance().getMemoryController()
                                .setSelectedChild(selectedChild);
                        // true keeps addGeofencePlaceholder. The edit circle stays on the map with
                        // the radius the seek bar gave it.
                        hideDialogs(true);
                    }
                    showAlertDialogMessage(getString(R.string.geofance_updated));
                } catch (Exception e) {
                    getLogger().log("when Exception occurred show message: " + getString(R.string.network_error)).withCause(e);
                    showAlertDialogMessage(getString(R.string.network_error));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        Utility.showProgressDialog(this, getString(R.string.creating_geofence), false);
        // Same parameters as create, with the geofence id first and the edit field's name.
        restNetworkDAO.getJsonObject(Urls
                .generateUrlUpdateGeofence(
                        geofenceId,
                        Integer.parseInt(ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()),
                        editGeofenceNameEdit.getText().toString().trim(),
                        String.valueOf(this.mGeofenceLatitude),
                        String.valueOf(this.mGeofenceLongitude),
                        this.mRadiusSelected)
        );

    }

    /***
     * Remove Fragment when this Activity is closed
     */
    @Override
    protected void onDestroy() {
        // Committing a fragment transaction after the state has been saved can throw
        // IllegalStateException, so any failure here is caught.
        super.onDestroy();
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(mapFragment);
            ft.commit();
        } catch (Exception e) {
            getLogger().withCause(e);
        }

    }

    /***
     * Send request to annihilate selected geofence to the back-end.
     * @param geofenceId id of the geofence to delete
     */
    private void sendDeleteGeofenceRequest(int geofenceId) {
        // On success this removes the geofence from the child's list and its circle and marker
        // from the map; on error only an alert is shown.
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(JSONObject result) {
                Utility.hideProgressDialog();
                try {
                    if (result.has("data")) {
                        JSONObject data = result.getJSONObject("data");
                        // The answer's deleteGeofence object supplies the id and tag used to find
                        // what to remove.
                        JSONObject createGeofence = data.getJSONObject("deleteGeofence");
                        GeofenceModel geofenceModel = new GeofenceModel();
                        geofenceModel.setGeofenceId(createGeofence.getInt("id"));
                        geofenceModel.setRadius(createGeofence.getString("radius"));
                        geofenceModel.setGeofenceName(createGeofence.getString("name"));
                        geofenceModel.setLongitude(createGeofence.getString("longitude"));
                        geofenceModel.setLatitude(createGeofence.getString("latitude"));

                        // Builds a new list without any model whose id matches and sets it on the
                        // child, so the child holds a new list object afterwards.
                        List<GeofenceModel> geofenceModelList = selectedChild.getGeofencesList();
                        List<GeofenceModel> newGeofenceModelList = new ArrayList<>();
                        for (int i = 0; i < geofenceModelList.size(); i++) {
                            if (geofenceModelList.get(i).getGeofenceId() != geofenceModel.getGeofenceId()) {
                                newGeofenceModelList.add(geofenceModelList.get(i));
                            }
                        }
                        selectedChild.setGeofencesList(newGeofenceModelList);
                        ApplicationController.getInstance().getMemoryController().setSelectedChild(selectedChild);
                        ApplicationController.getInstance().getMemoryController().setSelectedChild(selectedChild);

                        // Ends with the index of the last circle whose tag matches; the index
                        // starts at 0.
                        int indexOfList = 0;
                        for (int i = 0; i < geofencesList.size(); i++) {
                            if (Objects.equals(geofencesList.get(i).getTag(), geofenceModel.getGeofenceTag())) {
                                indexOfList = i;
                            }
                        }
                        // Removes the entry from geofencesList, then removes the edit circle and
                        // its marker from the map.
                        geofencesList.remove(indexOfList);
                        editGeofencePlaceholder.remove();
                        editGeofenceMarker.remove();
                        hideDialogs(true);

                    }
                    showAlertDialogMessage(getString(R.string.geofance_deleted));
                } catch (Exception e) {
                    getLogger().log("when Exception occurred show message: " + getString(R.string.network_error)).withCause(e);
                    showAlertDialogMessage(getString(R.string.network_error));
                }
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                Utility.hideProgressDialog();
                showAlertDialogMessage(getString(R.string.network_error));
            }
        });
        Utility.showProgressDialog(this, getString(R.string.creating_geofence), false);
        restNetworkDAO
                .getJsonObject(
                        Urls.generateUrlDeleteGeofence(
                                geofenceId,
                                Integer.parseInt(
                                        ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()
                                )
                        )
                );
    }

    /***
     * Hide the 'Edit Geofence' bar while the camera moves.
     * */
    private void cancelEditGeofence() {
        // Runs on every camera move. Once isEditMenuOpen is set, the edit bar is hidden and the
        // add marker, which was hidden when the create bar opened, is shown again.
        if (isEditMenuOpen) {
            mEditFenceContainer.setVisibility(View.GONE);
            if (addGeofenceMarker != null)
                addGeofenceMarker.setVisible(true);
        }
    }

    /**
     * ShowInfoWindow of OnClickMap
     * */
    public void handleOnMapCLick(LatLng newLatLong) {
        // false also removes an unsaved placeholder circle, and both bars close before the new
        // marker is placed.
        hideDialogs(false);
        MarkerOptions markerMap = new MarkerOptions().position(newLatLong).title("Marker");
        // Only one add marker exists at a time, so the previous one is removed.
        if (addGeofenceMarker != null)
            addGeofenceMarker.remove();
        addGeofenceMarker = mMap.addMarker(markerMap);
        // The tag selects the add layout in the info window adapter and the create path in
        // handleOnInfoWindowClick.
        addGeofenceMarker.setTag(ADD_GEOFENCE_TAG);
        // Animate the camera to the new marker with a zoom of 16.
        mMap.animateCamera(
                CameraUpdateFactory
                        .newLatLngZoom(addGeofenceMarker
                                .getPosition(), 16F));
        // The adapter is installed before showInfoWindow so that the window is drawn with the add
        // layout.
        setInfoWindowForCircle(addGeofenceMarker);
        addGeofenceMarker.showInfoWindow();
    }

    @Override
    public void onMapClick(LatLng pos) {
        // Taps toggle: the first map tap places an add marker, the second removes it and clears
        // the field, and the third places one again.
        if (addGeofenceMarker != null) {
            addGeofenceMarker.remove();
            addGeofenceMarker = null;
        } else {
            handleOnMapCLick(pos);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers without a tag, such as the current-location markers from loadDeviceLocations, do
        // nothing here. A tagged marker clicked while an add marker exists closes the bars and
        // removes that add marker.
        if (marker.getTag() != null) {
            if (addGeofenceMarker != null) {
                handleOnMarkerClick();
            }
        }
        // Returning false keeps the map's default click behaviour, and the listener set in
        // onMapReady then passes the click to the cluster manager.
        return false;
    }

    public void handleOnMarkerClick() {
        // false also removes the placeholder circle of an unsaved geofence.
        hideDialogs(false);
        if (addGeofenceMarker != null) {
            addGeofenceMarker.remove();
        }
    }

    public void handleOnInfoWindowClick(Marker marker) {
        if (marker.getTag() != null) {
            // The add marker's window creates a clickable placeholder circle at the marker with a
            // radius of 100 m.
            if (marker.getTag().equals(ADD_GEOFENCE_TAG)) {
                addGeofencePlaceholder = mMap.addCircle(new CircleOptions()
                        .center(marker.getPosition())
                        .radius(DEFAULT_RADIUS_METERS)
                        .strokeWidth(10)
                        .strokeColor(mStrokeColorArgb)
                        .fillColor(mFillColorArgb)
                        .clickable(true));
                // The label and the progress are reset together. Progress 0 stands for 100 m in
                // onProgressChanged, which matches the circle's radius.
                @SuppressLint("SetTextI18n") String textRadius100 = "100 m";
                tvRadiusMeasureCreate.setText(textRadius100);
                mRadiusSeekBarCreate.setProgress(0);
                // The add marker is hidden, not removed, while the create bar is open;
                // cancelEditGeofence can make it visible again.
                addGeofenceMarker.setVisible(false);
                showCreateFenceBar();
            } else if (!marker.getTag().equals(LOCATION_MARKER)) {
                marker.hideInfoWindow();
                showEditFenceBar(String.valueOf(marker.getTag()), marker.getTitle(), marker);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Info window clicks on untagged markers are ignored.
        if (marker.getTag() != null) {
            handleOnInfoWindowClick(marker);
        }
    }

    @Override
    public void onCircleClick(Circle circle) { }

    @Override
    public void onPolylineClick(Polyline pl) { }

    /**
     * Hide the create and edit bars; the new geofence circle is removed unless blocked.
     */
    private void hideDialogs(boolean blockAddNewGeofencePlaceholder) {
        // Also resets mRadiusSelected to 100 and clears only the create name field. The edit field
        // keeps its text until showEditFenceBar sets it again.
        mEditFenceContainer.setVisibility(View.GONE);
        mCreateFenceContainer.setVisibility(View.GONE);
        this.mRadiusSelected = 100;
        editGeofenceName.setText("");
        // Create success passes false, because the saved circle replaces the placeholder. Update
        // and delete pass true.
        if (!blockAddNewGeofencePlaceholder) {
            if (addGeofencePlaceholder != null) {
                addGeofencePlaceholder.remove();
            }
        }
    }

    /***
     * Show 'Edit geofence' lay-out
     *
     * @param geofenceTag tag of the geofence circle to edit
     * @param geofenceName name shown in the edit field
     * @param marker marker of the geofence
     */
    public void showEditFenceBar(String geofenceTag, String geofenceName, Marker marker) {
        // The update and delete callbacks retitle or remove this marker.
        editGeofenceMarker = marker;
        mEditFenceContainer.setVisibility(View.VISIBLE);
        isEditMenuOpen = true;
        // A circle whose tag matches becomes the edit circle. The child's models are then scanned
        // for the same tag to set selectedGeofenceId, and with several matches the last one wins.
        // If no circle matches, editGeofencePlaceholder keeps its earlier value.
        for (int i = 0; i < geofencesList.size(); i++) {
            if (Objects.equals(geofencesList.get(i).getTag(), geofenceTag)) {
                editGeofencePlaceholder = geofencesList.get(i);
                for (int j = 0; j < selectedChild.getGeofencesList().size(); j++) {
                    if (selectedChild.getGeofencesList().get(j).getGeofenceTag().equals(geofenceTag)) {
                        selectedGeofenceId = selectedChild.getGeofencesList().get(j).getGeofenceId();
                    }
                }
            }
        }
        this.editGeofenceNameEdit.setText(geofenceName);
        // The cast truncates, so 150.7 m becomes 150. setProgress clamps to 0..1000 and fires
        // onProgressChanged only when the value changes, which resizes the circle and sets
        // mRadiusSelected; when it does not change, the radius set here is kept.
        this.mRadiusSelected = (int) editGeofencePlaceholder.getRadius();
        this.mRadiusSeekBarEdit.setProgress((int) editGeofencePlaceholder.getRadius());
    }

    /**
     * Show 'Create geofence' lay-out
     */
    public void showCreateFenceBar() {
        mCreateFenceContainer.setVisibility(View.VISIBLE);
        isCreateMenuOpen = true;
    }

    /***
     * If one Geofence Tag is not null show InfoWindow for that Geofence
     * @param marker marker the adapter is installed for
     */
    @SuppressLint("MissingPermission")
    public void setInfoWindowForCircle(Marker marker) {
        // One adapter serves the whole map, so each call replaces the previous adapter. The
        // adapter chooses its view from the tag of the marker being shown, not from the marker
        // passed to this method.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes the map draw its default frame around the view that
                // getInfoContents returns.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = null;
                try {
                    if (marker.getTag() != null) {
                        if (marker.getTag().equals(ADD_GEOFENCE_TAG)) {
                            v = getLayoutInflater().inflate(R.layout.info_window_add_fence, null);
                        } else if (marker.getTag().equals(LOCATION_MARKER)) {
                            // When both methods return null, the map shows its default window with
                            // the marker's title and snippet. Untagged markers get the same
                            // treatment.
                            v = null;
                        } else {
                            // Any other tag counts as a geofence. The window shows the title and
                            // the radius of each circle with that tag; the radius is a double, so
                            // a 150 m circle shows as the radius label followed by ": 150.0 m". It
                            // also sets editGeofenceMarker.
                            v = getLayoutInflater().inflate(R.layout.info_window_edit_geofence, null);
                            geofenceName = v.findViewById(R.id.fence_name);
                            geofenceRadius = v.findViewById(R.id.radius);
                            geofenceName.setText(marker.getTitle());
                            editGeofenceMarker = marker;
                            for (int i = 0; i < geofencesList.size(); i++) {
                                if (marker.getTag().equals(geofencesList.get(i).getTag())) {
                                    geofenceRadius
                                            .setText(getString(R.string.radius)
                                                    + ": "
                                                    + geofencesList.get(i).getRadius() + " m");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An inflation or lookup failure is caught, and v is returned as far as it was
                    // built.
                    getLogger().withCause(e);
                }
                return v;
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (seekBar == this.mRadiusSeekBarEdit) {
            // Progress 0..99 counts as the 100 m minimum: the circle, the label and
            // mRadiusSelected take 100. For example, progress 40 sends 100.
            if (i > 99) {
                editGeofencePlaceholder.setRadius(i);
                tvRadiusEdit.setText("" + i + " m");
                this.mRadiusSelected = i;
            } else {
                editGeofencePlaceholder.setRadius(DEFAULT_RADIUS_METERS);
                this.mRadiusSelected = 100;
                tvRadiusEdit.setText("100 m");
            }
        } else if (seekBar == this.mRadiusSeekBarCreate) {
            // The create seek bar follows the same 100 m floor on the placeholder circle. For
            // example, progress 350 gives a 350 m circle, the label "350 m" and mRadiusSelected
            // 350.
            if (i > 99) {
                addGeofencePlaceholder.setRadius(i);
                tvRadiusMeasureCreate.setText("" + i + " m");
                this.mRadiusSelected = i;
            } else {
                addGeofencePlaceholder.setRadius(DEFAULT_RADIUS_METERS);
                this.mRadiusSelected = 100;
                tvRadiusMeasureCreate.setText("100 m");
            }
        }
        for (DraggableCircle draggableCircle : mCircles) {
            draggableCircle.onStyleChange();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls checkParentModel again on each resume, as onCreate does.
        ApplicationController.getInstance().checkParentModel(this);
    }

    /***
     * When request of locations is success, parse that data and set it for Current Parent.
     */
    public void fetchGeofences(JSONObject result) {
        // Called from the background task with the child object. The new list is set only after
        // every entry has parsed, so on a JSON error the cause is logged and the child's list
        // stays as it was.
        try {
            List<GeofenceModel> geofenceModels = new ArrayList<>();
            JSONArray geofences = result.getJSONArray("geofences");
            for (int i = 0; i < geofences.length(); i++) {
                JSONObject childJSONObject = geofences.getJSONObject(i);
                GeofenceModel geofenceModel = new GeofenceModel();
                geofenceModel.setGeofenceName(childJSONObject.getString("name"));
                geofenceModel.setGeofenceId(childJSONObject.getInt("id"));
                geofenceModel.setLatitude(childJSONObject.getString("latitude"));
                geofenceModel.setLongitude(childJSONObject.getString("longitude"));
                geofenceModel.setRadius(childJSONObject.getString("radius"));
                geofenceModels.add(geofenceModel);
            }
            // The list is replaced, not merged, so geofences missing from the answer are dropped
            // from the child.
            this.selectedChild.setGeofencesList(geofenceModels);
            ApplicationController.getInstance().getMemoryController().setSelectedChild(selectedChild);
        } catch (JSONException e) {
            getLogger().withCause(e);
        }
    }

    /**
     * Load all geofences of the selected child onto the map
     */
    public void loadGeofences() {
        // With a null list nothing is drawn. Each model gets a clickable circle and a marker that
        // share the model's geofence tag, and those tags later link marker clicks, circles and
        // models.
        if(this.selectedChild.getGeofencesList() != null) {
            for (int i = 0; i < this.selectedChild.getGeofencesList().size(); i++) {
                GeofenceModel geofenceModel = this.selectedChild.getGeofencesList().get(i);
                LatLng latLng = new LatLng(
                        Double.parseDouble(geofenceModel.getLatitude()),
                        Double.parseDouble(geofenceModel.getLongitude()));
                Circle circle = mMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(Double.parseDouble(geofenceModel.getRadius()))
                        .strokeWidth(10)
                        .strokeColor(mStrokeColorArgb)
                        .fillColor(mFillColorArgb)
                        .clickable(true));
                circle.setTag(geofenceModel.getGeofenceTag());
                geofencesList.add(circle);
                addNewMarker(geofenceModel.getGeofenceTag(), geofenceModel.getGeofenceName(), latLng);
            }
        }
    }

    /***
     * Add Marker on current Geofence position
     */
    public void addNewMarker(String geoFenceTag, String geoFenceName, LatLng latLng) {
        // The tag ties the marker to its circle, and the title is the name shown in the info
        // window and the edit bar.
        MarkerOptions markerMap = new MarkerOptions().visible(true).icon(BitmapDescriptorFactory
                .fromBitmap(bitmapLastCircle)).position(latLng);
        Marker geofencesMarker = mMap.addMarker(markerMap);
        geofencesMarker.setTag(geoFenceTag);
        geofencesMarker.setTitle(geoFenceName);
        // Installs the info window adapter (name and radius) for geofence markers too, not only on a map tap.
        setInfoWindowForCircle(geofencesMarker);
    }

    /***
     * Generate url for Locations and sending request to server. Request is represented by
     * interface 'RestNetworkDao Object Listener' throughout this project.
     */
    public void fetchLocation() {
        // Success hands parsing to an AsyncTask so that the JSON is read off the main thread. The
        // error path hides the spinner and still draws the geofences the selected child already
        // holds.
        @SuppressLint("StaticFieldLeak")
        RestNetworkDAO restNetworkDAO = new RestNetworkDAO(new RestNetworkDaoObjectListener() {
            @Override
            public void onNetworkDAOSuccess(final JSONObject response) {

                @SuppressLint("StaticFieldLeak") AsyncTask<String, String, String> stringStringAsyncTask = new AsyncTask<String, String, String>() {

                    // Each JSON lookup logs its failure and continues with null, except that
                    // without a child or its devices there is nothing more to read. Only the first
                    // child and only the first two devices are read, and any further devices are
                    // ignored.
                    protected String doInBackground(String... params) {
                        JSONObject data = null;
                        try {
                            data = response.getJSONObject("data");
                        } catch (JSONException e) {
                            getLogger().withCause(e);
                        }
                        JSONArray children = null;
                        try {
                            children = data.getJSONArray("children");
                        } catch (JSONException e) {
                            getLogger().withCause(e);
                        }
                        JSONObject child = null;
                        try {
                            child = children.getJSONObject(0);
                        } catch (JSONException e) {
                            getLogger().withCause(e);
                            return "null";
                        }
                        // Runs before the devices are read, so the child's geofence list is filled
                        // by the time onPostExecute draws it, even when the devices cannot be
                        // read.
                        fetchGeofences(child);
                        JSONArray devices = null;
                        try {
                            devices = child.getJSONArray("devices");
                        } catch (JSONException e) {
                            getLogger().withCause(e);
                            return "null";
                        }
                        // With an empty array, both device models keep their earlier values.
                        // Otherwise each index fills a fresh model, so with a single device
                        // deviceModel2 is a fresh model with no locations set.
                        if (devices.length() != 0) {
                            deviceModel1 = new DeviceModel();
                            deviceModel2 = new DeviceModel();
                            for (int i = 0; i < devices.length(); i++) {
                                JSONObject deviceObjectJSON = null;
                                try {
                                    deviceObjectJSON = devices.getJSONObject(i);
                                } catch (JSONException e) {
                                    getLogger().withCause(e);
                                }
                                JSONArray lastLocations = null;
                                try {
                                    lastLocations = deviceObjectJSON.getJSONArray("lastLocations");
                                } catch (JSONException e) {
                                    getLogger().withCause(e);
                                }
                                // For the device at index 0, the name and id are read only when
                                // the name is not JSON null; otherwise the model keeps its
                                // defaults.
                                if(i == 0) {
                                    deviceModel1 = new DeviceModel();
                                    List<LocationModel> locationModels = new ArrayList<>();
                                    if (!deviceObjectJSON.isNull("name")) {
                                        try {
                                            deviceModel1.setName(deviceObjectJSON.getString("name"));
                                        } catch (JSONException e) {
                                            getLogger().withCause(e);
                                        }
                                        try {
                                            deviceModel1.setDeviceId(deviceObjectJSON.getInt("id"));
                                        } catch (JSONException e) {
                                            getLogger().withCause(e);
                                        }
                                    }
                                    // Each entry of lastLocations becomes a LocationModel, and the
                                    // time string feeds both its time and its date.
                                    if (lastLocations.length() > 0) {

                                        for (int j = 0; j < lastLocations.length(); j++) {
                                            JSONObject locationJSONObject = null;
                                            try {
                                                locationJSONObject = lastLocations.getJSONObject(j);
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            LocationModel location = new LocationModel();
                                            try {
                                                location.setLat(locationJSONObject.getString("latitude"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            try {
                                                location.setLng(locationJSONObject.getString("longitude"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            try {
                                                location.setTime(locationJSONObject.getString("time"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            try {
                                                location.setDate(locationJSONObject.getString("time"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }

                                            locationModels.add(location);
                                        }
                                    }
                                    // Sorts descending by date, so index 0 is the most recent fix,
                                    // which loadDeviceLocations draws as the current location.
                                    // Entries with a null date compare as equal.
                                    Collections.sort(locationModels, (lhs, rhs) -> {
                                        if (lhs.getDate() != null && rhs.getDate() != null) {
                                            return rhs.getDate().compareTo(lhs.getDate());
                                        } else {
                                            return 0;
                                        }
                                    });
                                    deviceModel1.setLocationsList(locationModels);

                                }
                                // The device at index 1 is read the same way into deviceModel2.
                                if(i == 1) {
                                    deviceModel2 = new DeviceModel();
                                    List<LocationModel> locationModels = new ArrayList<>();
                                    if (!deviceObjectJSON.isNull("name")) {
                                        try {
                                            deviceModel2.setName(deviceObjectJSON.getString("name"));
                                        } catch (JSONException e) {
                                            getLogger().withCause(e);
                                        }
                                        try {
                                            deviceModel2.setDeviceId(deviceObjectJSON.getInt("id"));
                                        } catch (JSONException e) {
                                            getLogger().withCause(e);
                                        }
                                    }
                                    if (lastLocations.length() > 0) {
                                        for (int j = 0; j < lastLocations.length(); j++) {
                                            JSONObject locationJSONObject = null;
                                            try {
                                                locationJSONObject = lastLocations.getJSONObject(j);
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            LocationModel location = new LocationModel();
                                            try {
                                                location.setLat(locationJSONObject.getString("latitude"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            try {
                                                location.setLng(locationJSONObject.getString("longitude"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            try {
                                                location.setTime(locationJSONObject.getString("time"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            try {
                                                location.setDate(locationJSONObject.getString("time"));
                                            } catch (JSONException e) {
                                                getLogger().withCause(e);
                                            }
                                            locationModels.add(location);
                                        }
                                    }
                                    // Same descending sort by date as for device 1.
                                    Collections.sort(locationModels, (lhs, rhs) -> {
                                        if (lhs.getDate() != null && rhs.getDate() != null) {
                                            return rhs.getDate().compareTo(lhs.getDate());
                                        } else {
                                            return 0;
                                        }
                                    });
                                    deviceModel2.setLocationsList(locationModels);
                                }
                            }
                        }
                        // loadLocations runs on this background thread, and its map calls are
                        // posted to the main thread with runOnUiThread.
                        loadLocations(mMap);
                        return "null";
                    }

                    @Override
                    protected void onPostExecute(String message) {
                        //this part of code is executed after doInBackground method
                        super.onPostExecute(message);
                        // onPostExecute runs on the main thread after doInBackground returns.
                        activityLocationProgressBar.setVisibility(View.GONE);
                        // The geofences parsed from this answer are in the selected child now.
                        loadGeofences();
                    }
                };
                stringStringAsyncTask.execute();
            }

            @Override
            public void onNetworkDAOError(VolleyError error) {
                // On a failed request, the spinner is hidden, geofences already in the selected
                // child are drawn and an alert is shown; no device paths are drawn.
                activityLocationProgressBar.setVisibility(View.GONE);
                loadGeofences();
                showAlertDialogMessage(getResources().getString(R.string.network_error));
            }
        });
        // The request URL is built from the selected child's id, parsed with Integer.parseInt.
        restNetworkDAO
                .getJsonObject(
                        Urls.generateUrlFetchLocations(
                                Integer.parseInt(
                                        ApplicationController.getInstance().getMemoryController().getSelectedChild().getChildId()
                                )
                        )
                );
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before anything else, because the listeners below and fetchLocation's callbacks
        // use mMap.
        mMap = googleMap;
        // Marker clicks go to this activity, then to the cluster manager, which also re-clusters
        // on camera idle. Info window, map and circle clicks go to this activity.
        mClusterManager = new ClusterManager<>(this, mMap);
        mClusterManager.setRenderer(new RenderClusterInfoWindow(this, mMap, mClusterManager));
        mMap.setOnMarkerClickListener(marker -> onMarkerClick(marker) || mClusterManager.onMarkerClick(marker));
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMapClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnCircleClickListener(this);
        mRadiusSeekBarEdit.setOnSeekBarChangeListener(this);
        // Any camera move, including one the app starts, runs cancelEditGeofence.
        mMap.setOnCameraMoveListener(this::cancelEditGeofence);
        // The geofences are drawn once the answer (or its error) arrives.
        fetchLocation();
    }

    /***
     * Parse and load location markers with their informations, and create PolyLine for each device.
     * User is able to track walks of both Child Devices, each device is drawn in its own color.
     */
    /** Device 1 is represented by GREEN PolyLine
     *  Device 2 is represented by BLUE PolyLine
     **/
    public void loadLocations(GoogleMap googleMap) {
        // Loaded on each call: a 200 px icon for each device's newest point and a 120 px icon for
        // older points.
        BitmapDrawable bitmapMarker1 = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.child_map_indicator);
        BitmapDrawable bitmapMarker2 = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.ic_marker_info);
        Bitmap resizedBitmap1 = bitmapMarker1.getBitmap();
        Bitmap resizedBitmap2 = bitmapMarker2.getBitmap();
        markerCurrentLocation = Bitmap.createScaledBitmap(resizedBitmap1, 200, 200, false);
        markerOldLocation = Bitmap.createScaledBitmap(resizedBitmap2, 120, 120, false);
        loadDeviceLocations(deviceModel1, googleMap, polyline1,R.color.md_green_300, true );
        loadDeviceLocations(deviceModel2, googleMap, polyline2,R.color.md_blue_400, false);
    }

    private void loadDeviceLocations(DeviceModel deviceModel, GoogleMap googleMap, Polyline polyline, int colorResource, boolean dir) {
        // Draws nothing for a null model or one with no locations. The locations are sorted newest
        // first, so index 0 is the current position.
        if (deviceModel != null && deviceModel.getLocationsList().size() > 0) {

            List<LocationModel> locationModels = deviceModel.getLocationsList();
            // This colour is replaced by stylePolyline once the line exists.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .width(5)
                    .color(Color.BLUE)
                    .geodesic(true)
                    .clickable(true);
            String deviceName;
            Date lastPointDateObj = null;
            Date nextPointDateObj = null;
            LatLng lastLatLng = null;
            MarkerOptions lastMarkerOptions = null;
            // One-element arrays let the lambdas posted to the main thread store the marker and
            // the polyline they create.
            Marker[] lastMarker = new Marker[] { null };

            for (int pointIndex = 0; pointIndex < locationModels.size(); pointIndex++) {
                LocationModel currentLocation = locationModels.get(pointIndex);
                double lat = Double.parseDouble(currentLocation.getLat());
                double lng = Double.parseDouble(currentLocation.getLng());
                LatLng currentLatLn = new LatLng(lat, lng);
                /** Set Marker Map*/
                if(pointIndex == 0) {
                    // The snippet names the selected child, or nothing if the child has no name.
                    deviceName = "";
                    if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getName() != null) {
                        deviceName = ApplicationController.getInstance().getMemoryController().getSelectedChild().getName();
                    }
                    MarkerOptions markerMap = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerCurrentLocation));
                    // Shifts the marker by 1e-10 degrees times the device id on both axes. For
                    // device id 7 that is 7e-10 degrees, far below a metre.
                    markerMap.position(new LatLng(currentLatLn.latitude + 0.0000000001 * deviceModel.getDeviceId(), currentLatLn.longitude + 0.0000000001 * deviceModel.getDeviceId()));
                    markerMap.snippet(getString(R.string.time_of_location) + " " + currentLocation.getFormatedDate() + ", " + getString(R.string.child_location_name) + deviceName);
                    markerMap.title(getString(R.string.current_location) + "(" + deviceModel.getName() + ")");
                    // Device 1 (dir true) leans -15 degrees and device 2 leans +15 degrees; both
                    // use the current-location icon.
                    if (dir) {

                        markerMap.icon(BitmapDescriptorFactory.fromBitmap(markerCurrentLocation));
                        markerMap.rotation(-15F);
                    } else {
                        markerMap.rotation(15F);
                        markerMap.icon(BitmapDescriptorFactory.fromBitmap(markerCurrentLocation));
                    }
                    // Only one info window shows at a time, so when both devices have locations,
                    // device 2's window replaces device 1's.
                    this.runOnUiThread(() -> {
                        lastMarker[0] = googleMap.addMarker(markerMap);
                        lastMarker[0].showInfoWindow();
                    });
                    // The newest point starts the path, sets lastLatLng for the camera, and is the
                    // first reference for the 25 m distance check.
                    lastMarkerOptions = markerMap;
                    lastLatLng = currentLatLn;
                    polylineOptions.add(currentLatLn);
                    try {
                        // Only hour and minute are parsed from the formatted date, with the
                        // default locale and time zone. If parsing fails, the time reference stays
                        // null.
                        lastPointDateObj = new SimpleDateFormat("HH:mm").parse(currentLocation.getFormatedDate());
                    } catch (ParseException e) {
                        getLogger().withCause(e);
                    }
                } else {
                    try {
                        // If parsing fails, nextPointDateObj keeps the value from the previous
                        // point.
                        nextPointDateObj = new SimpleDateFormat("HH:mm").parse(currentLocation.getFormatedDate());
                    } catch (ParseException e) {
                        getLogger().withCause(e);
                    }
                    /** Set Marker Map*/
                    if (lastPointDateObj != null && nextPointDateObj != null) {
                        // The gap is newer minus older. For example, 14:30 then 14:27 gives 3
                        // minutes, below 300000 ms, so 14:27 is skipped; the reference still moves
                        // to 14:27, so a following 14:20 gives 7 minutes and is kept. A gap under
                        // five minutes, even a negative one, skips the point.
                        long dateDif = lastPointDateObj.getTime() - nextPointDateObj.getTime();
                        long ok = 1000 * 60 * 5;
                        lastPointDateObj = nextPointDateObj;
                        if (dateDif < ok)
                            continue;
                    } else { lastPointDateObj = nextPointDateObj; }
                    deviceName = "";
                    if (ApplicationController.getInstance().getMemoryController().getSelectedChild().getName() != null) {
                        deviceName = ApplicationController.getInstance().getMemoryController().getSelectedChild().getName();
                    }
                    // Older points use the smaller icon and take the device name as title.
                    MarkerOptions markerMap = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerOldLocation)).position(currentLatLn).snippet(getString(R.string.time_of_location) + " " + currentLocation.getFormatedDate() + ", " + "Dete: " + deviceName).title(deviceModel.getName());
                    LatLng location1 = lastMarkerOptions.getPosition();
                    // Straight-line distance in metres, via Location.distanceTo, from the last
                    // point that passed the time check to this point.
                    Location loc1 = new Location("");
                    loc1.setLatitude(location1.latitude);
                    loc1.setLongitude(location1.longitude);
                    LatLng location2 = markerMap.getPosition();
                    Location loc2 = new Location("");
                    loc2.setLatitude(location2.latitude);
                    loc2.setLongitude(location2.longitude);
                    float distanceInMeters = loc1.distanceTo(loc2);
                    // Only points more than 25 m from that reference become cluster items and path
                    // points. The reference moves to this point whether or not it was added.
                    if (distanceInMeters > 25) {
                        /** Add polyline marker to the list.*/
                        this.runOnUiThread(() -> {
                            // Runnables posted from the background thread run in the order they
                            // were posted, so these point additions happen before the polyline
                            // below is built from polylineOptions.
                            addItemToMapCluster(markerMap, dir);
                            polylineOptions.add(currentLatLn);
                        });
                    }
                    /** Next point is compared with this marker */
                    lastMarkerOptions = markerMap;
                }
            }
            // The path is tagged with the device name and styled in the device's colour.
            Polyline[] polylineR = new Polyline[]{null};
            this.runOnUiThread(() -> {
                polylineR[0] = googleMap.addPolyline(polylineOptions);
                polylineR[0].setTag(deviceModel.getName());
                stylePolyline(polylineR[0], colorResource);
            });
            // lastLatLng holds the newest point; this copy is needed for the lambda.
            LatLng finalLastLatLng = lastLatLng;
            this.runOnUiThread(() -> {
                if (finalLastLatLng != null) {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                    // Move the camera instantly to the most recent location with a zoom of 16.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(finalLastLatLng, 16F));
                }
            });
            this.runOnUiThread(() -> googleMap.setOnPolylineClickListener(this));
        }
    }

    private void addItemToMapCluster(MarkerOptions markerOptions, boolean firstMarker) {
        // Copies position, title and snippet into a MyItem. firstMarker is set to false, so the
        // renderer gives the item the older-location icon, and leftMarker carries the device's
        // direction flag.
        MyItem offsetItem = new MyItem(markerOptions.getPosition().latitude, markerOptions.getPosition().longitude, markerOptions.getTitle(), markerOptions.getSnippet());
        offsetItem.setFirstMarker(false);
        offsetItem.setLeftMarker(firstMarker);
        mClusterManager.addItem(offsetItem);
        // Re-clusters after each added item so the map shows the new marker.
        mClusterManager.cluster();
    }

    /***
     * Customize and stylize every PolyLine.
     */
    private void stylePolyline(Polyline polyline, int colorID) {
        // Get the data object stored with the polyline.
        polyline.getTag();
        // Round caps at both ends, the gap-and-dash pattern, a 15 px width, the device colour and
        // bevelled joints.
        polyline.setStartCap(new RoundCap());
        polyline.setPattern(PATTERN_POLYGON_ALPHA);
        polyline.setEndCap(new RoundCap());
        polyline.setWidth(POLYLINE_STROKE_WIDTH_PX);
        polyline.setColor(ContextCompat.getColor(this, colorID));
        polyline.setJointType(JointType.BEVEL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each time the activity stops, this asks the application controller to cancel pending
        // requests filed under the location route tag.
        String routeTag = "https://4o507pp25h.execute-api.us-west-2.amazonaws.com/prod/getlocations";
        ApplicationController.getInstance().cancelPendingRequests(routeTag);
    }

    /**
     * Renders MyItem markers for the cluster manager. Before an item's marker is drawn, it takes
     * the item's title and, unless the item is a first marker, the older-location icon; clusters
     * are drawn the default way.
     */
    private class RenderClusterInfoWindow extends DefaultClusterRenderer<MyItem> {

        /**
         * Creates a new DefaultClusterRenderer.
         *
         * @param context    a valid context
         * @param map        the map to render clusters on
         * @param clusterManager the cluster manager to use
         */
        RenderClusterInfoWindow(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onClusterRendered(@NonNull Cluster<MyItem> cluster, @NonNull Marker marker) {
            super.onClusterRendered(cluster, marker);
        }

        @Override
        protected void onBeforeClusterItemRendered(@NonNull MyItem item, @NonNull MarkerOptions markerOptions) {
            markerOptions.title(item.getTitle());
            // Items added by addItemToMapCluster have firstMarker false, so they take this icon.
            if(!item.isFirstMarker()) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerOldLocation));
            }
            super.onBeforeClusterItemRendered(item, markerOptions);

        }
    }

    /**
     * Places a geofence marker tagged for editing at the given position.
     */
    private class DraggableCircle  {
        public DraggableCircle(LatLng center) {
            addGeofenceMarker = mMap.addMarker(new MarkerOptions()
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmapLastCircle))
                    .position(center));
            addGeofenceMarker.setTag(EDIT_GEOFENCE_TAG);
        }

        void onStyleChange() { }
    }

    Polyline polyline1;
    Polyline polyline2;
    /**
     * Filled by the background task in fetchLocation and read by loadLocations.
     */
    DeviceModel deviceModel1 = new DeviceModel();
    DeviceModel deviceModel2 = new DeviceModel();
    /**
     * showEditFenceBar sets this to true, and cancelEditGeofence checks it on camera moves.
     */
    boolean isEditMenuOpen = false;
    boolean isCreateMenuOpen = false;

    private EditText editGeofenceName;
    private ClusterManager<MyItem> mClusterManager;
    /**
     * Unsaved circle shown while the create bar is open. The create seek bar resizes it, and
     * hideDialogs(false) removes it.
     */
    private Circle addGeofencePlaceholder;
    /**
     * Saved circle chosen by showEditFenceBar. The edit seek bar resizes it, and the delete
     * callback removes it.
     */
    private Circle editGeofencePlaceholder;
    /**
     * Circles of the saved geofences, each tagged like its model and marker.
     */
    private List<Circle> geofencesList = new ArrayList<>();
    /**
     * The marker of the last map tap; onMapClick sets it to null on the next tap.
     */
    private Marker addGeofenceMarker;
    /**
     * Set by showEditFenceBar and by the info window adapter when it draws a geofence window.
     */
    private Marker editGeofenceMarker;
    private int mFillColorArgb;
    private int mStrokeColorArgb;
    private TextView tvRadiusMeasureCreate;
    private SeekBar mRadiusSeekBarCreate;
    /**
     * Scaled in loadLocations; the cluster renderer reads markerOldLocation.
     */
    public Bitmap markerCurrentLocation;
    public Bitmap markerOldLocation;
    SupportMapFragment mapFragment;
    Toolbar toolbar;
    TextView toolbar_title;

    TextView geofenceName;
    TextView geofenceRadius;

    private List<DraggableCircle> mCircles =
            new ArrayList<>(1);
    /**
     * Radius in metres sent by create and update. The seek bars keep it between 100 and 1000, and
     * hideDialogs resets it to 100.
     */
    private int mRadiusSelected = 100;
    /**
     * The child whose locations and geofences are shown; its geofence list is the source for
     * loadGeofences.
     */
    ChildModel selectedChild;
    private LinearLayout mCreateFenceContainer;
    private SeekBar mRadiusSeekBarEdit;
    private double mGeofenceLongitude;
    private double mGeofenceLatitude;
    /**
     * Id of the geofence open in the edit bar, sent by the update and delete requests.
     */
    int selectedGeofenceId;
    int childId = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is empty; the up arrow is
        // handled in onOptionsItemSelected.
        return true;
    }
}
