package com.renvaren.imps;

import static org.junit.Assert.assertEquals;

import com.renvaren.nagebabaimps.R;

import org.junit.Test;

public class LoginTest extends ScreenTest {

    @Test
    public void registersWithTheMpinAndLogsIn() throws Exception {
        MainActivity home = logInAsAsha();
        assertEquals("ASHA PATIL", text(home, R.id.txtname));
    }
}
