/*
 * Replaces the view's background with a white drawable from Utils.getCustomDrawable, passing 0, 2
 * and 0 as its last three arguments.
 */
package com.zentetix.miacore.components.transformers;

import android.graphics.Color;
import android.view.View;

import com.zentetix.miacore.utils.Utils;

public class FormTmplTextField extends BaseTransformer {

    @Override
    public void transform(View view) {
        view.setBackground(Utils.getCustomDrawable(view.getContext(),Color.WHITE,Color.WHITE,Color.WHITE,0,2,0));
    }

}
