// Stand-in for NBT-API (relocated to de.tr7zw.advancedcrates.nbtapi): a compound of NBT tags; toString() is SNBT.
package de.tr7zw.advancedcrates.nbtapi.iface;

public interface ReadWriteNBT {

    boolean hasKey(String key);

    /** "" when the key is absent. */
    String getString(String key);

    void setString(String key, String value);

    void removeKey(String key);

    /** Copies other's tags in, merging nested compounds. */
    void mergeCompound(ReadWriteNBT other);
}
