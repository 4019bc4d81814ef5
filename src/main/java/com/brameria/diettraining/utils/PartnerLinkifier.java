/*
 * Turns four fixed phrases inside a TextView's text into tappable links. The first three are
 * partner names, each opening a SetConditionDialog for the matching Type; that Type's partner name
 * is the same string. The fourth phrase is a web address that opens in a browser. Spans are placed
 * by searching the plain text, and the text is then set back with a movement method so that taps
 * reach the spans.
 */
package com.brameria.diettraining.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class PartnerLinkifier {

    public static void linkifyPartners(final TextView textView) {
        final Context context = textView.getContext();
        String fullText = textView.getText().toString();
        // Built from the original CharSequence rather than from fullText, so any styling already
        // on the text is kept; fullText is used only for searching.
        SpannableString spannableString = new SpannableString(textView.getText());

        ClickableSpan adsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new SetConditionDialog(context, SetConditionDialog.Type.ADS).show();
            }
        };

        ClickableSpan analyticsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                new SetConditionDialog(context, SetConditionDialog.Type.ANALYTICS).show();
            }
        };

        ClickableSpan analyticsRedirectSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.google.com/technologies/partner-sites"));
                // Sends an ACTION_VIEW intent with the parsed address, leaving it to whichever app
                // handles web links.
                context.startActivity(browserIntent);
            }
        };

        ClickableSpan datarinoSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new SetConditionDialog(context, SetConditionDialog.Type.DATARINO).show();
            }
        };

        // Only the first occurrence of each phrase is linked. Every phrase must be present,
        // because indexOf returns -1 otherwise and setSpan rejects a negative start. The end is
        // start plus length, so a 30-character phrase found at 10 covers 10 up to, but not
        // including, 40.
        int adsSpanStartIndex = fullText.indexOf("Google Ireland Limited (AdMob)");
        int adsSpanEndIndex =
                adsSpanStartIndex + "Google Ireland Limited (AdMob)".length();

        int analyticsSpanStartIndex = fullText.indexOf("Google Incorporated (Google Analytics)");
        int analyticsSpanEndIndex =
                analyticsSpanStartIndex + "Google Incorporated (Google Analytics)".length();

        int analyticsRedirectStartIndex = fullText.indexOf("https://policies.google.com/technologies/partner-sites");
        int analyticsRedirectEndIndex =
                analyticsRedirectStartIndex + "https://policies.google.com/technologies/partner-sites".length();


        int datarinoSpanStartIndex = fullText.indexOf("Datarino Sp. z o.o.");
        int datarinoSpanEndIndex =
                datarinoSpanStartIndex + "Datarino Sp. z o.o.".length();

        spannableString.setSpan(adsSpan, adsSpanStartIndex, adsSpanEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(analyticsSpan, analyticsSpanStartIndex, analyticsSpanEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(analyticsRedirectSpan, analyticsRedirectStartIndex, analyticsRedirectEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(datarinoSpan, datarinoSpanStartIndex, datarinoSpanEndIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
