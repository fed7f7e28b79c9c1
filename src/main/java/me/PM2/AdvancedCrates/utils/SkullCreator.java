package me.PM2.AdvancedCrates.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class SkullCreator {

    private static final Pattern SKIN_URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"");

    /**
     * Sets the skin named by a base64 texture (JSON holding textures.SKIN.url) on the head's owner
     * profile. The item is returned as it is when the texture holds no skin URL.
     */
    public static ItemStack itemWithBase64(ItemStack item, String base64) {
        Matcher url = SKIN_URL.matcher(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
        if (!url.find()) {
            return item;
        }
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        PlayerProfile profile = Bukkit.createPlayerProfile(new UUID(base64.hashCode(), base64.hashCode()));
        try {
            profile.getTextures().setSkin(new URL(url.group(1)));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Not a skin URL: " + url.group(1), e);
        }
        meta.setOwnerProfile(profile);
        item.setItemMeta(meta);
        return item;
    }
}
