package com.zentetix.miacore.components.form.fields;

/**
 * What the form asks of a field to serialize and deserialize it.
 */
public interface FormSerializationListener {

    String onFieldRequested();

    String onGroupRequested();

    void onSetValueRequested(Object value);

    Object onGetValueRequested();
}
