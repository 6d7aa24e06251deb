/*
 * Stand-in for the Bukkit API's MemorySection: holds the values, nested sections under dotted paths.
 * Lookups without a default fall back to the root's defaults; those given a default do not.
 */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    /** For a root, which must be a Configuration. */
    protected MemorySection() {
        root = this;
        fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        root = parent.root;
        fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    /** The section holding the first part of the path, made when create is set, else null. */
    private MemorySection child(String key, boolean create) {
        Object value = map.get(key);
        if (value instanceof MemorySection section) {
            return section;
        }
        if (!create) {
            return null;
        }
        MemorySection section = new MemorySection(this, key);
        map.put(key, section);
        return section;
    }

    private Object getDefault(String path) {
        Configuration defaults = ((Configuration) root).getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section) {
                for (String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        // A path of "" looks up a key named "" here, where Bukkit returns the section itself.
        int dot = path.indexOf('.');
        Object value;
        if (dot < 0) {
            value = map.get(path);
        } else {
            MemorySection section = child(path.substring(0, dot), false);
            value = section == null ? null : section.get(path.substring(dot + 1), null);
        }
        return value != null ? value : def;
    }

    /** Null removes the value; missing sections on the way are created. */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            MemorySection section = child(path.substring(0, dot), value != null);
            if (section != null) {
                section.set(path.substring(dot + 1), value);
            }
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public boolean isSet(String path) {
        // Ignores copyDefaults, which in Bukkit makes isSet count the values of the defaults as
        // set too.
        return get(path, null) != null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            return child(path.substring(0, dot), true).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number number ? number.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean value ? value : def;
    }

    /** Empty when the path holds no list; each element as String.valueOf. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object element : list) {
                // Keeps any non-null element, maps and lists included, where Bukkit keeps only
                // strings and primitive wrappers.
                if (element != null) {
                    result.add(String.valueOf(element));
                }
            }
        }
        return result;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section at this path, this returns the defaults' own
        // section, where Bukkit creates a new section here instead.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
}
