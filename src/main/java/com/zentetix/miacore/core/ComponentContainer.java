/*
 * Hosts one MIABaseContainer fragment inside a DrawerLayout. For menu navigation on a non-child
 * container, it also fills the left drawer with a menu built from the stored controllers. onCreate
 * and onResume both call addBaseComponent, which creates the fragment only while mIABaseContainer
 * is null; onResume then builds or restyles the menu. A menu pick is only recorded by
 * onSectionSelected, which closes the drawer. The navigation itself runs in onMenuClosed when the
 * drawer's closed callback fires, and then the pending fields are cleared. A recreated activity
 * (saved state carrying the onInstanceSaved marker) removes its fragments and restarts from
 * AppSplashActivity.
 */
package com.zentetix.miacore.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.zentetix.miacore.R;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.components.context.ContextManager;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.components.navbar.NavBarAction;
import com.zentetix.miacore.provider.Factory;
import com.zentetix.miacore.provider.factories.Controller;
import com.zentetix.miacore.utils.ConfigurationUtils;
import com.zentetix.miacore.utils.Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/*
 * Type of container loaded by the App: it hosts a MIABaseContainer and, when menu navigation is used, a sliding left menu.
 * Each time when the user select an option, the correspondent ViewController is opened.
 */
public class ComponentContainer extends UIServiceBaseActivity implements MIABaseMenuSlidingContainer.OnMenuListener{

	/**
	 * Overwritten by addBaseComponent, getMenuView, onSectionSelected and onMenuClosed, so its
	 * value is whatever the last of these wrote.
	 */
	private String instance_id = null;

	// Container of the sliding menu
	private MIABaseMenuSlidingContainer menuContainer = null;
	
	/**
	 * Pending selection written by onSectionSelected and consumed by onMenuClosed.
	 * "cc_instance_id" launches the instance as a child,
	 * "componentcontainer"/"miacomponentcontainer" reloads this container in place, and any other
	 * name starts the given intent.
	 */
	private String activity_name = null;
	
	/**
	 * Menu index of the pending selection, with -1 meaning none; only values of 0 or more are
	 * persisted as menu_last_pos.
	 */
	private int position = -1;
	
	/**
	 * Target intent of the pending selection; onMenuClosed navigates by activity name only when
	 * this is non-null.
	 */
	private Intent intent = null;
	
	// Container for the content.
	private MIABaseContainer mIABaseContainer;
	private FragmentManager fragmentManager;
	
	// Json Config of the current view.
	private JSONObject configuration;
	private InputMethodManager inputManager;
	
	private DrawerLayout menu_drawer;
	
	// Holder of the menu view
	private LinearLayout leftDrawerContainer;
	private View menuView;
	
	/**
	 * Created on the first drawer slide with trigger event "releaseTouch" and reused afterwards.
	 */
	private MessageModel releaseTouchMessage;
	
	/**
	 * Builds the menu lazily when the drawer opens, hides the keyboard, and starts pending
	 * navigation once the drawer has closed.
	 */
	private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			if( releaseTouchMessage == null ){
				releaseTouchMessage = new MessageModel();
				releaseTouchMessage.setTrigger_event("releaseTouch");
			}
			releaseTouchOnChildren(mIABaseContainer);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			
			// An empty left drawer means the menu view has not been inserted yet, so the same
			// build-or-lock logic as setLeftMenu runs here.
			Object actual_view = leftDrawerContainer.getChildAt(0);
			if( actual_view == null){
				fragmentManager = getSupportFragmentManager();
				if( menuView == null ){
					if( NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer(ComponentContainer.this) ){
						
						leftDrawerContainer.removeAllViews();
						
						menuView = getMenuView();
						leftDrawerContainer.addView(menuView);
					} else{
						menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					}
				} else{
					//When user login toggle menu again
					if( menuContainer != null ){
						menuContainer.styleLoginViews();
					}
				}
			}
			
			// With HIDE_NOT_ALWAYS, the keyboard is hidden unless the user opened it explicitly.
			View view = ComponentContainer.this.getCurrentFocus();
			if (view != null) {  
		        if( inputManager == null ){
		        	inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        }
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			// A selection from onSectionSelected is acted on only here, after the drawer has fully
			// closed.
			ComponentContainer.this.onMenuClosed();
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Registers in the UIService level stack before either branch, including the recreation
		// branch that finishes at once.
		UIService.addActivityToLevelStack(this);
		
		// The marker is written only by onSaveInstanceState, so its presence means the system is
		// recreating this activity. Restored fragments are removed, menu_last_pos is reset to 0,
		// and the app restarts from AppSplashActivity.
		if( savedInstanceState != null && savedInstanceState.containsKey("onInstanceSaved") ){
			savedInstanceState.remove("onInstanceSaved");
			AppPreference.getInstance(this).putInt("menu_last_pos",0);
			try{
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				
				if( fragments != null ){
					for( Fragment f : fragments ){
						if( f != null ){
							getSupportFragmentManager().beginTransaction().remove(f).commit();
						}
					}
				}
				
				// With these cleared, the addBaseComponent call at the end of onCreate creates a
				// new container instead of reusing a restored one.
				this.mIABaseContainer = null;
				this.configuration = null;
			} catch( Exception e ) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(this, AppSplashActivity.class);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent );
    		finish();
		} else{
			
			try{
				// Hides the framework action bar if one exists; any failure is only logged.
				if( this.getActionBar() != null ){
					this.getActionBar().hide();	
				}
			} catch( Exception e ){
				e.printStackTrace();	
			} 	
			
			fragmentManager = getSupportFragmentManager();
			inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			
			// Later lookups rely on this layout providing drawer_layout, left_drawer and
			// fragmentContainer.
			setContentView(R.layout.mia_component_container_layout);
		}
		
		
		// Runs in both branches.
		addBaseComponent();
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// After onCreate this does not add a second fragment, because mIABaseContainer is already
		// set, but it still re-reads instance_id and configuration from the current intent.
		addBaseComponent();
		
		// Builds the menu on the first resume and restyles it on later ones.
		updateUI();
		
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so that onCreate can recognise a recreation through this key.
		outState.putString("onInstanceSaved", "onInstanceSaved");
	    super.onSaveInstanceState(outState);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		
		// The hosted container receives the result before the activity's normal fragment dispatch.
		if( mIABaseContainer != null ){
			mIABaseContainer.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same path as the navbar back action.
		onBackButton();
    }


	@Override
	public void onSectionSelected (String instanceId, String activity_name, int position, Intent intent ){
		this.instance_id = instanceId;
		this.activity_name = activity_name;
		this.position = position;
		this.intent = intent;
		
		// Example: a position of -1 leaves the stored menu_last_pos unchanged, while 3 stores 3.
		if( position >= 0){			
			AppPreference.getInstance(this).putInt("menu_last_pos", position);
		}
		onCloseMenu();
	}
	
	
	@Override
	public void onCloseMenu(){
		menu_drawer.closeDrawer(Gravity.LEFT);
	}

	@Override
	public void onMenuClosed() {
		
		// This branch keeps position and intent; it clears only instance_id and activity_name
		// after starting the instance with isChild set to true.
		if( instance_id != null && activity_name != null && activity_name.equalsIgnoreCase("cc_instance_id")){
			Intent intent = NavigationFactory.getInstance().getIntentByInstance(ComponentContainer.this, instance_id);
			Utils.copyBundleValue("isChild", true, intent);
			NavigationFactory.getInstance().startActivityAfterPermissionRequests(ComponentContainer.this, intent);			
			instance_id = null;
			activity_name = null;
			
		} else if( activity_name != null && intent != null){
			
			// Both branches copy the target's extras onto this activity's intent; only a non-child
			// target also gets FLAG_ACTIVITY_NO_HISTORY.
			if( NavigationHelper.isChildContainer(intent) ){
				//Copy the intent arguments from the leftHandNavigationDrawerFragment to the main activity intent
				Utils.copyBundleValues(Utils.getBundleValues(intent), getIntent());
			} else{
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				
				//Copy the intent arguments from the leftHandNavigationDrawerFragment to the main activity intent
				Utils.copyBundleValues(Utils.getBundleValues(intent), getIntent());
			}
			
			//Update intent values
			this.instance_id = ConfigurationUtils.getInstanceId(getIntent());
			// Re-read from the merged intent; the has() calls below use the result directly.
			this.configuration = ConfigurationUtils.getConfiguration(getIntent(), getBaseContext());
			
			if( this.configuration.has("legacy_args")){
				// legacy_args goes into both the target intent and this activity's intent.
				JSONObject legacy_args = configuration.optJSONObject("legacy_args"); 
				Utils.copyBundleValue("legacy_args",legacy_args ,intent);
				Utils.copyBundleValue("legacy_args",legacy_args ,getIntent());
			}
			
			//If there is not PUSH message will load the container to handle the menu or the content
			if( !configuration.has("push_type") && (activity_name.equalsIgnoreCase("componentcontainer")
					|| activity_name.equalsIgnoreCase("miacomponentcontainer")) ){
				
				// Reached when the configuration has no push_type and the target is this container
				// type. A new MIABaseContainer replaces the fragment in place instead of starting
				// an activity, unless a login is required first.
				mIABaseContainer = MIABaseContainer.newInstance();
				
				instance_id = ConfigurationUtils.getInstanceId(ComponentContainer.this.getIntent());
				
				//Copy the stored controller values into the activity intent
				ConcurrentHashMap<String, String> controller = SQLiteHelper.getInstance(this).getControllerByInstanceId(instance_id);
				// Stored controller values for the instance are copied onto the intent, and the
				// configuration is read again so that it includes them.
				for( Map.Entry<String, String> entry : controller.entrySet() ){
					Utils.copyBundleValue(entry.getKey(),entry.getValue(),getIntent());
				}
				
				configuration = ConfigurationUtils.getConfiguration(getIntent(),getBaseContext());
				mIABaseContainer.setConfiguration(configuration);
				// The instance id comes from the target intent, not from this activity's intent.
				mIABaseContainer.setInstanceId( Utils.getBundleValue(intent, "instance_id").toString());
				
				// When login is needed, the fragment is not replaced. LoginViewController starts
				// in a new task, carrying the pending position, instance and activity as
				// login_locked_* extras, with isChild swapped for isNotChild.
				if( uiservice.isLoginNeeded(intent) ){
					String login_full_class_name = "LoginViewController";
					Intent loginIntent = new Intent(getApplicationContext(), Factory.of(Controller.class).getControllerClass(login_full_class_name));
					
					if( NavigationHelper.isChildContainer(intent) ){
					} else{
						loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					}
					
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					Utils.copyBundleValue("login_locked_index", position, loginIntent);
					Utils.copyBundleValue("login_locked_instance", instance_id, loginIntent);
					Utils.copyBundleValue("login_locked_activity", activity_name, loginIntent);
					Utils.removeBundleValue(loginIntent,"isChild");
					Utils.copyBundleValue("isNotChild", true, loginIntent);
					
					NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, loginIntent);
				} else {
					NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(ComponentContainer.this, R.id.fragmentContainer, mIABaseContainer);
				}
				
			} else if( uiservice.isLoginNeeded(intent) ){
				// Same login launch as above, for targets that are not reloaded in place.
				String login_full_class_name = "LoginViewController";
				Intent loginIntent = new Intent(getApplicationContext(), Factory.of(Controller.class).getControllerClass(login_full_class_name));
				
				if( NavigationHelper.isChildContainer(intent) ){
				} else{
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.copyBundleValue("login_locked_index", position, loginIntent);
				Utils.copyBundleValue("login_locked_instance", instance_id, loginIntent);
				Utils.copyBundleValue("login_locked_activity", activity_name, loginIntent);
				Utils.removeBundleValue(loginIntent,"isChild");
				Utils.copyBundleValue("isNotChild", true, loginIntent);
				
				NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, loginIntent);
			}
			else{
				
				// Targets that need no login start as a new activity that keeps no history.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				NavigationFactory.getInstance().startActivityAfterPermissionRequests(this, intent );
			}
			
			// Clearing these means a later drawer close with no new pick does nothing, since both
			// branches need activity_name; instance_id is not cleared here.
			activity_name = null;
			position = -1;
			intent = null;
		}
	}

	/*
	 * Create the Menu if needed and style it
	 */
	public void updateUI(){
		
		setLeftMenu();
		
		if( menuContainer != null){
			menuContainer.styleView();
		}
		
	}

	/*
	 * Check if build the Menu for the Root Activity
	 */
	private void setLeftMenu() {
		// The lookup and listeners are set up only once. If the drawer can't be found or cast, the
		// exception is logged, menu_drawer stays null and the rest of this method is skipped.
		if( fragmentManager == null ){
			fragmentManager = getSupportFragmentManager();
		}
		
		if( menu_drawer == null ){
			try{
				//Menu controller 
				menu_drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);			
				menu_drawer.addDrawerListener(drawerListener);
				
				menu_drawer.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Returning false leaves every touch to the drawer's normal handling.
						return false;
					}
				});
			} catch( Exception e ){
				e.printStackTrace();
			}
			
		}
		
		if( menu_drawer != null ){
			if( leftDrawerContainer == null ){
				leftDrawerContainer = (LinearLayout) this.findViewById(R.id.left_drawer);
			}
			
			// The menu view is built once per activity; later calls only restyle the login-related
			// views.
			if( menuView == null ){
				//If is Native Menu App. load the Menu from the Framework
				if( NavigationHelper.isMenuNavigation() && !NavigationHelper.isChildContainer(ComponentContainer.this) ){
					leftDrawerContainer.removeAllViews();
					menuView = getMenuView();
					leftDrawerContainer.addView(menuView);
				} else{
					//if not, lock the navigation menu (for children)
					menu_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
			} else{
				//When user login toggle menu again
				if( menuContainer != null ){
					menuContainer.styleLoginViews();
				}
			}
			
		}
	}
	
	
	/*
	 * Add the MIABaseContainer
	 */
	private void addBaseComponent() {
		// Re-read on every call, even when the container already exists.
		this.instance_id = ConfigurationUtils.getInstanceId(ComponentContainer.this.getIntent());
		this.configuration = ConfigurationUtils.getConfiguration(ComponentContainer.this.getIntent(),getBaseContext());
		
		if( mIABaseContainer == null ){		
			mIABaseContainer = MIABaseContainer.newInstance();		
			mIABaseContainer.setConfiguration(configuration);
			mIABaseContainer.setInstanceId(this.instance_id);
			
			ContextManager contextManager = new ContextManager();
			contextManager.addAll(ConfigurationUtils.getContext(ComponentContainer.this.getIntent()));
			
			mIABaseContainer.setContextManager(contextManager);
			NavigationFactory.getInstance().replaceFragmentAfterPermissionRequests(this, R.id.fragmentContainer, mIABaseContainer);
			
			// Runs only when a new container was created.
			handleTabbarVisibility(configuration);
		}
		
	}
	
	/*
	 * Build the menu view from the stored controllers
	 */
    private View getMenuView(){
    	// Also overwrites the shared instance_id and configuration fields.
    	this.instance_id = ConfigurationUtils.getInstanceId(ComponentContainer.this.getIntent());
		this.configuration = ConfigurationUtils.getConfiguration(ComponentContainer.this.getIntent(),getBaseContext());
		
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = NavigationFactory.getInstance().getControllers(this);

		// This is 0 after a recreation and the last selected index otherwise; it is passed to the
		// factory that builds the menu.
		int lastPosition = AppPreference.getInstance(this).getInt("menu_last_pos");
		
		// The menu container is created once; later calls only create a new view from it.
		if( menuContainer == null ){
			menuContainer = MIAMenuContainerFactory.getContent(controllers, this, this,lastPosition);
		}
		return menuContainer.createView();
    }
 
    private void handleTabbarVisibility(JSONObject config){
    	// Example: hides_tabbar 1 hides the tab bar, while 0 or an absent key leaves it alone; tab
    	// bar navigation and a live AppTabBarActivity are also required.
    	if( NavigationHelper.isTabBarNavigation() && AppTabBarActivity.getAppTabBarActivity() != null && config.opt("hides_tabbar") != null ){
    		if(config.optInt("hides_tabbar") == 1){
    			AppTabBarActivity.getAppTabBarActivity().hideTabbar();
    		}
		}
    }
    
    
    private void onBackButton(){
    	// If a backDisabled extra is present, whatever its value, back does nothing. Otherwise, in
    	// order: an open share panel closes, then an open cart panel, then an open drawer; next
    	// the fragment back stack is popped, and finally the activity finishes.
    	if( !Utils.hasBundleValue(getIntent(), "backDisabled") ){
			// The activity under login is finished only when this extra is the string "true",
			// ignoring case.
			if( Utils.hasBundleValue(getIntent(), "closePreviousActivityOnBackPressed") && Utils.getBundleValue(getIntent(), "closePreviousActivityOnBackPressed").toString().equalsIgnoreCase("true") ){
				if( UIService.getActivityUnderLogin() != null ){
					UIService.getActivityUnderLogin().finish();
				}
			}
			
			if( this.sharePanel != null && this.sharePanel.isOpened() ){
				this.sharePanel.close();
			}
			else if( this.cartPanel != null && this.cartPanel.isOpened()){
				this.cartPanel.close();
			}
			else if( (this.sharePanel == null || this.sharePanel.isClosed()) && (this.cartPanel == null || this.cartPanel.isClosed()) ){
				if (menu_drawer.isDrawerOpen(Gravity.LEFT)) {
					menu_drawer.closeDrawer(Gravity.LEFT);
				} else {
					// Example: with two back stack entries one is popped, and with none the
					// activity finishes.
					if( fragmentManager.getBackStackEntryCount() == 0 ){
						finish();
					} else {
						fragmentManager.popBackStackImmediate();
					}
				}
			}
		}
    }
    
    /**
     * Handle the click on the left arrow. When the Hamburger button appears the action are always the same
     *
     */
    public void onLeftButtonClickListener(NavBarAction navbarAction) {
    	
    	// Any action other than LEFT_BUTTON_ACTION_BACK opens the left drawer.
    	switch (navbarAction) {
		case LEFT_BUTTON_ACTION_BACK:
			onBackButton();
			break;

		default:
			menu_drawer.openDrawer(Gravity.LEFT);		
			break;
		}
    	
    }
	

    private void releaseTouchOnChildren( MIABaseContainer controller ){
    }
    
    public void setResizeableOnKeyboardEnter( boolean resizeable ){
    	// true resizes the window around the keyboard; false pans the content instead.
    	if( resizeable ){
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	} else{
    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	}
    }
}
