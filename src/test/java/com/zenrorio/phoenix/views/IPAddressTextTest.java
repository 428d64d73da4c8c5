/*
 * Builds an IPAddressText from the application context, fills its four fields and checks that
 * getIP joins them with dots, with both the part above 255 ("300") and the non-number ("x") coming
 * out as 0.
 */
package com.zenrorio.phoenix.views;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenrorio.smotritv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IPAddressTextTest {
    @Test
    public void takesOnlyPartsUpTo255AndJoinsThemWithDots() {
        IPAddressText ip = new IPAddressText(RuntimeEnvironment.getApplication());
        ((EditText) ip.findViewById(R.id.custom_ip_a)).setText("127");
        ((EditText) ip.findViewById(R.id.custom_ip_b)).setText("300");
        ((EditText) ip.findViewById(R.id.custom_ip_c)).setText("x");
        ((EditText) ip.findViewById(R.id.custom_ip_d)).setText("1");
        assertEquals("127.0.0.1", ip.getIP());
    }
}
