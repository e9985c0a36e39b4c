// Stand-in for a Multiverse-Portals portal location.
package org.mvplugins.multiverse.portals;

import org.mvplugins.multiverse.portals.utils.MultiverseRegion;

public record PortalLocation(MultiverseRegion region) {
    public MultiverseRegion getRegion() { return region; }
}
