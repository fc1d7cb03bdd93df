/*
 * Tests the form component on screens started under Robolectric. startForm builds an inline form
 * model with a data sender that targets it. The helpers find a component by uid, find a field's
 * edit text by its title, and call a receptor while capturing what a chosen signal fires. The
 * tests cover the order of controls, the sender's disabled look and error dialog while a required
 * field is empty, filling and serializing values keyed by group, filling from a container's
 * context, and an account screen posting to the shop's server.
 */
package com.zentetix.miacore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.core.NavigationFactory;
import com.zentetix.miacore.junctions.Receptor;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;


@RunWith(RobolectricTestRunner.class)
public class MIAFormComponentTest {

    /**
     * As a class rule it is applied once for the whole class, so every test here shares the one
     * server; only the account test reads what it recorded.
     */
    @ClassRule
    public static final Screens.Shop shop = new Screens.Shop();

    // Group g1 lists a toggle and a button first, a field with an unknown template, and a
    // required text field; group g2 a text field and a hidden field; group g3 has no fields.
    private static FragmentActivity startForm() throws Exception {
        // The data sender 's' names 'f' as its target_uid, and that link is what ties the sender's
        // button state and its error dialog to this form's validity.
        JSONObject conf = new JSONObject("{components: ["
                + "{name: 'form_component', uid: 'f', args: {inline_model_conf: {"
                + " groups: [{name: 'g1', fields: ['agree', 'go', 'name', 'ghost', 'mail']}, {name: 'g2', fields: ['town', 'token']}, {name: 'g3'}],"
                + " fields: [{name: 'agree', control_type: 'toggle', control_template: 'form_tmpl_toggle', title: 'Agree'},"
                + "  {name: 'go', control_type: 'button', control_template: 'form_tmpl_button', title: 'Go'},"
                + "  {name: 'name', control_type: 'text', control_template: 'form_tmpl_text_field', title: 'Your name', isRequired: true, validation_error: 'Name please'},"
                + "  {name: 'ghost', control_type: 'text', control_template: 'form_tmpl_nope', title: 'Ghost'},"
                + "  {name: 'mail', control_type: 'text', control_template: 'form_tmpl_text_field', title: 'Your mail'},"
                + "  {name: 'town', control_type: 'text', control_template: 'form_tmpl_text_field', title: 'Town'}],"
                + " hidden_fields: [{name: 'token', value: 't1'}]}}},"
                + "{name: 'data_sender', uid: 's', target_uid: 'f', args: {title: 'Send'}}]}");
        // The configuration is wrapped in an intent for a screen named form_test, and get() yields
        // the started activity.
        return Screens.start(Screens.screen("form_test", conf)).get();
    }

    // The component with that uid in the screen's container.
    private static <T extends MIABaseComponent> T component(FragmentActivity activity, String uid) {
        // Only the first MIABaseContainer fragment is searched; the AssertionError covers a screen
        // with no container fragment at all.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MIABaseContainer) {
                return ((MIABaseContainer) f).getComponentById(uid);
            }
        }
        throw new AssertionError("no container");
    }

    // The edit text of the form's field with that title.
    private static EditText field(MIABaseComponent form, String title) {
        // The first child of the form's root view is taken as the column of field rows, so this
        // helper depends on that nesting.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.getView()).getChildAt(0);
        for (int i = 0; i < fields.getChildCount(); i++) {
            // List.contains matches whole strings, so a title must equal one of the row's texts
            // exactly; "Your name" does not match a row reading "Name".
            if (Screens.texts(fields.getChildAt(i)).contains(title)) {
                return (EditText) fields.getChildAt(i).findViewWithTag("textField");
            }
        }
        throw new AssertionError("no field " + title);
    }

    // Calls the form's receptor id with object; returns what its signal signalId (if any) fired.
    private static Object call(MIAFormComponent form, String id, Object object, String signalId) {
        // The one-element array lets the anonymous receptor hand the fired value back. It stays
        // null when signalId is null or the signal never fires.
        final Object[] fired = new Object[1];
        if (signalId != null) {
            // The receptor is added to the signal's runtime list, so each call with the same
            // signal adds one more listener.
            form.getSignalExplById(signalId).getReceptorsRuntime().add(new Receptor.Runtime("r", "r", "t", new Receptor.Runtime.Impl() {
                @Override
                public void call(Object o) {
                    fired[0] = o;
                }
            }));
        }
        // The result is read as soon as the receptor returns, so only a signal fired during this
        // call is caught.
        form.getReceptorExplById(id).getImpl().call(object);
        return fired[0];
    }

    @Test
    public void fieldsFollowGroupOrderWithTogglesThenButtonsLast() throws Exception {
        FragmentActivity activity = startForm();
        // Expected order: g1's text fields in list order (name, then mail, with ghost making no
        // row), then the toggle, then the button, then g2's town. The hidden token and the empty
        // g3 show nothing.
        assertEquals(Arrays.asList("Your name", "Your mail", "Agree", "Go", "Town"),
                Screens.texts(component(activity, "f").getView()));
    }

    @Test
    public void requiredEmptyFieldKeepsSenderDisabledAndShowsItsError() throws Exception {
        FragmentActivity activity = startForm();
        MIAFormComponent form = component(activity, "f");
        View send = component(activity, "s").getView().findViewWithTag("button");

        // An alpha of 0.5 is how the sender looks while the required name is empty. The tolerance
        // of 0 demands that exact value.
        assertEquals(0.5f, send.getAlpha(), 0f);
        // Clicking the dimmed sender still acts: it shows an alert carrying the field's
        // validation_error.
        send.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name please", shadowOf(dialog).getMessage().toString());
        // Serializing the invalid form fires validation_err_message with the same text.
        assertEquals("Name please", call(form, "serialize", null, "validation_err_message"));

        // Typing alone makes the form valid, and the sender turns to full alpha with no explicit
        // serialize call.
        field(form, "Your name").setText("Ann");
        assertEquals(1f, send.getAlpha(), 0f);
    }

    @Test
    public void filledFieldsSerializeToGroupsAndValuesComeBack() throws Exception {
        FragmentActivity activity = startForm();
        MIAFormComponent form = component(activity, "f");
        // deserialize takes values nested by group name, while fields_values below takes a flat
        // map by field name; both fill the same controls.
        call(form, "deserialize", new JSONObject("{g1: {name: 'Ann', agree: true}, g2: {town: 'Rome'}}"), null);
        call(form, "fields_values", new JSONObject("{mail: 'a@b.it'}"), null);

        assertEquals("Ann", field(form, "Your name").getText().toString());
        assertEquals("a@b.it", field(form, "Your mail").getText().toString());
        assertTrue(((CompoundButton) form.getView().findViewWithTag("toggle")).isChecked());
        // field_value takes a field name and answers on the value signal.
        assertEquals("Rome", call(form, "field_value", "town", "value"));
        JSONObject data = (JSONObject) call(form, "serialize", null, "serialized_data");
        // The exact string depends on key order. Within g1 the text fields come before the toggle,
        // matching the layout, and the button adds no key. In g2 the hidden token's t1 follows
        // town. The empty g3 does not appear.
        assertEquals("{\"g1\":{\"name\":\"Ann\",\"mail\":\"a@b.it\",\"agree\":true},\"g2\":{\"town\":\"Rome\",\"token\":\"t1\"}}",
                data.toString());
    }

    // The container answers the form's "dataRequested" with the screen's context; the named model
    // provider does not exist, so the default one shows the values.
    @Test
    public void contextOfTheTargetContainerFillsTheFieldsThroughTheDefaultProvider() throws Exception {
        JSONObject conf = new JSONObject("{components: [{name: 'container', uid: 'container'},"
                + "{name: 'form_component', uid: 'f', target_uid: 'container', args: {model_provider_class: 'no.such.FormData',"
                + " inline_model_conf: {groups: [{name: 'g', fields: ['name', 'mail']}],"
                + " fields: [{name: 'name', control_type: 'text', control_template: 'form_tmpl_text_field', title: 'Your name'},"
                + "  {name: 'mail', control_type: 'text', control_template: 'form_tmpl_text_field', title: 'Your mail'}]}}}]}");
        Intent intent = Screens.screen("form_context", conf);
        // context_args is a JSON string whose keys match the field names; the container hands it
        // to the form when the form asks for data.
        intent.putExtra("context_args", "{name: 'Ann', mail: 'a@b.it'}");
        MIAFormComponent form = component(Screens.start(intent).get(), "f");

        assertEquals("Ann", field(form, "Your name").getText().toString());
        assertEquals("a@b.it", field(form, "Your mail").getText().toString());
    }

    @Test
    public void accountScreenPostsItsFormToTheShop() throws Exception {
        // This screen comes from the app's navigation configuration by instance name, not from an
        // inline configuration like the others.
        FragmentActivity activity = Screens.start(NavigationFactory.getInstance().getIntentByInstance(Screens.app(), "account")).get();
        MIAFormComponent form = component(activity, "account_form");
        call(form, "fields_values", new JSONObject("{full_name: 'Ann', email: 'a@b.it'}"), null);

        component(activity, "account_send").getView().findViewWithTag("button").performClick();
        // The post completes asynchronously, so the test polls until the shop's server has
        // recorded a form.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shop.server.lastForm() != null;
            }
        });
        // The server received the values nested under "profile". The form's Name field then reads
        // empty, so sending clears the form.
        assertEquals("Ann", new JSONObject(shop.server.lastForm()).getJSONObject("profile").getString("full_name"));
        assertEquals("", field(form, "Name").getText().toString());
    }
}
