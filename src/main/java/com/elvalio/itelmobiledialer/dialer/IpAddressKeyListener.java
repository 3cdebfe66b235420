/*
 * An input filter for IP-address fields that accepts only digits and dots. It rejects edits that
 * would leave any dot-separated part above 255. filter builds the text the edit would produce and
 * checks each part. getInstance hands out one shared listener, created on first use.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class IpAddressKeyListener extends NumberKeyListener
{
    private static IpAddressKeyListener instance;
    private static final char decimalChars[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
        '.'
    };

    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // The base class drops characters outside the accepted set. When it returns a replacement,
        // the rest of the check works on that replacement instead of the raw source.
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if(result != null)
        {
            source = result;
            start = 0;
            end = result.length();
        }
        int destLength = dest.length();
        int dotPos = -1;
        if(dstart > 0 && dest.charAt(dstart - 1) == '.')
            dotPos = dstart - 1;
        if(dend < destLength && dest.charAt(dend) == '.')
            dotPos = dend;
        if(dotPos == -1)
        {
            for(int n = 0; n < dstart; n++)
                dest.charAt(n);

            for(int n = dend; n < destLength; n++)
                dest.charAt(n);

        }
        for(int n = end - 1; n >= start; n--)
            source.charAt(n);

        if(result == null)
            result = null;
        // Rebuilds the text as it would stand after the edit. For example, dest "192.16" with
        // dstart = dend = 6 and source "8" gives "192.168".
        String s = dest.toString();
        StringBuilder stringBuilder = new StringBuilder(s.substring(0, dstart));
        stringBuilder.append(source.subSequence(start, end));
        stringBuilder.append(s.substring(dend));
        // every dot-separated part must be a number from 0 to 255
        String segments[] = stringBuilder.toString().split("\\.");
        for(int n = 0; n < segments.length; n++)
            try
            {
                // Empty parts, such as one from "1..2", pass. A part such as "256" sets the result
                // to "", which rejects the inserted text.
                if(segments[n].length() != 0 && (Integer.valueOf(segments[n]).intValue() > 255 || Integer.valueOf(segments[n]).intValue() < 0))
                {
                    result = "";
                    break;
                }
            }
            catch(Exception exception)
            {
                // A part that Integer.valueOf cannot parse, such as one too long for an int, makes
                // the inserted text "0".
                result = "0";
                break;
            }

        // A null result accepts the edit as typed, under the InputFilter contract.
        return result;
    }

    protected final char[] getAcceptedChars()
    {
        return decimalChars;
    }

    public final int getInputType()
    {
        // TYPE_NUMBER_FLAG_DECIMAL lets the soft keyboard offer '.'.
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    }

    private IpAddressKeyListener()
    {
    }

    /**
     * Creates the listener on the first call and returns that same one afterwards.
     */
    public static IpAddressKeyListener getInstance()
    {
        IpAddressKeyListener listener;
        if(instance != null)
        {
            listener = instance;
        } else
        {
            listener = new IpAddressKeyListener();
            instance = listener;
        }
        return listener;
    }
}
