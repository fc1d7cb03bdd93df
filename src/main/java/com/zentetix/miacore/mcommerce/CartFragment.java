/*
 * Shows a bottom panel for adding one product to a shopping cart. The panel lets the user pick a
 * size, see or pick a color, and set a quantity. load() downloads the product JSON, keeps it in
 * data and posts onFragmentLoaded() to the UI thread. onFragmentLoaded() converts the size, color
 * and stock lists, hides rows that do not apply and shrinks the panel to fit. It then rebuilds the
 * slide and fade animators for the new height and opens the panel. The add button creates a cart
 * session when none is stored, adds the item through MIAShopCartService and refreshes the cart
 * count. Choices made in MIACartChoiceListActivity come back through ObjectStore and are applied
 * in onResume().
 */
package com.zentetix.miacore.mcommerce;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.miacore.R;
import com.zentetix.miacore.components.MIADataProvider;
import com.zentetix.miacore.core.ColorParser;
import com.zentetix.miacore.core.FontManager;
import com.zentetix.miacore.core.HttpBackgroundThread;
import com.zentetix.miacore.core.IPConstants;
import com.zentetix.miacore.core.JSONParser;
import com.zentetix.miacore.core.NavigationFactory;
import com.zentetix.miacore.core.ResponseObject;
import com.zentetix.miacore.core.SessionProvider;
import com.zentetix.miacore.logger.Channel;
import com.zentetix.miacore.logger.Logger;
import com.zentetix.miacore.mcommerce.controller.MIACartChoiceListActivity;
import com.zentetix.miacore.mcommerce.interfaces.ShopCartBlock;
import com.zentetix.miacore.mcommerce.interfaces.ShopDataBlock;
import com.zentetix.miacore.objectstore.ObjectStore;
import com.zentetix.miacore.utils.HashMapUtils;
import com.zentetix.miacore.utils.JSONUtils;
import com.zentetix.miacore.utils.LocaleUtils;
import com.zentetix.miacore.utils.StringUtils;
import com.zentetix.miacore.utils.TaskBuilder;
import com.zentetix.miacore.utils.Utils;
import com.zentetix.miacore.utils.canttouchthis.CantTouchThisFrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Panel state lives in plain fields filled by the setters and by load(). It is not kept in the
 * fragment arguments.
 */
public class CartFragment extends Fragment{

    private View root;
    private ObjectAnimator animatorIn;
    private ObjectAnimator animatorOut;
    private ObjectAnimator colorIn;
    private ObjectAnimator colorOut;
    /**
     * Distance in pixels the panel slides when closed. It is also used as the panel height, so a
     * closed panel sits fully below its normal position.
     */
    private float translationYQty;
    private LinearLayout clickableLayout;
    private CantTouchThisFrameLayout touchLockingLayout;
    private LinearLayout parentLayout;
    private LinearLayout panelLayout;
    private LinearLayout header;
    private LinearLayout size_container;
    private LinearLayout color_container;
    private LinearLayout stock_container;
    private TextView size_label_key;
    private TextView size_label_val;
    private TextView size_disclosure;
    private TextView color_label_key;
    private TextView color_label_val;
    private TextView color_disclosure;
    private TextView stock_label_key;
    private TextView stock_label_minus;
    private TextView stock_label_val;
    private TextView stock_label_plus;
    private LinearLayout add_to_cart_button;
    private TextView add_to_cart_icon;
    private TextView add_to_cart_text;
    /**
     * When false, the fade and slide layers are hidden and isOpened() always reports true, so the
     * panel is shown statically.
     */
    private boolean supportsAnimations;
    /**
     * Product JSON that triggers load() in onViewCreated(). It is cleared after a successful
     * download.
     */
    private Object bundle;
    private JSONObject component;
    private JSONObject rules;
    /**
     * Last successful server response. It is the item passed to addItem() and to the header data
     * binder.
     */
    private JSONObject data;
    private JSONArray sizes;
    private JSONArray colors;
    private JSONArray stocks;
    /**
     * Persists "cart_session_id" across calls and picks up "cart_saved_choice_change" written by
     * the choice screen.
     */
    private ObjectStore objectStore;


    /**
     * Creates the fragment with an empty arguments Bundle and hands every input over through the
     * setters.
     */
    public static CartFragment newInstance(JSONObject component, JSONObject rules, Object bundle, boolean supportsAnimations){
        Bundle args = new Bundle();
        CartFragment f = new CartFragment();
        f.setSupportsAnimations(supportsAnimations);
        f.setComponent(component);
        f.setRules(rules);
        f.setBundle(bundle);
        f.setArguments(args);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        root = inflater.inflate(R.layout.cart_fragment, null);
        // Full panel height in pixels is 311 dp times the screen density. For example, a density
        // of 3 gives 300 + 633 = 933 px.
        translationYQty = (100 * getResources().getDisplayMetrics().density) + (211 * getResources().getDisplayMetrics().density);
        touchLockingLayout = (CantTouchThisFrameLayout) root.findViewById(R.id.touch_locking_layout);
        clickableLayout = (LinearLayout) root.findViewById(R.id.clickable_layout);
        parentLayout = (LinearLayout) root.findViewById(R.id.parent_layout);
        panelLayout = (LinearLayout) root.findViewById(R.id.panel_layout);
        header = (LinearLayout) root.findViewById(R.id.optionsCartHeaderId);
        size_container = (LinearLayout) root.findViewById(R.id.size_container);
        color_container = (LinearLayout) root.findViewById(R.id.color_container);
        stock_container = (LinearLayout) root.findViewById(R.id.stock_container);
        size_label_key = (TextView) root.findViewById(R.id.size_label_key);
        size_label_val = (TextView) root.findViewById(R.id.size_label_val);
        size_disclosure = (TextView) root.findViewById(R.id.size_disclosure);
        color_label_key = (TextView) root.findViewById(R.id.color_label_key);
        color_label_val = (TextView) root.findViewById(R.id.color_label_val);
        color_disclosure = (TextView) root.findViewById(R.id.color_disclosure);
        stock_label_key = (TextView) root.findViewById(R.id.stock_label_key);
        stock_label_minus = (TextView) root.findViewById(R.id.stock_label_minus);
        stock_label_val = (TextView) root.findViewById(R.id.stock_label_val);
        stock_label_plus = (TextView) root.findViewById(R.id.stock_label_plus);
        add_to_cart_button = (LinearLayout) root.findViewById(R.id.add_to_cart_button);
        add_to_cart_icon = (TextView) root.findViewById(R.id.add_to_cart_icon);
        add_to_cart_text = (TextView) root.findViewById(R.id.add_to_cart_text);
        // Gives the panel exactly translationYQty in height so that sliding by that amount hides
        // it completely.
        panelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) translationYQty));

        // A tap on the dimmed background closes the panel, but only when it is fully open and not
        // animating.
        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOpened()){
                    close();
                }
            }
        });

        // consumes clicks so they don't reach the clickable background
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        size_disclosure.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));
        color_disclosure.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));
        stock_label_minus.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));
        stock_label_plus.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));
        add_to_cart_icon.setTypeface(FontManager.getInstance(getContext()).getFont("FontAwesome"));
        // Placeholder swatch that onFragmentLoaded() replaces with the product's color_code.
        color_label_val.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), 0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 1.0F, (int)(16 * getResources().getDisplayMetrics().density), 0));
        stock_label_minus.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), 0xFFFFFFFF, 0xFFFFFFFF, 0xFFEFEFEF, 1.0F, (int)(16 * getResources().getDisplayMetrics().density), 0));
        stock_label_plus.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), 0xFFFFFFFF, 0xFFFFFFFF, 0xFFEFEFEF, 1.0F, (int)(16 * getResources().getDisplayMetrics().density), 0));
        add_to_cart_button.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), getResources().getColor(R.color.zentetix_color_accent), getResources().getColor(R.color.zentetix_color_accent), getResources().getColor(R.color.zentetix_color_accent), 1.0F, (int)(2 * getResources().getDisplayMetrics().density), 0));
        objectStore = new ObjectStore(getContext());

        // With animations, the view starts in the closed position. The animators are still null
        // here, so the stop calls inside onClosed() do nothing.
        if(supportsAnimations){
            onClosed();
        }else{
            root.findViewById(R.id.touch_locking_layout).setVisibility(View.GONE);
            root.findViewById(R.id.clickable_layout).setVisibility(View.GONE);
        }

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // The animators are built here because they target parentLayout and touchLockingLayout,
        // which exist only after onCreateView().
        super.onViewCreated(view, savedInstanceState);
        if(supportsAnimations){
            buildTranslateAnimations();
            buildColorAnimations();
        }
        if(bundle != null) {
            load(component, rules, bundle);
        }
    }



    /**
     * The start and end values copy translationYQty at build time, so these animators must be
     * rebuilt whenever the panel height changes.
     */
    private void buildTranslateAnimations(){
        animatorIn = ObjectAnimator.ofFloat(parentLayout, "translationY", new float[]{translationYQty, 0});
        animatorIn.setInterpolator(new FastOutSlowInInterpolator());
        animatorIn.setDuration(400);
        animatorIn.setStartDelay(100);
        animatorIn.addListener(listenerIn);
        animatorOut = ObjectAnimator.ofFloat(parentLayout, "translationY", new float[]{0, translationYQty});
        animatorOut.setInterpolator(new FastOutSlowInInterpolator());
        animatorOut.setDuration(400);
        animatorOut.setStartDelay(100);
        animatorOut.addListener(listenerOut);
    }


    /**
     * Fades the dimming layer in and out with the same timing as the slide: 400 ms after a 100 ms
     * delay.
     */
    private void buildColorAnimations(){

        colorIn = ObjectAnimator.ofFloat(touchLockingLayout, "alpha", new float[]{0, 1});
        colorIn.setInterpolator(new FastOutSlowInInterpolator());
        colorIn.setDuration(400);
        colorIn.setStartDelay(100);
        colorOut = ObjectAnimator.ofFloat(touchLockingLayout, "alpha", new float[]{1, 0});
        colorOut.setInterpolator(new FastOutSlowInInterpolator());
        colorOut.setDuration(400);
        colorOut.setStartDelay(100);
    }


    /**
     * Looks up the system dimension by name and returns 0 when the platform does not define it.
     */
    private int getNavigationBarHeight(){
        int res = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if(res > 0){
            return getResources().getDimensionPixelSize(res);
        }
        return 0;
    }


    /**
     * Runs on the UI thread after load() has stored a response. It does nothing while data is
     * null.
     */
    public void onFragmentLoaded(){

        if (data != null) {
            // The header binder expects a model with a "data" array, so the single product is
            // wrapped as {"data":[product]} and bound at position 0.
            JSONObject model = new JSONObject();
            JSONArray items = new JSONArray();
            try {
                items.put(data);
                model.put("data", items);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            MIADataProvider miaDataProvider = new MIADataProvider(
                    getActivity(),
                    model,
                    component != null && component.optJSONObject("args") != null ? component.optJSONObject("args").optJSONArray("bindings") : null,
                    component,
                    rules,
                    false
            );
            miaDataProvider.bindViewHolder(header, 0);

            // These fields hold lists as produced by the JSON parser. They are converted to
            // JSONArray so the rest of the panel can use opt* lookups.
            ArrayList<String> sizes_m = (ArrayList<String>)data.opt("sizes");
            ArrayList<LinkedTreeMap<String, Object>> colors_m = (ArrayList<LinkedTreeMap<String, Object>>)data.opt("colors");
            ArrayList<LinkedTreeMap<String, Object>> stocks_m = (ArrayList<LinkedTreeMap<String, Object>>)data.opt("stock");
            sizes = convertStrArray(sizes_m);
            colors = convertMapArray(colors_m);
            stocks = convertMapArray(stocks_m);

            // Starts again from the full height and then subtracts 100 dp for a hidden header and
            // 49 dp for each hidden row. For example, at density 2 with no component, no sizes and
            // the color option off: 622 − 200 − 98 − 98 = 226 px.
            translationYQty = (100 * getResources().getDisplayMetrics().density) + (211 * getResources().getDisplayMetrics().density);
            float newTranslationQty = translationYQty;

            if(component == null){
                header.setVisibility(View.GONE);
                newTranslationQty -= 100 * getResources().getDisplayMetrics().density;
            }else{
                header.setVisibility(View.VISIBLE);
            }

            // A missing list and an empty list of sizes both hide the size row and its separator.
            if(sizes == null || sizes.length() == 0){
                newTranslationQty -= 49 * getResources().getDisplayMetrics().density;
                size_container.setVisibility(View.GONE);
                root.findViewById(R.id.separator1).setVisibility(View.GONE);
            }else{
                root.findViewById(R.id.separator1).setVisibility(View.VISIBLE);
                size_container.setVisibility(View.VISIBLE);
                // Shows the first size upper-cased.
                size_label_val.setText(sizes != null && sizes.optString(0) != null ? sizes.optString(0).toUpperCase() : "");
                // Opens the choice list with all sizes. The chosen value comes back through
                // ObjectStore and is applied in onResume().
                size_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), MIACartChoiceListActivity.class);
                        Utils.copyBundleValue("isChild", true, i);
                        Utils.copyBundleValue("values", sizes.toString(), i);
                        Utils.copyBundleValue("type", "sizes", i);
                        NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), i);
                    }
                });
            }

            // The color row is shown only when this app constant equals "YES", compared without
            // regard to case. Otherwise its height is taken off the panel.
            if(IPConstants.getKeySafely("app_std_add_selected_color_cart_option").equalsIgnoreCase("YES")){
                color_container.setVisibility(View.VISIBLE);
                if(colors != null && colors.length() > 0) {
                    color_disclosure.setVisibility(View.VISIBLE);
                    // The color picker opens only in the non-animated mode. onResume() applies a
                    // returned color under the same condition.
                    color_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!supportsAnimations) {
                                Intent i = new Intent(getActivity(), MIACartChoiceListActivity.class);
                                Utils.copyBundleValue("isChild", true, i);
                                Utils.copyBundleValue("values", colors.toString(), i);
                                Utils.copyBundleValue("type", "colors", i);
                                NavigationFactory.getInstance().startActivityAfterPermissionRequests(getActivity(), i);
                            }
                        }
                    });
                }else{
                    color_disclosure.setVisibility(View.GONE);
                }
                root.findViewById(R.id.separator2).setVisibility(View.VISIBLE);
            }else{
                newTranslationQty -= 49 * getResources().getDisplayMetrics().density;
                color_container.setVisibility(View.GONE);
                root.findViewById(R.id.separator2).setVisibility(View.GONE);
            }

            String colorString = data.optString("color_code");
            // A missing or empty color_code falls back to the fixed default string before parsing.
            if(colorString == null || colorString.length() == 0){
                colorString = "eeeeee";
            }

            int color = ColorParser.parseColor(colorString);

            color_label_val.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), color, color, 0xFFEFEFEF, 1.0F, (int)(16 * getResources().getDisplayMetrics().density), 0));

            add_to_cart_button.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    addToCart();
                }
            });

            // Sets the stock limits for the first size, upper-cased to match what the label shows.
            // When there are no sizes it passes "". optString returns "" for a missing key, so
            // this matches stock entries that have no "size" field.
            updateMinMaxQty(sizes != null ? sizes.optString(0).toUpperCase() : "");

            translationYQty = newTranslationQty;
            panelLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) translationYQty));
            // Running animators are stopped first because they are about to be replaced with ones
            // built for the new translationYQty.
            stopInAnimations();
            stopOutAnimations();

            if(supportsAnimations) {
                buildTranslateAnimations();
                buildColorAnimations();
            }

            // isReady() returns true, so a panel that has finished loading always slides open.
            // forceOpen() does nothing when animations are off.
            if(isReady()){
                forceOpen();
            }
        }

    }


    /**
     * Finds the stock entry for the size, comparing case-insensitively. The last matching entry
     * wins because the loop does not break. If no entry matches, the quantity row and its
     * listeners are left as they were.
     */
    public void updateMinMaxQty(String size){

        JSONObject currentSizeStock = null;
        if(stocks != null && stocks.length() > 0){
            for(int i = 0; i < stocks.length(); ++i){
                if(stocks.optJSONObject(i) != null && stocks.optJSONObject(i).optString("size") != null && stocks.optJSONObject(i).optString("size").equalsIgnoreCase(size)){
                    currentSizeStock = stocks.optJSONObject(i);
                }
            }
        }else{
            // no stock information: quantity is unlimited
            currentSizeStock = new JSONObject();
            try{
                // Float.parseFloat turns this string into 2.14748365E9, and the cast back to int
                // saturates to Integer.MAX_VALUE, so the plus button has no practical limit.
                currentSizeStock.put("qty", String.valueOf(Integer.MAX_VALUE));
            }catch(JSONException je){
                je.printStackTrace();
            }
        }

        if(currentSizeStock != null) {
            // The quantity is parsed as a float so that values such as "3.0" are accepted; "3.0"
            // gives a maximum of 3.
            final int max = (int)Float.parseFloat(currentSizeStock.optString("qty"));
            root.findViewById(R.id.separator3).setVisibility(View.VISIBLE);
            stock_container.setVisibility(View.VISIBLE);
            // Every size change resets the quantity to 1 and shows the size that was passed in.
            stock_label_val.setText("1");
            size_label_val.setText(size);
            stock_label_minus.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // The minus button never goes below 1. For example, "1" stays "1".
                    int newVal = Math.max(1, Integer.parseInt(stock_label_val.getText().toString()) - 1);
                    stock_label_val.setText("" + newVal);
                }
            });
            stock_label_plus.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    int curVal = Integer.parseInt(stock_label_val.getText().toString());
                    // The plus button stops at the stock maximum. With max 3, pressing it at "3"
                    // leaves "3".
                    int newVal = Math.min(max, curVal + 1);
                    stock_label_val.setText("" + newVal);
                }
            });
        }

    }


    /**
     * Clears data before fetching, so onFragmentLoaded() cannot use a stale product. Only a
     * JSONObject bundle supplies the product id and currency; anything else leaves them empty.
     */
    public void load(JSONObject component, JSONObject rules, Object bundle){

        this.component = component;
        this.rules = rules;
        data = null;

        final JSONObject dataObject = bundle != null && bundle instanceof JSONObject ? (JSONObject)bundle : null;

        new TaskBuilder().addWorkOperation(new TaskBuilder.WorkOperation() {
            @Override
            public void doWork() {

                // download data

                String currency = "";

                // The currency defaults to settings.selected_currency. If the bundle has a
                // non-empty "prices" object, its first key takes over.
                if(dataObject != null && dataObject.optJSONObject("settings") != null) {
                    currency = dataObject.optJSONObject("settings").optString("selected_currency");
                }
                if (dataObject != null && dataObject.optJSONObject("prices") != null && dataObject.optJSONObject("prices").keys().hasNext()) {
                    currency = dataObject.optJSONObject("prices").keys().next();
                }

                // The request carries the app's user id, the locale language, the product
                // uniqueid, the currency and the session token as query parameters.
                String url = new StringBuilder().append("https://api.shopbuilder.example/v2/getproductsext.php?userid=").append(getResources().getString(R.string.user_id)).append("&ccode=").append(LocaleUtils.getInstance().getLocale(getContext()).getLanguage()).append("&uniqid=").append(dataObject != null ? dataObject.optString("uniqueid") : "").append("&app_version=2").append("&currency=").append(currency).append("&token=").append(SessionProvider.getSessionToken(getContext())).toString();
                HttpBackgroundThread httpBackgroundThread = new HttpBackgroundThread(getContext(), url, new HttpBackgroundThread.OnDownloadListener() {
                    @Override
                    public void onJSONDownloadListener(ResponseObject responseObject, Class<?> caller, String url, String tag) {
                        // A response without a stream is sent to this listener's own onError().
                        if (responseObject.getInputStream() != null) {

                            JSONObject response = null;

                            try {

                                String ret = "";

                                try {
                                    // Reads the whole body in 8 KB chunks and decodes it as UTF-8.
                                    // If reading fails, ret stays empty, the parse then fails,
                                    // response stays null and the error path runs.
                                    byte[] buffer = new byte[8192];
                                    int read;
                                    ByteArrayOutputStream ous = new ByteArrayOutputStream();
                                    while ((read = responseObject.getInputStream().read(buffer)) != -1) {
                                        ous.write(buffer, 0, read);
                                        ous.flush();
                                    }
                                    ret = ous.toString("UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                response = JSONUtils.HashMapToJSONObject((HashMap<String, Object>) JSONParser.getInstance().parse(ret, HashMap.class));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The response counts as a failure if it is missing or has an "error"
                            // key. It also fails if it has a "code" other than "200". For example,
                            // {"code":404} fails and a response with no code passes.
                            boolean isError = response == null || response.has("error") || (response.has("code") && response.opt("code") != null && response.opt("code").toString().equalsIgnoreCase("200") == false);

                            if (isError) {
                                // show error
                                onError(responseObject, caller, url);
                            } else {

                                Logger.onChannel(Channel.DEBUG, "# response : " + response);

                                // data is assigned before the UI-thread post so that
                                // onFragmentLoaded() reads the new product.
                                data = response;
                                try {
                                    // The Throwable catch also covers a detached fragment, where
                                    // getActivity() returns null.
                                    if (!getActivity().isFinishing()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onFragmentLoaded();
                                            }
                                        });
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }

                                // Clears the pending bundle only after a successful download.
                                CartFragment.this.bundle = null;

                            }

                        } else {
                            onError(responseObject, caller, url);
                        }

                    }

                    @Override
                    public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> caller, String url, String key) {

                    }

                    @Override
                    public void onError(ResponseObject responseObject, Class<?> caller, String url) {

                    }
                });

                httpBackgroundThread.setTag("GET");
                httpBackgroundThread.setShowDialog(false);
                httpBackgroundThread.setReq_mode("GET");
                httpBackgroundThread.setResp_type(11);
                httpBackgroundThread.run();

            }
        }).build().run();

    }



    /**
     * Closes only in animated mode. In static mode, forceClose() does nothing.
     */
    public void close(){
        forceClose();
    }


    /**
     * Cancels any closing animation first so the two slides do not run against each other on the
     * same properties.
     */
    private void forceOpen(){
        if(isReady()){
            if(supportsAnimations) {
                stopOutAnimations();
                startInAnimations();
            }
        }
    }


    private void forceClose(){
        if(isReady()) {
            if(supportsAnimations) {
                stopInAnimations();
                startOutAnimations();
            }
        }
    }


    /**
     * Pins the end state of the open animation: panel at offset 0 and dimming layer fully opaque.
     */
    public void onOpened(){
        stopInAnimations();
        stopOutAnimations();
        parentLayout.setTranslationY(0);
        touchLockingLayout.setAlpha(1.0F);
    }


    /**
     * Pins the closed state: panel pushed down by translationYQty and dimming layer transparent.
     */
    public void onClosed(){
        stopInAnimations();
        stopOutAnimations();
        parentLayout.setTranslationY(translationYQty);
        touchLockingLayout.setAlpha(0);
    }

    /**
     * The layers that listenerOut hid must be made visible again before the slide-in starts.
     */
    private Animator.AnimatorListener listenerIn = new Animator.AnimatorListener(){
        public void onAnimationStart(Animator animation){
            clickableLayout.setVisibility(View.VISIBLE);
            touchLockingLayout.setVisibility(View.VISIBLE);
            parentLayout.setVisibility(View.VISIBLE);
        }
        public void onAnimationEnd(Animator animation){
            onOpened();
        }
        public void onAnimationCancel(Animator animation){

        }
        public void onAnimationRepeat(Animator animation){

        }
    };

    /**
     * Cancelling a running animator also delivers onAnimationEnd. Stopping the close animation
     * therefore still hides the layers and snaps the panel to closed.
     */
    private Animator.AnimatorListener listenerOut = new Animator.AnimatorListener(){
        public void onAnimationStart(Animator animation){

        }
        public void onAnimationEnd(Animator animation){
            clickableLayout.setVisibility(View.GONE);
            touchLockingLayout.setVisibility(View.GONE);
            parentLayout.setVisibility(View.GONE);
            onClosed();
        }
        public void onAnimationCancel(Animator animation){

        }
        public void onAnimationRepeat(Animator animation){

        }
    };


    private void stopInAnimations(){
        if(animatorIn != null && animatorIn.isRunning()){
            animatorIn.cancel();
        }
        if(colorIn != null && colorIn.isRunning()){
            colorIn.cancel();
        }
    }

    private void stopOutAnimations(){
        if(animatorOut != null && animatorOut.isRunning()){
            animatorOut.cancel();
        }
        if(colorOut != null && colorOut.isRunning()){
            colorOut.cancel();
        }
    }

    private void startInAnimations(){
        if(animatorIn != null && !animatorIn.isRunning()) {
            animatorIn.start();
        }
        if(colorIn != null && !colorIn.isRunning()){
            colorIn.start();
        }
    }

    private void startOutAnimations(){
        if(animatorOut != null && !animatorOut.isRunning()){
            animatorOut.start();
        }
        if(colorOut != null && !colorOut.isRunning()){
            colorOut.start();
        }
    }

    /**
     * True while any of the four animators is running. Each one may still be null before
     * onViewCreated().
     */
    public boolean isAnimating(){
        return (animatorIn != null && animatorIn.isRunning()) ||
                (animatorOut != null && animatorOut.isRunning()) ||
                (colorIn != null && colorIn.isRunning()) ||
                (colorOut != null && colorOut.isRunning());
    }

    public boolean isOpened(){
        // In static mode the panel always counts as open. Otherwise it is open only when idle and
        // at offset 0.
        return !supportsAnimations || (!isAnimating() && parentLayout.getTranslationY() == 0);
    }

    /**
     * Never true in static mode. Otherwise it needs an idle panel that is pushed down.
     */
    public boolean isClosed(){
        return supportsAnimations && !isAnimating() && parentLayout.getTranslationY() > 0;
    }

    public boolean isReady(){
        return true;
    }

    public void setBundle(Object bundle){
        this.bundle = bundle;
    }

    public void setComponent(JSONObject component){
        this.component = component;
    }

    public void setRules(JSONObject rules){
        this.rules = rules;
    }


    /**
     * Returns null for null input and an empty array for empty input. It skips null entries, so
     * [map, null] gives one object.
     */
    private JSONArray convertMapArray(ArrayList<LinkedTreeMap<String, Object>> arr){
        if(arr == null){
            return null;
        }else if(arr.size() == 0){
            return new JSONArray();
        }else{
            JSONArray ret = new JSONArray();
            for(LinkedTreeMap<String, Object> map : arr){
                if(map != null){
                    ret.put(JSONUtils.HashMapToJSONObject(HashMapUtils.linkedTreeMapToHashMap(map)));
                }
            }
            return ret;
        }
    }


    /**
     * Same rules as convertMapArray but for strings. For example, ["s", null, "m"] gives
     * ["s","m"].
     */
    private JSONArray convertStrArray(ArrayList<String> arr){
        if(arr == null){
            return null;
        }else if(arr.size() == 0){
            return new JSONArray();
        }else{
            JSONArray ret = new JSONArray();
            for(String str : arr){
                if(str != null){
                    ret.put(str);
                }
            }
            return ret;
        }
    }


    /**
     * The quantity comes from the label and falls back to 1 when the label is empty. The request
     * body carries the user id, any stored cart session id and the POST method.
     */
    private void addToCart(){

        String userid = getResources().getString(R.string.user_id);
        final int qty = Integer.parseInt(stock_label_val.getText().toString().length() > 0 ? stock_label_val.getText().toString() : "1");
        JSONObject cartData = new JSONObject();

        try{
            cartData.put("userid", userid);
            if(objectStore.contains("cart_session_id")){
                cartData.put("session_id", objectStore.get("cart_session_id", String.class));
            }
            cartData.put("method", "POST");
        }catch(JSONException je){
            je.printStackTrace();
        }

        // Without a stored session a cart is created first, and the item is added from that
        // callback. The callback runs only when a cart object is returned.
        if(!objectStore.contains("cart_session_id")){
            createCartImpl(cartData, new ShopCartBlock() {
                @Override
                public void onCallback(MIAShopCart cart, Object error, boolean success) {
                    addToCartImpl(data, qty, addShopDataBlock);
                }
            });
        }else{
            addToCartImpl(data, qty, addShopDataBlock);
        }

    }


    /**
     * Posts to the UI thread so it can be called from background callbacks.
     */
    public void showError(final String errMessage){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Errore");
                dialog.setMessage(errMessage);
                dialog.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Creates the "testChannel" channel on first use. The same channel id is used for adding items
     * and refreshing the cart.
     */
    private void createCartImpl(JSONObject cartData, final ShopCartBlock shopCartBlock){

        if(MIAShopCartService.getService().getChannelWithId("testChannel") == null){
            MIAShopCartService.getService().createNewChannelWithId("testChannel");
        }

        MIAShopCartService.getService().createNewCartForChannel(MIAShopCartService.getService().getChannelWithId("testChannel"), cartData, new ShopCartBlock() {
            @Override
            public void onCallback(MIAShopCart cart, Object error, boolean success) {

                if(cart != null) {

                    if(cart.getCartId() != null && cart.getCartId().getSessionID() != null) {
                        // Stores the new session id so later adds skip cart creation.
                        objectStore.store("cart_session_id", cart.getCartId().getSessionID());
                    }

                    if(shopCartBlock != null){
                        shopCartBlock.onCallback(cart, error, success);
                    }

                }

            }
        });

    }


    private void addToCartImpl(JSONObject data, int qty, ShopDataBlock shopDataBlock){

        JSONObject args = new JSONObject();
        // Reads the size from the label, which holds the upper-cased choice. It is sent only when
        // the label is not empty.
        String sizeString = size_label_val.getText().toString();
        if(sizeString.length() > 0){
            try{
                args.put("size", sizeString);
            }catch(Throwable t){
                t.printStackTrace();
            }
        }

        MIAShopCartService.getService().addItem(data, MIAShopCartService.getService().getChannelWithId("testChannel"), args, qty, shopDataBlock);

    }



    /**
     * Handles the result of addItem() on the UI thread. An "error" object shows its localized
     * message and leaves the panel open; any other result closes it.
     */
    private ShopDataBlock addShopDataBlock = new ShopDataBlock() {
        @Override
        public void onCallback(Object data, boolean success, MIAShopItem item, MIAShopCart cart) {

            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){

                    JSONObject ob = data != null ? (JSONObject)data : null;

                    if(ob != null && ob.opt("error") != null){
                        LinkedTreeMap<String, Object> mapError = (LinkedTreeMap<String, Object>)ob.opt("error");
                        showError(StringUtils.localizeRaw(getContext(), mapError.get("message").toString()));
                    }else{
                        close();
                    }

                    // Whatever the result, the cart is then refreshed. Success reports the new
                    // item count to the cart listeners.
                    new TaskBuilder()
                            .addWorkOperation(new TaskBuilder.WorkOperation() {
                                @Override
                                public void doWork() {
                                    if (MIAShopCartService.getService().getChannelWithId("testChannel") != null) {
                                        MIAShopCartService.getService().updateCartForChannel(MIAShopCartService.getService().getChannelWithId("testChannel"), new ShopCartBlock() {
                                            @Override
                                            public void onCallback(MIAShopCart cart, Object error, boolean success) {
                                                if (success) {
                                                    if (cart != null) {
                                                        MIAShopCartService.getService().callOnCartUpdatedListeners(cart.getCount());
                                                    }
                                                }

                                            }
                                        });
                                    } else {
                                        // If the channel is gone, the stored session is dropped
                                        // and the whole add runs again. With no session, that new
                                        // run creates a fresh cart first.
                                        objectStore.remove("cart_session_id");
                                        addToCart();
                                    }
                                }
                            })
                            .build().run();

                }
            });

        }
    };


    public void setSupportsAnimations(boolean supportsAnimations){
        this.supportsAnimations = supportsAnimations;
    }


    @Override
    public void onResume(){
        super.onResume();
        // apply a choice made in MIACartChoiceListActivity
        if(objectStore.contains("cart_saved_choice_change")) {
            try {
                JSONObject saved = new JSONObject(objectStore.get("cart_saved_choice_change", String.class));
                objectStore.remove("cart_saved_choice_change");
                // A size choice updates the label and reloads the stock limits, which also resets
                // the quantity to 1.
                if (saved.optString("type").equalsIgnoreCase("sizes") && sizes != null) {
                    size_label_val.setText(saved.optString("value") != null ? saved.optString("value").toUpperCase() : "");
                    size_label_val.invalidate();
                    size_label_val.requestLayout();
                    updateMinMaxQty(saved.optString("value") != null ? saved.optString("value").toUpperCase() : "");
                } else if (saved.optString("type").equalsIgnoreCase("colors") && !supportsAnimations && colors != null) {
                    // A color choice only repaints the swatch, and only in the non-animated mode
                    // where the picker can be opened.
                    int color = ColorParser.parseColor(saved.optString("value"));
                    color_label_val.setBackgroundDrawable(Utils.getCustomDrawable(getContext(), color, color, 0xFFEFEFEF, 1.0F, (int) (16 * getResources().getDisplayMetrics().density), 0));
                    color_label_val.invalidate();
                    color_label_val.requestLayout();
                }
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }



}
