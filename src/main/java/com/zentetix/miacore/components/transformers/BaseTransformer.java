package com.zentetix.miacore.components.transformers;

import android.view.View;

/**
 * Reshapes the view of a form control template. A template's transformer is the class in this
 * package named after it ("form_tmpl_text_field" -> FormTmplTextField).
 */
public abstract class BaseTransformer {

    public abstract void transform(View view);

}
