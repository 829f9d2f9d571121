// Stand-in for the game server's protocol: the page a window opens on.
package com.hypixel.hytale.protocol.packets.interface_;

public enum Page {
    Bench
}
