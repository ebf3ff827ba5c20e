// Stand-in for Minecraft's EntitySelector (class_2300): here only a player's name.
package net.minecraft;

public class class_2300 {
    final String playerName;

    class_2300(String playerName) {
        this.playerName = playerName;
    }
}
