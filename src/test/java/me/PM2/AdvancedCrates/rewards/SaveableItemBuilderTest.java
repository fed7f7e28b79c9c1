/*
 * Exercises SaveableItemBuilder through real YAML files. Helpers write config text to temporary
 * files, load one link and assert success, save builders and reread the written file, copy items
 * with edited meta and read NBT string tags. The tests cover a full round trip, reward and key
 * tagging, key matching, a 1.20.4 version string, each meta kind, older forms, the empty link and
 * partly invalid entries.
 */
package me.PM2.AdvancedCrates.rewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cryptomorin.xseries.XMaterial;

import de.tr7zw.advancedcrates.nbtapi.NBT;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import me.PM2.AdvancedCrates.config.SimpleConfig;
import me.PM2.AdvancedCrates.cratesHandler.Crate;
import me.PM2.AdvancedCrates.utils.SkullCreator;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveableItemBuilderTest {

    /**
     * JUnit injects a new directory for each test method, so configs written by one test are never
     * seen by another.
     */
    @TempDir
    Path dir;

    private SimpleConfig config(String... yaml) throws IOException {
        Path file = Files.createTempFile(dir, "crate", ".yml");
        Files.writeString(file, String.join("\n", yaml));
        return new SimpleConfig(file.toFile());
    }

    /**
     * Starts from an air builder and fails the test at once when loadItem reports false, so every
     * caller gets a loaded item.
     */
    private static SaveableItemBuilder load(SimpleConfig config, String link, boolean reward) {
        SaveableItemBuilder builder = new SaveableItemBuilder(XMaterial.AIR);
        assertTrue(builder.loadItem(config, link, reward));
        return builder;
    }

    /** Saves each builder under its link to a file, then reads the file back. */
    private SimpleConfig saveAndReread(Map<String, SaveableItemBuilder> builders) {
        // Always the same file name, so calling this twice in one test would overwrite the first
        // save; each test calls it at most once.
        File file = dir.resolve("saved.yml").toFile();
        SimpleConfig config = new SimpleConfig(file);
        builders.forEach((link, builder) -> builder.saveItem(config, link, true));
        config.saveConfig();
        return new SimpleConfig(file);
    }

    private static ItemStack edited(ItemStack item, Consumer<ItemMeta> edit) {
        // Works on a clone and sets the edited meta back, because getItemMeta hands out a copy;
        // the item passed in stays unchanged.
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        edit.accept(meta);
        copy.setItemMeta(meta);
        return copy;
    }

    private static String tag(ItemStack item, String key) {
        return NBT.get(item, nbt -> nbt.getString(key));
    }

    private static boolean has(ItemStack item, String key) {
        return NBT.get(item, nbt -> nbt.hasKey(key));
    }

    @Test
    void savedItemLoadsBackTheSame() {
        SaveableItemBuilder saved = new SaveableItemBuilder(new ItemStack(Material.DIAMOND_SWORD, 2));
        saved.setName("&6Blade");
        saved.addLoreLine("&7Sharp");
        saved.addEnchantment(CompressedEnchantment.fromString("sharpness;5"));
        saved.addItemFlag(ItemFlag.HIDE_UNBREAKABLE);
        saved.setDamage(10);
        saved.setUnbreakable(true);
        UUID id = UUID.randomUUID();
        // Attribute modifiers and custom model data have no builder setters, so they are added on
        // an edited copy whose meta is then set on the builder.
        saved.setItemMeta(edited(saved.getItem(), meta -> {
            meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE,
                    new AttributeModifier(id, "blade", 4.5, AttributeModifier.Operation.ADD_SCALAR, EquipmentSlot.HAND));
            meta.setCustomModelData(7);
        }).getItemMeta());

        // The item is saved under the link Prizes.1 and loaded back from that same link as a
        // reward.
        SaveableItemBuilder loaded = load(saveAndReread(Map.of("Prizes.1", saved)), "Prizes.1", true);

        ItemStack item = loaded.getItem();
        assertEquals(Material.DIAMOND_SWORD, item.getType());
        assertEquals(2, item.getAmount());
        // getName(false) turns the stored § codes back into &, so the name reads as it was set;
        // getLores does no such conversion, so the lore is expected with §.
        assertEquals("&6Blade", loaded.getName(false));
        assertEquals(List.of("\u00A77Sharp"), loaded.getLores());
        assertEquals(Map.of(Enchantment.SHARPNESS, 5), item.getEnchantments());
        assertEquals(Set.of(ItemFlag.HIDE_UNBREAKABLE), loaded.getItemFlags());
        assertEquals(10, item.getDurability());
        assertTrue(loaded.isUnbreakable());
        assertEquals(7, item.getItemMeta().getCustomModelData());
        AttributeModifier modifier = item.getItemMeta().getAttributeModifiers().get(Attribute.GENERIC_ATTACK_DAMAGE).iterator().next();
        assertEquals(List.of(id, "blade", 4.5, AttributeModifier.Operation.ADD_SCALAR, EquipmentSlot.HAND),
                List.of(modifier.getUniqueId(), modifier.getName(), modifier.getAmount(), modifier.getOperation(), modifier.getSlot()));
    }

    @Test
    void rewardIsTaggedWithItsIdAndItsGiveOutCopyIsNot() throws IOException {
        // Loaded as a reward, the prize is expected to carry its entry id, 5 here, as the
        // AMC.Reward string.
        SaveableItemBuilder prize = load(config("Prizes:", "  5:", "    Material: DIAMOND"), "Prizes.5", true);
        assertEquals("5", tag(prize.getItem(), "AMC.Reward"));

        // Here the configured NBT tags already set AMC.Reward; the test expects that value to be
        // kept and the give-out copy to carry no AMC.Reward at all.
        SaveableItemBuilder tagged = load(config("Prizes:", "  6:", "    Material: DIAMOND",
                "    NBTtags: ['{\"AMC.Reward\":\"old\"}']"), "Prizes.6", true);
        assertEquals("old", tag(tagged.getItem(), "AMC.Reward"));
        assertFalse(has(tagged.getGiveConfiguratedItemReward(), "AMC.Reward"));
    }

    @Test
    void keyIsTaggedUnlessNBTIsDisabled() throws IOException {
        // A key loaded with the reward flag off is expected to get the AMC.MonthlyCrate tag and no
        // reward tag.
        SaveableItemBuilder key = load(config("KeyCrate:", "  Material: TRIPWIRE_HOOK"), "KeyCrate", false);
        assertTrue(has(key.getItem(), "AMC.MonthlyCrate"));
        assertFalse(has(key.getItem(), "AMC.Reward"));

        // NBTEnabled false in the key's section is expected to leave the AMC.MonthlyCrate tag off.
        key = load(config("KeyCrate:", "  Material: TRIPWIRE_HOOK", "  NBTEnabled: false"), "KeyCrate", false);
        assertFalse(has(key.getItem(), "AMC.MonthlyCrate"));
    }

    @Test
    void keyIsFoundAmongTheInventory() throws IOException {
        // The crate reads its own key from the config with NeedsNameMatch on, so of the four
        // checks only the name check is on.
        Crate crate = new Crate("vote", config("KeyCrate:", "  Material: TRIPWIRE_HOOK", "  Name: '&aVote Key'", "  NeedsNameMatch: true"));
        SaveableItemBuilder key = crate.getKey();
        ItemStack held = key.getItem().clone();
        ItemStack other = edited(new ItemStack(Material.TRIPWIRE_HOOK), meta -> meta.setDisplayName("Hook"));

        // Both players are nested lambdas that return just the inventory contents; the null entry
        // is an empty slot the search has to pass over.
        Player withKey = () -> () -> new ItemStack[]{other, null, held};
        Player withoutKey = () -> () -> new ItemStack[]{other, null};
        assertTrue(key.hasKeyInInventory(withKey, crate, false));
        assertFalse(key.hasKeyInInventory(withoutKey, crate, false));
        assertFalse(key.hasKeyInInventory(withKey, crate, true));
    }

    @Test
    void eachAskedForPartOfTheKeyDecidesTheMatch() throws IOException {
        // The key sets all four matchable parts: name, lore, an enchantment and an NBT tag.
        SaveableItemBuilder key = load(config("KeyCrate:", "  Material: TRIPWIRE_HOOK", "  Name: '&aKey'",
                "  Lores: ['&7Line one']", "  Enchantments: ['unbreaking;1']",
                "  NBTtags: ['{\"AC.Crate\":\"vote\"}']"), "KeyCrate", false);
        ItemStack held = key.getItem().clone();
        assertTrue(key.keyMatchesToStack(held, true, true, true, true));
        // Lore matching is expected to ignore case and extra lines, since LINE ONE followed by
        // another line still passes with every check on.
        assertTrue(key.keyMatchesToStack(edited(held, meta -> meta.setLore(List.of("\u00A77LINE ONE", "extra"))), true, true, true, true));

        ItemStack renamed = edited(held, meta -> meta.setDisplayName("Other"));
        assertFalse(key.keyMatchesToStack(renamed, true, false, false, false));
        // The renamed stack still passes with the other three checks on, so the name check is the
        // only one that looks at the name.
        assertTrue(key.keyMatchesToStack(renamed, false, true, true, true));
        assertFalse(key.keyMatchesToStack(edited(held, meta -> meta.setLore(List.of("Other"))), false, true, false, false));
        assertFalse(key.keyMatchesToStack(edited(held, meta -> meta.removeEnchant(Enchantment.UNBREAKING)), false, false, true, false));
        // Only the AC.Crate value differs, so the expected failure shows the NBT check compares
        // the tag's value, not just its presence.
        ItemStack otherCrate = held.clone();
        NBT.modify(otherCrate, nbt -> nbt.setString("AC.Crate", "other"));
        assertFalse(key.keyMatchesToStack(otherCrate, false, false, false, true));
        // With every check off, a stack without a display name still fails, so a name is expected
        // whatever the flags say.
        assertFalse(key.keyMatchesToStack(edited(held, meta -> meta.setDisplayName(null)), false, false, false, false));
    }

    @Test
    void serversUpTo1_20_4TagAndMatchThroughNBTItem() throws IOException {
        // Sets the bukkit.version system property to 1.20.4 for this test only; the finally block
        // clears it so later tests run under the default.
        System.setProperty("bukkit.version", "1.20.4");
        try {
            SaveableItemBuilder prize = load(config("Prizes:", "  2:", "    Material: DIAMOND"), "Prizes.2", true);
            assertEquals("2", tag(prize.getItem(), "AMC.Reward"));
            SaveableItemBuilder key = load(config("KeyCrate:", "  Material: TRIPWIRE_HOOK", "  Name: Key",
                    "  NBTtags: ['{\"AC.Crate\":\"vote\"}']"), "KeyCrate", false);
            assertTrue(has(key.getItem(), "AMC.MonthlyCrate"));
            assertTrue(key.keyMatchesToStack(key.getItem().clone(), false, false, false, true));
            ItemStack otherCrate = key.getItem().clone();
            NBT.modify(otherCrate, nbt -> nbt.setString("AC.Crate", "other"));
            assertFalse(key.keyMatchesToStack(otherCrate, false, false, false, true));
        } finally {
            System.clearProperty("bukkit.version");
        }
    }

    @Test
    void eachMetaKindLoadsBack() throws IOException {
        ItemStack potion = edited(new ItemStack(Material.POTION), meta -> ((PotionMeta) meta).addCustomEffect(new PotionEffect(PotionEffectType.SPEED, 200, 1), true));
        FireworkEffect ball = FireworkEffect.builder().with(FireworkEffect.Type.BALL).withColor(List.of(Color.fromRGB(255, 0, 0))).build();
        FireworkEffect star = FireworkEffect.builder().with(FireworkEffect.Type.STAR).flicker(true)
                .withColor(List.of(Color.fromRGB(0, 0, 255))).withFade(List.of(Color.WHITE)).build();
        ItemStack rocket = edited(new ItemStack(Material.FIREWORK_ROCKET), meta -> {
            ((FireworkMeta) meta).setPower(2);
            ((FireworkMeta) meta).addEffect(ball);
            ((FireworkMeta) meta).addEffect(star);
        });
        ItemStack leather = edited(new ItemStack(Material.LEATHER_CHESTPLATE), meta -> ((LeatherArmorMeta) meta).setColor(Color.fromRGB(10, 20, 30)));
        String skin = "http://textures.minecraft.net/texture/ab12";
        String texture = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"" + skin + "\"}}}").getBytes(StandardCharsets.UTF_8));
        ItemStack head = SkullCreator.itemWithBase64(new ItemStack(Material.PLAYER_HEAD), texture);

        // All four items are saved under their own links in one file, and each is loaded back on
        // its own.
        SimpleConfig config = saveAndReread(Map.of("Potion", new SaveableItemBuilder(potion), "Rocket", new SaveableItemBuilder(rocket),
                "Leather", new SaveableItemBuilder(leather), "Head", new SaveableItemBuilder(head)));

        PotionEffect effect = ((PotionMeta) load(config, "Potion", true).getItemMeta()).getCustomEffects().get(0);
        assertEquals(List.of(PotionEffectType.SPEED, 200, 1), List.of(effect.getType(), effect.getDuration(), effect.getAmplifier()));
        FireworkMeta fireworks = (FireworkMeta) load(config, "Rocket", true).getItemMeta();
        assertEquals(2, fireworks.getPower());
        // Effects are compared by index, so their order must survive the round trip as well as
        // their content.
        for (int i = 0; i < 2; i++) {
            FireworkEffect loaded = fireworks.getEffects().get(i);
            FireworkEffect original = List.of(ball, star).get(i);
            assertEquals(List.of(original.getType(), original.hasFlicker(), original.getColors(), original.getFadeColors()),
                    List.of(loaded.getType(), loaded.hasFlicker(), loaded.getColors(), loaded.getFadeColors()));
        }
        assertEquals(Color.fromRGB(10, 20, 30), ((LeatherArmorMeta) load(config, "Leather", true).getItemMeta()).getColor());
        assertEquals(skin, ((SkullMeta) load(config, "Head", true).getItemMeta()).getOwnerProfile().getTextures().getSkin().toString());

        // BaseEffect is written by hand as a comma-separated type, upgraded and extended string,
        // and read back as SPEED, upgraded, not extended.
        PotionData base = ((PotionMeta) load(config("Base:", "  Material: POTION", "  BaseEffect: 'SPEED, true, false'"), "Base", true).getItemMeta()).getBasePotionData();
        assertEquals(List.of(PotionType.SPEED, true, false), List.of(base.getType(), base.isUpgraded(), base.isExtended()));
    }

    @Test
    void olderFormsLoad() throws IOException {
        // Older form: Item with a lower-case name instead of Material, Enchanted for glow, and
        // NBTtags as a list whose compounds are each expected to be merged in.
        SaveableItemBuilder old = load(config("Old:", "  Item: diamond", "  Enchanted: true",
                "  NBTtags: ['{\"AC.Crate\":\"vote\"}', '{Level:2}']"), "Old", true);
        assertEquals(Material.DIAMOND, old.getMaterial());
        assertTrue(old.isGlowing());
        assertTrue(old.getItem().getItemMeta().hasEnchants());
        assertEquals("vote", tag(old.getItem(), "AC.Crate"));
        assertEquals("2", tag(old.getItem(), "Level"));
    }

    @Test
    void emptyLinkKeepsNBTTagsAndUnbreakable() {
        ItemStack item = new ItemStack(Material.STONE);
        NBT.modify(item, nbt -> nbt.setString("AC.Crate", "vote"));
        SaveableItemBuilder saved = new SaveableItemBuilder(item);
        saved.setUnbreakable(true);

        // An empty link saves and loads the item at the root of the file; its raw NBT tag and
        // unbreakable flag are expected to survive there.
        SaveableItemBuilder loaded = load(saveAndReread(Map.of("", saved)), "", true);
        assertEquals("vote", tag(loaded.getItem(), "AC.Crate"));
        assertTrue(loaded.isUnbreakable());
    }

    @Test
    void badEntriesAreSkippedAndTheRestLoads() throws IOException {
        // Mixes a non-numeric amount, unknown, non-numeric and missing enchantment levels, an
        // unknown and a lower-case flag, and an unknown attribute beside a lower-case one without
        // an operation.
        SimpleConfig config = config("Bad:", "  Material: DIAMOND_SWORD", "  Amount: lots",
                "  Enchantments: [sharpness;5, nothing;1, unbreaking;x, unbreaking]",
                "  ItemFlags: [HIDE_NOTHING, hide_enchants, HIDE_ATTRIBUTES]",
                "  Attributes:", "    GENERIC_NOTHING: {Amount: 1.0, Operation: ADD_NUMBER}", "    generic_max_health: {Amount: 2.0}",
                "Nothing:", "  Name: Empty");
        SaveableItemBuilder bad = load(config, "Bad", true);
        assertEquals(Map.of(Enchantment.SHARPNESS, 5), bad.getItem().getEnchantments());
        assertEquals(1, bad.getItem().getAmount());
        // hide_enchants is expected to be dropped, so flag names are matched case-sensitively.
        assertEquals(Set.of(ItemFlag.HIDE_ATTRIBUTES), bad.getItemFlags());
        // generic_max_health is kept although it is lower case and has no Operation, unlike the
        // flag.
        assertEquals(Set.of(Attribute.GENERIC_MAX_HEALTH), bad.getItemMeta().getAttributeModifiers().keySet());

        // Nothing has a name but no material, so the two-argument loadItem is expected to fail and
        // leave the builder's sword in place.
        assertFalse(bad.loadItem(config, "Nothing"));
        assertEquals(Material.DIAMOND_SWORD, bad.getMaterial());
    }
}
