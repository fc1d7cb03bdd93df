/*
 * Turns a JSON style object with CSS-like keys into calls on an Android view. bindStyle walks the
 * object's keys, matches each against the StyleAttributes names without regard to case, and for
 * each key picks a setter by the view's runtime type. Keys with no branch, and view types a branch
 * does not list, change nothing. Alignment strings go through getGravity, isGravityMatching and
 * getImageGravity, colours go through ColorParser, and dp and sp sizes are scaled by the display
 * density. After the loop a separate border pass may replace the background, and background images
 * load through AsyncImageLoader, whose work step fetches the drawable and whose post step applies
 * it.
 */
package com.zentetix.miacore.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.miacore.core.AwesomeImageView;
import com.zentetix.miacore.core.AwesomeTextView;
import com.zentetix.miacore.core.BitmapLoader;
import com.zentetix.miacore.core.ColorParser;
import com.zentetix.miacore.core.ElevationEditText;
import com.zentetix.miacore.core.FontManager;
import com.zentetix.miacore.core.IPConstants;
import com.zentetix.miacore.core.MIAImageView;
import com.zentetix.miacore.core.MemCacheableImageView;
import com.zentetix.miacore.core.RoundedImageView;
import com.zentetix.miacore.utils.TaskBuilder;
import com.zentetix.miacore.utils.Utils;
import com.zentetix.miacore.widgets.MIACircularImageView;
import com.zentetix.miacore.widgets.RatingControl;
import com.zentetix.miacore.widgets.SeparatorView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The only object shared across calls is the roundness layout listener,
 * which keeps no per-view data, so one instance can serve every card it is attached to.
 */
public class MIAStyler {

    /**
     * These are the style keys as they appear in the JSON. bindStyle compares them with
     * equalsIgnoreCase, so "Font-Size" and "font-size" select the same branch. Which value type a
     * key accepts is decided by its branch in bindStyle, not here.
     */
    private static class StyleAttributes {
        static final String STYLE_ATTRIBUTE_BACKGROUND_COLOR = "background-color";
        static final String STYLE_ATTRIBUTE_BACKGROUND_COLOR_PRESSED = "hover-background-color";
        static final String STYLE_ATTRIBUTE_BACKGROUND_IMAGE = "background-image";
        static final String STYLE_ATTRIBUTE_COLOR = "color";
        static final String STYLE_ATTRIBUTE_TINT_COLOR = "tint-color";
        static final String STYLE_ATTRIBUTE_TEXT_FONT_FAMILY = "font-family";
        static final String STYLE_ATTRIBUTE_TEXT_ALIGN = "text-align";
        static final String STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN = "content-horizontal-align";
        static final String STYLE_ATTRIBUTE_CONTENT_VER_ALIGN = "content-vertical-align";
        static final String STYLE_ATTRIBUTE_TABLE_SEPARATOR = "table-separator";
        static final String STYLE_ATTRIBUTE_TEXT_DECORATION = "text-decoration";
        static final String STYLE_ATTRIBUTE_PADDING_LEFT = "padding-left";
        static final String STYLE_ATTRIBUTE_PADDING_TOP = "padding-top";
        static final String STYLE_ATTRIBUTE_PADDING_RIGHT = "padding-right";
        static final String STYLE_ATTRIBUTE_PADDING_BOTTOM = "padding-bottom";
        static final String STYLE_ATTRIBUTE_MARGIN_LEFT = "margin-left";
        static final String STYLE_ATTRIBUTE_MARGIN_TOP = "margin-top";
        static final String STYLE_ATTRIBUTE_MARGIN_RIGHT = "margin-right";
        static final String STYLE_ATTRIBUTE_MARGIN_BOTTOM = "margin-bottom";
        static final String STYLE_ATTRIBUTE_TEXT_FONT_SIZE = "font-size";
        static final String STYLE_ATTRIBUTE_BORDER_RADIUS = "border-radius";
        static final String STYLE_ATTRIBUTE_GRAVITY = "gravity";
        static final String STYLE_ATTRIBUTE_NUMBER_LINES = "number-lines";
        static final String STYLE_ATTRIBUTE_SHADOW_COLOR = "shadow-color";
        static final String STYLE_ATTRIBUTE_SHADOW_RADIUS = "shadow-radius";
        static final String STYLE_ATTRIBUTE_SHADOW_OFFSET = "shadow-offset";
        static final String STYLE_ATTRIBUTE_ROUNDNESS = "roundness";
        static final String STYLE_ATTRIBUTE_LINEAR_GRADIENT = "linear-gradient";
        static final String STYLE_ATTRIBUTE_BORDER_WIDTH = "border-width";
        static final String STYLE_ATTRIBUTE_BORDER_COLOR = "border-color";
    }

    // Sets a card's radius to half its measured height on each layout pass (roundness).
    private static final View.OnLayoutChangeListener HALF_HEIGHT_RADIUS = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (v != null && v instanceof CardView) {
                CardView cardView = (CardView) v;
                // Uses the measured height from the pass that just finished, so a card 60 px high
                // gets radius 30 and is drawn as a pill. The width plays no part.
                cardView.setRadius(cardView.getMeasuredHeight() * 0.5f);
            }
        }
    };

    /**
     * Applies every key of style to view in one pass. A null or empty style, a null view or a null
     * context makes it return without touching anything, because each check's exception is caught
     * at once. Each key runs at most one branch of the if-else chain below. When two keys write
     * the same property, as color and tint-color both do for text colour, the key visited later in
     * the iteration decides.
     */
    public static void bindStyle(Context context, View view, JSONObject style) {
        if (style == null || style.length() == 0) {
            try {
                throw new Exception("style item is null or empty , check your configuration");

            } catch (Exception e) {
            }

        } else if (view == null) {
            try {
                throw new Exception("view is null , check your configuration : " + style.toString());

            } catch (Exception e) {
            }
        } else if (context == null) {
            try {
                throw new Exception("activity is null , check your configuration : " + style.toString());

            } catch (Exception e) {
            }
        } else {
            Iterator<String> iter = style.keys();
            while (iter.hasNext()) {

                String style_key = iter.next();

                // Uses opt, so the raw JSON type of the value (String, Integer, Double or nested
                // object) reaches the branch unchanged. Most branches act only on String values
                // and skip the others without error.
                Object style_value = style.opt(style_key);

                if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_COLOR/*"background-color"*/)) {
                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        // getColor falls back to opaque black when ColorParser throws, so a
                        // malformed colour paints black instead of stopping the remaining keys. A
                        // CardView gets setCardBackgroundColor so that its own rounded, shadowed
                        // background drawable stays in place.
                        int color = getColor(value_s);
                        if (view instanceof CardView) {
                            ((CardView) view).setCardBackgroundColor(color);
                        } else {
                            view.setBackgroundColor(color);
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_IMAGE/*"background-image"*/)) {
                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        if (view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setIcon(value_s);
                        } else {
                            // The loader starts its work in its own constructor, so the new object
                            // does not need to be kept. An AwesomeTextView does not load anything
                            // and instead receives the string through setIcon.
                            new AsyncImageLoader(context, value_s, view);
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_COLOR/*"color"*/)) {

                    if (style_value instanceof String) {

                        String value_s = (String) style_value;
                        // The first matching type wins, so a view that is a TextView never reaches
                        // the later text-type checks. A SeparatorView takes the colour as its
                        // background fill. ColorParser is called directly here, so any exception
                        // it throws leaves bindStyle and the remaining keys are not applied.
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(ColorParser.parseColor(value_s));
                        } else if (view instanceof EditText) {
                            ((EditText) view).setTextColor(ColorParser.parseColor(value_s));
                        } else if (view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setIconColor(ColorParser.parseColor(value_s));
                        } else if (view instanceof Button) {
                            ((Button) view).setTextColor(ColorParser.parseColor(value_s));
                        } else if (view instanceof SeparatorView) {
                            view.setBackgroundColor(ColorParser.parseColor(value_s));
                        } else if (view instanceof RatingControl) {
                            ((RatingControl) view).setColor(ColorParser.parseColor(value_s));
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TINT_COLOR/*"tint-color"*/)) {

                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        // The colour is parsed once, before dispatch. Text views get it as text
                        // colour. Image views get a SRC_IN colour filter, which keeps the image's
                        // alpha and replaces the colour of every visible pixel, so an icon on a
                        // transparent background becomes a flat silhouette in this colour.
                        int color = ColorParser.parseColor(value_s);
                        if (view instanceof TextView) {
                            ((TextView) view).setTextColor(color);
                        } else if (view instanceof Button) {
                            ((Button) view).setTextColor(color);
                        } else if (view instanceof EditText) {
                            ((EditText) view).setTextColor(color);
                        } else if (view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setIconColor(color);
                        } else if (view instanceof ImageView) {
                            ((ImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                        } else if (view instanceof AwesomeImageView) {
                            ((AwesomeImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                        } else if (view instanceof MIAImageView) {
                            ((MIAImageView) view).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_FONT_FAMILY/*"font-family"*/)) {
                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        // FontManager resolves the family name for this context. Only TextView and
                        // its subclasses are restyled; every other view ignores the key.
                        if (view instanceof TextView) {
                            ((TextView) view).setTypeface(FontManager.getInstance(context).getFont(value_s));
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_ALIGN/*"text-align"*/) || style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_GRAVITY)) {
                    // Both text-align and gravity land in this branch. Text views and LinearLayout
                    // get a Gravity bit mask from getGravity. Image views read the same string as
                    // a fit mode through getImageGravity, so "aspect-fit" gives FIT_CENTER there.
                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        if (view instanceof TextView) {
                            ((TextView) view).setGravity(getGravity(value_s));
                        } else if (view instanceof EditText) {
                            ((EditText) view).setGravity(getGravity(value_s));
                        } else if (view instanceof AwesomeTextView) {
                            ((AwesomeTextView) view).setGravity(getGravity(value_s));
                        } else if (view instanceof Button) {
                            ((Button) view).setGravity(getGravity(value_s));
                        } else if (view instanceof MIAImageView || view instanceof ImageView || view instanceof RoundedImageView || view instanceof MemCacheableImageView) {
                            // The checks that follow are independent ifs rather than else-ifs. A
                            // view matching more than one of the four image types therefore has
                            // setScaleType called once per match, always with the same ScaleType.
                            ScaleType scaleType = getImageGravity(value_s);
                            if (view instanceof MIAImageView) {
                                ((MIAImageView) view).setScaleType(scaleType);
                            }
                            if (view instanceof ImageView) {
                                ((ImageView) view).setScaleType(scaleType);
                            }
                            if (view instanceof RoundedImageView) {
                                ((RoundedImageView) view).setScaleType(scaleType);
                            }
                            if (view instanceof MemCacheableImageView) {
                                ((MemCacheableImageView) view).setScaleType(scaleType);
                            }
                        } else if (view instanceof LinearLayout) {
                            ((LinearLayout) view).setGravity(getGravity(value_s));
                        }
                    }
                }
                else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN/*"content-horizontal-align"*/)){
                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        // When content-vertical-align is also present, the two values are joined
                        // as "h|v", which isGravityMatching accepts in either order. For example,
                        // "left" with "bottom" becomes "left|bottom" and then START | BOTTOM.
                        // Without the vertical key, the horizontal word goes to getGravity alone,
                        // so "right" yields END | CENTER_VERTICAL.
                        String value_v = "";
                        if(style.has(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN/*"content-vertical-align"*/)){
                            value_v = style.optString(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN);
                            if (view instanceof TextView) {
                                ((TextView) view).setGravity(getGravity(value_s + "|" + value_v));
                            } else if (view instanceof EditText) {
                                ((EditText) view).setGravity(getGravity(value_s + "|" + value_v));
                            } else if (view instanceof AwesomeTextView) {
                                ((AwesomeTextView) view).setGravity(getGravity(value_s + "|" + value_v));
                            } else if (view instanceof Button) {
                                ((Button) view).setGravity(getGravity(value_s + "|" + value_v));
                            }
                        } else {
                            if (view instanceof TextView) {
                                ((TextView) view).setGravity(getGravity(value_s));
                            } else if (view instanceof EditText) {
                                ((EditText) view).setGravity(getGravity(value_s));
                            } else if (view instanceof AwesomeTextView) {
                                ((AwesomeTextView) view).setGravity(getGravity(value_s));
                            } else if (view instanceof Button) {
                                ((Button) view).setGravity(getGravity(value_s));
                            }
                        }
                    }

                }
                else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_VER_ALIGN/*"content-vertical-align"*/)){
                    if (style_value instanceof String) {
                        String value_s = (String) style_value;
                        // Builds the same "h|v" string as the horizontal branch, so when both keys
                        // exist each branch sets the same gravity and the order of the keys does
                        // not matter. On its own, "top" gives CENTER_HORIZONTAL | TOP, and any
                        // word getGravity does not know falls back to START | CENTER_VERTICAL.
                        String value_h = "";
                        if(style.has(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN/*"content-horizontal-align"*/)) {
                            value_h = style.optString(StyleAttributes.STYLE_ATTRIBUTE_CONTENT_HOR_ALIGN);
                            if (view instanceof TextView) {
                                ((TextView) view).setGravity(getGravity(value_h + "|" + value_s));
                            } else if (view instanceof EditText) {
                                ((EditText) view).setGravity(getGravity(value_h + "|" + value_s));
                            } else if (view instanceof AwesomeTextView) {
                                ((AwesomeTextView) view).setGravity(getGravity(value_h + "|" + value_s));
                            } else if (view instanceof Button) {
                                ((Button) view).setGravity(getGravity(value_h + "|" + value_s));
                            }
                        } else {
                            if (view instanceof TextView) {
                                ((TextView) view).setGravity(getGravity(value_s));
                            } else if (view instanceof EditText) {
                                ((EditText) view).setGravity(getGravity(value_s));
                            } else if (view instanceof AwesomeTextView) {
                                ((AwesomeTextView) view).setGravity(getGravity(value_s));
                            } else if (view instanceof Button) {
                                ((Button) view).setGravity(getGravity(value_s));
                            }
                        }
                    }
                }
                else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_LEFT/*"padding-left"*/)) {
                    // Values are in dp. Utils.parseValueToInt reads the raw value, applyDimension
                    // scales it by the display density, and the cast truncates. So 8 on a
                    // 2.0-density screen gives 16 px, and 5 on a 1.5-density screen gives 7 px.
                    // setPadding is skipped when the pixel value already matches.
                    int padding_left = Utils.parseValueToInt(style_value);
                    padding_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_left, context.getResources().getDisplayMetrics());
                    if (view.getPaddingLeft() != padding_left)
                        view.setPadding(padding_left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_TOP/*"padding-top"*/)) {
                    // Each padding key changes one side and reads the other three back from the
                    // view. The four padding keys can therefore arrive in any order and still
                    // combine into the final padding.
                    int padding_top = Utils.parseValueToInt(style_value);
                    padding_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_top, context.getResources().getDisplayMetrics());
                    if (view.getPaddingTop() != padding_top)
                        view.setPadding(view.getPaddingLeft(), padding_top, view.getPaddingRight(), view.getPaddingBottom());
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_RIGHT/*"padding-right"*/)) {
                    int padding_right = Utils.parseValueToInt(style_value);
                    padding_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_right, context.getResources().getDisplayMetrics());
                    if (view.getPaddingRight() != padding_right)
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), padding_right, view.getPaddingBottom());
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_PADDING_BOTTOM/*"padding-bottom"*/)) {
                    int padding_bottom = Utils.parseValueToInt(style_value);
                    padding_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_bottom, context.getResources().getDisplayMetrics());
                    if (view.getPaddingBottom() != padding_bottom)
                        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), padding_bottom);
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_LEFT/*"margin-left"*/)) {
                    // Margins are handled only for LinearLayout, RelativeLayout and FrameLayout
                    // params. A view with no layout params yet, or one whose parent uses another
                    // params class, keeps its margins. The params object is changed in place and
                    // passed back through setLayoutParams so the parent lays the view out again.
                    // An unchanged value skips both steps.
                    int margin_left = Utils.parseValueToInt(style_value);
                    margin_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_left, context.getResources().getDisplayMetrics());
                    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        if (((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin != margin_left) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = margin_left;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        if (((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin != margin_left) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = margin_left;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        if (((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin != margin_left) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = margin_left;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_TOP/*"margin-top"*/)) {
                    int margin_top = Utils.parseValueToInt(style_value);
                    // Uses the same dp-to-pixel conversion as the padding keys, so 12 on a
                    // 3.0-density screen gives a top margin of 36 px.
                    margin_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_top, context.getResources().getDisplayMetrics());
                    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        if (((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin != margin_top) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.topMargin = margin_top;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        if (((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin != margin_top) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.topMargin = margin_top;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        if (((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin != margin_top) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.topMargin = margin_top;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_RIGHT/*"margin-right"*/)) {
                    int margin_right = Utils.parseValueToInt(style_value);
                    margin_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_right, context.getResources().getDisplayMetrics());
                    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        if (((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin != margin_right) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.rightMargin = margin_right;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        if (((RelativeLayout.LayoutParams) view.getLayoutParams()).rightMargin != margin_right) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.rightMargin = margin_right;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        if (((FrameLayout.LayoutParams) view.getLayoutParams()).rightMargin != margin_right) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.rightMargin = margin_right;
                            view.setLayoutParams(layoutParams);
                        }
                    }

                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_MARGIN_BOTTOM/*"margin-bottom"*/)) {
                    int margin_bottom = Utils.parseValueToInt(style_value);
                    margin_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_bottom, context.getResources().getDisplayMetrics());
                    if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        if (((LinearLayout.LayoutParams) view.getLayoutParams()).bottomMargin != margin_bottom) {
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.bottomMargin = margin_bottom;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        if (((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin != margin_bottom) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.bottomMargin = margin_bottom;
                            view.setLayoutParams(layoutParams);
                        }
                    } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        if (((FrameLayout.LayoutParams) view.getLayoutParams()).bottomMargin != margin_bottom) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.bottomMargin = margin_bottom;
                            view.setLayoutParams(layoutParams);
                        }
                    }

                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TABLE_SEPARATOR/*"table-separator"*/)) {
                    // Only the word "none" is acted on, and it removes a ListView's divider. Any
                    // other value, or a view that is not a ListView, leaves the divider as it is.
                    if (style_value instanceof String) {
                        String separator = (String) style_value;
                        if (view instanceof ListView && separator.equalsIgnoreCase("none")) {
                            ((ListView) view).setDivider(null);
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_DECORATION/*"text-decoration"*/)) {
                    if (style_value instanceof String) {
                        // Flags are ORed into the existing paint flags, so a decoration can be
                        // added here but never cleared, and applying the same one twice has no
                        // further effect. The recognised words are "underlined" and
                        // "line-through"; any other word changes nothing.
                        String decoration = (String) style_value;
                        if (view instanceof TextView && decoration.equalsIgnoreCase("underlined")) {
                            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else if (view instanceof EditText && decoration.equalsIgnoreCase("underlined")) {
                            ((EditText) view).setPaintFlags(((EditText) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else if (view instanceof Button && decoration.equalsIgnoreCase("underlined")) {
                            ((Button) view).setPaintFlags(((Button) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else if (view instanceof TextView && decoration.equalsIgnoreCase("line-through")) {
                            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else if (view instanceof EditText && decoration.equalsIgnoreCase("line-through")) {
                            ((EditText) view).setPaintFlags(((EditText) view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else if (view instanceof Button && decoration.equalsIgnoreCase("line-through")) {
                            ((Button) view).setPaintFlags(((Button) view).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        }


                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_TEXT_FONT_SIZE/*"font-size"*/)) {
                    // Starts at 14, so an unsupported value type such as Boolean still yields 14
                    // sp. A String that is not a number makes parseFloat throw out of bindStyle.
                    float text_size = 14;

                    if (style_value instanceof Integer) {
                        text_size = Float.parseFloat(String.valueOf(style_value));
                    } else if (style_value instanceof String) {
                        text_size = Float.parseFloat(((String) style_value));
                    } else if (style_value instanceof Float) {
                        text_size = (Float) style_value;
                    } else if (style_value instanceof Double) {
                        text_size = Float.parseFloat(String.valueOf(style_value));
                    }
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        // The size is given in sp, so it follows the user's font scale. Turning
                        // off font padding removes the extra space the font reserves above and
                        // below the text, so the view's height tracks the text size more closely.
                        textView.setIncludeFontPadding(false);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_BORDER_RADIUS/*"border-radius"*/)) {

                    float val;
                    // "half_width" and "half_height" both map to the fixed value 999 rather than
                    // to a measured size; any other value must parse as a number. Below Lollipop
                    // the radius is raised to at least 1.
                    if ((style_value != null && style_value.toString().equalsIgnoreCase("half_width")) || (style_value != null && style_value.toString().equalsIgnoreCase("half_height")))
                        val = 999f;
                    else
                        val = Float.parseFloat(style_value.toString());
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        val = Math.max(1, val);
                    // On a card, or on a descendant tagged "rootView" or "swipeableView" that is a
                    // card, the value is in dp and is multiplied by density, so 8 on a 2.0-density
                    // screen gives a 16 px radius. A MIACircularImageView gets the scaled value as
                    // its shadow radius instead.
                    if (view instanceof CardView) {
                        ((CardView) view).setRadius(val * view.getResources().getDisplayMetrics().density);
                    } else if (view.findViewWithTag("rootView") != null && view.findViewWithTag("rootView") instanceof CardView) {
                        ((CardView) view.findViewWithTag("rootView")).setRadius(val * view.getResources().getDisplayMetrics().density);
                    } else if (view.findViewWithTag("swipeableView") != null && view.findViewWithTag("swipeableView") instanceof CardView) {
                        ((CardView) view.findViewWithTag("swipeableView")).setRadius(val * view.getResources().getDisplayMetrics().density);
                    } else if (view instanceof MIACircularImageView) {
                        ((MIACircularImageView) view).setShadowRadius(val * view.getResources().getDisplayMetrics().density);
                    } else if (view instanceof RoundedImageView) {
                        // rounded image views are left unchanged
                    } else {
                        // Any other view gets a GradientDrawable with the unscaled radius, but
                        // only when it has no background yet. If background-color was applied
                        // earlier in the loop, that background stays and no rounding is added.
                        Drawable backgroundRadius = getBackgroundRadius(val);
                        if (view.getBackground() == null) {
                            // setBackground exists only from Jelly Bean onward, so older platforms
                            // use setBackgroundDrawable with the same drawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackground(backgroundRadius);
                            } else {
                                view.setBackgroundDrawable(backgroundRadius);
                            }
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_GRAVITY)) {
                    if (style_value instanceof String) {

                        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {

                            String value_s = (String) style_value;
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            int[] rules = getRelativeRules(value_s);
                            for (int rule : rules) {
                                params.addRule(rule);
                            }
                            if (view instanceof ImageView || view instanceof AwesomeImageView || view instanceof MIAImageView) {
                                view.setLayoutParams(params);
                            }
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_NUMBER_LINES)) {
                    // The value is parsed as a float and truncated, so "2.7" allows two lines.
                    // Zero or a negative value means no limit, because Integer.MAX_VALUE lets the
                    // text grow as tall as it needs.
                    int numberLines = (int) Float.parseFloat(style_value.toString());
                    if (numberLines < 1)
                        numberLines = Integer.MAX_VALUE;
                    if (view instanceof TextView) {
                        ((TextView) view).setMaxLines(numberLines);
                    } else if (view instanceof EditText) {
                        ((EditText) view).setMaxLines(numberLines);
                    } else if (view instanceof AwesomeTextView) {
                        ((AwesomeTextView) view).setMaxLines(numberLines);
                    } else if (view instanceof Button) {
                        ((Button) view).setMaxLines(numberLines);
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_SHADOW_COLOR/*"shadow-color"*/)) {
                    // Only a MIACircularImageView takes a shadow colour; for every other view the
                    // key is ignored.
                    if (view instanceof MIACircularImageView) {
                        ((MIACircularImageView) view).setShadowColor(ColorParser.parseColor(style_value.toString()));
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_SHADOW_RADIUS/*"shadow-radius"*/)) {
                    // The value is in dp. Cards get both elevation and maximum elevation, so 4 on
                    // a 2.0-density screen sets both to 8 px. Other views get the elevation cast
                    // to int, so 1.5 at density 1.5 becomes 2 px.
                    float val = Float.parseFloat(style_value.toString());
                    if (view instanceof CardView) {
                        ((CardView) view).setCardElevation(val * view.getContext().getResources().getDisplayMetrics().density);
                        ((CardView) view).setMaxCardElevation(val * view.getContext().getResources().getDisplayMetrics().density);
                    } else if (view.findViewWithTag("rootView") != null && view.findViewWithTag("rootView") instanceof CardView) {
                        ((CardView) view.findViewWithTag("rootView")).setCardElevation(val * view.getContext().getResources().getDisplayMetrics().density);
                        ((CardView) view.findViewWithTag("rootView")).setMaxCardElevation(val * view.getContext().getResources().getDisplayMetrics().density);
                    } else if (view.findViewWithTag("swipeableView") != null && view.findViewWithTag("swipeableView") instanceof CardView) {
                        ((CardView) view.findViewWithTag("swipeableView")).setCardElevation(val * view.getContext().getResources().getDisplayMetrics().density);
                        ((CardView) view.findViewWithTag("swipeableView")).setMaxCardElevation(val * view.getContext().getResources().getDisplayMetrics().density);
                    } else if (view instanceof MIACircularImageView) {
                        ((MIACircularImageView) view).setShadowRadius(val * view.getContext().getResources().getDisplayMetrics().density);
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            ViewCompat.setElevation(view, (int) (val * view.getContext().getResources().getDisplayMetrics().density));
                        } else {
                            view.setElevation((int) (val * view.getContext().getResources().getDisplayMetrics().density));
                        }
                    }
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_SHADOW_OFFSET/*"shadow-offset"*/)) {
                    // shadow offset is accepted but not applied
                } else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_ROUNDNESS/*"roundness"*/)) {

                    // A value that is not numeric makes parseFloat throw and ends bindStyle before
                    // the later keys run. Views other than CardView ignore the key once it has
                    // been parsed.
                    float val = Float.parseFloat(style_value.toString());

                    if (view instanceof CardView) {
                        CardView cardView = (CardView) view;
                        if (val > 0) {

                            // A positive roundness does not fix a radius. Each layout pass resets
                            // the radius to half the card's measured height, so the ends stay
                            // fully round as the height changes. For example, a card 48 px high
                            // gets radius 24. The value's size only matters for its sign. Zero or
                            // negative sets a square corner once.
                            // One shared listener, so styling the same card again adds it once.
                            cardView.removeOnLayoutChangeListener(HALF_HEIGHT_RADIUS);
                            cardView.addOnLayoutChangeListener(HALF_HEIGHT_RADIUS);
                        } else {
                            cardView.setRadius(0);

                        }
                    }

                }
                else if (style_key.equalsIgnoreCase(StyleAttributes.STYLE_ATTRIBUTE_LINEAR_GRADIENT/*"linear-gradient"*/)) {

                    // The value may be a nested JSON object or its string form. Anything that
                    // fails to parse becomes an empty object, which yields no colours and leaves
                    // the background alone. The expected shape is an object with a "colors" array
                    // of colour strings and an optional "degrees" number.
                    JSONObject linearGradient;
                    try {
                        linearGradient = new JSONObject(style_value.toString());
                    } catch (JSONException e) {
                        linearGradient = new JSONObject();
                    }

                    int[] colors;

                    try {
                        // A missing "colors" array makes colorsArr null, and the exception that
                        // follows is caught, so the colour list ends up empty. An entry whose
                        // parse throws empties the whole list in the same way.
                        JSONArray colorsArr = linearGradient.optJSONArray("colors");
                        colors = new int[colorsArr.length()];
                        for(int i = 0; i < colors.length; i++) {
                            colors[i] = ColorParser.parseColor(colorsArr.optString(i));
                        }
                    } catch (Exception e) {
                        colors = new int[0];
                    }

                    float degrees = 0;

                    try {
                        // optString returns an empty string for a missing key, which parseFloat
                        // rejects, so degrees stays 0. A number such as 90 is read through its
                        // string form.
                        degrees = Float.parseFloat(linearGradient.optString("degrees"));
                    } catch (Exception e) {}

                    if (colors.length > 0) {
                        GradientDrawable.Orientation orientation;

                        // Only the exact angles 0, 90, 180, 270 and 360 are recognised; 45 or 135
                        // fall through to TOP_BOTTOM, the same as 90. For example, 180 runs from
                        // the first colour on the left to the last colour on the right, and 0 runs
                        // right to left.
                        if (degrees == 90) {
                            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                        } else if (degrees == 180) {
                            orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                        } else if (degrees == 270) {
                            orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                        } else if (degrees == 0 || degrees == 360) {
                            orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                        } else {
                            orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                        }

                        // Replaces whatever background the view had with the gradient, including a
                        // background-color or border-radius drawable set earlier in the loop.
                        view.setBackgroundDrawable(new GradientDrawable(orientation, colors));
                    }
                }
            }

            // Runs after the key loop, so for the view types listed below this drawable replaces
            // any background set by background-color, linear-gradient or border-radius. Absent
            // colours stay 0, which is fully transparent. As in the loop's border-radius branch,
            // "half_width" and "half_height" become a radius of 999.
            if (style.has(StyleAttributes.STYLE_ATTRIBUTE_BORDER_WIDTH/*"border-width"*/) || style.has(StyleAttributes.STYLE_ATTRIBUTE_BORDER_COLOR/*"border-color"*/)) {

                int border_color = 0;
                int background_color = 0;
                float border_width = 0;
                float radius = 0;

                // Border colour, background colour, width and radius are read from the whole style
                // object rather than from a loop key, so where they appear in the object does not
                // matter.
                if (style.has(StyleAttributes.STYLE_ATTRIBUTE_BORDER_COLOR))
                    border_color = ColorParser.parseColor(style.optString(StyleAttributes.STYLE_ATTRIBUTE_BORDER_COLOR));
                if (style.has(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_COLOR))
                    background_color = ColorParser.parseColor(style.optString(StyleAttributes.STYLE_ATTRIBUTE_BACKGROUND_COLOR));
                if (style.has(StyleAttributes.STYLE_ATTRIBUTE_BORDER_WIDTH))
                    border_width = Float.parseFloat(style.optString(StyleAttributes.STYLE_ATTRIBUTE_BORDER_WIDTH));
                if (style.has(StyleAttributes.STYLE_ATTRIBUTE_BORDER_RADIUS))
                    radius = style.optString(StyleAttributes.STYLE_ATTRIBUTE_BORDER_RADIUS).equalsIgnoreCase("half_width") || style.optString(StyleAttributes.STYLE_ATTRIBUTE_BORDER_RADIUS).equalsIgnoreCase("half_height")
                            ? 999 : Float.parseFloat(style.optString(StyleAttributes.STYLE_ATTRIBUTE_BORDER_RADIUS));

                // The background colour fills two argument positions. Border width and radius are
                // passed exactly as read from the JSON, and any unit conversion is left to
                // Utils.getCustomDrawable.
                LayerDrawable customDrawable = Utils.getCustomDrawable(view.getContext(), background_color, background_color, border_color, border_width, radius, 0);
                // Only cards and text-based views take the drawable. For any other view the border
                // keys have no visible effect, although the drawable is still built.
                if (view instanceof CardView || view instanceof AppCompatEditText || view instanceof ElevationEditText
                        || view instanceof TextView || view instanceof EditText) {
                    view.setBackground(customDrawable);
                }

            }
        }
    }

    private static int[] getRelativeRules(String alignment) {

        int[] rules;

        if (alignment == null || alignment.length() == 0) {

            rules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
        } else if (alignment.equalsIgnoreCase("left")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
        } else if (alignment.equalsIgnoreCase("right")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL};
        } else if (alignment.equalsIgnoreCase("top")) {
            rules = new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP};
        } else if (alignment.equalsIgnoreCase("bottom")) {
            rules = new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM};
        } else if (alignment.equalsIgnoreCase("center") || isGravityMatching(alignment, "center", "center") || isGravityMatching(alignment, "center_horizontal", "center_vertical")) {
            rules = new int[]{RelativeLayout.CENTER_IN_PARENT};
        } else if (isGravityMatching(alignment, "left", "center") || isGravityMatching(alignment, "left", "center_vertical")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
        } else if (isGravityMatching(alignment, "right", "center") || isGravityMatching(alignment, "right", "center_vertical")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL};
        } else if (isGravityMatching(alignment, "left", "top")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP};
        } else if (isGravityMatching(alignment, "right", "top")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP};
        } else if (isGravityMatching(alignment, "left", "bottom")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM};
        } else if (isGravityMatching(alignment, "right", "bottom")) {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM};
        } else if (isGravityMatching(alignment, "center", "top") || isGravityMatching(alignment, "center_horizontal", "top")) {
            rules = new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP};
        } else if (isGravityMatching(alignment, "center", "bottom") || isGravityMatching(alignment, "center_horizontal", "bottom")) {
            rules = new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM};
        } else {
            rules = new int[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL};
        }
        return rules;
    }

    /**
     * Maps alignment words to a Gravity mask using START and END rather than LEFT and RIGHT, so
     * "left" follows the layout direction and flips in right-to-left locales. Null, empty and
     * unknown strings all give START | CENTER_VERTICAL. A single word centres the other axis, so
     * "top" gives CENTER_HORIZONTAL | TOP. Word pairs go through isGravityMatching, so
     * "bottom_right" gives END | BOTTOM.
     */
    private static int getGravity(String alignment) {

        int position;

        if (alignment == null || alignment.length() == 0) {

            position = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (alignment.equalsIgnoreCase("left")) {
            position = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (alignment.equalsIgnoreCase("right")) {
            position = Gravity.END | Gravity.CENTER_VERTICAL;
        } else if (alignment.equalsIgnoreCase("top")) {
            position = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (alignment.equalsIgnoreCase("bottom")) {
            position = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else if (alignment.equalsIgnoreCase("center") || isGravityMatching(alignment, "center", "center") || isGravityMatching(alignment, "center_horizontal", "center_vertical")) {
            position = Gravity.CENTER;
        } else if (isGravityMatching(alignment, "left", "center") || isGravityMatching(alignment, "left", "center_vertical")) {
            position = Gravity.START | Gravity.CENTER_VERTICAL;
        } else if (isGravityMatching(alignment, "right", "center") || isGravityMatching(alignment, "right", "center_vertical")) {
            position = Gravity.END | Gravity.CENTER_VERTICAL;
        } else if (isGravityMatching(alignment, "left", "top")) {
            position = Gravity.START | Gravity.TOP;
        } else if (isGravityMatching(alignment, "right", "top")) {
            position = Gravity.END | Gravity.TOP;
        } else if (isGravityMatching(alignment, "left", "bottom")) {
            position = Gravity.START | Gravity.BOTTOM;
        } else if (isGravityMatching(alignment, "right", "bottom")) {
            position = Gravity.END | Gravity.BOTTOM;
        } else if (isGravityMatching(alignment, "center", "top") || isGravityMatching(alignment, "center_horizontal", "top")) {
            position = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (isGravityMatching(alignment, "center", "bottom") || isGravityMatching(alignment, "center_horizontal", "bottom")) {
            position = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else {
            position = Gravity.START | Gravity.CENTER_VERTICAL;
        }
        return position;
    }

    /**
     * Reads the alignment string as an image fit mode. "aspect-fit" scales the whole image inside
     * the view, and "fill" stretches it without keeping the aspect ratio. "aspect-fill", null and
     * every other word crop the image to cover the view, so a gravity word such as "left" also
     * crops.
     */
    private static ScaleType getImageGravity(String alignment) {

        ScaleType position;

        if (alignment == null) {

            position = ScaleType.CENTER_CROP;
        } else if (alignment.equalsIgnoreCase("aspect-fit")) {
            position = ScaleType.FIT_CENTER;
        } else if (alignment.equalsIgnoreCase("aspect-fill")) {
            position = ScaleType.CENTER_CROP;
        } else if (alignment.equalsIgnoreCase("fill")) {
            position = ScaleType.FIT_XY;
        } else {
            position = ScaleType.CENTER_CROP;
        }
        return position;
    }

    /**
     * Builds a bare GradientDrawable with only a corner radius in pixels; no fill colour or stroke
     * is set on it.
     */
    private static Drawable getBackgroundRadius(float radius) {
        GradientDrawable ret = new GradientDrawable();
        ret.setCornerRadius(radius);
        return ret;
    }

    /**
     * Accepts a two-part alignment in either order, with "_", "-" or "|" between the parts, and
     * ignores case. For ("left", "top"), the strings "left_top", "TOP-LEFT" and "top|left" all
     * match. Spaces are not trimmed, so "left | top" does not match.
     */
    private static boolean isGravityMatching(String alignment, String grH, String grV) {

        return alignment.equalsIgnoreCase(grH + "_" + grV) || alignment.equalsIgnoreCase(grH + "-" + grV) || alignment.equalsIgnoreCase(grH + "|" + grV)
                || alignment.equalsIgnoreCase(grV + "_" + grH) || alignment.equalsIgnoreCase(grV + "-" + grH) || alignment.equalsIgnoreCase(grV + "|" + grH);
    }

    /**
     * Returns opaque black if ColorParser throws for any reason. Only the background-color branch
     * uses this fallback; the other branches call ColorParser directly.
     */
    private static int getColor(String value) {
        int color = Color.BLACK;
        try {
            color = ColorParser.parseColor(value);
        } catch (Exception ex) {

        }
        return color;
    }

    /**
     * Loads an image by key and applies it to one view once it is loaded. The drawable field
     * carries the result from the work operation to the post operation. Both operations come from
     * the TaskBuilder that the constructor builds and runs, so each loader does its work once and
     * nothing outside reads its fields.
     */
    static class AsyncImageLoader {

        private String key;
        private Context context;
        private View view;
        private Drawable drawable;

        AsyncImageLoader(Context context, String key, View v) {
            this.context = context;
            this.key = key;
            this.view = v;
            (new TaskBuilder())
                    .addWorkOperation(new TaskBuilder
                            .WorkOperation() {

                        @Override
                        public void doWork() {
                            // The key is passed through IPConstants.getKeySafely before
                            // BitmapLoader.getImage looks it up with the context. A null result
                            // means the post step leaves the view unchanged.
                            drawable = BitmapLoader.getImage(IPConstants.getKeySafely(key), context);
                        }
                    })
                    .addPostOperation(new TaskBuilder
                            .PostOperation() {
                        @Override
                        public void doWork() {
                            if (drawable != null) {
                                // An ImageView shows the drawable as its content, so its scale
                                // type applies. Every other view gets the drawable as its
                                // background, drawn across the view's full bounds.
                                if (view instanceof ImageView) {
                                    ((ImageView) view).setImageDrawable(drawable);
                                } else {
                                    view.setBackgroundDrawable(drawable);
                                }
                            }
                        }
                    }).build().run();
        }
    }
}
