// Stand-in for the server's Bukkit API: a modifier of an item attribute.
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

/**
 * Without equals here, modifiers compare by identity, while Bukkit's AttributeModifier compares
 * its fields.
 */
public class AttributeModifier {

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }

    private final UUID uniqueId;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(UUID uniqueId, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }
}
