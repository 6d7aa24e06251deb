/* Stand-in for the Bukkit API's YamlConfiguration: reads and writes YAML through SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    /** Replaces the values by those of the YAML text; nested maps become sections, keys strings. */
    public void loadFromString(String contents) {
        for (String key : getKeys(false)) {
            set(key, null);
        }
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        if (data instanceof Map<?, ?> map) {
            fill(this, map);
        } else if (data != null) {
            throw new IllegalArgumentException("Top level is not a map");
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                fill(section.createSection(key), child);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    /** The header as # lines, then the values (with the defaults when copyDefaults is on) in block style. */
    @Override
    public String saveToString() {
        StringBuilder text = new StringBuilder();
        if (options.header() != null && !options.header().isEmpty()) {
            for (String line : options.header().split("\n", -1)) {
                text.append("# ").append(line).append('\n');
            }
            text.append('\n');
        }
        Map<String, Object> values = tree(this, options.copyDefaults() ? getDefaults() : null);
        if (!values.isEmpty()) {
            DumperOptions dumper = new DumperOptions();
            dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            dumper.setIndent(2);
            text.append(new Yaml(dumper).dump(values));
        }
        return text.toString();
    }

    /** Plain nested maps of the section's values, laid over those of the defaults section if given. */
    private static Map<String, Object> tree(ConfigurationSection section, ConfigurationSection defaults) {
        Map<String, Object> result = defaults == null ? new LinkedHashMap<>() : tree(defaults, null);
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            if (value instanceof ConfigurationSection child) {
                Object def = defaults == null ? null : defaults.get(key, null);
                value = tree(child, def instanceof ConfigurationSection defChild ? defChild : null);
            }
            result.put(key, value);
        }
        return result;
    }

    /** A missing or empty file gives an empty configuration; an unreadable one is logged and gives one too. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                Logger.getLogger("").log(Level.SEVERE, "Cannot load " + file, e);
            }
        }
        return config;
    }

    /** Reads the reader to its end and closes it. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (BufferedReader in = new BufferedReader(reader)) {
            config.loadFromString(in.lines().collect(Collectors.joining("\n")));
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
