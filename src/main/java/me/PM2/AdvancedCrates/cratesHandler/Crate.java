/*
 * Builds one crate entirely in its constructor from a loaded config. Four KeyCrate.Needs flags
 * record which parts of a held item must match the key, and the key item is loaded from the
 * KeyCrate section. Each entry under Prizes, then BestPrizes, is loaded as a prize. The getters
 * expose this state directly, including the live prize list.
 */
package me.PM2.AdvancedCrates.cratesHandler;

import com.cryptomorin.xseries.XMaterial;

import java.util.ArrayList;
import java.util.List;

import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.rewards.SaveableItemBuilder;

import org.bukkit.configuration.ConfigurationSection;

/**
 * A crate read from its file: the key, how a held item must match it, and the prizes under
 * Prizes and BestPrizes.
 */
public class Crate {

    private final String name;
    private final boolean keyNeedsNameMatch;
    private final boolean keyNeedsLoreMatch;
    private final boolean keyNeedsEnchantsMatch;
    private final boolean keyNeedsNBTMatch;
    private final SaveableItemBuilder key = new SaveableItemBuilder(XMaterial.AIR);
    private final List<SaveableItemBuilder> prizes = new ArrayList<>();

    public Crate(String name, SimpleConfig config) {
        this.name = name;
        // getBoolean yields false for a missing path, so an absent flag turns that part of the
        // match off.
        keyNeedsNameMatch = config.getBoolean("KeyCrate.NeedsNameMatch");
        keyNeedsLoreMatch = config.getBoolean("KeyCrate.NeedsLoreMatch");
        keyNeedsEnchantsMatch = config.getBoolean("KeyCrate.NeedsEnchantsMatch");
        keyNeedsNBTMatch = config.getBoolean("KeyCrate.NeedsNBTMatch");
        // Unlike the prizes, the key's load result is not checked; the key starts as air.
        key.loadItem(config, "KeyCrate", false);
        // Prizes come before BestPrizes in the list, each in its section's key order.
        for (String section : new String[]{"Prizes", "BestPrizes"}) {
            ConfigurationSection prizeSection = config.getConfigurationSection(section);
            if (prizeSection != null) {
                for (String id : prizeSection.getKeys(false)) {
                    SaveableItemBuilder prize = new SaveableItemBuilder(XMaterial.AIR);
                    // Entries that loadItem rejects are dropped, so the list can be shorter than
                    // the two sections together.
                    if (prize.loadItem(config, section + "." + id)) {
                        prizes.add(prize);
                    }
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    public boolean isKeyNeedsNameMatch() {
        return keyNeedsNameMatch;
    }

    public boolean isKeyNeedsLoreMatch() {
        return keyNeedsLoreMatch;
    }

    public boolean isKeyNeedsEnchantsMatch() {
        return keyNeedsEnchantsMatch;
    }

    public boolean isKeyNeedsNBTMatch() {
        return keyNeedsNBTMatch;
    }

    public SaveableItemBuilder getKey() {
        return key;
    }

    public List<SaveableItemBuilder> getPrizes() {
        return prizes;
    }
}
