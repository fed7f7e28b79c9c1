/*
 * Checks start-up loading end to end. A crate file is written into a temporary data folder, and
 * the plugin is loaded against that folder and enabled. The crate found under the file's name must
 * carry the key's material, its &-coded name and its name-match flag, and its prizes in order.
 */
package me.PM2.AdvancedCrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.rewards.SaveableItemBuilder;

import org.bukkit.Material;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdvancedCratesTest {

    @Test
    void startLoadsEachCrateFile(@TempDir Path dataFolder) throws Exception {
        Files.createDirectories(dataFolder.resolve("crates"));
        // The prize uses Material with Amount, and the best prize uses the older Item field with a
        // lower-case name and no amount, so both forms are read.
        Files.writeString(dataFolder.resolve("crates/vote.yml"), String.join("\n",
                "KeyCrate:", "  Material: TRIPWIRE_HOOK", "  Name: '&aVote Key'", "  NeedsNameMatch: true",
                "Prizes:", "  1:", "    Material: DIAMOND", "    Amount: 3",
                "BestPrizes:", "  1:", "    Item: stone"));

        AdvancedCrates plugin = (AdvancedCrates) Main.load(dataFolder.toFile());
        plugin.onEnable();

        Crate crate = plugin.getCrate("vote");
        assertEquals(Material.TRIPWIRE_HOOK, crate.getKey().getMaterial());
        assertEquals("&aVote Key", crate.getKey().getName(false));
        assertTrue(crate.isKeyNeedsNameMatch());
        List<String> prizes = crate.getPrizes().stream()
                .map(prize -> prize.getMaterial() + " x" + prize.getItem().getAmount()).collect(Collectors.toList());
        // DIAMOND comes first because Prizes are read before BestPrizes; the missing amount gives
        // 1.
        assertEquals(List.of("DIAMOND x3", "STONE x1"), prizes);
    }
}
