// Stand-in for the Paper server and its console.
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Bukkit {

    public interface Command {
        void setExecutor(Executor executor);
    }

    public interface Executor {
        boolean onCommand(Bukkit sender, Command command, String label, String[] args);
    }

    public final Map<Player, Inventory> open = new HashMap<>();
    public static Bukkit server;
    public final File dataFolder;
    public final Map<String, Executor> executors = new HashMap<>();
    public final Map<String, Player> players = new HashMap<>();
    private final YamlConfiguration plugin = YamlConfiguration.loadConfiguration(
            new InputStreamReader(Bukkit.class.getResourceAsStream("/plugin.yml")));
    private Listener listener;
    private final Map<Runnable, Long> tasks = new HashMap<>();

    public Bukkit(File pluginsFolder) throws Exception {
        server = this;
        dataFolder = new File(pluginsFolder, plugin.getString("name"));
        ((JavaPlugin) Class.forName(plugin.getString("main")).getConstructor().newInstance()).onEnable();
    }

    public static void main(String[] args) throws Exception {
        Bukkit server = new Bukkit(new File("plugins"));
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            try {
                server.console(in.nextLine());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void console(String line) throws Exception {
        String[] a = line.split(" ");
        Player p = players.get(a[a.length > 1 ? 1 : 0]);
        switch (a[0]) {
            case "join" -> players.put(a[1], new Player(a[1], new Player.World(a[2]), a.length > 3 ? a[3] : ""));
            case "break" -> fire(new BlockBreakEvent(p));
            case "close" -> p.closeInventory();
            case "click" -> {
                // Later slots are the player's own, all empty.
                Inventory top = open.getOrDefault(p, createInventory(p, 36, "Crafting"));
                int slot = Integer.parseInt(a[2]);
                fire(new InventoryClickEvent(p, top, slot,
                        slot < top.items().length ? top.items()[slot] : new ItemStack(Material.AIR)));
            }
            case "wait" -> {
                Thread.sleep(1000L * Integer.parseInt(a[1]));
                new HashMap<>(tasks).forEach((task, due) -> {
                    if (due <= System.currentTimeMillis() && tasks.remove(task) != null) task.run();
                });
            }
            default -> {
                if (!executors.get(a[0]).onCommand(this, null, a[0], Arrays.copyOfRange(a, 1, a.length)))
                    sendMessage(plugin.getString("commands." + a[0] + ".usage"));
            }
        }
    }

    private void fire(Object event) throws Exception {
        for (var m : listener.getClass().getMethods())
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event))
                m.invoke(listener, event);
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }

    public Bukkit getPluginManager() {
        return this;
    }

    /**
     * Only the last listener is kept here, unlike Paper, which registers every listener it is
     * given.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        this.listener = listener;
    }

    public static Bukkit getScheduler() {
        return server;
    }

    /**
     * Tasks run here only when a wait console line finds them due, not on each tick as on Paper.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(task, System.currentTimeMillis() + 50 * delay);
    }

    /**
     * The owner is ignored and the size is not checked here, unlike Paper, which sets the holder
     * and rejects sizes that are not a multiple of 9.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(title, new ItemStack[size]);
    }
}
