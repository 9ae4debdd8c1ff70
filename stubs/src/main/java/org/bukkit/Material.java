// Stand-in for the Paper API's Material.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, DIRT, STONE, GRAVEL
}
