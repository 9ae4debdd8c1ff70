// Stand-in for the Paper API's Player.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

public record Player(String name, World getWorld, String permission) {

    public record World(String getName) {
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    /**
     * Only the exact permission given at join counts here, unlike Paper, which also resolves
     * defaults and operator status.
     */
    public boolean hasPermission(String perm) {
        return perm.equals(permission);
    }

    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
    }

    public void openInventory(Inventory inventory) {
        Bukkit.server.open.put(this, inventory);
        System.out.println(name + " sees " + inventory);
    }

    public void closeInventory() {
        Bukkit.server.open.remove(this);
    }

    public void kick(Component reason) {
        if (Bukkit.server.players.remove(name) != null)
            System.out.println(name + " kicked: " + ((TextComponent) reason).content());
        closeInventory();
    }
}
