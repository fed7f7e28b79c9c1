// Stand-in for the server's Bukkit API: a configuration section held in memory, keys in insertion order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();

    /** Only the keys of this section: deep keys are not listed. */
    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object section = map.get(path.substring(0, dot));
        return section instanceof MemorySection ? ((MemorySection) section).get(path.substring(dot + 1)) : null;
    }

    /** A null value removes the path; a map becomes a section. */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object section = map.get(path.substring(0, dot));
            if (!(section instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                section = createSection(path.substring(0, dot));
            }
            ((MemorySection) section).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            // Bukkit's set stores a map as a plain value, and only YAML loading or createSection
            // with a map turns maps into sections.
            ConfigurationSection section = createSection(path);
            ((Map<?, ?>) value).forEach((key, child) -> section.set(String.valueOf(key), child));
        } else {
            map.put(path, value);
        }
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        // Every entry becomes text here, a null entry as "null". Bukkit keeps only strings and
        // primitive wrappers and skips the rest.
        if (value instanceof List) {
            ((List<?>) value).forEach(entry -> list.add(String.valueOf(entry)));
        }
        return list;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    /** The section as nested maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof MemorySection ? ((MemorySection) value).toMap() : value));
        return values;
    }
}
