// Stand-in del API de Bukkit: un comando declarado en plugin.yml
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
