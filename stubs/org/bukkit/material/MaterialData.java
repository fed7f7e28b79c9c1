// Stand-in for the server's Bukkit API: the legacy data value of an item.
package org.bukkit.material;

public class MaterialData {

    private final byte data;

    public MaterialData(byte data) {
        this.data = data;
    }

    public byte getData() {
        return data;
    }
}
