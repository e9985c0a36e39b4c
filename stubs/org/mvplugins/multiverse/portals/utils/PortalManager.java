// Stand-in for Multiverse-Portals' portal manager: the portals added on the console.
package org.mvplugins.multiverse.portals.utils;

import java.util.ArrayList;
import java.util.List;

import org.mvplugins.multiverse.portals.MVPortal;

public class PortalManager {
    private final List<MVPortal> portals = new ArrayList<>();

    public List<MVPortal> getAllPortals() { return portals; }
}
