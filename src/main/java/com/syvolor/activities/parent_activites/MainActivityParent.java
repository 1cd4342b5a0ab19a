package com.syvolor.activities.parent_activites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.syvolor.R;
import com.syvolor.activities.BaseActivity;
import com.syvolor.activities.global_activities.WelcomeActivity;
import com.syvolor.controllers.ApplicationController;
import com.syvolor.controllers.MemoryController;
import com.syvolor.helpers.ChildDrawerItem;
import com.syvolor.helpers.MenuDrawerItem;
import com.syvolor.interfaces.OnDrawerDeviceListener;
import com.syvolor.models.ChildModel;
import com.syvolor.models.DeviceModel;
import com.syvolor.services.ParentSyncGcmService;
import com.syvolor.utils.BillingPurchasesHelper;
import com.syvolor.utils.ExtensionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen of the parent side, opened once the PIN is set or entered. It shows the selected
 * child, a drawer of the stored children with the state of their devices, the subscription and
 * log out, and an entry for each of the child's screens. It also opens the screen a notification
 * asked for (OPEN_INTENT, passed on by the PIN screen).
 */
public class MainActivityParent extends BaseActivity implements View.OnClickListener {

    private static final long SUBSCRIPTION_ITEM = -2;
    private static final long LOGOUT_ITEM = -3;

    Toolbar toolbar;
    TextView selectedChildName;
    Drawer drawer;
    MenuDrawerItem subscriptionItem;
    /**
     * The selected child's id, 0 when no child is selected.
     */
    int selectedChildId;
    String subscriptionPrice;
    BillingPurchasesHelper billingPurchasesHelper;

    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDrawer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionsKt.updateResources();
        setContentView(R.layout.activity_main_parent);

        toolbar = findViewById(R.id.toolbar);
        selectedChildName = findViewById(R.id.selected_child_name);
        for (int card : new int[]{R.id.card_apps, R.id.card_web, R.id.card_keywords, R.id.card_logs,
                R.id.card_schedule, R.id.card_location, R.id.card_contacts}) {
            findViewById(card).setOnClickListener(this);
        }

        drawer = new DrawerBuilder().withActivity(this).withToolbar(toolbar)
                .withOnDrawerItemClickListener((view, position, drawerItem) -> onDrawerItemClick(drawerItem))
                .build();
        subscriptionItem = new MenuDrawerItem().withIdentifier(SUBSCRIPTION_ITEM).withSelectable(false);
        handleUIGoogleBillingSubscription();

        billingPurchasesHelper = new BillingPurchasesHelper(this);
        billingPurchasesHelper.initializeBillingClient(price -> runOnUiThread(() -> {
            subscriptionPrice = price;
            handleUIGoogleBillingSubscription();
        }));

        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter(ParentSyncGcmService.SYNC_RESULT));
        // the background sync runs while the parent is logged in; a tag already scheduled is kept
        GcmNetworkManager.getInstance(this).schedule(new PeriodicTask.Builder()
                .setService(ParentSyncGcmService.class).setTag("ParentSyncGcmService").setPeriod(300).build());

        handleOpenIntent(getIntent());
    }

    /**
     * The PIN screen hands a running main screen its new intent (CLEAR_TOP | SINGLE_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleOpenIntent(intent);
    }

    /**
     * The children are read again on every return: a screen or a notification may have selected
     * another child.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDrawer();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_apps: openChildScreen(ApplicationsActivityParent.class); break;
            case R.id.card_web: openChildScreen(WebPagesParentActivity.class); break;
            case R.id.card_schedule: openChildScreen(ScheduleActivityParent.class); break;
            case R.id.card_location: openChildScreen(new Intent(this, LocationActivityParent.class).putExtra("CHILD_ID", selectedChildId)); break;
            case R.id.card_keywords: openChildScreen(KeywordAlertActivity.class); break;
            case R.id.card_logs: openChildScreen(LogsHistoryActivity.class); break;
            case R.id.card_contacts: openChildScreen(ContactsSmsCallsActivity.class); break;
        }
    }

    public void openChildScreen(Class<?> screen) {
        openChildScreen(new Intent(this, screen));
    }

    /**
     * Opens a screen of the selected child. With no child stored NoChildActivity opens instead,
     * and with no selected child or one without a device NoChildDeviceActivity.
     */
    public void openChildScreen(Intent screen) {
        ChildModel child = memory().getSelectedChild();
        if (memory().getChildList().isEmpty()) {
            startActivity(new Intent(this, NoChildActivity.class));
        } else if (child == null || child.getDeviceModelList() == null || child.getDeviceModelList().isEmpty()) {
            startActivity(new Intent(this, NoChildDeviceActivity.class));
        } else {
            startActivity(screen);
        }
    }

    /**
     * WelcomeActivity has already selected the child the notification names. The extra is taken
     * off once handled, so the same intent does not open the screen again.
     */
    void handleOpenIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Intent screen = notificationScreen(extras.getString("OPEN_INTENT", ""),
                extras.getString("CHILD_NAME_NOTIFICATION", ""),
                extras.getString("CHILD_DEVICE_ID_NOTIFICATIONS", ""));
        intent.removeExtra("OPEN_INTENT");
        if (screen != null) {
            openChildScreen(screen);
        }
    }

    /**
     * The screen an OPEN_INTENT value leads to, with the extras that screen reads; null keeps the
     * main screen.
     */
    Intent notificationScreen(String openIntent, String childName, String deviceId) {
        switch (openIntent) {
            case "OPEN_APP_INTENT": return new Intent(this, ApplicationsActivityParent.class).putExtra("PARENT_APPS_FRAGMENT_POSITION", 1).putExtra("CHILD_NAME_NOTIFICATION", childName).putExtra("CHILD_DEVICE_ID_NOTIFICATIONS", deviceId);
            case "OPEN_WEB_INTENT": return new Intent(this, WebPagesParentActivity.class).putExtra("PARENT_WEB_FRAGMENT_POSITION", 2);
            case "OPEN_LOCATION_INTENT": return new Intent(this, LocationActivityParent.class).putExtra("CHILD_ID", selectedChildId);
            case "OPEN_KEYWORD_INTENT": return new Intent(this, KeywordAlertActivity.class);
            default:
                return null;
        }
    }

    /**
     * Rebuilds the drawer from the stored children (a row each, with up to two devices), then the
     * subscription and log out rows. The selected child is taken again from the stored list, so
     * it carries the devices of the last sync.
     */
    void loadDrawer() {
        List<ChildModel> children = memory().getChildList();
        ChildModel selected = memory().getSelectedChild();
        ChildModel current = null;
        List<IDrawerItem> items = new ArrayList<>();
        for (ChildModel child : children) {
            items.add(childItem(child));
            if (selected != null && child.getChildId().equals(selected.getChildId())) {
                current = child;
            }
        }
        items.add(subscriptionItem);
        items.add(new MenuDrawerItem().withName(R.string.log_out).withIdentifier(LOGOUT_ITEM).withSelectable(false));
        drawer.setItems(items);
        selectChild(current);
    }

    private ChildDrawerItem childItem(ChildModel child) {
        OnDrawerDeviceListener listener = deviceIndex -> onDeviceClick(child, deviceIndex);
        ChildDrawerItem item = new ChildDrawerItem().withName(child.getName()).withTag(child)
                .withIdentifier(Long.parseLong(child.getChildId()));
        List<DeviceModel> devices = child.getDeviceModelList();
        if (devices == null || devices.isEmpty()) {
            return item.withDescription(R.string.drawer_no_device).withBatteryStatus(listener, -2, this);
        }
        DeviceModel device = devices.get(0);
        item.withDescription(device.getName()).withBatteryStatus(listener, batteryPercent(device), this)
                .withLocationStatus(device.getLocationStatus() == 1)
                .withSecurityStatus(device.isSecurtyStatus())
                .withSyncStatus(device.isDeviceActiveBySyncTime());
        if (devices.size() > 1) {
            DeviceModel device2 = devices.get(1);
            item.withDescriptionDevice2(device2.getName()).withBatteryStatusDevice2(batteryPercent(device2))
                    .withLocationStatus2(device2.getLocationStatus() == 1)
                    .withSecurityStatus2(device2.isSecurtyStatus())
                    .withSyncStatus2(device2.isDeviceActiveBySyncTime());
        }
        return item;
    }

    /**
     * The battery text as a number; -2 (unknown) when it is not one.
     */
    private static int batteryPercent(DeviceModel device) {
        try {
            return Integer.parseInt(device.getBatteryStatus().trim());
        } catch (NullPointerException | NumberFormatException e) {
            return -2;
        }
    }

    private boolean onDrawerItemClick(IDrawerItem drawerItem) {
        if (drawerItem instanceof ChildDrawerItem) {
            selectChild((ChildModel) ((ChildDrawerItem) drawerItem).getTag());
        } else if (drawerItem.getIdentifier() == SUBSCRIPTION_ITEM && !memory().getIsSubscriber()) {
            billingPurchasesHelper.startPayment(new PaymentResponseListener(this));
        } else if (drawerItem.getIdentifier() == LOGOUT_ITEM) {
            logout();
        }
        // false lets the drawer close
        return false;
    }

    /**
     * A tap on a device's battery in a child's row selects the child and tells the device's state.
     */
    private void onDeviceClick(ChildModel child, int deviceIndex) {
        selectChild(child);
        List<DeviceModel> devices = child.getDeviceModelList();
        if (devices == null || deviceIndex >= devices.size()) {
            return;
        }
        DeviceModel device = devices.get(deviceIndex);
        String sync = device.getSynchronizationDate() != null ? device.getSynchronizationDate() : getString(R.string.device_never_synced);
        showAlertDialogMessage(getString(R.string.device_status, device.getName(), device.getBatteryStatus(), sync));
    }

    /**
     * Stores the child as the selected one (null: none) and shows it.
     */
    void selectChild(ChildModel child) {
        memory().setSelectedChild(child);
        ApplicationsActivityParent.selectedDevicePositionTemp = 99;
        if (child == null) {
            selectedChildId = 0;
            selectedChildName.setText(R.string.main_choose_child);
        } else {
            selectedChildId = Integer.parseInt(child.getChildId());
            selectedChildName.setText(child.getName());
            drawer.setSelection(selectedChildId, false);
        }
    }

    /**
     * Shows the subscription row as it stands: active, or an offer to subscribe with the store's
     * price once the store gives one.
     */
    void handleUIGoogleBillingSubscription() {
        if (memory().getIsSubscriber()) {
            subscriptionItem.withName(R.string.drawer_subscription_active).withBadge((StringHolder) null);
        } else {
            subscriptionItem.withName(R.string.drawer_subscribe).withBadge(subscriptionPrice);
        }
        drawer.updateItem(subscriptionItem);
    }

    /**
     * Forgets everything stored on this phone and goes back to the welcome screen.
     */
    void logout() {
        ApplicationController.logout();
        startActivity(new Intent(this, WelcomeActivity.class));
        finishAffinity();
    }

    private static MemoryController memory() {
        return ApplicationController.getInstance().getMemoryController();
    }
}
