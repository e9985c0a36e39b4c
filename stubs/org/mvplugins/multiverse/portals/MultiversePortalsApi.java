// Stand-in for Multiverse-Portals' API: hands on to its portal manager.
package org.mvplugins.multiverse.portals;

import org.mvplugins.multiverse.portals.utils.PortalManager;

public class MultiversePortalsApi {
    private final PortalManager portalManager = new PortalManager();

    public PortalManager getPortalManager() { return portalManager; }
}
