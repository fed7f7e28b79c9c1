// Stand-in for the server's Bukkit API: one effect of a firework rocket.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

/**
 * No equals or hashCode is defined here, so two effects with the same fields are unequal, unlike
 * Bukkit's FireworkEffect, which compares them field by field.
 */
public final class FireworkEffect {

    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    private FireworkEffect(Builder builder) {
        flicker = builder.flicker;
        trail = builder.trail;
        colors = List.copyOf(builder.colors);
        fadeColors = List.copyOf(builder.fadeColors);
        type = builder.type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Type getType() {
        return type;
    }

    public boolean hasFlicker() {
        return flicker;
    }

    public boolean hasTrail() {
        return trail;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        /**
         * A null type is accepted here, whereas Bukkit rejects it with an
         * IllegalArgumentException.
         */
        public Builder with(Type type) {
            this.type = type;
            return this;
        }

        /** Adds to the colours the builder already holds. */
        public Builder withColor(Iterable<Color> colors) {
            colors.forEach(this.colors::add);
            return this;
        }

        /** Adds to the fade colours the builder already holds. */
        public Builder withFade(Iterable<Color> colors) {
            colors.forEach(fadeColors::add);
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(this);
        }
    }
}
