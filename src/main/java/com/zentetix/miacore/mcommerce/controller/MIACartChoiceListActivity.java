/*
 * Builds, in code, a scrolling list of cart choices from the intent's JSON array and saves the
 * tapped one where the calling screen can read it. onCreate parses "values", makes one row per
 * entry, and gives each row a click listener that writes {"type", "value"} to ObjectStore under
 * "cart_saved_choice_change" and then finishes, so the choice travels through shared preferences
 * rather than through a result intent. For colours an entry is an object whose color_code drives
 * both the swatch and the stored value and whose name is the label; other types read each entry as
 * a string.
 */
package com.zentetix.miacore.mcommerce.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentetix.miacore.core.ColorParser;
import com.zentetix.miacore.objectstore.ObjectStore;
import com.zentetix.miacore.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cart options it is given (extra "values", a JSON array; extra "type", "sizes" or
 * "colors") one per row, colours as swatches. A tap stores {"type": type, "value": choice} under
 * "cart_saved_choice_change" (a colour's choice is its color_code) and finishes.
 */
public class MIACartChoiceListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Kept final so every row's listener can capture it; it is written back unchanged, even
        // when the extra is absent and it is null.
        final String type = getIntent().getStringExtra("type");
        String raw = getIntent().getStringExtra("values");
        JSONArray values;
        try{
            // A missing or malformed extra gives an empty array, so the screen shows an empty
            // scroll view instead of failing.
            values = new JSONArray(raw != null ? raw : "[]");
        }catch(JSONException je){
            values = new JSONArray();
        }
        // Sizes below are dp times density; e.g. at density 2.0 the 16 dp padding is 32 px and
        // each row is at least 98 px tall.
        float density = getResources().getDisplayMetrics().density;
        // Case is ignored, so "Colors" also gets swatches; any other type, null included, is shown
        // as plain text.
        boolean isColors = "colors".equalsIgnoreCase(type);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0; i < values.length(); ++i){
            JSONObject colorItem = values.optJSONObject(i);
            // A colour given as a plain string rather than an object falls back to that string as
            // its value; for sizes an object entry would yield its JSON text.
            final String value = isColors && colorItem != null ? colorItem.optString("color_code") : values.optString(i);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding((int)(16 * density), 0, (int)(16 * density), 0);
            row.setMinimumHeight((int)(49 * density));

            TextView label = new TextView(this);
            if(isColors){
                int color = ColorParser.parseColor(value);
                View swatch = new View(this);
                swatch.setBackgroundDrawable(Utils.getCustomDrawable(this, color, color, 0xFFEFEFEF, 1.0F, (int)(16 * density), 0));
                LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams((int)(32 * density), (int)(32 * density));
                swatchParams.rightMargin = (int)(16 * density);
                row.addView(swatch, swatchParams);
                // A plain-string colour entry has no name, so its row shows only the swatch.
                label.setText(colorItem != null ? colorItem.optString("name") : "");
            }else{
                // Only the label is upper-cased; the stored value keeps its original case.
                label.setText(value.toUpperCase());
            }
            row.addView(label);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject choice = new JSONObject();
                    try{
                        choice.put("type", type);
                        choice.put("value", value);
                    }catch(JSONException je){
                        je.printStackTrace();
                    }
                    // ObjectStore saves the Gson JSON of this string, so a reader gets the JSON
                    // text back with get(key, String.class); each tap replaces any earlier choice
                    // under this key.
                    new ObjectStore(MIACartChoiceListActivity.this).store("cart_saved_choice_change", choice.toString());
                    finish();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Wrapping the list lets long size or colour lists scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
