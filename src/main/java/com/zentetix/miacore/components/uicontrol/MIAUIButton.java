/*
 * Builds a clickable button as a CardView inside a full-size vertical LinearLayout, with an image,
 * an icon glyph and a title label stacked inside the card. getView creates these views once, and
 * it must run before styleView or any message that touches them. styleView walks the style rules
 * to set the card background, the label and icon styles and where the image sits. onMessageRecived
 * either toggles the shared canPerfomAction flag from checkbox messages or swaps the card's click
 * listener. The flag gates both the click events and the root's opacity: 1.0 when actions are
 * allowed and 0.5 when they are not.
 */
package com.zentetix.miacore.components.uicontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentetix.miacore.components.MIADispatcher;
import com.zentetix.miacore.components.MIAStyler;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.core.BitmapLoader;
import com.zentetix.miacore.core.ColorParser;
import com.zentetix.miacore.core.FontManager;
import com.zentetix.miacore.core.IPConstants;
import com.zentetix.miacore.utils.StringUtils;
import com.zentetix.miacore.utils.Utils;

import java.util.Iterator;

import org.json.JSONObject;

public class MIAUIButton extends UIControl {

    /**
     * Starts true and only an onCheckboxSelected message changes it. While it is false, clicks on
     * the default listener fire nothing and the root is drawn at the disabled alpha.
     */
    private boolean canPerfomAction = true;
    /**
     * Root returned by getView. It is created on the first call and reused afterwards, so later
     * calls do not rebuild the tree.
     */
    private LinearLayout inner;
    /**
     * The visible, clickable card. A button or # style rule replaces its background, and an
     * onClickInterfaceGiven message can replace its listener.
     */
    private CardView container;
    /**
     * Title text, filled from the component's title property and styled by the button, # and
     * titleLabel rules.
     */
    private TextView label;
    /**
     * Glyph text drawn in the webFont.ttf typeface. styleView hides it unless an iconLabel rule is
     * present.
     */
    private TextView icon;
    /**
     * Image layer at the bottom of the card, placed by a gravity rule and filled by a
     * background-image rule.
     */
    private ImageView image;
    /**
     * Both alpha values are written on every getView call and read later by the alpha update that
     * onMessageRecived posts.
     */
    private float active_button_alpha;
    private float disable_button_alpha;

    /**
     * Only hands its arguments to UIControl; no views exist until getView runs.
     */
    public MIAUIButton(Context context, JSONObject component, UIActions uiActions, String ui_view_identifier, String ui_view_name, JSONObject ui_view_properties, MIADispatcher miaDispatcher){
        super(context,component,uiActions,ui_view_identifier,ui_view_name,ui_view_properties,miaDispatcher);
    }

    /**
     * Builds the view tree on the first call and returns the same root afterwards. Each call
     * re-applies the opacity for the current canPerfomAction value.
     */
    @Override
    public View getView() {

        // Each null check makes its build step run once. inner is built first because the card is
        // added into it at the end of the next block.
        if(inner ==null) {
            inner = new LinearLayout(context);
            inner.setOrientation(LinearLayout.VERTICAL);

            ViewGroup.LayoutParams params_inn = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            inner.setLayoutParams(params_inn);
            inner.setGravity(Gravity.CENTER);
        }


        if(container==null){
            container = new CardView(context);

            // Elevation 0 removes the shadow, while compat padding gives the card the same inner
            // padding on every API level.
            container.setCardElevation(0);
            container.setTag("container");
            container.setUseCompatPadding(true);

            // Plain red until a button or # rule calls setButtonBackgroundFromStyle, which
            // replaces it with a drawable.
            container.setBackgroundColor(Color.RED);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            container.setLayoutParams(params);

            // An onClickInterfaceGiven message replaces this whole listener, and the replacement
            // neither checks canPerfomAction nor fires these events.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // uiOnClicked runs first, then onTouchUpInside, onAnyTouchEvent and onAnyEvent
                    // are fired in that order, each with null data.
                    if(uiActions != null && canPerfomAction) {
                        uiActions.uiOnClicked(view);
                        uiActions.fireEvent("onTouchUpInside",null);
                        uiActions.fireEvent("onAnyTouchEvent",null);
                        uiActions.fireEvent("onAnyEvent",null);
                    }
                }
            });



            label = new TextView(context);
            label.setTag("label");
            FrameLayout.LayoutParams lp_label = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp_label.gravity = Gravity.CENTER;
            label.setLayoutParams(lp_label);
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);

            icon = new TextView(context);
            icon.setTag("icon");

            LayoutParams lp_icon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The icon is pinned to the right edge and centered vertically, while the label and
            // the image are centered in the card.
            lp_icon.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            // 16 dp on each side, in pixels: 24 px at density 1.5.
            lp_icon.rightMargin = (int) (8 * context.getResources().getDisplayMetrics().density * 2);
            lp_icon.leftMargin = (int) (8 * context.getResources().getDisplayMetrics().density * 2);
            icon.setLayoutParams(lp_icon);

            icon.setGravity(Gravity.CENTER);
            icon.setMaxLines(1);
            // The icon string is drawn with this font's glyphs, at 18 sp, so its size follows the
            // user's text size setting.
            icon.setTypeface(FontManager.getInstance(context).getFont("webFont.ttf"));
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

            image = new ImageView(context);
            image.setTag("image");
            LayoutParams lp_image = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp_image.gravity = Gravity.CENTER;
            image.setLayoutParams(lp_image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            // optJSONObject yields null when args or ui_view_properties is missing. The resulting
            // NullPointerException is caught, so the label stays empty. When the path exists, the
            // title passes through StringUtils.localizeRaw before it is shown.
            try {
                label.setText(
                        StringUtils.localizeRaw(
                                context, component.
                                        optJSONObject("args").
                                        optJSONObject("ui_view_properties").
                                        optString("title"))
                );

            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Same lookup for the icon property, but the text is shown as is, without
            // localization. A missing level again leaves the text empty.
            try {
                icon.setText(component.
                        optJSONObject("args").
                        optJSONObject("ui_view_properties").
                        optString("icon"));
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // 4 dp of inner padding: at density 2 this is 8 px, and the int cast drops any
            // fraction.
            int pad = (int) (4 * container.getResources().getDisplayMetrics().density);
            container.setPadding(pad,pad,pad,pad);

            // CardView lays out its children like a FrameLayout, so they overlap and the add order
            // sets the drawing order: image at the bottom, icon above it and label on top.
            container.addView(image);
            container.addView(icon);
            container.addView(label);

            inner.addView(container);
        }
        // Calling getView() again keeps the opacity a checkbox message has set.
        active_button_alpha = 1.0f;
        disable_button_alpha = 0.5f;
        inner.setAlpha(canPerfomAction ? active_button_alpha : disable_button_alpha);
        return inner;
    }

    /**
     * getView must already have run, because the icon, label, image and container are used here
     * without checks. Every rule is checked for background-image and gravity whatever its key; the
     * key then decides which view receives the rest of the rule.
     */
    @Override
    public void styleView(MIABaseComponent styles) {

        if( styles != null && styles.getRules() != null) {

            Iterator<String> it = styles.getRules().keys();
            // The icon is hidden before the loop, and only an iconLabel rule shows it again. A
            // style without that rule therefore shows no icon even when the component has icon
            // text.
            icon.setVisibility(View.GONE);

            while (it.hasNext()) {

                String key = it.next();
                JSONObject jo = styles.getRules().optJSONObject(key);

                if (jo.has("background-image")) {
                    String drawable_name = jo.optString("background-image") != null ? jo.optString("background-image") : "";
                    setBackgroundImageFromStyle(drawable_name);
                }

                // resizeBackgroundImageFromStyle places the image. The same gravity value is then
                // handed to MIAStyler for the image view, in a one-entry object.
                if(jo.has("gravity")) {
                    resizeBackgroundImageFromStyle(jo.optString("gravity"));
                    JSONObject object = new JSONObject();
                    try{
                        object.put("gravity",jo.optString("gravity"));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    MIAStyler.bindStyle(context,image,object);
                }

                // Keys are matched ignoring case, so "Button" or "BUTTON" also style the card and
                // label.
                if (key.equalsIgnoreCase("#") || key.equalsIgnoreCase("button")) {

                    // Only the keys copied below reach the label. For example, a rule with
                    // background-color and color paints the card from the first key and the label
                    // text from the second.
                    JSONObject styles_label_tag = new JSONObject();

                    setButtonBackgroundFromStyle(jo);

                    try {
                        // This is the default left padding, 8 dp; the styler turns it into
                        // pixels (24 at density 3). A padding-left in the rule overwrites it.
                        styles_label_tag.put("padding-left", 8);

                        if(jo.has("font-family")){
                            styles_label_tag.put("font-family",jo.optString("font-family"));
                        }

                        if(jo.has("font-size")){
                            styles_label_tag.put("font-size",jo.optString("font-size"));
                        }

                        if(jo.has("color")){
                            styles_label_tag.put("color",jo.optString("color"));
                        }

                        if(jo.has("padding-left")) {
                            styles_label_tag.put("padding-left", jo.optString("padding-left"));
                        }

                        if(jo.has("padding-right")) {
                            styles_label_tag.put("padding-right", jo.optString("padding-right"));
                        }

                        if(jo.has("padding-top")) {
                            styles_label_tag.put("padding-top", jo.optString("padding-top"));
                        }

                        if(jo.has("padding-bottom")) {
                            styles_label_tag.put("padding-bottom", jo.optString("padding-bottom"));
                        }

                        if(jo.has("content-horizontal-align")){
                            styles_label_tag.put("content-horizontal-align", jo.optString("content-horizontal-align"));
                        }

                        if(jo.has("content-vertical-align")){
                            styles_label_tag.put("content-vertical-align", jo.optString("content-vertical-align"));
                        }

                        if(jo.has("text-align")){
                            styles_label_tag.put("text-align", jo.optString("text-align"));
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    MIAStyler.bindStyle(context, label, styles_label_tag);

                } else if (key.equalsIgnoreCase("iconLabel")) {
                    icon.setVisibility(View.VISIBLE);
                    MIAStyler.bindStyle(context, icon, jo);
                }else if (key.equalsIgnoreCase("titleLabel")) {
                    label.setVisibility(View.VISIBLE);
                    MIAStyler.bindStyle(context, label, jo);
                }

            }

        }
    }

    /**
     * The three lifecycle hooks do no work for this control.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Always returns null. The two trigger names are checked as separate ifs, with no else between
     * them.
     */
    @Override
    public Object onMessageRecived(String component_id, String component_name, Object message) {

        // A message that is not a MessageModel is replaced by a new default MessageModel, so the
        // reads below never touch the raw object.
        MessageModel messageModel = new MessageModel();
        if(message instanceof MessageModel){
            messageModel = (MessageModel)message;
        }

        String trigger_event = messageModel.getTrigger_event();

        if(trigger_event.equalsIgnoreCase("onCheckboxSelected")){

            Object message_obj = messageModel.getExtra_info();
            // An extra_info that is not a String is ignored, and the flag keeps its value.
            if(message_obj instanceof String ) {
                // Any string other than "TRUE" (case-insensitive) marks the action as not allowed:
                // the button is dimmed and its clicks do nothing.
                canPerfomAction = ((String)message_obj).equalsIgnoreCase("TRUE");

                try{

                    // The alpha change is posted to the main looper because Android views may only
                    // be changed on the UI thread, and the message may arrive on another thread.
                    // The try covers only building and posting the Runnable; the alpha itself is
                    // set later, when the main thread runs it.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            inner.setAlpha(canPerfomAction ? active_button_alpha : disable_button_alpha );
                        }
                    });

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }

        if(trigger_event.equalsIgnoreCase("onClickInterfaceGiven")) {
            Object message_obj = messageModel.getExtra_info();

            // The given listener replaces the card's default one. Any other extra_info type leaves
            // the current listener in place.
            if(message_obj instanceof View.OnClickListener) {
                container.setOnClickListener((View.OnClickListener)message_obj);
            }

        }

        return null;
    }

    /**
     * "right" pins the image to the right edge and "left" pins it to the left. It gets 8 dp top
     * and bottom margins and a negative 6 dp margin on that side (-12 px at density 2). Any other
     * value fills the card.
     */
    private void resizeBackgroundImageFromStyle(String gravity){

        if(gravity.equalsIgnoreCase("right")) {

            LayoutParams lp_image_ic = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp_image_ic.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            lp_image_ic.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            lp_image_ic.rightMargin = (int) (6 * context.getResources().getDisplayMetrics().density * -1);
            lp_image_ic.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            image.setLayoutParams(lp_image_ic);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // With a wrapped width and a height that fills the card, adjustViewBounds sizes the
            // width from the drawable's aspect ratio.
            image.setAdjustViewBounds(true);

        }else if(gravity.equalsIgnoreCase("left")){
            LayoutParams lp_image_ic = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp_image_ic.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            lp_image_ic.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
            lp_image_ic.leftMargin = (int) (6 * context.getResources().getDisplayMetrics().density * -1);
            lp_image_ic.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            image.setLayoutParams(lp_image_ic);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setAdjustViewBounds(true);
        }else{
            // Full-size params replace any left or right placement left by an earlier gravity
            // rule, and FIT_XY stretches the image to the card without keeping its aspect ratio.
            LayoutParams lp_image_ic = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp_image_ic.gravity = Gravity.CENTER;
            image.setLayoutParams(lp_image_ic);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
        }

    }

    /**
     * IPConstants.getKeySafely maps the rule's name before BitmapLoader looks it up. Whatever the
     * lookup returns, null included, replaces the image view's drawable.
     */
    private void setBackgroundImageFromStyle(String drawable_name){
        Drawable drawable = BitmapLoader.getImage(IPConstants.getKeySafely(drawable_name),context);
        image.setImageDrawable(drawable);
    }

    /**
     * Missing keys stay at 0; for the two colors this is fully transparent ARGB. border-width
     * "1.5" becomes 1.5f, but a value such as "2px" makes Float.parseFloat throw. In that case the
     * catch skips the rest, and the card keeps its previous background.
     */
    private void setButtonBackgroundFromStyle(JSONObject jo){
        try {

            int background_color = 0;
            if(jo.has("background-color")) {
                background_color = ColorParser.parseColor(jo.optString("background-color"));
            }

            int border_color = 0;
            if(jo.has("border-color")) {
                border_color = ColorParser.parseColor(jo.optString("border-color"));
            }

            float border_width = 0;
            if(jo.has("border-width")) {
                border_width = Float.parseFloat(jo.optString("border-width"));
            }

            float border_radius = 0;
            if(jo.has("border-radius")) {
                border_radius = Float.parseFloat(jo.optString("border-radius"));
            }

            // roundness "1" sets the radius to 999, overriding any border-radius. Any other
            // roundness value leaves the radius as parsed.
            if(jo.has("roundness")){
                if(jo.optString("roundness").equalsIgnoreCase("1")){
                    border_radius = 999;
                }
            }

            // background_color fills both of the first two color parameters, border color, width
            // and radius follow, and the last four arguments are fixed zeros.
            Drawable drawable = Utils.getCustomDrawable(
                    context,
                    background_color,
                    background_color,
                    border_color,
                    border_width,
                    border_radius,
                    0,
                    0,
                    0,
                    0);
            container.setBackgroundDrawable(drawable);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
