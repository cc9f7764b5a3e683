/* Stand-in for the Fyber Inneractive SDK 7.x: InneractiveUnitController, the common base of the unit controllers
 * that a spot holds. It keeps its spot and its content controllers. */
package com.fyber.inneractive.sdk.external;

import java.util.ArrayList;
import java.util.List;

public abstract class InneractiveUnitController {

    InneractiveAdSpot spot;
    final List<InneractiveContentController> contentControllers = new ArrayList<>();

    InneractiveUnitController() {
    }

    public void addContentController(InneractiveContentController contentController) {
        contentControllers.add(contentController);
    }

    public static class AdDisplayError extends Exception {

        public AdDisplayError(String message) {
            super(message);
        }
    }
}
