package me.PM2.AdvancedCrates.utils;

import com.cryptomorin.xseries.XMaterial;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Utils {

    /**
     * Turns § colour codes back into & codes.
     */
    public static List<String> fromColor(List<String> lines) {
        return lines.stream().map(line -> line.replace('\u00A7', '&')).collect(Collectors.toList());
    }

    /**
     * An item of the material named as XSeries reads it: any case, legacy names and NAME:data.
     * Air when the name is unknown or the server has no such material.
     */
    public static ItemStack getItem(String name) {
        return XMaterial.matchXMaterial(name).map(XMaterial::parseItem).orElse(new ItemStack(Material.AIR));
    }

    public static boolean isInteger(String string) {
        try {
            Integer.parseInt(string);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only "true" and "false", in any case.
     */
    public static boolean isBoolean(String string) {
        return "true".equalsIgnoreCase(string) || "false".equalsIgnoreCase(string);
    }
}
