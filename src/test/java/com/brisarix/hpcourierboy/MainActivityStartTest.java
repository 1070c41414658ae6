/*
 * Checks MainActivity's first screen: login with no bottom bar when no user is stored, and the
 * orders list with the bar after logIn for courier 1.
 */
package com.brisarix.hpcourierboy;

import com.brisarix.hpcourierboy.Fragment.LoginScreen;
import com.brisarix.hpcourierboy.Fragment.PickUpDropOffListScreen;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityStartTest extends AppTestBase {
    @Test
    public void startsOnLoginWithoutStoredUserAndOnOrdersWithOne() throws Exception {
        launch();
        assertTrue(top() instanceof LoginScreen);
        assertFalse(bottomBarShown());

        logIn("ravi@courier.test", "ravi123");
        launch();
        assertTrue(top() instanceof PickUpDropOffListScreen);
        assertTrue(bottomBarShown());
    }
}
