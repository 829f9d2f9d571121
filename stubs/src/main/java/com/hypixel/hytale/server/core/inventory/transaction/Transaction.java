// Stand-in for the game server's inventory transaction: whether a change went through.
package com.hypixel.hytale.server.core.inventory.transaction;

public final class Transaction {
    public static final Transaction SUCCEEDED = new Transaction(true);
    public static final Transaction FAILED = new Transaction(false);

    private final boolean succeeded;

    private Transaction(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public boolean succeeded() {
        return succeeded;
    }
}
