/*
 * Runs the plugin inside the stub server and checks what the console prints. enable builds a new
 * server over a fresh temporary plugins folder, edits the generated config.yml with a regex and
 * reloads it. run then feeds newline-separated console lines and returns only the output those
 * lines produced. Each test calls enable first, because run needs the server it sets.
 */
package me.plugin.spawncaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.Test;

public class SpawnCaptchaPluginTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Bukkit server;

    private String enable(String regex, String replacement) throws Exception {
        System.setOut(new PrintStream(out));
        // A new folder each time means saveDefaultConfig finds no config.yml and copies the
        // bundled one, so each edit starts from the defaults.
        Path dir = Files.createTempDirectory(Path.of("target"), "plugins");
        server = new Bukkit(dir.toFile());
        Path config = dir.resolve("SpawnCaptcha/config.yml");
        // The file exists only after the constructor has enabled the plugin, so the edit comes
        // after it and needs the reload below to take effect.
        Files.writeString(config, Files.readString(config).replaceAll(regex, replacement));
        return run("spawncaptcha reload");
    }

    private String run(String lines) throws Exception {
        out.reset();
        for (String line : lines.split("\n")) server.console(line);
        return out.toString();
    }

    private static int diamond(String shown, String name) {
        // Counts the commas before DIAMOND in the list shown to that player to get its slot: "
        // CAPTCHA [DIRT, STONE, DIAMOND" splits into three parts, giving 2.
        return shown.split(name + " sees")[1].split("DIAMOND")[0].split(",").length - 1;
    }

    @Test
    public void breaksInListedWorldWithinTimeWindowOpenOneCaptcha() throws Exception {
        enable("(blocks|window): \\d+", "$1: 2");
        // a's two breaks are 3 s apart, outside the 2 s window. b is in another world and c holds
        // the bypass permission, so nothing is printed.
        assertEquals("", run("join a world\njoin b nether\njoin c world spawncaptcha.bypass\n"
                + "break a\nwait 3\nbreak a\nbreak b\nbreak b\nbreak c\nbreak c"));
        assertTrue(run("break a").contains("a sees CAPTCHA"));
        assertEquals("", run("break a"));
    }

    @Test
    public void rightItemPassesWrongItemKicksUnansweredOneTimesOut() throws Exception {
        enable("(blocks|timeout): \\d+", "$1: 1");
        String shown = run("join a world\njoin b world\njoin c world\nbreak a\nbreak b\nbreak c");
        assertTrue(run("click a " + diamond(shown, "a")).endsWith("Captcha passed.\n"));
        // (slot + 1) % 9 is a different slot from 0 to 8, so slot 8 gives 0.
        assertEquals("b kicked: Wrong item picked.\n", run("click b " + (diamond(shown, "b") + 1) % 9));
        assertEquals("c kicked: Captcha timed out.\n", run("click c 9\nclose c\nwait 2"));
    }

    @Test
    public void reloadReadsEditedFileOtherArgumentsShowUsage() throws Exception {
        assertEquals("§aSpawnCaptcha reloaded.\n", enable("suspicious: true", "suspicious: false"));
        assertTrue(run("join a world\nbreak a").contains("a sees CAPTCHA"));
        assertEquals("/spawncaptcha reload\n", run("spawncaptcha foo"));
    }
}
