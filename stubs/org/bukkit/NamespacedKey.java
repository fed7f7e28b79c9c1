// Stand-in for the server's Bukkit API: a namespaced key such as minecraft:sharpness.
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    /**
     * Neither part is checked here, unlike Bukkit, which throws on characters outside its allowed
     * set.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
