package com.zentetix.miacore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zentetix.miacore.R;
import com.zentetix.miacore.Screens;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.components.base.MIABaseContainer;
import com.zentetix.miacore.components.models.MessageModel;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import shopbuilder.ShopServer;

/**
 * The container's data messages, and the dispatcher that carries them.
 */
@RunWith(RobolectricTestRunner.class)
public class MIAContainerResumeComponentTest {

    @ClassRule
    public static final Screens.Shop shop = new Screens.Shop();

    // status and body of the shop's next page.php answer
    private static volatile Object[] answer;
    private static final Object[] ROWS = {200, JsonParser.parseString("{data: [{uniqueid: a}], next: ''}")};

    @Test
    public void failedOrNonJsonAnswerEmptiesTheListAndStopsItsSpinnerAndNoNextUrlLoadsNothing() throws Exception {
        shop.server.handle("/v2/page.php", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                ShopServer.send(exchange, (Integer) answer[0], (JsonElement) answer[1]);
            }
        });
        answer = ROWS;
        MIABaseContainer screen = (MIABaseContainer) Screens.start(Screens.screen("s", new JSONObject("{components: ["
                + "{name: container, uid: c, args: {url: 'https://api.shopbuilder.example/v2/page.php'}},"
                + "{name: list_view, uid: l, target_uid: c, components: [{name: list_pull_refresh, uid: p}]}]}")))
                .get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        RecyclerView list = (RecyclerView) screen.getView().findViewWithTag("listView");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        until(list, pull, 1);

        // a next page without a next URL loads nothing (a load would answer 404 and empty the list)
        answer = new Object[]{404, ShopServer.error("404", "gone")};
        pull.setRefreshing(true);
        request(screen, "true");
        Thread.sleep(1000);
        Screens.settle();
        assertTrue(pull.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());

        // a 404, even with a JSON body, then a 200 whose body is not a JSON object
        request(screen, "false");
        until(list, pull, 0);
        answer = ROWS;
        request(screen, "false");
        until(list, pull, 1);
        answer = new Object[]{200, new JsonPrimitive("busy")};
        pull.setRefreshing(true);
        request(screen, "false");
        until(list, pull, 0);
    }

    @Test
    public void dispatcherKeepsAForcedMessageForItsReceiverAndTellsReadyOnceAllAre() throws Exception {
        final ArrayList<Object> got = new ArrayList<>();
        MIABaseContainer container = new MIABaseContainer() {
            public void onComponentsReady() {
                got.add("ready");
            }
        };
        MIADispatcher dispatcher = new MIADispatcher(container, container);
        MIABaseComponent a = probe("a", dispatcher, got);
        MIABaseComponent b = probe("B", dispatcher, got);
        dispatcher.dispatchMessage("b", new MessageModel("forced", null, "t"), "FORCE_ARRIVAL");
        dispatcher.dispatchMessage("b", new MessageModel("lost", null, "t"));
        dispatcher.registerComponent("a", "probe", "", a);
        dispatcher.registerComponent("B", "probe", "", b);
        dispatcher.registerComponent("B", "probe", "", b);
        a.componentIsReady();
        assertEquals("[B forced]", got.toString());
        b.componentIsReady();
        b.componentIsReady();
        a.componentIsReady();
        assertEquals("[B forced, ready]", got.toString());
    }

    /** A component that notes the messages it receives. */
    private static MIABaseComponent probe(final String uid, MIADispatcher dispatcher, final ArrayList<Object> got) throws Exception {
        MIABaseComponent probe = new MIABaseComponent() {
            public boolean hasUI() {
                return false;
            }

            public Object onMessageReceived(String componentId, String componentName, Object message) {
                got.add(componentId + " " + ((MessageModel) message).getMessage());
                return null;
            }
        };
        probe.setComponent(new JSONObject().put("uid", uid));
        probe.setDispatcher(dispatcher);
        return probe;
    }

    /** Sends the container what a list sends for a reload ("false") or a next page without a next URL. */
    private static void request(MIABaseContainer screen, String next) {
        screen.getDispatcher().dispatchMessage("c", new MessageModel("", next, "dataRequested"));
    }

    /** Waits until the list shows rows and its spinner is stopped. */
    private static void until(final RecyclerView list, final SwipeRefreshLayout pull, final int rows) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows && !pull.isRefreshing();
            }
        });
    }
}
