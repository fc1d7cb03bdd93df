package com.zentetix.miacore.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentetix.miacore.MIABundle;
import com.zentetix.miacore.R;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.objectstore.ObjectStore;
import com.zentetix.miacore.permissions.Permission;
import com.zentetix.miacore.permissions.PermissionManager;
import com.zentetix.miacore.permissions.ResponseCallback;
import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Controller;
import com.zentetix.miacore.push.PushNotificationManager;
import com.zentetix.miacore.utils.ConfigurationUtils;
import com.zentetix.miacore.utils.Utils;
import com.zentetix.miacore.widgets.bottomnavigationview.BottomNavigationViewNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("InflateParams")
public final class AppTabBarActivity extends GenericTabActivity
        implements IPush, PackageComponents, ServiceConnection {

    public static final String LAST_TAB_INDEX = "LAST_TAB_INDEX";

    public static final String TAB_INTENT_TO = "TAB_INTENT_TO";

    /**
     * For dispatching foreground.
     */
    private PendingIntent mPendingIntent;

    /**
     * NFC Adapter.
     */
    private NfcAdapter mNfcAdapter;

    /**
     * Filters incoming NFC intents.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private IntentFilter[] mIntentFilters;

    /**
     * NFC tech list
     */
    private String[][] mNFCTechLists;

    /**
     * Keeps a reference to local activity, but takes care of memory leak !
     */
    private static AppTabBarActivity mTabActivity;

    /**
     * Keeps a reference to activity.
     */
    public static Activity instance;

    /**
     * Guards against processing NFC messages while already processing.
     */
    private boolean processingNfcMessage;

    /**
     * Handle paused activity states.
     */
    private boolean paused = false;

    /**
     * Pending first activity to show.
     */
    private String show_at_startup_instance_id = null;

    /**
     * Login screen asked for before the UI service was bound.
     */
    private Intent pendingLoginIntent;

    /**
     * Intents to launch inside tabs.
     */
    private ArrayList<Intent> appIntents;

    /**
     * Keep a reference to pending push notification details.
     */
    private HashMap<String, String> pushDetailParams;

    /**
     * All icons for tab bar items, in idle state.
     */
    private List<BitmapDrawable> idleIcons = new ArrayList<>();

    /**
     * All icons for tab bar items, in selected state.
     */
    private List<BitmapDrawable> selectedIcons = new ArrayList<>();

    /**
     * Keeps a reference to global controler (local)
     */
    private Intent controller;

    /**
     * Android UIService main handler
     */
    @SuppressWarnings("WeakerAccess")
    public UIService uiservice;

    /**
     * Is UI Service bound ?
     */
    public static boolean uiServiceBound;

    /**
     * Push notification manager.
     */
    private PushNotificationManager pushNotificationManager;

    /**
     * Object storage
     */
    private ObjectStore objectStore;

    /**
     * Tabbar to hold activities.
     */
    private FrameLayout tabContent;

    private MIATabHost tabHost;

    private BottomNavigationViewNew navigator;

    private MemCacheableImageView bgContainer;

    private ImageManager imageManager;

    private CardView navigatorContainer;

    /**
     * When tab is created for first time, we do these things.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        /** Call super method */
        super.onCreate(savedInstanceState);

        /** Handle paused activity states. */
        paused = false;

        /** Reset pending intents */
        appIntents = null;

        /** Handle push notifications */
        pushDetailParams = null;

        /** Handle autostart */
        show_at_startup_instance_id = null;

        /** Keep a reference to push notification manager. */
        this.pushNotificationManager = new PushNotificationManager(this, null);

        /** Image manager, for background image and tabs icons */
        this.imageManager = new ImageManager(this);

        /** Keep a reference to controller */
        instance = this;

        /** Render UI */
        this.setContentView(R.layout.tab_host);

        /** Set reference  */
        mTabActivity = this;

        /** Density settings */
        density = Utils.getDensity(mContext);

        /** Tab host controller */
        tabHost = (MIATabHost)findViewById(android.R.id.tabhost);

        /** Tab content container */
        tabContent = (FrameLayout)findViewById(android.R.id.tabcontent);

        /** Tabs bottom navigation */
        navigator = (BottomNavigationViewNew)findViewById(R.id.navigator);

        /** Tabs bottom navigation container */
        navigatorContainer = (CardView)findViewById(R.id.navigator_container);

        /** Background container */
        bgContainer = (MemCacheableImageView)findViewById(R.id.background_container);

        /** Start the GPS service */
        gps = new GPSTracker(getActivity());

        /** Get shared preferences */
        mAppPreference = AppPreference.getInstance(mContext);

        /** Start the object storage service */
        objectStore = new ObjectStore(MIABundle.getInstance().getApplicationContext());
        if (objectStore.contains(TAB_INTENT_TO)) {
            objectStore.remove(TAB_INTENT_TO);
        }

        /** Check for NFC */
        if (Utils.haveNFC(AppTabBarActivity.this)) {

            String fromTabBar = "";
            /** First, we read the intent extra */
            if (getIntent() != null &&
                    getIntent().getExtras() != null &&
                    getIntent().getExtras().containsKey("fromTabBar")) {

                /** Retrieve message */
                fromTabBar = getIntent().getExtras().getString("fromTabBar");
            }

            /** Start NFC if there isn't a 'fromTabBar' value */
            if (!(fromTabBar != null && fromTabBar.equalsIgnoreCase("fromTabBar"))) {

                /** Get default adapter */
                mNfcAdapter = NfcAdapter.getDefaultAdapter(AppTabBarActivity.this);

                /** Set intent */
                mPendingIntent = PendingIntent.getActivity(AppTabBarActivity.this, 0, new Intent(AppTabBarActivity.this,
                        getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);

                /** Filter activity */
                IntentFilter ndefIntent = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                try {

                    /** Handle all types */
                    ndefIntent.addDataType("*/*");

                    /** Merge all filters */
                    mIntentFilters = new IntentFilter[]{
                            ndefIntent
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /** Set all tech list */
                mNFCTechLists = new String[][]{
                        new String[]{NfcV.class.getName()},
                        new String[]{NfcF.class.getName()},
                        new String[]{NfcA.class.getName()},
                        new String[]{NfcB.class.getName()},
                        new String[]{NfcF.class.getName()}};
            }
        }

        /** Set the background according to the device screen size */
        setBackground();

        /** Perform UI operations */
        onCreateContentView();

        /** Check whether the first tab needs a logged-in user */
        if (isLoginNeeded(NavigationFactory.getInstance().getIntent(this, 0))) {

            /** Assign the intent target tab */
            assignTabIntentTo(0);

            /** Launch login screen if needed */
            launchLoginActivity(false);
        } else {

            /** Select tab at target index */
            resolveTabIntentTo();
        }
    }

    /**
     * Method attached to onCreate event to build the
     * content view.
     */
    private void onCreateContentView() {

        /** Initialize settings manager */
        if (SettingsManager.getInstance() == null) {

            /** Create SettingsManager singleton */
            SettingsManager.createInstance(mContext);
        }

        /** Retrieve all controllers */
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet =
                NavigationFactory.getInstance().getControllers(mContext);

        /** We check for first initialization */
        show_at_startup_instance_id = ConfigurationUtils.getStartUpControllerInstanceId(this,
                SettingsManager.getInstance().getAllControllers());

        /** Index of the controller targeted by a push notification */
        int curTabIndex = 0;
        String sectionId = null, sectionName = null;

        /** HANDLE PUSH NOTIFICATIONS */
        if (Utils.hasBundleValue(getIntent(),"pushDetailParams")) {
            pushDetailParams = (HashMap<String,String>)JSONParser.getInstance().parse(Utils.getBundleValue(getIntent(),"pushDetailParams").toString(), HashMap.class);

            /** Get the current section to move to */
            sectionName = pushDetailParams.get("c");
            sectionId= pushDetailParams.get("id");

            /** Get the index of current section */
            curTabIndex = Utils.getControllerIndexInArray(mDataSet, sectionName);

            /** Debug */
            Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: I'M TRYING TO SHOW A NOTIFICATION : sectionName : " + sectionName + ", sectionId : " + sectionId + ", curTabIndex : " + curTabIndex);
        }

        /** Set current tabs */
        setTabs();

        /** Add listener to tab host */
        addTabHostListeners();

        /** RETRIEVE THE CONTROLLER AND TAB INFORMATIONS */
        if (mDataSet != null && mDataSet.size() > curTabIndex) {

            /** Get the map */
            ConcurrentHashMap<String, String> appMap = mDataSet.get(curTabIndex);

            /** APPLY PUSH LOGIC ! */
            if (sectionId != null && sectionName != null && mDataSet != null &&
                    mDataSet.size() > 0 && appMap != null && appMap.size() > 0 && appMap.containsKey("android_controller")) {

                /** Check if a view is linked */
                final String viewName = appMap.get("android_controller");

                /** Debug */
                Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: CHECKING " + viewName);

                /** PUSH LOGIC */
                if (StringUtils.isNotEmpty(viewName)) {

                    /** DEBUG */
                    Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: CREATING DIALOG " + viewName);

                    /** SEND UPDATE */
                    pushNotificationManager.setCallback(new PushNotificationManager.PushNotificationManagerCallback() {
                        @Override
                        public void onRequestDone(boolean result) {

                            /** DEBUG */
                            Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: DONE, RESULT IS " + result);
                            Logger.onChannel(Channel.DEBUG, "@ PUSH-NOTIFICATIONS: DONE, LAUNCHING " + viewName);

                            /** Start push-notification */
                            if (getActivity() != null) {
                                onClickStartActivity(viewName);
                            }
                        }
                    });
                }
            }
        }

        /** Request push notification permission */
        this.pushNotificationManager.requirePermission();
    }
    
    /**
     * Launch push notification details activity
     */
    private void onClickStartActivity(final String viewName) {

        /** Initialize the string content */
        controller = null;

        /** Get intent to inject extra */
        try {
            /** Get map from settings manager */
            ConcurrentHashMap<String, String> controllerByName =
                    SettingsManager.getInstance().getControllerByNameFromDB(
                            viewName);
            /** Get controller */
            controller = ClassUtils.getController(controllerByName,
                    mTabActivity);

            /** Add a controller extra field for permissions following new paradigma */
            Utils.copyBundleValue(NavigationFactory.CONTROLLER_FOR_PERMISSIONS,
                    JSONParser.getInstance().encode(controllerByName), controller);
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        }

        /** WAIT UNTIL ADD UI SERVICE IS BOUND */
        PermissionManager.getInstance().buildRequest(AppTabBarActivity.this, NavigationFactory.getInstance().getPermissionsFromObject(controller),
                new ResponseCallback() {
                    @Override
                    public void onResponseReady(ArrayList<String> groupsRequested,
                                                ArrayList<Permission> granted, ArrayList<Permission> denied) {

                        /** The user answered the permission request */
                        if (granted.size() > 0 ||
                                granted.size() == denied.size() ||
                                groupsRequested.contains(android.Manifest.permission_group.LOCATION)) {

                            /** Wait until UI is bond */
                            if (uiServiceBound && uiservice != null && pushDetailParams != null) {

                                /** Launch push activity */
                                launchPushNotificationActivity();
                            }
                        }
                    }
                });
    }

    private void setTabs() {

        /** Get application intents */
        appIntents = NavigationFactory.getInstance().getAppIntents(this);

        /** If no app intents are defined, return */
        if (appIntents == null || appIntents.size() == 0) {
            return;
        }

        /** Create app tabs intents */
        for (int i = 0; i < appIntents.size(); i++) {

            /** Get current app intent */
            Intent intent = appIntents.get(i);

            /** Get the current intent controller ID */
            String className = intent.getExtras().getString("android_controller");

            /** Get the current intent icon key */
            String iconKey = intent.getExtras().getString("icon_key");
            /** Get the current intent selected icon key */
            String selectedIconKey = intent.getExtras().getString("selected_icon_key");

            /** Get the current intent title key */
            String titleKey = IPConstants.app_settings.get(intent.getExtras().getString("title_key"));
            try {
                int resId = getActivity().getApplicationContext().getResources().getIdentifier(com.zentetix.miacore.utils.StringUtils.normalizeForLocalization(titleKey),  "string",  getActivity().getPackageName());
                titleKey = getActivity().getApplicationContext().getResources().getString(resId);
            } catch (Exception e) {
                e.printStackTrace();
                /** Get the current intent title key */
                titleKey = IPConstants.app_settings.get(intent.getExtras().getString("title_key"));
            }

            /** Create a new spec tab */
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(className + i);

            /** Set all elements, spec, images, intent, title */
            setTabSettings(i, tabSpec, iconKey, selectedIconKey, titleKey, intent);

            /** Check if can add a tab */
            if (!canAddTab()) {
                return;
            }
        }
    }

    /**
     * Adds a tab and its navigation item.
     *
     * @param index tab index
     * @param tabSpec tab specification to fill
     * @param idleIconKey icon key in idle state
     * @param selectedIconKey icon key in selected state
     * @param titleKey tab title
     * @param intent intent shown in the tab
     */
    private void setTabSettings(int index, TabHost.TabSpec tabSpec, String idleIconKey,
                                String selectedIconKey, String titleKey, Intent intent) {

        /** Cannot add intent to a null intent. */
        if (intent == null) {
            return;
        }

        /** Set the current intent as tab */
        Utils.copyBundleValue("isTab", true, intent);

        /** Keep track of all icon keys. */
        idleIcons.add(new BitmapDrawable(imageManager.getBitmap(idleIconKey)));
        selectedIcons.add(new BitmapDrawable(imageManager.getBitmap(selectedIconKey)));

        try {

            /** Indicator contains the tab label. */
            tabSpec.setIndicator(titleKey.toUpperCase());

            /** Set the element contents. */
            tabSpec.setContent(intent);

            /** Add tab to the tabhost. */
            tabHost.addTab(tabSpec);

            /** Add a new item to menu. */
            navigator.getMenu().add(Menu.NONE, indexToIdentifier(index), Menu.NONE, titleKey.toUpperCase()).setIcon(idleIcons.get(index));

            /** Apply the font to the item labels */
            ((TextView)navigator.getMenu().getItem(index).getActionView().findViewById(R.id.smallLabel)).
                    setTypeface(FontManager.getInstance(this).getFont("helveticaneue"));
            ((TextView)navigator.getMenu().getItem(index).getActionView().findViewById(R.id.largeLabel)).
                    setTypeface(FontManager.getInstance(this).getFont("helveticaneue"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can add a new tab to tab host ?
     */
    private boolean canAddTab() {
        return navigator != null && navigator.getMenu().size() < navigator.getMaxItemCount();
    }

    @Override
    protected void onDestroy() {

        /** Stop performing GPS positions */
        if (gps != null) {
            gps.stopUsingGPS();
        }

        /** Remove tab intent. */
        if (objectStore.contains(TAB_INTENT_TO)) {
            objectStore.remove(TAB_INTENT_TO);
        }

        /** Stop GPS Service if enabled */
        stopService(new Intent(AppTabBarActivity.this, GPSTracker.class));
        mTabActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        /** Pause NFC */
        if(mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }

        /** Call super onPause method */
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {

        /** Resume NFC */
        if(mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mIntentFilters, mNFCTechLists);
        }

        super.onResume();
        if(paused) {
            paused = false;
            if (uiServiceBound && uiservice != null) {
                uiservice.showPushFromStack();
            }
        }
    }

    @Override
    protected void onStart() {

        /** Super call */
        super.onStart();

        try {
            /** Register LocalHandler */
            UIService.registerActivity(AppTabBarActivity.this);

            /** Prepare service intent */
            Intent serviceIntent = new Intent(AppTabBarActivity.this, UIService.class);

            /** Bind to local service */
            bindService(serviceIntent, this, Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY);

            /** Start service if not working already */
            startService(serviceIntent);
        }
        catch (Exception err) {
            /** Print stack trace */
            err.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        /** Super call */
        super.onStop();

        /** Log the end session */
        try {

            /** Stop performing GPS updates and release memory */
            if (gps != null) {
                gps.setCanGetLocation(false);
                gps.stopUsingGPS();
            }
            FlurryAgent.onEndSession(AppTabBarActivity.this);
        } catch (Exception e) {
            /** Print stack trace */
            e.printStackTrace();
        }

        try {
            /** Stop local service */
            stopService(new Intent(AppTabBarActivity.this,  UIService.class));

            /** Unbound from service */
            unbindService(this);

            /** Clear main activity reference */
            UIService.unregisterActivity(AppTabBarActivity.this);
        }
        catch (Exception err) {
            /** Print stack trace */
            err.printStackTrace();

        }
    }

    /**
     * Hides the tab bar.
     */
    public void hideTabbar() {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        /** Define margins from bottom */
        layoutParams.setMargins(0, 0, 0, 0);

        /** Apply layout parameters */
        tabContent.setLayoutParams(layoutParams);

        /** Hide the bottom container */
        navigatorContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the tab bar.
     */
    public void showTabbar() {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

        /** Define margins from bottom */
        layoutParams.setMargins(0, 0, 0, (int) (56 * density));

        /** Apply layout parameters */
        tabContent.setLayoutParams(layoutParams);

        /** Show the bottom container */
        navigatorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Get displayed tab index in tabbar.
     */
    public int getTabbarIndex() {
        if (navigator == null) {
            return 0;
        }

        /** Get menu items */
        for (int i = 0; i < navigator.getMenu().size(); i++) {

            /** Get item at index i */
            MenuItem item = navigator.getMenu().getItem(i);

            /** Compare item id */
            if (item.getItemId() == navigator.getSelectedItemId()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns current activity.
     *
     * @return The current activity
     */
    public static TabActivity getActivity() {
        return activity;
    }

    /**
     * Get tab activity.
     *
     * @return the tab activity
     */
    public static AppTabBarActivity getAppTabBarActivity() {
        return mTabActivity;
    }

    /**
     * Set the background of a full width screen layout,
     * according to the device width and aspect ratio.
     */
    private void setBackground() {
        double displayRatio = Utils.getDisplayRatio(this);

        if (displayRatio > 1.7f && displayRatio <= 1.9f) {
            int id = getResources().getIdentifier("splash_16_9", "drawable", getPackageName());

            bgContainer.setImageResource(id);
            bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else if (displayRatio >= 1.5f && displayRatio <= 1.7f) {
            int id = getResources().getIdentifier("splash_5_3", "drawable", getPackageName());

            bgContainer.setImageResource(id);
            bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
            int id = getResources().getIdentifier("splash_4_3", "drawable", getPackageName());

            bgContainer.setImageResource(id);
            bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Start the controller configured to show at startup.
     */
    private void startFirstActivity() {
        // Don't start first activity if a push notification has opened the app
        if (!(Utils.hasBundleValue(getIntent(), "isPushOpened")) ||
                (Utils.getBundleValue(getIntent(), "isPushOpened")) == null ||
                !(Utils.getBundleValue(getIntent(), "isPushOpened").toString().equalsIgnoreCase("YES"))) {
            try {
                Intent intentByInstance =
                        NavigationFactory.getInstance().getIntentByInstance(mContext,
                                show_at_startup_instance_id);

                /** Add the view as child to avoid recreation of title bar */
                Utils.copyBundleValue("isChild", true, intentByInstance);

                /** Request permissions and show activity */
                NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), intentByInstance);

                /** Reset that value */
                show_at_startup_instance_id = null;
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    }

    private void addTabHostListeners() {

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });

        tabHost.setOnBeforeTabChangedListener(new MIATabHost.OnBeforeTabChangedListener() {
            @Override
            public void onBeforeTabChanged(int index) {
            }
        });

        navigator.setOnNavigationItemSelectedListener(new BottomNavigationViewNew.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                /** Get the identifier index. */
                int tabIndex = identifierToIndex(item.getItemId());

                /** Remove stored data */
                Utils.removeStoredData(getApplicationContext());

                /** Get the intent at index tabIndex */
                Intent intent = null;
                if (appIntents != null && appIntents.size() > tabIndex) {
                    intent = appIntents.get(tabIndex);
                }

                /** Get the login needed status */
                boolean loginNeeded = isLoginNeeded(intent);

                /** LOGIN */
                if (loginNeeded) {

                    /** Assign the intent target tab */
                    assignTabIntentTo(tabIndex);

                    /** Launch login screen */
                    launchLoginActivity(false);

                    /** Keep the current selection until the user is logged in */
                    return false;
                } else {

                    /** Assign last tab index, used for restoration. */
                    assignLastTabIndex(tabIndex);

                    /** Process navigation policy, will resolve runtime permissions and launch tab intent */
                    String[] permissionsFromObject = NavigationFactory.getInstance().getPermissionsFromObject(intent);
                    if (permissionsFromObject != null && permissionsFromObject.length != 0) {
                        try {
                            PermissionManager.getInstance().buildRequest(activity,
                                    permissionsFromObject,
                                    new ResponseCallback() {
                                        @Override
                                        public void onResponseReady(ArrayList<String> groupsRequested,
                                                                    ArrayList<Permission> granted,
                                                                    ArrayList<Permission> denied) {

                                            Logger.onChannel(Channel.DEBUG, "# TAB PERMISSION ANSWERED : REQUESTED : " + groupsRequested.size());
                                            Logger.onChannel(Channel.DEBUG, "# TAB PERMISSION ANSWERED : GRANTED : " + granted.size());
                                            Logger.onChannel(Channel.DEBUG, "# TAB PERMISSION ANSWERED : DENIED : " + denied.size());

                                            if (granted.size() > 0 ||
                                                    granted.size() == denied.size() ||
                                                    groupsRequested.contains(android.Manifest.permission_group.LOCATION)) {
                                                tabHost.setCurrentTabForced(tabIndex);
                                            }
                                        }
                                    });
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    } else {

                        /** Now, select the desired tab */
                        tabHost.setCurrentTabForced(tabIndex);
                    }

                    /** Change the tab icons */
                    if (IPConstants.getKeySafely("app_tabbar_ico_are_selected").equalsIgnoreCase("YES")) {

                        /** Get menu items */
                        for (int i = 0; i < navigator.getMenu().size(); i++) {

                            /** Get item at index i */
                            item = navigator.getMenu().getItem(i);

                            /** Apply icon */
                            item.setIcon((tabIndex == i) ? selectedIcons.get(i) : idleIcons.get(i));
                        }
                    }
                }

                return true;
            }
        });
    }

    /**
     * Handles NFC text messages and executes the action they contain.
     *
     * @param intent the new intent
     */
    @Override
    public void onNewIntent(Intent intent){

        /** Avoid processing while already processing */
        if(!processingNfcMessage){
            processingNfcMessage = true;
            String data_s = "";

            /** Retrieve NFC message */
            Parcelable[] data = intent
                    .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

            if (data != null) {
                for (int i = 0; i < data.length; i++) {
                    NdefRecord[] recs = ((NdefMessage) data[i]).getRecords();
                    for (int j = 0; j < recs.length; j++) {
                        if (recs[j].getTnf() == NdefRecord.TNF_WELL_KNOWN
                                && Arrays.equals(recs[j].getType(),
                                NdefRecord.RTD_TEXT)) {

                            byte[] rec_id = recs[j].getId();
                            String rec_id_s = new String(rec_id);

                            byte[] payload = recs[j].getPayload();

                            String textEncoding;
                            /**
                             * Get the Text Encoding
                             */
                            if ((payload[0] & 128) == 0) {
                                textEncoding = "UTF-8";
                            } else {
                                textEncoding = "UTF-16";
                            }

                            /**
                             * Get the Language Code
                             */
                            int languageCodeLength = payload[0] & 0x3f;

                            try {
                                data_s = new String(payload,
                                        languageCodeLength + 1,
                                        payload.length - languageCodeLength - 1,
                                        textEncoding);
                            } catch (Exception e) {
                                // Here to catch UnsupportedEncoding
                                e.printStackTrace();
                            }

                        }

                        if (data_s != null && data_s.length() > 0) {
                            data_s = data_s.trim();
                        }

                        /* Json lib */
                        Gson g = new Gson();
                        HashMap json = null;
                        try {
                            json = g.fromJson(data_s, HashMap.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }

                        /** No JSON object in the message: nothing to execute */
                        if (json == null) {
                            continue;
                        }

                        /** Schedule rule and app policy added to the action */
                        TreeMap scheduleInfoMap = new TreeMap();
                        TreeMap repeatRuleMap = new TreeMap();
                        repeatRuleMap.put("type", "s");
                        repeatRuleMap.put("value", "0");
                        scheduleInfoMap.put("repeat_rule", repeatRuleMap);

                        TreeMap appPolicyInfoMap = new TreeMap();
                        TreeMap appRuleMap = new TreeMap();
                        appRuleMap.put("app_id", getResources().getString(R.string.user_id));
                        appPolicyInfoMap.put("app_rule", appRuleMap);

                        json.put(ActionExecutionPolicy.SCHEDULE_NAME,  scheduleInfoMap);
                        json.put(ActionExecutionPolicy.APP_POLICY_NAME,  appPolicyInfoMap);

                        ActionDataManager.executeAction(this, json);
                    }
                }
            }

            processingNfcMessage = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        /** Bound to the service */
        if (service instanceof UIService.LocalUIServiceBinder) {

            /** The binder of the service that returns the instance that is created. */
            UIService.LocalUIServiceBinder binder = (UIService.LocalUIServiceBinder) service;

            /** Gets the service object. */
            uiservice = binder.getService();

            /** Impossible to bind a non initialized service */
            uiServiceBound = true;

            /** Eventually start first push intent received */
            if (pushDetailParams != null) {
                /*** Prevents application crashed if it's running and a push is received */
                launchPushNotificationActivity();

            }

            /** Use instance id at startup */
            if (show_at_startup_instance_id != null) {
                startFirstActivity ();
            }

            /** Login asked for before binding */
            if (pendingLoginIntent != null) {
                startActivity(pendingLoginIntent);
                pendingLoginIntent = null;
            }
        }
    }

    private void launchPushNotificationActivity() {
        /*** Prevents application crashed if it's running and a push is received */
        Logger.onChannel(Channel.DEBUG, "# SERVICE IS ALREADY BOUND IN TABBAR ! LAUNCHING PUSH CONTROLLER.");

        UIService.addPushToStack(this, pushDetailParams.get("c"), pushDetailParams);
        uiservice.showPushFromStack();

        /** Clean the intent */
        pushDetailParams = null;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        uiservice = null;
        uiServiceBound = false;
    }

    /**
     * Launch the login activity.
     */
    public void launchLoginActivity(boolean backDisabled) {

        /**  Launch API controller if not logged-in */
        Intent loginIntent = new Intent(getApplicationContext(), Factory.of(Controller.class).getControllerClass("LoginViewController"));

        /** Disable back tracking for login view */
        if (backDisabled) {
            Utils.copyBundleValue("backDisabled", "YES", loginIntent);
        }

        /** Set the view as not child to clear top navigation bar */
        Utils.copyBundleValue("isNotChild", true, loginIntent);

        /** Create a workspace for login */
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        /** Close previous activity on back pressed */
        Utils.copyBundleValue("closePreviousActivityOnBackPressed", "true", loginIntent);

        /** Start the login activity, or once the service is bound */
        if (uiServiceBound && uiservice != null) {
            startActivity(loginIntent);
        } else {
            pendingLoginIntent = loginIntent;
        }
    }

    @Override
    public synchronized void startActivity(Intent intent) {
        if (intent != null && uiServiceBound && uiservice != null) {
            uiservice.launchActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(@RequiresPermission Intent intent, int requestCode) {
        if (intent != null && uiServiceBound && uiservice != null) {
            uiservice.launchActivityForResult(intent, requestCode);
        }
    }

    /**
     * Get the controller login status.
     */
    public boolean isLoginNeeded(Intent intent) {

        /** Default API activity login needed status. */
        boolean isLoginNeeded = false;

        if (intent != null) {

            /** Get the current intent controller login status */
            Object hasLogin = Utils.getBundleValue(intent, "has_login");
            Object hasInternalLogin = Utils.getBundleValue(intent, "has_internal_login");

            /** Get the login statuses */
            boolean hasLoginStatus = (hasLogin != null) &&
                    (hasLogin.toString().equalsIgnoreCase("YES"));
            boolean hasInternalLoginStatus = (hasInternalLogin != null) &&
                    (hasInternalLogin.toString().equalsIgnoreCase("YES"));

            /** Check whether the activity needs a logged-in user or not. */
            boolean needsLogin = hasLoginStatus || hasInternalLoginStatus;

            /** Check whether a session token is avaiable or not. */
            boolean needsToken = SessionProvider.getSessionToken(this).length() > 1 ? false : true;

            /** Update login needed status. */
            isLoginNeeded = (needsLogin && needsToken);
        }

        return isLoginNeeded;
    }

    /**
     * Store the last selected tab index.
     * @param index tab index
     */
    public void assignLastTabIndex(int index) {

        /** Store the last tab index */
        objectStore.store(LAST_TAB_INDEX, index);
    }

    /**
     * Assign tab intent to specified tab index.
     * @param index tab index
     */
    public void assignTabIntentTo(int index) {

        /** Assign tab intent to target tab index */
        objectStore.store(TAB_INTENT_TO, index);
    }

    /**
     * Select proper tab defined as tab intent.
     */
    public void resolveTabIntentTo() {
        int index = 0;

        /** Get tab intent from object storage. */
        if (objectStore.contains(TAB_INTENT_TO)) {

            /** Get index */
            index = objectStore.get(TAB_INTENT_TO, Integer.class);

            /** Remove key for tab intent */
            objectStore.remove(TAB_INTENT_TO);
        }

        /** Update tabhost reference */
        if (tabHost != null) {
            tabHost.setCurrentTabForced(index);
        }

        /** Update navigator reference */
        if (navigator != null) {
            navigator.setSelectedItemId(indexToIdentifier(index));
        }
    }

    /**
     * Get UiService connected to tablayout
     * @return the UI service
     */
    public UIService getUiService() {
        return uiservice;
    }

    /**
     * Transform index to related fiendly id.
     * @param index tab index
     * @return the menu item identifier
     */
    private int indexToIdentifier(int index) {
        int identifier = 0;

        if (navigator != null) {
            if (index == 0) { // First index
                identifier = R.id.tabbar_tab_index_0;
            } else if (index == 1) { // Second index
                identifier = R.id.tabbar_tab_index_1;
            } else if (index == 2) { // Third index
                identifier = R.id.tabbar_tab_index_2;
            } else if (index == 3) { // Fourth index
                identifier = R.id.tabbar_tab_index_3;
            } else if (index == 4) { // Fifth index
                identifier = R.id.tabbar_tab_index_4;
            }
        }

        return identifier;
    }

    /**
     * Transform identifier to related friendly index.
     * @param identifier menu item identifier
     * @return the tab index, or -1 if unknown
     */
    private int identifierToIndex(int identifier) {
        int index = -1;

        if (navigator != null) {
            if (identifier == R.id.tabbar_tab_index_0) { // identifies first index
                index = 0;
            } else if (identifier == R.id.tabbar_tab_index_1) { // identifies second index
                index = 1;
            } else if (identifier == R.id.tabbar_tab_index_2) { // identifies third index
                index = 2;
            } else if (identifier == R.id.tabbar_tab_index_3) { // identifies fourth index
                index = 3;
            } else if (identifier == R.id.tabbar_tab_index_4) { // identifies fifth index
                index = 4;
            }
        }

        return index;
    }
}
