// Stand-in for a Multiverse-Portals portal.
package org.mvplugins.multiverse.portals;

public record MVPortal(String name, PortalLocation location) {
    public String getName() { return name; }
    public PortalLocation getPortalLocation() { return location; }
}
