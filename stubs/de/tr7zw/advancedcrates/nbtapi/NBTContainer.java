// Stand-in for NBT-API (relocated to de.tr7zw.advancedcrates.nbtapi): a compound parsed from and written as SNBT.
// It reads quoted or bare keys, quoted strings, whole numbers and nested compounds.
package de.tr7zw.advancedcrates.nbtapi;

import java.util.LinkedHashMap;
import java.util.Map;

import de.tr7zw.advancedcrates.nbtapi.iface.ReadWriteNBT;

public class NBTContainer implements ReadWriteNBT {

    final Map<String, Object> tags = new LinkedHashMap<>();
    private String snbt;
    private int pos;

    public NBTContainer() {
    }

    public NBTContainer(String snbt) {
        this.snbt = snbt;
        tags.putAll(readCompound().tags);
        skipSpaces();
        if (pos < snbt.length()) {
            throw fail();
        }
    }

    @Override
    public boolean hasKey(String key) {
        return tags.containsKey(key);
    }

    @Override
    public String getString(String key) {
        Object value = tags.get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public void setString(String key, String value) {
        tags.put(key, value);
    }

    @Override
    public void removeKey(String key) {
        tags.remove(key);
    }

    @Override
    public void mergeCompound(ReadWriteNBT other) {
        ((NBTContainer) other).tags.forEach((key, value) -> {
            if (value instanceof NBTContainer && tags.get(key) instanceof NBTContainer) {
                ((NBTContainer) tags.get(key)).mergeCompound((NBTContainer) value);
            } else {
                tags.put(key, value instanceof NBTContainer ? copy((NBTContainer) value) : value);
            }
        });
    }

    private static NBTContainer copy(NBTContainer compound) {
        NBTContainer copy = new NBTContainer();
        copy.mergeCompound(compound);
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        tags.forEach((key, value) -> {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(key.matches("[A-Za-z0-9_]+") ? key : quote(key)).append(':');
            // Numbers are written without a type suffix, so a tag read as 5b is written back as 5.
            out.append(value instanceof String ? quote((String) value) : value);
        });
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private NBTContainer readCompound() {
        NBTContainer compound = new NBTContainer();
        expect('{');
        skipSpaces();
        while (peek() != '}') {
            if (!compound.tags.isEmpty()) {
                expect(',');
                skipSpaces();
            }
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readBare();
            skipSpaces();
            expect(':');
            skipSpaces();
            compound.tags.put(key, readValue());
            skipSpaces();
        }
        pos++;
        return compound;
    }

    private Object readValue() {
        if (peek() == '{') {
            return readCompound();
        }
        if (peek() == '"' || peek() == '\'') {
            return readQuoted();
        }
        String word = readBare();
        // Only whole numbers are read as values here, and a b, s or l suffix is dropped so each
        // becomes a long. NBT-API's parser also reads decimals, lists and arrays and keeps each
        // number's type.
        if (!word.matches("-?\\d+[bslBSL]?")) {
            throw fail();
        }
        return Long.parseLong(word.replaceAll("[bslBSL]$", ""));
    }

    private String readQuoted() {
        char quote = snbt.charAt(pos++);
        StringBuilder text = new StringBuilder();
        while (peek() != quote) {
            if (peek() == '\\') {
                pos++;
            }
            text.append(snbt.charAt(pos++));
        }
        pos++;
        return text.toString();
    }

    private String readBare() {
        int start = pos;
        while (pos < snbt.length() && (Character.isLetterOrDigit(peek()) || "._+-".indexOf(peek()) > -1)) {
            pos++;
        }
        if (start == pos) {
            throw fail();
        }
        return snbt.substring(start, pos);
    }

    private char peek() {
        if (pos >= snbt.length()) {
            throw fail();
        }
        return snbt.charAt(pos);
    }

    private void expect(char wanted) {
        if (peek() != wanted) {
            throw fail();
        }
        pos++;
    }

    private void skipSpaces() {
        while (pos < snbt.length() && Character.isWhitespace(snbt.charAt(pos))) {
            pos++;
        }
    }

    /**
     * NBT-API reports malformed SNBT with its own NbtApiException, not IllegalArgumentException.
     */
    private IllegalArgumentException fail() {
        return new IllegalArgumentException("Malformed SNBT at " + pos + ": " + snbt);
    }
}
