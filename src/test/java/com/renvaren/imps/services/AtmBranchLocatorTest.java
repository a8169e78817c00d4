/*
 * Robolectric tests of the ATM and branch locators reached from the services screens. locator
 * opens one locator tile and waits for its reply. chooseCity picks a state, waits for the reply,
 * then picks a city, and the test then submits to reach the map screen. places gives the map's
 * result list a layout pass so its rows exist as views, which both the row text checks and the
 * item click rely on.
 */
package com.renvaren.imps.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.renvaren.nagebabaimps.R;

import org.junit.Test;

import java.io.IOException;

public class AtmBranchLocatorTest extends ServicesScreens {

    private static AtmBrLocatorGetDetails locator(String tile) throws IOException {
        ManuAtmBranchLocator menu = openService("ATM / Branch Locator", ManuAtmBranchLocator.class);
        AtmBrLocatorGetDetails screen = openTile(menu, tile, AtmBrLocatorGetDetails.class);
        awaitReply();
        return screen;
    }

    private static void chooseCity(AtmBrLocatorGetDetails screen, String state, String city) {
        click(screen, R.id.txtSelectState);
        pick(screen, state);
        // The city choices follow the state picked, so the city picker is opened only after the
        // reply to the state pick.
        awaitReply();
        click(screen, R.id.txtSelectCity);
        pick(screen, city);
    }

    private static ListView places(MapActivity map) {
        ListView list = map.findViewById(R.id.lst);
        // A measure spec of 0 is UNSPECIFIED, and the layout gives a 1000 by 5000 box. Without a
        // layout pass the ListView creates no rows, so getChildCount would be 0 and the row texts
        // could not be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void listsTheAtmsOfACityAndOpensOneOnTheMap() throws Exception {
        AtmBrLocatorGetDetails screen = locator("ATM Locator");
        assertEquals("ATM Locator", text(screen, R.id.txtTxType));
        chooseCity(screen, "Maharashtra", "Pune");
        click(screen, R.id.btnSubmit);

        MapActivity map = awaitNext(screen, MapActivity.class);
        assertEquals("ATM Locator", text(map, R.id.txt));
        ListView list = places(map);
        assertEquals(1, list.getChildCount());
        assertEquals("ATM Pune Camp", text(map, R.id.txtLocTitle));
        assertEquals("IFSC : YCIB0000011", text(map, R.id.txtLocIfsc));
        assertEquals("Phone : 020-26130011", text(map, R.id.txtLocPhone));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // Tapping a place starts a view intent on a geo URI holding its coordinates, with its name
        // as the query and spaces encoded as %20.
        assertEquals("geo:18.5158,73.8780?q=ATM%20Pune%20Camp", geo.getDataString());
    }

    @Test
    public void listsTheBranchesOfACity() throws Exception {
        AtmBrLocatorGetDetails screen = locator("Branch Locator");
        assertEquals("Branch Locator", text(screen, R.id.txtTxType));
        chooseCity(screen, "Maharashtra", "Nashik");
        click(screen, R.id.btnSubmit);

        MapActivity map = awaitNext(screen, MapActivity.class);
        assertEquals("Branch Locator", text(map, R.id.txt));
        places(map);
        assertEquals("Nashik Road Branch", text(map, R.id.txtLocTitle));
        assertEquals("Contact : Branch Manager 9822011012", text(map, R.id.txtLocContact));
    }

    @Test
    public void needsAStateAndACityOfIt() throws Exception {
        AtmBrLocatorGetDetails screen = locator("ATM Locator");
        click(screen, R.id.btnSubmit);
        assertEquals("Select State", awaitDialog());
        pressOk();
        click(screen, R.id.txtSelectCity);
        assertEquals("Please select a state", awaitDialog());
        pressOk();

        // A city of the state picked before does not stay with a new state.
        chooseCity(screen, "Maharashtra", "Pune");
        click(screen, R.id.txtSelectState);
        pick(screen, "Gujarat");
        awaitReply();
        // After a new state the city label goes back to Select City, and submitting asks for a
        // city again.
        assertEquals("Select City", text(screen, R.id.txtSelectCity));
        click(screen, R.id.btnSubmit);
        assertEquals("Select City", awaitDialog());
        pressOk();

        click(screen, R.id.txtSelectCity);
        pick(screen, "Ahmedabad");
        click(screen, R.id.btnSubmit);
        // A city with no places gives a dialog instead of the map screen.
        assertEquals("No record found", awaitDialog());
    }
}
