// Stand-in for the Paper API's Inventory and its view.
package org.bukkit.inventory;

import java.util.Arrays;

public record Inventory(String getTitle, ItemStack[] items) {

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public String toString() {
        return getTitle + " " + Arrays.stream(items).map(ItemStack::getType).toList();
    }
}
