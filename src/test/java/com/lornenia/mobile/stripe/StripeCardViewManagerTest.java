/*
 * Checks that the card form from the view manager reports each edit to JS as an onInputChange
 * event tagged with the view id. The event carries the parsed card only while the entry is valid.
 */
package com.lornenia.mobile.stripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lornenia.mobile.HostTestBase;
import com.lornenia.mobile.LorneniaPackage;
import com.stripe.android.view.CardMultilineWidget;

import org.junit.Test;

public class StripeCardViewManagerTest extends HostTestBase {
    @Test
    public void typingInTheCardFormSendsOnInputChangeToJs() {
        StripeCardViewManager manager =
                (StripeCardViewManager) new LorneniaPackage().createViewManagers(context).get(0);
        // The test treats children 0 to 2 as the number, expiry and CVC fields, in that order.
        CardMultilineWidget form = manager.createViewInstance(new ThemedReactContext(context, activity));
        // This id becomes the event's viewTag, which is 42 below.
        form.setId(42);
        String[] card = {"4242 4242 4242 4242", "12/40", "123"};
        for (int i = 0; i < card.length; i++) {
            ((EditText) form.getChildAt(i)).setText(card[i]);
        }
        Event last = events.get(events.size() - 1);
        assertEquals("onInputChange", last.name());
        assertEquals(42, last.viewTag());
        assertEquals("{valid=true, cardParams={number=4242424242424242, expYear=2040, expMonth=12, cvc=123}}",
                last.data().toString());

        ((EditText) form.getChildAt(2)).setText("12");
        // Cutting the CVC to two digits on the line above makes the card invalid, so the latest
        // event has no cardParams.
        ReadableMap invalid = (ReadableMap) events.get(events.size() - 1).data();
        assertFalse(invalid.getBoolean("valid"));
        assertFalse(invalid.hasKey("cardParams"));
    }
}
