/*
 * Exposes a Stripe multi-line card entry widget to React Native as the native component
 * "StripeCardView". Each instance is inflated from a layout, has its postal code field hidden and
 * not required, and gets one font applied to every text view inside it. Whenever the widget
 * reports a validity change, a bubbling "onInputChange" event goes to JavaScript with a "valid"
 * flag and, when valid, the entered card details. The exported event constants map that native
 * event name to the JavaScript prop of the same name.
 */
package com.lornenia.mobile.stripe;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lornenia.mobile.R;
import com.stripe.android.model.Card;
import com.stripe.android.view.CardMultilineWidget;

import java.util.Map;

public class StripeCardViewManager extends SimpleViewManager<CardMultilineWidget> {
    /**
     * Name the JavaScript side uses to look up this component; returned by getName.
     */
    private static final String REACT_CLASS = "StripeCardView";

    @Override
    protected CardMultilineWidget createViewInstance(ThemedReactContext reactContext) {
        // Inflated with a null parent, so React Native's layout sets the view's size and position.
        CardMultilineWidget cardWidget = (CardMultilineWidget) LayoutInflater.from(reactContext)
                .inflate(R.layout.card_widget, null);
        // With the postal code neither shown nor required, the card can become valid from number,
        // expiry and CVC alone.
        cardWidget.setPostalCodeRequired(false);
        cardWidget.setShouldShowPostalCode(false);
        // The callback's per-field validity list is ignored; only the overall flag is forwarded.
        cardWidget.setCardValidCallback((isValid, validFields) -> {
            sendInputChangedEvent(reactContext, cardWidget, isValid);
        });

        Typeface typeface = Typeface.create("NimbusSanL-Reg", Typeface.NORMAL);
        setTypeface(typeface, cardWidget);
        return cardWidget;
    }

    /**
     * Walks the view tree depth-first: any TextView, including edit fields that extend it, gets
     * the typeface, groups are recursed into, and other views are left unchanged.
     */
    private void setTypeface(Typeface typeface, View view) {
        if (view instanceof TextView) {
            ((TextView)view).setTypeface(typeface);
        } else if (view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup)view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setTypeface(typeface, vg.getChildAt(i));
            }
        }
    }

    private void sendInputChangedEvent(ThemedReactContext reactContext,
                                       CardMultilineWidget cardWidget,
                                       boolean valid) {
        WritableMap eventData = Arguments.createMap();
        eventData.putBoolean("valid", valid);
        // "cardParams" is added only when the widget is valid and returns a card; an invalid state
        // sends just {"valid": false}.
        if (valid) {
            Card stripeCard = cardWidget.getCard();
            if (stripeCard != null) {
                WritableMap cardParams = Arguments.createMap();
                cardParams.putString("number", stripeCard.getNumber());
                // A missing expiry year or month is sent as 0 instead of being left out.
                cardParams.putInt("expYear",
                        stripeCard.getExpYear() == null ? 0 : stripeCard.getExpYear());
                cardParams.putInt("expMonth",
                        stripeCard.getExpMonth() == null ? 0 : stripeCard.getExpMonth());
                cardParams.putString("cvc", stripeCard.getCvc());
                eventData.putMap("cardParams", cardParams);
            }
        }
        // The event is addressed by the widget's view id, so it reaches the JavaScript component
        // that owns this instance.
        reactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(cardWidget.getId(), "onInputChange", eventData);
    }

    /**
     * Registers only the bubbled phase, so the event arrives through the onInputChange prop.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .put(
                        "onInputChange",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onInputChange")))
                .build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
