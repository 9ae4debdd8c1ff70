// Stand-in for the Paper API's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public record InventoryClickEvent(Object getWhoClicked, Inventory getView, int getRawSlot,
        ItemStack getCurrentItem) {

    /**
     * Does nothing here, unlike Paper, where cancelling stops the click.
     */
    public void setCancelled(boolean cancelled) {
    }
}
