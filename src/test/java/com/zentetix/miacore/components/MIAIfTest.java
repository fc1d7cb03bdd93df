/*
 * Tests the If component in two ways: by sending it trigger messages through a container's
 * dispatcher, and by linking its junctions to gallery and button components. start and send are
 * shared with other test classes. The tests check that nothing is emitted or fired while an
 * operand is unset, and that set messages fill an empty operand only once. They also check that an
 * operand set at runtime goes back to unset after each evaluation, while a configured operand
 * keeps its value.
 */
package com.zentetix.miacore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.components.models.MessageModel;
import com.zentetix.miacore.core.ComponentContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MIAIfTest {

    /** Stands for a component an If's "emit" goes to; lists the triggers it got. */
    static class Receiver extends MIABaseComponent {
        /**
         * Trigger events in arrival order. toString prints this list, so a list of receivers
         * compares as one string.
         */
        final ArrayList<String> got = new ArrayList<>();

        public boolean hasUI() {
            return false;
        }

        public Object onMessageReceived(String componentId, String componentName, Object obj) {
            // Returns the result of add, which is always true for an ArrayList.
            return got.add(((MessageModel) obj).getTrigger_event());
        }

        public String toString() {
            return got.toString();
        }
    }

    /** Starts a screen with this configuration and returns its base container. */
    static MIABaseContainer start(String json) throws Exception {
        ComponentContainer a = Screens.start(Screens.screen("s", new JSONObject(json))).get();
        // The base container is the fragment held in R.id.fragmentContainer; the cast fails if
        // another fragment type sits there.
        return (MIABaseContainer) a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static Object send(MIABaseContainer c, String trigger, Object message) {
        // Every message goes to uid "if", with message as the payload and trigger as the event.
        // The return is whatever the If answers, such as the name of an unset operand for
        // whichOne.
        return c.getDispatcher().dispatchMessage("if", new MessageModel(message, null, trigger));
    }

    @Test
    public void evaluateMessageEmitsToThenOrElseAndResetsOperands() throws Exception {
        MIABaseContainer c = start("{components:[{name:'if',uid:'if',args:{condition:'equal',rhs:'2'}}]}");
        ArrayList<Receiver> rs = new ArrayList<>();
        // These four uids are where the If's emit goes. The first pair receives when the
        // comparison holds and the second pair when it does not.
        for (String uid : new String[]{"list_loader", "private_container", "nodata_loader", "blocked_container"}) {
            rs.add(new Receiver());
            // Empty name and type strings are enough because Receiver never reads them.
            c.getDispatcher().registerComponent(uid, "", "", rs.get(rs.size() - 1));
        }
        // nothing is sent while an operand is unset
        assertEquals("lhs", send(c, "whichOne", null));
        // Evaluating with lhs unset delivers nothing; the later "[[emit], [emit], [], []]" shows
        // that no receiver got anything from it.
        send(c, "evaluate", null);
        // only the first value fills the operand
        send(c, "setLhs", "2.7");
        send(c, "setLhs", "5");
        assertNull(send(c, "whichOne", null));
        send(c, "evaluate", null);
        // lhs 2.7 against rhs 2 takes the first branch, so only the first two receivers got an
        // emit. The ignored 5 played no part.
        assertEquals("[[emit], [emit], [], []]", rs.toString());
        // lhs goes back to unset, rhs to its given 2
        assertEquals("lhs", send(c, "whichOne", null));
        send(c, "setLhs", "3");
        send(c, "evaluate", null);
        // lhs 3 against 2 takes the other branch, so the second pair gets one emit each while the
        // first pair keeps theirs.
        assertEquals("[[emit], [emit], [emit], [emit]]", rs.toString());
    }

    @Test
    public void evalJunctionFiresThenOrElseWithOperandFromSignal() throws Exception {
        // lhs is configured as 1. rhs comes from gallery g's s_image_index signal, and the buy
        // button's touch evaluates. then hides 'yes' and else hides 'no'. Uids are renamed by
        // string replace on the shared configurations.
        MIABaseContainer c = start("{components:[{name:'if',uid:'if',args:{condition:'less',lhs:'1'}},"
                + MIAImageGalleryTest.GALLERY.replace("%s", "url") + "," + MIAUIControlComponentTest.BUTTON
                + "," + MIAUIControlComponentTest.BUTTON.replace("buy", "yes")
                + "," + MIAUIControlComponentTest.BUTTON.replace("buy", "no") + "],junctions:["
                + "{signal:{uid:'g',id:'s_image_index'},receptor:{uid:'if',id:'if.rhs'}},"
                + "{signal:{uid:'buy',id:'ui_control.touch_up_inside'},receptor:{uid:'if',id:'if.eval'}},"
                + "{signal:{uid:'if',id:'if.then'},receptor:{uid:'yes',id:'ui.hide'}},"
                + "{signal:{uid:'if',id:'if.else'},receptor:{uid:'no',id:'ui.hide'}}]}");
        View eval = c.getComponentById("buy").getView().findViewWithTag("container");
        // Loading THREE gives the gallery pages that an index can select.
        MIAImageGalleryTest.receive(c, "r_images_list", MIAImageGalleryTest.THREE);

        // no rhs yet: nothing fires
        eval.performClick();
        // Index 2 selects the third page. Tapping the shown image is what fires s_image_index and
        // so sets rhs to 2.
        MIAImageGalleryTest.receive(c, "r_image_index", "2");
        MIAImageGalleryTest.shownImage(c).performClick();
        eval.performClick();
        // 1 less than 2 holds, so the then branch hid 'yes' and 'no' stayed visible.
        assertEquals(View.GONE, c.getComponentById("yes").getRootView().getVisibility());
        assertEquals(View.VISIBLE, c.getComponentById("no").getRootView().getVisibility());
        // rhs goes back to unset, the given lhs stays
        assertEquals("rhs", send(c, "whichOne", null));

        // rhs becomes 0 and 1 < 0 fails, so the else branch hides 'no'.
        MIAImageGalleryTest.receive(c, "r_image_index", "0");
        MIAImageGalleryTest.shownImage(c).performClick();
        eval.performClick();
        assertEquals(View.GONE, c.getComponentById("no").getRootView().getVisibility());
    }
}
