/*
 * Asks players who break blocks in configured worlds to pick one item from a nine-slot menu,
 * kicking them on a wrong pick or when time runs out. onBreak keeps a sliding record of break
 * times per player and, after the suspicion and interval checks, calls openCaptcha, which stores
 * the expected material name and schedules a timeout check. onClick compares clicks in menus
 * titled CAPTCHA with that name and removes it on success, which is what stops the timeout kick.
 * loadConfigValues fills every setting and must run before events arrive.
 */
package me.plugin.spawncaptcha;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnCaptchaPlugin extends JavaPlugin implements Listener {

    /**
     * Epoch milliseconds of the last captcha opened per player, used to space captchas by
     * interval.
     */
    private final Map<UUID, Long> lastCaptcha = new HashMap<>();
    /**
     * Break timestamps per player, trimmed to the time window on each break.
     */
    private final Map<UUID, List<Long>> breakTimes = new HashMap<>();
    /**
     * Expected material name per player; a present key means a captcha is still unanswered.
     */
    private final Map<UUID, String> captchaAnswer = new HashMap<>();

    private List<String> worlds;
    private List<String> bypassPerms;

    private int maxBlocks;
    private int timeWindow;
    private boolean onlySuspicious;

    private long interval;
    private int timeout;

    private Material correctItem;
    private List<Material> fakeItems;

    private String msgFail;
    private String msgTimeout;
    private String msgSuccess;
    private String msgStart;
    private String prefix;

    @Override
    public void onEnable() {

        saveDefaultConfig();
        // Runs after saveDefaultConfig so the keys exist on first start.
        loadConfigValues();

        getServer().getPluginManager().registerEvents(this, this);

        getCommand("spawncaptcha").setExecutor((sender, command, label, args) -> {
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                reloadConfig();
                loadConfigValues();
                sender.sendMessage("§aSpawnCaptcha reloaded.");
                return true;
            }
            return false;
        });
    }

    private void loadConfigValues() {

        worlds = getConfig().getStringList("worlds.list");
        bypassPerms = getConfig().getStringList("permissions.bypass");

        maxBlocks = getConfig().getInt("trigger.blocks");
        timeWindow = getConfig().getInt("trigger.time-window");
        onlySuspicious = getConfig().getBoolean("trigger.only-suspicious");

        // Seconds in the config, stored as milliseconds, so 300 becomes 300000.
        interval = getConfig().getLong("captcha.interval") * 1000;
        timeout = getConfig().getInt("captcha.timeout");

        // Material.valueOf throws IllegalArgumentException unless the name matches an enum
        // constant exactly.
        correctItem = Material.valueOf(getConfig().getString("captcha.correct-item"));

        fakeItems = new ArrayList<>();
        for (String s : getConfig().getStringList("captcha.fake-items"))
            fakeItems.add(Material.valueOf(s));

        prefix = getConfig().getString("messages.prefix");
        msgFail = getConfig().getString("messages.kick-fail");
        msgTimeout = getConfig().getString("messages.kick-timeout");
        msgSuccess = getConfig().getString("messages.success");
        msgStart = getConfig().getString("messages.start");
    }

    private boolean isValidWorld(Player p) {
        return worlds.contains(p.getWorld().getName());
    }

    private boolean hasBypass(Player p) {
        for (String perm : bypassPerms)
            if (p.hasPermission(perm)) return true;
        return false;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {

        Player p = e.getPlayer();
        if (!isValidWorld(p)) return;
        if (hasBypass(p)) return;

        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();

        breakTimes.putIfAbsent(id, new ArrayList<>());
        breakTimes.get(id).add(now);

        // With a window of 10 at now 50000 ms, times from 40000 on are kept; the current break was
        // added first so it counts.
        breakTimes.get(id).removeIf(time -> (now - time) > timeWindow * 1000);

        boolean suspicious =
                breakTimes.get(id).size() >= maxBlocks;

        // With onlySuspicious false, every break can trigger a captcha, limited only by interval.
        if (onlySuspicious && !suspicious) return;

        if (lastCaptcha.containsKey(id) && now - lastCaptcha.get(id) < interval)
            return;

        // Stored before opening so further breaks within interval return early.
        lastCaptcha.put(id, now);
        openCaptcha(p);
    }

    private void openCaptcha(Player p) {

        Inventory inv = Bukkit.createInventory(null, 9, "CAPTCHA");

        captchaAnswer.put(p.getUniqueId(), correctItem.name());

        Random r = new Random();
        for (int i = 0; i < 9; i++) {
            // nextInt throws on zero, so fakeItems needs at least one entry.
            Material mat = fakeItems.get(r.nextInt(fakeItems.size()));
            inv.setItem(i, new ItemStack(mat));
        }

        // One random slot is overwritten, so at least one slot holds the correct item.
        int slot = r.nextInt(9);
        inv.setItem(slot, new ItemStack(correctItem));

        p.sendMessage(prefix + msgStart);
        p.openInventory(inv);

        // Kick the player if the captcha is still unanswered once the timeout has passed
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // The delay is in ticks at 20 per second, so a timeout of 30 waits 600 ticks.
            if (captchaAnswer.containsKey(p.getUniqueId()))
                p.kick(Component.text(msgTimeout));
        }, 20L * timeout);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {

        if (!(e.getWhoClicked() instanceof Player p)) return;
        // The menu is recognised by its title alone.
        if (!e.getView().getTitle().equals("CAPTCHA")) return;

        // Cancelling comes before the slot check, so clicks in the player's own inventory are
        // blocked as well.
        e.setCancelled(true);
        // Slots from 9 on are the player's own inventory.
        if (e.getRawSlot() >= 9) return;

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null) return;

        // Null when no answer is stored; no type name equals null, so the click kicks.
        String expected = captchaAnswer.get(p.getUniqueId());

        if (clicked.getType().name().equals(expected)) {
            p.closeInventory();
            captchaAnswer.remove(p.getUniqueId());
            p.sendMessage(prefix + msgSuccess);
        } else {
            p.kick(Component.text(msgFail));
        }
    }
}
